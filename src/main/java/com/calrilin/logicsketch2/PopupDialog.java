/*
 * Draws a confirmation box with a multi-line message and two image buttons, laid out in a
 * 480-unit-wide design space and multiplied by scaleX and scaleY, and tells which part a touch
 * point falls on. All geometry is worked out once in the constructor; draw and buttonAt only read
 * it, so a different scale needs a new instance.
 */
package com.calrilin.logicsketch2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class PopupDialog {
	Bitmap background;
	Bitmap buttonImage;
	
	Rect backgroundSrc, buttonSrc;
	RectF backgroundBounds, confirmBounds, cancelBounds;
	
	Paint paint;
	float scaleX, scaleY;
	
	String message, confirmText, cancelText;
	
	public PopupDialog (float scaleX, float scaleY, Bitmap background, Bitmap buttonImage,
			String message, String confirmText, String cancelText){
		this.background = background;
		this.buttonImage = buttonImage;
		this.message = message;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		
		paint = new Paint();
		paint.setColor(Color.BLACK);
		
		// The source rects span the whole bitmaps, so drawBitmap stretches each image into its
		// scaled bounds.
		backgroundSrc = new Rect(0, 0, background.getWidth(), background.getHeight());
		buttonSrc = new Rect(0, 0, buttonImage.getWidth(), buttonImage.getHeight());
		
		// 팝업은 가로 중앙, 세로 200 위치에 배치
		backgroundBounds = new RectF((480 - background.getWidth()) / 2 * scaleX, 200 * scaleY,
				((480 - background.getWidth()) / 2 + background.getWidth()) * scaleX, (200 + background.getHeight()) * scaleY);
		// Centres a button inside one half of the background using integer division: a 400-wide
		// background and 120-wide button give (200 - 120) / 2 = 40 design units.
		int buttonLeft = (background.getWidth() / 2 - buttonImage.getWidth()) / 2;
		// Confirm sits in the left half, its bottom 20 design units above the background's bottom
		// edge.
		confirmBounds = new RectF(backgroundBounds.left + buttonLeft * scaleX, backgroundBounds.bottom - (buttonImage.getHeight() + 20) * scaleY,
				backgroundBounds.left + buttonLeft * scaleX + buttonImage.getWidth() * scaleX, 
				backgroundBounds.bottom - (buttonImage.getHeight() + 20) * scaleY + buttonImage.getHeight() * scaleY);
		// 240 is the middle of the 480-unit width and so the background's centre, since the
		// background is centred horizontally; cancel reuses confirm's top and bottom.
		cancelBounds = new RectF((240 + buttonLeft) * scaleX, confirmBounds.top,
				(240 + buttonLeft + buttonImage.getWidth()) * scaleX, confirmBounds.bottom);
		
		// Text size follows scaleX only, so on a stretched screen the text height does not track
		// scaleY.
		paint.setTextSize(35*scaleX);
		paint.setStyle(Style.FILL);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setAntiAlias(true);
	}
	
	/**
	 * Buttons are tested before the background because they lie inside it. The return codes are 1
	 * for confirm, 0 for cancel, 2 for background and 3 for outside.
	 */
	public int buttonAt (float x, float y) {
		if(confirmBounds.contains(x, y)) return 1;
		if(cancelBounds.contains(x, y)) return 0;
		if(backgroundBounds.contains(x, y)) return 2; // background
		return 3; // out of dialog
	}
	
	public void draw (Canvas canvas){
		canvas.drawBitmap(background, backgroundSrc, backgroundBounds, null);
		canvas.drawBitmap(buttonImage, buttonSrc, confirmBounds, null);
		canvas.drawBitmap(buttonImage, buttonSrc, cancelBounds, null);
		
		// Reset on every draw because the button labels below switch the shared paint to CENTER.
		paint.setTextAlign(Align.LEFT);
		
		// The first baseline is one text height plus an unscaled 20 pixels below the box top. Each
		// later line moves down by the text size plus 5 * scaleY.
		float lineStartY = backgroundBounds.top + paint.getTextSize() + 20;
		// split by \n character
		for(String line : message.split("\n")){
			canvas.drawText(line, backgroundBounds.left+20, lineStartY, paint);
			lineStartY += paint.getTextSize() + 5 * scaleY;
		}
		
		// 버튼 텍스트는 버튼 중앙에 출력
		paint.setTextAlign(Align.CENTER);
		// Adding 15 design units past the button's half height drops the baseline below the
		// vertical centre, so the glyphs appear roughly centred.
		canvas.drawText(confirmText, confirmBounds.left + buttonImage.getWidth() / 2 * scaleX, confirmBounds.top + (buttonImage.getHeight() / 2 + 15) * scaleY, paint);
		canvas.drawText(cancelText, cancelBounds.left + buttonImage.getWidth() / 2 * scaleX, cancelBounds.top + (buttonImage.getHeight() / 2 + 15) * scaleY, paint);
	}
}
