/*
 * Checks the backup screen's round trip of clear records. Cleared levels in the two preference
 * files are written to an encrypted file on external storage, wiped through the title screen's
 * trash popup, and read back unchanged. Each failure path shows its own message.
 */
package com.calrilin.logicsketch2;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class BackupTest extends GameTestBase {

	/**
	 * Both tests look for the backup screen's output at this path on external storage.
	 */
	File backupFile() {
		return new File(Environment.getExternalStorageDirectory(), "LogicSketch2/save.ls2");
	}

	void tapBackup() {
		tap(240, 515); // BACKUP on the title screen
		tap(240, 535); // BACKUP
	}

	void tapRestore() {
		tap(240, 515);
		tap(240, 655); // RESTORE
	}

	/**
	 * Marks every key cleared (value 2) and alternates the h flags, so a restore must bring back
	 * both ints and booleans. Returns a copy so it can be compared after the delete.
	 */
	Map<String, ?> cleared(String[] keys, String name) {
		SharedPreferences.Editor editor = prefs(name).edit();
		for (int i = 0; i < keys.length; i++) {
			editor.putInt(keys[i], 2);
			editor.putBoolean("h" + keys[i], i % 2 == 0);
		}
		editor.commit();
		return new HashMap<>(prefs(name).getAll());
	}

	@Test
	public void backupRestoresEveryClearedLevelAfterDelete() {
		Map<String, ?> levels = cleared(new String[] {"51", "107", "153", "208", "253", "3012"}, "vonls2clear");
		Map<String, ?> huge = cleared(new String[] {"1.0", "2.4"}, "vonls2hugeclear");
		tapBackup();
		assertTrue(shownText().contains("Backup completed"));
		assertTrue(backupFile().exists());
		back();
		tap(435, 695); // trash
		tap(130, 445); // Delete
		assertTrue(prefs("vonls2clear").getAll().isEmpty());
		tapRestore();
		assertTrue(shownText().contains("Restore completed"));
		assertEquals(levels, prefs("vonls2clear").getAll());
		assertEquals(huge, prefs("vonls2hugeclear").getAll());
	}

	@Test
	public void backupAndRestoreReportTheirErrors() throws Exception {
		prefs("vonls2clear").edit().putInt("51", 1).commit(); // in progress is not cleared
		tapBackup();
		assertTrue(shownText().contains("No Clear Data"));
		assertFalse(backupFile().exists());
		back();
		tapRestore();
		assertTrue(shownText().contains("No Backup File."));
		File plain = new File(backupFile().getParentFile(), "plain");
		plain.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(plain);
		out.write("hello\nzzz\n".getBytes());
		out.close();
		// Encrypts a plain text file into the backup location with the same cipher class, so
		// restore finds a file it can decrypt whose content is not save data.
		new FileCipher(new SecretKeySpec("po!d3`f0vmn56k[1".getBytes(), "AES")).encrypt(plain, backupFile());
		tap(240, 655);
		assertTrue(shownText().contains("Save Data Error."));
	}
}
