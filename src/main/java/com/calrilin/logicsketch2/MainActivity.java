/*
 * Shows one GameView as the whole screen, sized to the display's pixel width and height and told
 * whether the device language is Korean; the back key and the activity's destruction are passed on
 * to the view's current scene.
 */
package com.calrilin.logicsketch2;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

public class MainActivity extends Activity {
	
	private GameView gameView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		gameView = new GameView(this);
		setContentView(gameView);
		// 기기 언어가 한국어이면 한글 문구를 사용
		gameView.setupView(metrics.widthPixels, metrics.heightPixels,
				"ko".equals(getResources().getConfiguration().locale.getLanguage()));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed here; the activity finishes only when the scene's
			// handler returns true.
			if(gameView.scene.onBackPressed())
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void exitToMenu() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// 현재 화면의 상태를 저장
		gameView.scene.onDestroy();
		super.onDestroy();
	}
}
