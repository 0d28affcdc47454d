package com.calrilin.logicsketch2;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A scene hosted by the board view: init gets the screen scale factors and a level or group
 * number, and touch and back events are routed here.
 */
public interface Screen {
	void init(float sx, float sy, int level);
	
	// 그린다	
	void draw(Canvas canvas);
	
	boolean onBackPressed();
	// 매 프레임 그리기 전에 호출된다
	void update();
	void onDestroy();
	
	// 터치 이벤트 처리
	boolean onTouchEvent(MotionEvent event);
}
