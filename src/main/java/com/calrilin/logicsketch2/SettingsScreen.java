/*
 * Settings screen with two navigation buttons, a link button, a sound toggle and a reset button
 * guarded by a confirmation popup. init builds the widgets, loads the sound flag and the last
 * saved version from the "vonls2pref" preferences, and marks the board view's firstRun when no
 * version was stored; onDestroy writes them back. Touches work as press then release: DOWN and
 * MOVE record in pressedButton which menu button is under the finger, and UP acts on it. While the
 * popup is shown, input goes only to the popup. The soundOn flag lives on the board view obtained
 * through AppState, so other screens see changes made here.
 */
package com.calrilin.logicsketch2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

public class SettingsScreen implements Screen {

	// 메뉴 버튼들
	StateButton[] menuButtons;
	// 토글 버튼들
	ToggleButton[] toggleButtons;
	// 메뉴로 나가는 링크 버튼
	StateButton linkButton;
	// 팝업 대화상자
	PopupDialog popup;
	// 최신 버전 업데이트 알림 표시 여부
	boolean updated;
	// 팝업 대화상자 표시 여부
	boolean showPopup;

	// 배경화면 리소스들
	Bitmap background;
	Rect backgroundSrc;
	RectF backgroundBounds;	

	// 현재 눌려진 버튼
	int pressedButton;
	
	// 이전에 실행했던 버전
	int savedVersion;
	
	// 화면 표시 비율 값
	float scaleX, scaleY;
	
	final byte defaultFlag = 0x1;
	

	@Override
	public void init(float scaleX, float scaleY, int flags) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// pressedButton is 0 for none, 1 for the first menu button and 2 for the second.
		this.pressedButton = 0;		
		updated = false;
		
		background = AppState.getInstance().loadBitmap(R.drawable.bg);
		
		// The array has three slots but only two are filled here; update null-checks the third
		// before using it.
		menuButtons = new StateButton[3];
		menuButtons[0] = new StateButton(90, 360, scaleX, scaleY,
				AppState.getInstance().loadBitmap(R.drawable.bt1),
				AppState.getInstance().loadBitmap(R.drawable.bto1), null, null);
		
		menuButtons[1] = new StateButton(90, 470, scaleX, scaleY,
				AppState.getInstance().loadBitmap(R.drawable.bt3),
				AppState.getInstance().loadBitmap(R.drawable.bto3), null, null);
		
		linkButton = new StateButton (49, 570, scaleX, scaleY,
				AppState.getInstance().loadBitmap(R.drawable.downlink),
				AppState.getInstance().loadBitmap(R.drawable.downlink), null, null);
		
		toggleButtons = new ToggleButton[2];
		toggleButtons[0] = new ToggleButton(320, 660, scaleX, scaleY, AppState.getInstance().loadBitmap(R.drawable.speakeron), AppState.getInstance().loadBitmap(R.drawable.speakeroff));
		toggleButtons[1] = new ToggleButton(400, 660, scaleX, scaleY, AppState.getInstance().loadBitmap(R.drawable.trash), null);
		
		// 다이얼로그 팝업 생성 (언어에 따라 문구 선택)
		if(AppState.getInstance().getBoardView().korean){
			popup = new PopupDialog(scaleX, scaleY, AppState.getInstance().loadBitmap(R.drawable.popup), AppState.getInstance().loadBitmap(R.drawable.popbt),
					"모든 플레이 데이터가\n지워집니다", "삭제하기", "취소");
		} else {
			popup = new PopupDialog(scaleX, scaleY, AppState.getInstance().loadBitmap(R.drawable.popup), AppState.getInstance().loadBitmap(R.drawable.popbt),
					"Delete all Cleared Data", "Delete", "Cancel");
		}
		showPopup = false;
		
		// Takes a 480x800 region of the bitmap, matching the design space that the scale factors
		// map to the screen.
		backgroundSrc = new Rect(0, 0, 480, 800);
		backgroundBounds = new RectF(0, 0, 480 * scaleX, 800 * scaleY);		
		
		// Must run before the toggle is set below, because it overwrites soundOn from the stored
		// preferences.
		loadSettings();
		
		// Toggle state 0 shows the speaker-on image and state 1 the speaker-off image.
		if(AppState.getInstance().getBoardView().soundOn)
			toggleButtons[0].setState(0);
		else
			toggleButtons[0].setState(1);
		
		// savedVersion is 0 when no "version" key is stored. Since saveSettings writes 1, this
		// branch runs only until the screen has been destroyed once.
		if(savedVersion == 0){
			// 처음 실행된 경우에만 플래그를 설정
			AppState.getInstance().getBoardView().firstRun = true; 
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Reassigns the same full-screen bounds every frame.
		backgroundBounds.left = 0; backgroundBounds.top = 0;
		backgroundBounds.right = 480 * scaleX;
		backgroundBounds.bottom = 800 * scaleY;
		canvas.drawBitmap(background, backgroundSrc, backgroundBounds, null);
		menuButtons[0].draw(canvas);
		menuButtons[1].draw(canvas);
		toggleButtons[0].draw(canvas);
		toggleButtons[1].draw(canvas);
		linkButton.draw(canvas);
		if(showPopup) popup.draw(canvas);
	}

	@Override
	public boolean onBackPressed() {
		
		// Back while the popup is open only hides it instead of leaving the screen.
		if(showPopup) {
			showPopup = false;
			return false;
		} else {
		
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are truncated to int and compared against bounds that are already scaled.
		int x=(int) event.getX();
		int y=(int) event.getY();
		
		int buttonIdx = -1;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {

			// While the popup is open, presses are swallowed, so menu buttons get no hover image.
			if(showPopup) return true;
			
			// Cleared on every DOWN or MOVE, so sliding off a button cancels it. hitTest also
			// swaps the hover image, and if both buttons matched, the later check (index 1) would
			// win.
			pressedButton = 0;

			if (menuButtons[0].hitTest(x, y))
				buttonIdx = 0;
			
			if (menuButtons[1].hitTest(x, y))
				buttonIdx = 1;
			
			if(buttonIdx == 0)
				pressedButton = 1;
			else if(buttonIdx == 1)
				pressedButton = 2;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			
			// Confirm clears both progress preference files and closes the popup, and cancel just
			// closes it; a release on the background or outside leaves it open and returns early.
			if(showPopup){
				// 팝업 다이얼로그 버튼 클릭 체크
				int button = popup.buttonAt(x, y);
				
				// 0=cancel, 1=confirm, 2=background, 3=outofbox
				if(button == 1){
					SharedPreferences.Editor clearRemover = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2clear", 0).edit();
					clearRemover.clear(); clearRemover.commit();
					SharedPreferences.Editor hugeClearRemover = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2hugeclear", 0).edit();
					hugeClearRemover.clear(); hugeClearRemover.commit();
				} else if(button != 0) {
					return true;
				}
				// 자동으로 팝업은 닫아줌
				showPopup = false;
				// The click sound plays for both confirm and cancel.
				SoundManager.getInstance().play(1);
				
				return true;
			}			
			
			// The action goes to the button recorded by the last DOWN or MOVE, not re-tested at
			// the release point.
			if(pressedButton == 1){
				SoundManager.getInstance().play(1);
				AppState.getInstance().getBoardView().setScene(new LevelSelectScreen(), 0);
			} else if(pressedButton == 2){
				SoundManager.getInstance().play(1);
				AppState.getInstance().getBoardView().setScene(new BackupScreen(), 0);
			}
			
			// Origin lies outside both buttons, whose bounds start at 90 * scaleX, so this puts
			// them back to their normal image.
			menuButtons[0].hitTest(0, 0);
			menuButtons[1].hitTest(0, 0);
			
			// 링크 버튼
			if(linkButton.hitTest(x, y)){
				AppState.getInstance().getBoardView().exitToMenu();
			}
			
			// 사운드 ON/OFF 토글 버튼
			if(toggleButtons[0].hitTest(x, y)){
				// The click sound plays only when switching on, after soundOn has been set to
				// true.
				if(AppState.getInstance().getBoardView().soundOn){
					toggleButtons[0].setState(1);
					AppState.getInstance().getBoardView().soundOn = false;
				} else {
					toggleButtons[0].setState(0);
					AppState.getInstance().getBoardView().soundOn = true;
					SoundManager.getInstance().play(1);
				}
			}
			
			// 유저 데이터 초기화 버튼
			if(toggleButtons[1].hitTest(x, y)){
				// Opening the popup switches all later input to the popup branches above.
				SoundManager.getInstance().play(4);
				showPopup = true;
			}
			
			pressedButton = 0;
		}
		
		return true;
	}
	
	private void loadSettings() {		
		// Mode 0 is MODE_PRIVATE; sound defaults to on when no value is stored.
		SharedPreferences prefs = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2pref", 0); 
	    AppState.getInstance().getBoardView().soundOn = prefs.getBoolean("sound", true); 
	    savedVersion = prefs.getInt("version", 0);
	}
	
	private void saveSettings() {
		SharedPreferences.Editor editor = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2pref", 0).edit();
		editor.putBoolean("sound", AppState.getInstance().getBoardView().soundOn);
	    // The version is always written as 1, which stops later inits from setting firstRun.
	    editor.putInt("version", 1);
	    editor.commit();
	}

	@Override
	public void update() {
		// Handles an update result once: state 1 is processed, then set to 2 so later frames skip
		// it.
		if(AppState.getInstance().getBoardView().getUpdateState() == 1){
			if(AppState.getInstance().getBoardView().hasNewVersion()){
				// 새 버전이 있는 경우 업데이트 버튼 활성화
				if(menuButtons[2] != null) menuButtons[2].setState(0);	
				updated = true;
			} else {
				// 업데이트 버튼 비활성화
				if(menuButtons[2] != null) menuButtons[2].setState(2);	
			}
			// 처리가 끝나면 업데이트 상태 플래그를 변경
			AppState.getInstance().getBoardView().setUpdateState(2);
		}
	}	

	@Override
	public void onDestroy() {
		// Settings are persisted only here, so a sound change takes effect at once but is stored
		// when the screen is destroyed.
		saveSettings();		
	}

}
