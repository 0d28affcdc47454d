package com.calrilin.logicsketch2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * State 0 shows onBitmap; any other state shows offBitmap.
 */
public class ToggleButton {
	
	// 위치 정보
	int x, y;
	// 상태(0, 1)
	int state;
	
	// 상태 0, 상태 1 이미지
	Bitmap onBitmap, offBitmap;
	// 현재 표시할 이미지
	Bitmap currentBitmap;
	
	// 버튼의 bound box
	Rect srcRect;
	RectF bounds;
	
	/**
	 * Size comes from onBitmap, so onBitmap must be non-null and offBitmap is stretched to it.
	 */
	public ToggleButton (int x, int y, float scaleX, float scaleY, Bitmap onBitmap, Bitmap offBitmap){
		this.x = x;
		this.y = y;
		this.onBitmap = onBitmap;
		this.offBitmap = offBitmap;
		
		// 원본 크기
		srcRect = new Rect(0, 0, this.onBitmap.getWidth(), this.onBitmap.getHeight()); 
		// 다양한 화면 크기를 위한 보정
		bounds = new RectF(x * scaleX, y * scaleY, (x + this.onBitmap.getWidth()) * scaleX, (y + this.onBitmap.getHeight()) * scaleY);
		
		this.state = 0;
		currentBitmap = this.onBitmap;
	}
	
	public void setState (int state){
		this.state = state;
		
		if(state == 0){
			currentBitmap = onBitmap;
		} else {
			currentBitmap = offBitmap;
		}
	}
	
	public void draw (Canvas canvas){
		// currentBitmap is drawn without a null check, so it must be set for the current state.
		canvas.drawBitmap(currentBitmap, srcRect, bounds, null);
	}
	
	// 버튼 눌림 발생 테스트 함수
	public boolean hitTest (int x, int y){
		// This is a pure test that changes no image, unlike StateButton.hitTest.
		if(bounds.contains(x, y))
			return true;
		else
			return false;
	}
}
