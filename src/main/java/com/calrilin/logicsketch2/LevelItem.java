/*
 * Represents one tile in the level selection list. It draws a question image, or, once the level
 * is cleared, a thumbnail of the solution with a size caption and a label. Size 0 makes an empty
 * placeholder that draws nothing. Size 100 marks a huge level: its state argument carries the
 * group number, and its real state is then recomputed from the per-sub-puzzle clear flags. The
 * constructor fixes the horizontal position and setTop supplies the vertical one, so setTop must
 * be called before draw. drawPreview paints the solution into the thumbnail, but only for cleared
 * items.
 */
package com.calrilin.logicsketch2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class LevelItem {
	RectF dstRect;
	float left, top;
	float scaleX, scaleY;
	
	Bitmap image;
	Bitmap thumbnail;	// 문제 썸네일
	Canvas thumbCanvas;
	float cellSize;	// 셀 사이즈	

	Paint textPaint;
	Paint fillPaint;
	int size;
	/**
	 * 0 not started, 1 in progress, 2 cleared; for a huge level, refreshState recomputes it.
	 */
	int state;
	boolean hasRecord;
	Rect srcRect;
	String label;
	int levelNumber;
	/**
	 * Number of sub-puzzles per side; only read when size is 100.
	 */
	int cellsPerSide;
	
	// (0은 빈 아이템, 100은 확장레벨)
	public LevelItem(float scx, float scy, 
			int size, float left, int state, boolean hasRecord, int cellsPerSide) {
		this.scaleX = scx;
		this.scaleY = scy;
		this.size = size;
		this.cellsPerSide = cellsPerSide;
		this.state = state;
		this.hasRecord = hasRecord;
		this.left = left;
		// This runs before the size-0 early return, so even an empty item keeps the group number.
		if(this.size == 100) levelNumber = state; // 확장레벨은 그룹값을 가진다.
		
		// 크기가 0이면 아무것도 생성하지 않습니다.
		if(this.size == 0) return;

		// 아이템에 사용하는 이미지 등을 초기화합니다.
		image = AppState.getInstance().loadBitmap(R.drawable.q);
		thumbnail = Bitmap.createBitmap(
				(int)(200 * scx), 
				(int)(200 * scy), Bitmap.Config.ARGB_4444);
		thumbCanvas = new Canvas(thumbnail);
		// The thumbnail drawing spans 170 units. For a huge level one pixel is 170 / (cellsPerSide
		// × 30); with 3 per side that is about 1.89, so each sub-puzzle spans about 56.7 units.
		cellSize = 170f / this.size;		// 셀 사이즈
		if(this.size == 100) cellSize = 170f / (this.cellsPerSide * 30);
		
		fillPaint = new Paint();

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.LTGRAY);
		fillPaint.setColor(Color.BLACK);
		srcRect = new Rect(0, 0, 150, 150);
		
		dstRect = new RectF();
		label = "";
		
		// The image is a 150-unit square inset 10 units from left; its vertical extent comes from
		// setTop.
		dstRect.left = left + 10*scx;
		dstRect.right = dstRect.left + 150*scx;
		
		// 확장레벨인 경우 상태를 구합니다.
		if(this.size == 100) refreshState();
	}
	
	// 레벨 상태를 체크합니다.
	private void refreshState() {
		// State becomes 2 when all sub-puzzles are cleared, 1 when some are cleared or any is in
		// progress, and 0 otherwise. For example, 9 sub-puzzles with 4 cleared gives 1.
		state = 0;
		int clearCount = 0;
		for(int i = 0; i < cellsPerSide * cellsPerSide; i++) {
			SharedPreferences pref = 
				AppState.getInstance().getBoardView().context.getSharedPreferences(
						"vonls2hugeclear", Activity.MODE_PRIVATE);
			int flag = pref.getInt(levelNumber + "." + i, 0);
			
			// 클리어 수 세기
			if(flag == 2) clearCount++;
			else if(flag == 1) state = 1; 
			
			// 기록 여부
			boolean record = pref.getBoolean("h" + levelNumber + "." + i, false);
			if(record) hasRecord = true;
		}
		
		// 상태 결정
		if(clearCount == cellsPerSide * cellsPerSide) state = 2;
		else if(clearCount > 0) state = 1;
	}
	
	// 레벨 사이즈를 반환합니다.
	public int getSize() {
		return size;
	}
	
	public void setTop(float top) {
		this.top = top;
		
		// dstRect stays null for size-0 items because the constructor returns early.
		if(dstRect != null) {
			dstRect.top = top + 10*scaleY;
			dstRect.bottom = dstRect.top + 150*scaleY;
		}
	}
	
	// 아이템을 그립니다.
	public void draw(Canvas canvas) {		
		if(size == 0) return;
		else if(state == 2) { // 클리어된 경우
			textPaint.setTextSize(20 * scaleX);
			textPaint.setColor(Color.BLACK);
			// The caption sits above the tile; a huge level shows its sub-puzzle count per side,
			// such as "3x3".
			canvas.drawText( (size == 100)?(cellsPerSide+"x"+cellsPerSide):(size+"x"+size), 
					left + 30*scaleX, top - 10*scaleY, textPaint);
			
			canvas.drawBitmap(thumbnail, left, top, null);

			textPaint.setTextSize(24 * scaleX);
			// The label is tinted pale yellow when hasRecord is set.
			textPaint.setColor(hasRecord?Color.argb(255, 255, 255, 122):Color.WHITE);
			canvas.drawText(label, left + 85*scaleX, top + 220*scaleY, textPaint);
		} else { // 미클리어된 경우
			textPaint.setTextSize(20 * scaleX);
			textPaint.setColor(Color.BLACK);
			canvas.drawText( (size == 100)?(cellsPerSide+"x"+cellsPerSide):(size+"x"+size), 
					left + 30*scaleX, top - 10*scaleY, textPaint);
			
			// 플레이 중이면 하이라이트 표시
			fillPaint.setColor(Color.argb(255, 90, 90, 255));
			// The blue frame extends 10 units past the image on each side and is drawn first, so
			// it shows only as a border.
			if(state == 1) {
				canvas.drawRect(
						dstRect.left - 10*scaleX, 
						dstRect.top - 10*scaleY, 
						dstRect.right + 10*scaleX, 
						dstRect.bottom + 10*scaleY, 
						fillPaint);
			}
			
			// 이미지
			canvas.drawBitmap(image, srcRect, dstRect, null);
		}
	}
	
	// 썸네일을 그립니다.
	public void drawPreview(String[] thumbData, String label) {
		if(size == 0) return;
		if(state == 2) {
			RectF rects[][][];
			// A normal level gets a single size-by-size grid of rects, each chained to the edge of
			// its neighbour.
			if(size != 100) {
				rects = new RectF[1][size][size];
				
				for(int i = 0; i < 1; i++) {
					for(int col = 0; col < size; col++) {
						for(int row = 0; row < size; row++) {
							rects[i][col][row] = new RectF();
							if(col == 0) 
								rects[i][col][row].left = 0;
							else
								rects[i][col][row].left = rects[i][col-1][row].right;

							if(row == 0) 
								rects[i][col][row].top = 0;
							else
								rects[i][col][row].top = rects[i][col][row-1].bottom;

							rects[i][col][row].right = rects[i][col][row].left + cellSize * scaleX;
							rects[i][col][row].bottom = rects[i][col][row].top + cellSize * scaleY;
						}
					}
				}
			} else {
				// A huge level uses the same chaining as HugeLevelScreen.loadLevel, with
				// cellsPerSide sub-puzzles per row.
				rects = new RectF[cellsPerSide * cellsPerSide][size][size];
								
				for(int i = 0; i < cellsPerSide * cellsPerSide; i++) {
					for(int col = 0; col < 30; col++) {
						for(int row = 0; row < 30; row++) {
							rects[i][col][row] = new RectF();
							if(col == 0) {
								if(i % cellsPerSide == 0)
									rects[i][col][row].left = 0;
								else
									rects[i][col][row].left = rects[i-1][29][row].right;
							} else {
								rects[i][col][row].left = rects[i][col-1][row].right;
							}

							if(row == 0) {
								if(i / cellsPerSide == 0)
									rects[i][col][row].top = 0;
								else
									rects[i][col][row].top = rects[i-cellsPerSide][col][29].bottom;
							} else {
								rects[i][col][row].top = rects[i][col][row-1].bottom;
							}

							rects[i][col][row].right = rects[i][col][row].left + cellSize * scaleX;
							rects[i][col][row].bottom = rects[i][col][row].top + cellSize * scaleY;
						}
					}
				}
			}
			
			if(size != 100) {
				fillPaint.setColor(Color.BLACK);
				
				for(int col = 0; col < size; col++) {
					for(int row = 0; row < size; row++) {
						// thumbData[0] is one row-major string, where '1' marks a filled pixel.
						if(thumbData[0].charAt(row * size + col) == '1') {
							thumbCanvas.drawRect(rects[0][col][row], fillPaint);
						}
					}
				}				
			} else {
				fillPaint.setColor(Color.BLACK);
				
				for(int i = 0; i < cellsPerSide * cellsPerSide; i++) {
					for(int col = 0; col < 30; col++) {
						for(int row = 0; row < 30; row++) {
							// thumbData[i] holds one string per sub-puzzle, in the same index
							// order as the rects.
							if(thumbData[i].charAt(row * 30 + col) == '1') {
								thumbCanvas.drawRect(rects[i][col][row], fillPaint);
							}
						}
					}
				}
			}
			
			// The label is stored only for cleared items; others keep the empty string.
			this.label = label;
		}
	}
	
	public int getState() {
		return state;
	}
}
