/*
 * Image button with normal, hover, pressed and disabled bitmaps placed in scaled design
 * coordinates. In state 0, hitTest switches between the normal and hover images; setState 1 or 2
 * fixes the pressed or disabled image, which hitTest then leaves alone.
 */
package com.calrilin.logicsketch2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class StateButton {
	
	// 위치 정보
	int x, y;
	// 상태(0, 1, 2)
	int state;
	// 현재 표시할 이미지
	Bitmap currentBitmap;
	// 정상, 마우스오버, 눌림, 비활성화 이미지
	Bitmap normalBitmap, hoverBitmap, pressedBitmap, disabledBitmap;
	
	// 버튼의 bound box
	Rect srcRect;
	RectF bounds;
	
	// 스케일링 정보
	float scaleX, scaleY;
	
	public StateButton (int x, int y, float scaleX, float scaleY, Bitmap normalBitmap, Bitmap hoverBitmap, Bitmap pressedBitmap, Bitmap disabledBitmap){
		this.x = x;
		this.y = y;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// 화면 비율에 맞춘 버튼 영역
		srcRect = new Rect(0, 0, normalBitmap.getWidth(), normalBitmap.getHeight()); 
		// Size comes from the normal bitmap: x = 90, width 300 and scaleX 1.5 give left 135 and
		// right 585.
		bounds = new RectF(x * scaleX, y * scaleY, (x + normalBitmap.getWidth()) * scaleX, (y + normalBitmap.getHeight()) * scaleY);
		
		this.normalBitmap = normalBitmap;
		this.hoverBitmap = hoverBitmap;
		this.pressedBitmap = pressedBitmap;
		this.disabledBitmap = disabledBitmap;
		state = 0;
		currentBitmap = normalBitmap;
	}
	
	public void setState (int state){
		this.state = state;
		
		// Any other value is stored but keeps the previous image.
		if(state == 0)
			currentBitmap = normalBitmap;
		else if(state == 1)
			currentBitmap = pressedBitmap;
		else if(state == 2)
			currentBitmap = disabledBitmap;
	}
	
	public void draw (Canvas canvas){
		// Lets a button go blank when the chosen pressed or disabled image was passed as null.
		if(currentBitmap == null) return;
		
		canvas.drawBitmap(currentBitmap, srcRect, bounds, null);
	}
	
	/**
	 * Has a side effect: besides answering, it updates the displayed image while enabled.
	 */
	public boolean hitTest (int x, int y){
		if(bounds.contains(x, y)){
			if(state == 0)
				currentBitmap = hoverBitmap;
			return true;
		} else{
			if(state == 0)
				currentBitmap = normalBitmap;
			return false;
		}
	}
}
