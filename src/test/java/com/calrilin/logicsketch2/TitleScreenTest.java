/*
 * Covers the title screen. Its links open the level list and the backup screen, and the sound
 * toggle persists across restarts. The trash popup deletes both clear files only on Delete, the
 * back key closes the popup before finishing, and a Korean locale switches the labels and texts.
 */
package com.calrilin.logicsketch2;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class TitleScreenTest extends GameTestBase {

	@Test
	public void titleScreenOpensTheListAndTheBackupScreen() throws Exception {
		assertTrue(view.scene instanceof SettingsScreen);
		assertTrue(shownText().isEmpty());
		view.setUpdateState(1); // an update check has answered
		view.updateScene();
		// A stored state of 1 becomes 2 on the next tick.
		assertEquals(2, view.getUpdateState());
		openList();
		back();
		assertTrue(view.scene instanceof SettingsScreen);
		tap(240, 515); // BACKUP
		assertTrue(view.scene instanceof BackupScreen);
		assertTrue(shownText().contains("1. Run Backup"));
	}

	@Test
	public void soundSettingIsKeptForTheNextStart() {
		SettingsScreen title = (SettingsScreen) view.scene;
		assertTrue(view.soundOn);
		// The toggle at (355, 695) turns sound off, sets its button to state 1 and writes
		// sound=false, which the next start reads back.
		tap(355, 695);
		assertFalse(view.soundOn);
		assertEquals(1, title.toggleButtons[0].state);
		restart();
		assertFalse(prefs("vonls2pref").getBoolean("sound", true));
		assertFalse(view.soundOn);
		assertEquals(1, ((SettingsScreen) view.scene).toggleButtons[0].state);
		tap(355, 695);
		assertTrue(view.soundOn);
	}

	@Test
	public void trashPopupDeletesClearDataOnlyOnDelete() {
		prefs("vonls2clear").edit().putInt("51", 2).commit();
		prefs("vonls2hugeclear").edit().putInt("1.0", 2).commit();
		SettingsScreen title = (SettingsScreen) view.scene;
		tap(435, 695);
		assertTrue(title.showPopup);
		assertTrue(shownText().contains("Delete all Cleared Data"));
		tap(240, 300); // the popup's background
		assertTrue(title.showPopup);
		tap(350, 445); // Cancel
		assertFalse(title.showPopup);
		assertEquals(2, prefs("vonls2clear").getInt("51", 0));
		tap(435, 695);
		tap(130, 445); // Delete
		assertFalse(title.showPopup);
		assertTrue(prefs("vonls2clear").getAll().isEmpty());
		assertTrue(prefs("vonls2hugeclear").getAll().isEmpty());
	}

	@Test
	public void backKeyClosesThePopupThenLeaves() {
		tap(435, 695);
		back();
		assertFalse(activity.isFinishing());
		assertFalse(((SettingsScreen) view.scene).showPopup);
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitLinkLeaves() {
		tap(240, 605);
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "+ko")
	public void koreanDeviceShowsKoreanTexts() throws Exception {
		prefs("vonls2clear").edit().putInt("52", 2).commit();
		assertTrue(view.korean);
		assertEquals("화살", openList().levelItems[1].label);
		back();
		tap(435, 695);
		assertTrue(shownText().contains("삭제하기"));
		back();
		tap(240, 515);
		assertTrue(shownText().contains("1. Backup 실행합니다."));
	}
}
