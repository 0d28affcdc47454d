/*
 * Shows one huge level as a grid of 30-by-30 sub-puzzles and lets the player pick one to play.
 * init builds the two popups, then calls loadLevel, which reads the "huge" asset and the clear
 * flags in the vonls2hugeclear preferences and renders the whole board once into an off-screen
 * bitmap. draw then only copies that bitmap to the screen, adds a touch highlight and shows any
 * open popup. onTouchEvent maps a release on the board to a sub-puzzle index. Depending on that
 * sub-puzzle's flag, it starts a NonogramScene at once or opens a popup, storing the target in
 * savedGroup and savedLevel for the popup's buttons.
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
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HugeLevelScreen implements Screen {
	float scaleX, scaleY;
	int levelNumber;
	
	Bitmap boardBitmap, backgroundBitmap, cellBitmap;
	Paint linePaint;
	String title;
	Canvas canvas;

	PopupDialog continuePopup;
	PopupDialog clearPopup;
	boolean showContinuePopup;
	boolean showClearPopup;
	
	/**
	 * Indexed [column][row] of sub-puzzles; holds the clear flag of each one: 0 not started, 1 in
	 * progress, 2 cleared.
	 */
	int cellStates[][];
	
	/**
	 * Width of one sub-puzzle in 480-unit space; touch tests and the highlight multiply it by the
	 * scale factors.
	 */
	float cellSize;	// 셀 사이즈
	int gridSize;	// 크기
	/**
	 * -1 means no cell is under the finger; draw shows the highlight only when touchRow is not
	 * negative.
	 */
	int touchCol, touchRow;	// 터치중인 셀의 열과 행
	/**
	 * Set when a popup is opened and read by that popup's button handlers to know which sub-puzzle
	 * to act on.
	 */
	int savedLevel, savedGroup;
	Paint highlightPaint;

	Rect clipRect;				// 클리핑 사각형
	RectF clipRectF;			// 클리핑 사각형
	
	boolean koreanUi;	// 한국어 사용 여부
	/**
	 * The board bitmap is drawn this many unscaled units below the top, and every touch test adds
	 * the same offset.
	 */
	final int boardTop = 200;
	
	@Override
	public void init(float sx, float sy, int level) {
		this.scaleX = sx;
		this.scaleY = sy;
		this.levelNumber = level;
		touchCol = touchRow = -1;
		
		// The popup language follows the board view's korean flag, so the text choice depends on
		// that flag being set before this screen starts.
		koreanUi = AppState.getInstance().getBoardView().korean;
		if(koreanUi) {
			continuePopup = new PopupDialog(sx, sy, 
					 AppState.getInstance().loadBitmap(R.drawable.popup),
					 AppState.getInstance().loadBitmap(R.drawable.popbt),
					 "세이브데이터를\n이어하시겠습니까?", "이어하기", "새로하기");
			clearPopup = new PopupDialog(sx, sy, 
					 AppState.getInstance().loadBitmap(R.drawable.popup),
					 AppState.getInstance().loadBitmap(R.drawable.popbt),
					 "클리어데이터를\n새로하시겠습니까?", "새로하기", "취소");
		} else {		
			continuePopup = new PopupDialog(sx, sy, 
					AppState.getInstance().loadBitmap(R.drawable.popup),
					AppState.getInstance().loadBitmap(R.drawable.popbt),
					"Continue?", "Continue", "New Game");
			clearPopup = new PopupDialog(sx, sy, 
					AppState.getInstance().loadBitmap(R.drawable.popup),
					AppState.getInstance().loadBitmap(R.drawable.popbt),
					"Cleared data\nPlay Again?", "New Game", "Cancel");
		}
		
		backgroundBitmap = AppState.getInstance().loadBitmap(R.drawable.bg1);
		cellBitmap = AppState.getInstance().loadBitmap(R.drawable.q);
		// Everything loadLevel draws goes into this 480x480 logical-unit bitmap once, so draw
		// never redraws individual pixels.
		boardBitmap = Bitmap.createBitmap(
				(int)(480 * scaleX), 
				(int)(480 * scaleY), Bitmap.Config.ARGB_4444);
		canvas = new Canvas(boardBitmap);
		
		// 보드를 그립니다.		
		title = "";
		linePaint = new Paint();
		highlightPaint = new Paint();
		highlightPaint.setColor(Color.argb(100, 100, 100, 150));
		linePaint.setColor(Color.BLACK);

		loadLevel();
		
		clipRect = new Rect(0, 0, 480, 800);
		clipRectF = new RectF(0, 0, 480 * scaleX, 800 * scaleY);
	}
	
	private void loadLevel() {
		int cellCount;
		// The gray fill shows through wherever a cleared sub-puzzle's solution has no filled
		// pixel.
		canvas.drawColor(Color.argb(255, 200, 200, 200));
		
		try {
			// 게임 파일을 엽니다.
			InputStream is = AppState.getInstance().getResources().getAssets().open("huge");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "KSC5601"));
			String line = "";
			int gameCount = 0;
			
			// Flags are keyed "level.index"; a missing key reads as 0, meaning the sub-puzzle was
			// never started.
			SharedPreferences clearData = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2hugeclear", Activity.MODE_PRIVATE);

			// 읽기
			while(gameCount < levelNumber) {
				line = reader.readLine();
				if(line.length() == 0) continue;
				if(line.charAt(0) == 'g') {
					gameCount++;
				}
			}
			
			int col, row;
			// The grid size is the single digit at index 2 of the header, so it can only range
			// from 0 to 9.
			gridSize = line.charAt(2) - '0';

			// ---------------------------------
			int linePos = 4;
			while(true) {
				if(line.length() <= linePos) break;
				if(line.charAt(linePos) == '/') break;
				
				title += line.charAt(linePos);
				linePos++;
			}
			// ---------------------------------
			
			cellCount = gridSize * gridSize;
			// pixelSize is one pixel of a sub-puzzle in 480-unit space; for gridSize 3 it is 480/90,
			// about 5.33, so each sub-puzzle spans 160 units.
			float pixelSize = 480f / (gridSize * 30);		// 셀 사이즈
			cellSize = 480f / gridSize;
			
			cellStates = new int[gridSize][gridSize];
			
			RectF[][][] rects;
			// Holds one rect per pixel of each sub-puzzle; sub-puzzle i sits at column i %
			// gridSize and row i / gridSize.
			rects = new RectF[cellCount][30][30];

			// 사각형을 등록합니다.
			for(int i = 0; i < cellCount; i++) {
				for(col = 0; col < 30; col++) {
					for(row = 0; row < 30; row++) {
						rects[i][col][row] = new RectF();
						// A sub-puzzle's first column starts at the right edge of its left
						// neighbour's last column, so the edges chain without gaps. For example,
						// with gridSize 3 and scale 1, i=1 at col 0 starts at 30 × 5.33 = 160.
						if(col == 0) {
							if(i % gridSize == 0) 
								rects[i][col][row].left = 0;
							else
								rects[i][col][row].left = rects[i-1][29][row].right;							
						} else {
							rects[i][col][row].left = rects[i][col - 1][row].right;
						}

						// Likewise, a top row starts at the bottom of sub-puzzle i - gridSize,
						// which is the one directly above.
						if(row == 0) {
							if(i / gridSize == 0) 
								rects[i][col][row].top = 0;
							else
								rects[i][col][row].top = rects[i - gridSize][col][29].bottom;
						} else {
							rects[i][col][row].top = rects[i][col][row - 1].bottom;
						}

						rects[i][col][row].right = rects[i][col][row].left + scaleX * pixelSize;
						rects[i][col][row].bottom = rects[i][col][row].top + scaleY * pixelSize;
					}
				}
			}
			
			// 보드를 구성합니다.
			for(int i = 0; i < cellCount; i++) {
				// Each sub-puzzle has one data line after the header, in index order: 900
				// characters in row-major order, where '1' marks a filled pixel.
				line = reader.readLine();
				cellStates[i % gridSize][i / gridSize] = 
						clearData.getInt(levelNumber + "." + i, 0);
				
				// 클리어 이미지
				if(cellStates[i % gridSize][i / gridSize] == 2) {
					linePaint.setColor(Color.BLACK);
					for(col = 0; col < 30; col++) {
						for(row = 0; row < 30; row++) {
							if(line.charAt(row * 30 + col) == '1') {
								canvas.drawRect(rects[i][col][row], linePaint);
							}
						} 
					}
				} else {
					// The sub-puzzle's top-left corner in screen pixels; pixelSize × 30 equals
					// cellSize.
					float cellLeft = (i % gridSize) * pixelSize * 30f * scaleX;  
					float cellTop = (i / gridSize) * pixelSize * 30f * scaleY;  

					// 플레이 중 이미지
					if(cellStates[i % gridSize][i / gridSize] == 1) {
						linePaint.setColor(Color.argb(255, 90, 90, 255));
						float cellRight = cellLeft + 30f * pixelSize * scaleX;
						float cellBottom = cellTop + 30f * pixelSize * scaleY;

						canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, linePaint);
					}
					
					// 미클리어 이미지
					Rect srcRect = new Rect(0, 0, 150, 150);
					RectF dstRect = new RectF(cellLeft + 4f * pixelSize * scaleX, 
							 	  cellTop + 4f * pixelSize * scaleY, 
							 	  cellLeft + 26f * pixelSize * scaleX, 
							 	  cellTop + 26f * pixelSize * scaleY);
					canvas.drawBitmap(cellBitmap, srcRect, dstRect, null);
				}	
			}
			reader.close();
						
			// 테두리를 그립니다.
			linePaint.setColor(Color.GRAY);
			linePaint.setStrokeWidth(2);			
			// One segment array is reused; each drawLines call draws a single line from (lines[0],
			// lines[1]) to (lines[2], lines[3]).
			float[] lines = new float[4];

			// Draws only the right and bottom borders; the grid loop's i = 0 pass draws the left
			// and top edges.
			lines[0] = 480 * scaleX; lines[1] = 0;
			lines[2] = 480 * scaleX; lines[3] = 480 * scaleY;
			canvas.drawLines(lines, linePaint);			 
			lines[0] = 0; lines[1] = 480 * scaleY;
			lines[2] = 480 * scaleX; lines[3] = 480 * scaleY;
			canvas.drawLines(lines, linePaint);			 
			 
			// 격자 줄을 그립니다.
			float lineOffset;
			// Lines fall at multiples of one sub-puzzle width for i from 0 to gridSize - 1.
			for(int i = 0; i < gridSize; i++) {
				lineOffset = pixelSize * 30f * i;
				lines[0] = lineOffset * scaleX; lines[1] = 0;
				lines[2] = lineOffset * scaleX; lines[3] = 480 * scaleY;
				canvas.drawLines(lines, linePaint);			 
				lines[0] = 0;			lines[1] = lineOffset * scaleY;
				lines[2] = 480 * scaleX; lines[3] = lineOffset * scaleY;
				canvas.drawLines(lines, linePaint);			 
			 }


		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.LTGRAY);
		// The highlight below uses the same boardTop offset and covers one cellSize square at
		// touchCol, touchRow.
		canvas.drawBitmap(boardBitmap, 0, boardTop * scaleY, null);		
		
		// 하이라이트 표시
		if(touchRow >= 0)
			canvas.drawRect(touchCol*cellSize * scaleX, 
					boardTop * scaleY + touchRow*cellSize * scaleY, 
					(touchCol+1)*cellSize * scaleX, 
					boardTop * scaleY + (touchRow+1)*cellSize * scaleY, highlightPaint);
		
		// Popups are drawn last so they cover the board.
		if(showContinuePopup) continuePopup.draw(canvas);
		if(showClearPopup) clearPopup.draw(canvas);
	}
	
	@Override
	public boolean onBackPressed() {
		// Back first closes an open popup; only when none is open does it return to
		// LevelSelectScreen.
		if(showContinuePopup) { // 팝업 케이스
			showContinuePopup = false;
			return false;
		} 
		
		if(showClearPopup) { // 팝업 케이스
			showClearPopup = false;
			return false;
		}
		
		AppState.getInstance().getBoardView().setScene(new LevelSelectScreen(), 0);		
		return false;
	}
	
	@Override
	public void update() {
	}
	
	@Override
	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int mx = (int)event.getX();
		int my = (int)event.getY();
		
		if(showContinuePopup) { // 팝업 케이스
			// While a popup is open it takes every touch, and only a release acts on it.
			if(event.getAction() != MotionEvent.ACTION_UP) return true;
			
			int button = continuePopup.buttonAt(mx, my);
			// Button 1 resumes the saved game. The scene code is 1000000 + group × 100 + index, so
			// level 2, sub-puzzle 4 gives 1000204.
			if(button == 1) {
				SoundManager.getInstance().play(1);

				AppState.getInstance().getBoardView().setScene(new NonogramScene(), 
						1000000 + savedGroup * 100 + savedLevel);
			} else if(button == 0 || button == 3) { // 새로하기
				SoundManager.getInstance().play(1);

				// 세이브를 지웁니다.
				SharedPreferences pref = 
					AppState.getInstance().getBoardView().context.getSharedPreferences(
							"vonls2hugesave" + savedGroup + "." + savedLevel, Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed = pref.edit();
				ed.clear();
				ed.commit();
				
				SharedPreferences pref2 = 
					AppState.getInstance().getBoardView().context.getSharedPreferences(
							"vonls2hugeclear", Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed2 = pref2.edit();
				// Uses the same "group.index" key format that loadLevel reads.
				ed2.putInt(savedGroup + "." + savedLevel, 0);
				ed2.commit();

				AppState.getInstance().getBoardView().setScene(new NonogramScene(), 
						1000000 + savedGroup * 100 + savedLevel);
			}
			return true;
		}
		
		if(showClearPopup) { // 팝업 케이스
			if(event.getAction() != MotionEvent.ACTION_UP) return true;

			int button = clearPopup.buttonAt(mx, my);
			// Button 1 wipes the save and the clear flag and replays the puzzle; button 0 or 3
			// only closes the popup.
			if(button == 1) {
				SoundManager.getInstance().play(1);

				// 세이브를 지웁니다.
				SharedPreferences pref = 
					AppState.getInstance().getBoardView().context.getSharedPreferences(
							"vonls2hugesave" + savedGroup + "." + savedLevel, Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed = pref.edit();
				ed.clear();
				ed.commit();

				
				SharedPreferences pref2 = 
					AppState.getInstance().getBoardView().context.getSharedPreferences(
							"vonls2hugeclear", Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed2 = pref2.edit();
				ed2.putInt(savedGroup + "." + savedLevel, 0);
				ed2.commit();

				AppState.getInstance().getBoardView().setScene(new NonogramScene(), 
						1000000 + savedGroup * 100 + savedLevel);
			} else if(button == 0 || button == 3) { // 취소
				SoundManager.getInstance().play(1);
				showClearPopup = false;
				return true;
			}
			return true;			
		}
		
		// 현재 터치중인 셀의 정보(좌표)를 얻습니다.
		if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
			touchCol = -1;
			// Outside the board's vertical band, both indices stay -1.
			if(my < boardTop * scaleY || my > boardTop * scaleY + cellSize*gridSize * scaleY) {
				touchRow = -1;
			} else {
				// The column is the smallest i with mx below i cell widths, minus one. For
				// example, with gridSize 3, scale 1 and mx 200, the check first passes at i=2 (200
				// < 320), giving column 1. A point past the right edge leaves -1.
				for(int i = 0; i <= gridSize; i++) {
					if(mx < cellSize*scaleX*i) {
						touchCol = i - 1;
						break;
					}
				}				
				for(int i = 0; i <= gridSize; i++) {
					if(my < boardTop * scaleY + i*cellSize*scaleY) {
						touchRow = i - 1;
						break;
					}
				}
			}
		}
		
		// The release repeats the hit test at the final position, so a finger that slid off the
		// board selects nothing.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			touchCol = -1;
			if(my < boardTop * scaleY || my > boardTop * scaleY + cellSize*gridSize * scaleY) {
				touchRow = -1;
			} else {
				for(int i = 0; i <= gridSize; i++) {
					if(mx < cellSize*scaleX*i) {
						touchCol = i - 1;
						break;
					}
				}
				for(int i = 0; i <= gridSize; i++) {
					if(my < boardTop * scaleY + i*cellSize*scaleY) {
						touchRow = i - 1;
						break;
					}
				}
			}			
			
			// 터치된 문제의 정보를 얻습니다.
			if(touchCol >= 0 && touchRow >= 0) {
				SharedPreferences pref = 
					AppState.getInstance().getBoardView().context.getSharedPreferences(
							"vonls2hugeclear", Activity.MODE_PRIVATE);
				// The row-major index touchCol + touchRow × gridSize matches the order in which
				// loadLevel reads sub-puzzles.
				int flag = pref.getInt(levelNumber + "." + (touchCol + touchRow * gridSize), 0);
				
				// For a puzzle never started, any leftover save is cleared before it starts.
				if(flag == 0) { // 시작한 적 없음
					SoundManager.getInstance().play(1);

					// 세이브를 지웁니다.
					SharedPreferences pref2 = 
						AppState.getInstance().getBoardView().context.getSharedPreferences(
								"vonls2hugesave" + levelNumber + "." + (touchCol + touchRow * gridSize), Activity.MODE_PRIVATE);
					SharedPreferences.Editor ed = pref2.edit();
					ed.clear();
					ed.commit();

					
					AppState.getInstance().getBoardView().setScene(new NonogramScene(), 
							1000000 + levelNumber * 100 + (touchCol + touchRow * gridSize));					
				}
				else if(flag == 1) {
					// Flags 1 and 2 only open a popup; the popup handlers then use savedGroup and
					// savedLevel.
					showContinuePopup = true;
					savedGroup = this.levelNumber;
					savedLevel = touchCol + touchRow * gridSize;
				}
				else if(flag == 2) {
					showClearPopup = true; 
					savedGroup = this.levelNumber;
					savedLevel = touchCol + touchRow * gridSize;
				}
			}
			
			// Resetting both indices after a release removes the highlight.
			touchCol = -1;
			touchRow = -1;
		}
		
		return true;
	}

}
