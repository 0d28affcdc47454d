/*
 * Shows the backup and restore screen and copies puzzle clear records between SharedPreferences
 * and an encrypted file on external storage. A touch release on one of the two buttons only sets
 * the saving or restoring flag. update(), which the render loop calls before each draw, then runs
 * backupClearData or restoreBackup, and each of these clears its own flag when it ends. Backup
 * writes a plain text file, encrypts it with FileCipher into save.ls2 and deletes the plain copy.
 * Restore decrypts save.ls2 with Decryptor, parses the same text format back into both preference
 * files and commits them.
 */
package com.calrilin.logicsketch2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.crypto.spec.SecretKeySpec;

public class BackupScreen implements Screen{
	
	private Bitmap background;
	private StateButton[] buttons;

	/**
	 * Seed for the AES key used to encrypt backups. Decryptor builds its restore key from its own
	 * copy of this string, so the two strings must stay equal or restore fails.
	 */
	private String aesKey = "po!d3`f0vmn56k[1";
	private float scaleX, scaleY;
	private Paint textPaint;
	private String statusMessage;
	private String footerNote;
	private String menuLine1, menuLine2, menuLine3, menuLine4, menuLine5;
	/**
	 * Request flags set on touch release and consumed by update(). Each job resets its flag when
	 * it finishes, so a job runs once per request.
	 */
	private boolean saving, restoring;
    private boolean inputLocked;
    /**
     * 0 means no button is pressed, 1 means the backup button and 2 means the restore button.
     */
    private byte pressedButton;
	
	private Bitmap scaleBitmap(Bitmap res, float sx, float sy) {
		Matrix matrix = new Matrix();
		
		matrix.postScale(sx, sy);
		return (Bitmap.createBitmap(res, 0, 0, res.getWidth(),
				res.getHeight(), matrix, true));
	}
	
	/**
	 * Builds one text record per cleared puzzle as letter,number,flag/, where the flag comes from
	 * the "h" boolean as t or f. The letters a to f cover the board sizes 5 to 30 and g covers the
	 * huge puzzles. Sections are separated by newlines and the text ends with a zzz line, which is
	 * what stops the restore parser.
	 */
	private void backupClearData() {
		SharedPreferences clearPrefs;
		SharedPreferences hugeClearPrefs;
		clearPrefs = AppState.getInstance().getBoardView().context
				.getSharedPreferences("vonls2clear", 0);
		String backupText = "";
		int stageCount = 0;
		for(int i = 0; i < 6; i++) {
			// Keys are the size and the puzzle number joined without a separator. For example,
			// size 10 puzzle 3 reads key "103" and flag "h103", and a stored value of 2 means
			// cleared, giving "b,3,t/".
			if(clearPrefs.getInt(5 + "" + (i+1), 0) == 2) {
				// clear 상태
				if(clearPrefs
						.getBoolean("h" + 5 + "" + (i+1), false)) {
					backupText = backupText + "a," + (i+1) + ",t/";	
				} else {
					backupText = backupText + "a," + (i+1) + ",f/";
				}
				stageCount++;
			}			
		}
		backupText += "\n";
		int entriesOnLine = 0;
		for(int i = 0; i < 272; i++) {
			if(clearPrefs.getInt(10 + "" + (i+1), 0) == 2) {
				// clear 상태
				if(clearPrefs
						.getBoolean("h" + 10 + "" + (i+1), false)) {
					backupText = backupText + "b," + (i+1) + ",t/";	
				} else {
					backupText = backupText + "b," + (i+1) + ",f/";
				}
				entriesOnLine++;
				stageCount++;
			}
			// The check runs after the count goes up, so a newline goes in after every 11th entry
			// of a section.
			if(entriesOnLine > 10) {
				backupText += "\n";
				entriesOnLine = 0;
			}
		}
		backupText += "\n";
		entriesOnLine = 0;
		for(int i = 0; i < 530; i++) {
			if(clearPrefs.getInt(15 + "" + (i+1), 0) == 2) {
				// clear 상태
				if(clearPrefs
						.getBoolean("h" + 15 + "" + (i+1), false)) {
					backupText = backupText + "c," + (i+1) + ",t/";	
				} else {
					backupText = backupText + "c," + (i+1) + ",f/";
				}
				entriesOnLine++;
				stageCount++;
			}
			if(entriesOnLine > 10) {
				backupText += "\n";
				entriesOnLine = 0;
			}
		}
		backupText += "\n";
		entriesOnLine = 0;
		for(int i = 0; i < 530; i++) {
			if(clearPrefs.getInt(20 + "" + (i+1), 0) == 2) {
				// clear 상태
				if(clearPrefs
						.getBoolean("h" + 20 + "" + (i+1), false)) {
					backupText = backupText + "d," + (i+1) + ",t/";	
				} else {
					backupText = backupText + "d," + (i+1) + ",f/";
				}
				entriesOnLine++;
				stageCount++;
			}
			if(entriesOnLine > 10) {
				backupText += "\n";
				entriesOnLine = 0;
			}
		}
		backupText += "\n";
		entriesOnLine = 0;
		for(int i = 0; i < 510; i++) {
			if(clearPrefs.getInt(25 + "" + (i+1), 0) == 2) {
				// clear 상태
				if(clearPrefs
						.getBoolean("h" + 25 + "" + (i+1), false)) {
					backupText = backupText + "e," + (i+1) + ",t/";	
				} else {
					backupText = backupText + "e," + (i+1) + ",f/";
				}
				entriesOnLine++;
				stageCount++;
			}
			if(entriesOnLine > 10) {
				backupText += "\n";
				entriesOnLine = 0;
			}
		}
		backupText += "\n";
		entriesOnLine = 0;
		for(int i = 0; i < 510; i++) {
			if(clearPrefs.getInt(30 + "" + (i+1), 0) == 2) {
				// clear 상태
				if(clearPrefs
						.getBoolean("h" + 30 + "" + (i+1), false)) {
					backupText = backupText + "f," + (i+1) + ",t/";	
				} else {
					backupText = backupText + "f," + (i+1) + ",f/";
				}
				entriesOnLine++;
				stageCount++;
			}
			if(entriesOnLine > 10) {
				backupText += "\n";
				entriesOnLine = 0;
			}
		}
		backupText += "\n";
		// Huge puzzle
		hugeClearPrefs = AppState.getInstance().getBoardView().context
				.getSharedPreferences("vonls2hugeclear", 0);
		// Huge puzzles are keyed level.index, with levels 1 to 4 and indexes 0 to 24. For example,
		// level 2 index 7 reads "2.7" and writes "g,2,7,f/". Each level ends its own line.
		for(int i = 0; i < 4; i++) {
			for(int j = 0; j < 25; j++) {
				if(hugeClearPrefs.getInt((i+1) + "." + j, 0) == 2) {
					// clear 상태
					if(hugeClearPrefs
							.getBoolean("h" + (i+1) + "." + j, false)) {
						backupText = backupText + "g," + (i+1) + "," + j + ",t/";	
					} else {
						backupText = backupText + "g," + (i+1) + "," + j + ",f/";
					}
					entriesOnLine++;
					stageCount++;
				}
				if(entriesOnLine > 10) {
					backupText += "\n";
					entriesOnLine = 0;
				}
			}
			backupText += "\n";
			entriesOnLine = 0;
		}
		
		backupText = backupText + "zzz" + "\n";
		
		// With no cleared puzzles, no file is written and any existing save.ls2 stays as it is.
		if(stageCount == 0) {
			// 클리어 한적 없음
			statusMessage = (AppState.getInstance().getBoardView().korean?"클리어데이터가 없습니다.":"No Clear Data");
		} else {
			// 클리어 존재
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LogicSketch2";
			
	        File dir;
	        dir=new File(path);	        
	        if(!dir.exists())
	        {
	            dir.mkdirs();
	        }     
	        // The plain text goes to the temporary file tsave.ls2 first, because FileCipher works
	        // from file to file.
	        File output = new File(path + "/tsave.ls2");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(output);
				fos.write(backupText.getBytes());
				fos.close();
			} catch (IOException e2) {
				statusMessage = (AppState.getInstance().getBoardView().korean?"USB를 분리한뒤 Backup하세요":"disconnect the USB");
				// 불완전한 임시 파일은 지워서 아래 암호화가 실패하고 기존 백업이 남도록 합니다.
				try { if(fos != null) fos.close(); } catch (IOException e3) {}
				output.delete();
			}			
			
			// 암호화
	        byte[] keyBytes = aesKey.getBytes();
	        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES"); 
			FileCipher cipher = new FileCipher(key);
			
			try {
				// Encrypts the temporary file into save.ls2. The status message is set to success
				// only when this call returns without throwing.
				cipher.encrypt(new File(path + "/tsave.ls2"), new File(path + "/save.ls2"));
				statusMessage = AppState.getInstance().getBoardView().korean?"백업이 완료되었습니다.":"Backup completed";
			} catch (Exception e) {
				statusMessage = (AppState.getInstance().getBoardView().korean?"USB를 분리한뒤 Backup하세요":"disconnect the USB");
			} 		
			// Removes the plain copy in every case, so only the encrypted save.ls2 stays on
			// storage.
			if(output.exists())
				output.delete();
		}
		saving = false;
		
	}

	/**
	 * Reverses backupClearData. It reads decrypted lines until the zzz marker, the end of the
	 * stream or a bad character, and writes a cleared value of 2 and the "h" flag for every record
	 * it finds.
	 */
	private void restoreBackup() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LogicSketch2/save.ls2";
        File file = new File(path);
        
		if(!file.exists()) {
			statusMessage = AppState.getInstance().getBoardView().korean?"백업 파일이 없습니다.":"No Backup File.";	
		}
		else {
		    FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(path);
				Decryptor decryptor = new Decryptor();
				
				InputStream decryptedStream = decryptor.decrypt(inputStream);
				BufferedReader reader = new BufferedReader(new InputStreamReader(decryptedStream));
				String line;
				SharedPreferences clearPrefs;
				SharedPreferences hugeClearPrefs;
				clearPrefs = AppState.getInstance().getBoardView().context
						.getSharedPreferences("vonls2clear", 0);
				hugeClearPrefs = AppState.getInstance().getBoardView().context
						.getSharedPreferences("vonls2hugeclear", 0);
				// Edits are staged and committed only after the whole parse, so an exception
				// thrown partway jumps to the catch and leaves both preference files unchanged.
				SharedPreferences.Editor clearEditor = clearPrefs.edit();
				SharedPreferences.Editor hugeClearEditor = hugeClearPrefs.edit();
				int size = 0;
				do {
					line = reader.readLine();
					if(line == null)
						break;
					// Walks one line record by record. Empty lines left by the section breaks skip
					// this loop, and size keeps its last value.
					int p = 0;
					while(line.length() > p) {
						if(line.charAt(p) == 'a')
							size = 5;
						else if(line.charAt(p) == 'b')
							size = 10;
						else if(line.charAt(p) == 'c')
							size = 15;
						else if(line.charAt(p) == 'd')
							size = 20;
						else if(line.charAt(p) == 'e')
							size = 25;
						else if(line.charAt(p) == 'f')
							size = 30;
						else if(line.charAt(p) == 'g')
							size = 100;
						else if(line.charAt(p) == 'z') {
							size = -2;
							break;
						} else if(line.charAt(p) == '\n') break;
						else if(line.charAt(p) == '/') {
							p++;
							continue;
						}else {
							// Any other character marks the data as invalid and ends the outer
							// loop with an error status.
							size = -1;
							break;
						}
						p++;
						// Trace for "g,2,7,t/": p moves from 'g' to the comma, digits are read at
						// p+1 until the next comma, which gives level 2 and then index 7. The flag
						// sits at p+1, and three more steps land p on the next record's letter at
						// index 8.
						if(size == 100) {
							int hugeLevel = 0;
							int hugeIndex = 0;
							while(line.charAt(p + 1) != ',') {
								hugeLevel = hugeLevel * 10;
								hugeLevel += line.charAt(p + 1) - '0';
								p++;
							}
							p++;
							while(line.charAt(p + 1) != ',') {
								hugeIndex = hugeIndex * 10;
								hugeIndex += line.charAt(p + 1) - '0';
								p++;
							}
							p++;
							boolean h;
							h = true;										
							
							if(line.charAt(p + 1) == 'f') {
								h = false;
								
							}
							hugeClearEditor.putInt(hugeLevel + "." + hugeIndex, 2); // 2:clear
							hugeClearEditor.putBoolean("h" + hugeLevel + "." + hugeIndex, h);
							
						} else {
							
							// Trace for "b,3,t/": puzzle number 3 is read from index 2, the flag
							// 't' is at index 4, and p ends at 6. The prefs key is rebuilt as
							// "103" with size 10.
							int puzzleNumber = 0;
							while(line.charAt(p + 1) != ',') {
								puzzleNumber = puzzleNumber * 10;
								puzzleNumber += line.charAt(p + 1) - '0';
								p++;
							}
							p++;
							boolean h;
							h = true;										
							
							if(line.charAt(p + 1) == 'f') {
								h = false;
								
							}
							clearEditor.putInt(size + "" + puzzleNumber, 2); // 2:clear
							clearEditor.putBoolean("h" + size + "" + puzzleNumber, h);
						}
						
						// skip the flag and the separator after it
						p++;
						p++;
						p++;
						
					}
				}
				
				while(size != -1 && size != -2);
				// Runs for both loop exits, so the records parsed before a bad character are still
				// saved even when the status reports an error.
				clearEditor.commit();	
				hugeClearEditor.commit();
				if(size == -1) {
					statusMessage = AppState.getInstance().getBoardView().korean?"잘못된 데이터입니다.":"Save Data Error.";
				} else statusMessage = AppState.getInstance().getBoardView().korean?"데이터 불러오기 완료":"Restore completed";
			}
			catch(Exception e) {
				// Malformed records can push charAt past the end of a line. Those exceptions,
				// along with file and decryption errors, all end up here with nothing committed.
				statusMessage = AppState.getInstance().getBoardView().korean?"파일오류":"File Error";
				e.printStackTrace();
			}
		}
		restoring = false;
	}

	
	
	/**
	 * All positions and text sizes are laid out on the 480x800 design grid and multiplied by the
	 * scale factors that GameView passes in.
	 */
	@Override
	public void init(float scaleX, float scaleY, int param) {
		
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		
		this.inputLocked = false;
		this.pressedButton = 0;
		
		saving = false;
		restoring = false;
		background = scaleBitmap(AppState.getInstance().loadBitmap(R.drawable.bgback), scaleX, scaleY);

		// Button 0 starts a backup and button 1 starts a restore.
		buttons = new StateButton[2];
		buttons[0] = new StateButton(90, 490, scaleX, scaleY, AppState.getInstance().loadBitmap(R.drawable.bt3), AppState.getInstance().loadBitmap(R.drawable.bto3), null, null);
		buttons[1] = new StateButton(90, 610, scaleX, scaleY, AppState.getInstance().loadBitmap(R.drawable.bt4), AppState.getInstance().loadBitmap(R.drawable.bto4), null, null);
		
		textPaint = new Paint();
		this.textPaint.setTextAlign(Align.LEFT);		
		this.textPaint.setTextSize(25 * scaleX);
		this.textPaint.setColor(Color.BLACK);
		this.textPaint.setAntiAlias(true);
		
		statusMessage = "";

		if(AppState.getInstance().getBoardView().korean) {
			menuLine1 = "1. Backup 실행합니다. ";
			menuLine2 = "2. USB의 LogicSketch2 폴더를";
			menuLine3 = "   통째로 복사합니다.";
			menuLine4 = "3. Restore 실행합니다.";
			menuLine5 = "주의) 클리어데이터만 옮겨집니다.";
			footerNote  = "     플레이데이터는 백업되지 않습니다.";
		} else {
			menuLine1 = "1. Run Backup";
			menuLine2 = "2. Copy LogicSketch2 Folder";
			menuLine3 = "   after USB Connect";
			menuLine4 = "3. Run Restore";
			menuLine5 = "caution) Only Clear Data will";
			footerNote  = "     Backup. Not Playing Data.";
		}
	} // init

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(background, 0, 0, null);
	
		canvas.drawText(menuLine1, 40 * scaleX, 130 * scaleY, textPaint);
		canvas.drawText(menuLine2, 40 * scaleX, 170 * scaleY, textPaint);
		canvas.drawText(menuLine3, 40 * scaleX, 210 * scaleY, textPaint);
		canvas.drawText(menuLine4, 40 * scaleX, 250 * scaleY, textPaint);
		canvas.drawText(menuLine5, 40 * scaleX, 290 * scaleY, textPaint);
		canvas.drawText(footerNote, 40 * scaleX, 330 * scaleY, textPaint);
		
		
		if(saving)
			canvas.drawText("Now Saving...", 90 * scaleX, 420 * scaleY, textPaint);
		if(restoring)
			canvas.drawText("Now Restoring...", 90 * scaleX, 420 * scaleY, textPaint);
		// The status message shares its row with the progress text and is empty until a job sets
		// it.
		canvas.drawText(statusMessage, 60 * scaleX, 420 * scaleY, textPaint);
		

		buttons[0].draw(canvas);
		buttons[1].draw(canvas);
	}

	@Override
	public boolean onBackPressed() {
		// While input is locked, the first back press only unlocks input. Later presses return to
		// SettingsScreen.
		if(this.inputLocked) {
	        this.inputLocked = false;
	        return false;
	    }
		AppState.getInstance().getBoardView().setScene(new SettingsScreen(), 0);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    
		int action = event.getAction();
		int x = ((int)event.getX());
		int y = ((int)event.getY());

		 switch(action)
		    {
		        case MotionEvent.ACTION_DOWN:
		        case MotionEvent.ACTION_MOVE:
		        {
		            // Any press or drag wipes the last job's result message.
		            this.statusMessage = "";
		            
		            if(this.inputLocked) 
		            	return true;

		            this.pressedButton = 0;

		            if(this.buttons[0].hitTest(x, y)) this.pressedButton = 1;
		            // Button 1 is tested second, so it wins if both hit areas contain the point.
		            if(this.buttons[1].hitTest(x, y)) this.pressedButton = 2;

		            return true;
		        }

		        case MotionEvent.ACTION_UP:
		        {
		        	if(this.inputLocked == false)
		        	{
		        		if(this.pressedButton == 1) {
		        			this.saving = true;
		        		} else if(this.pressedButton == 2) {
		        			this.restoring = true;
		        		}
		        	}

		            // Both buttons are re-tested at (0, 0) and the results are ignored. These
		            // calls only refresh whatever press state hitTest keeps inside StateButton.
		            this.buttons[0].hitTest(0, 0);
		            this.buttons[1].hitTest(0, 0);

		            this.pressedButton = 0;

		            return true;
		        }
	}
		return true;
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void update() {
		// Backup is checked first, so if both flags are set in the same frame, the backup runs
		// before the restore.
		if(this.saving == true) {
			backupClearData();
		}
		if(this.restoring == true) {
			restoreBackup();
		}
	}

}
