/*
 * Runs the level-selection screen: a scrolling two-column grid of ten level previews per page,
 * with Small/Medium/Large/Huge size tabs, left/right swipes to change page, and popups for levels
 * that are saved or cleared. The LevelLoader thread polls reloadLevels and calls loadLevels, which
 * reads the asset file for sizeState and rebuilds levelItems. It then sets needsRefresh so that
 * update() repositions the rectangles. Touch handling changes pageStates and sets flags; update()
 * does the repositioning and opens a tapped level. init() must run first, and onDestroy() saves
 * the page and scroll state and stops the thread.
 */
package com.calrilin.logicsketch2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LevelSelectScreen implements Screen{

	LevelItem[] levelItems;
	
	final int smallLevelCount = 12;
	final int mediumLevelCount = 12;
	final int largeLevelCount = 12;
	final int hugeLevelCount = 12;
	final int levelsPerPage = 10;
	
	/**
	 * Compared against LevelItem.getState() in onLevelTapped to pick between starting a level, the
	 * continue popup and the clear popup.
	 */
	final int stateNew = 0;
	final int stateInProgress = 1;
	final int stateCleared = 2;
	final int stateHuge = 3;
	
	private String[] levelFiles = {"small.txt", "medium.txt", "large.txt", "huge"};
	
	final int kindContinue = 0;
	final int kindNew = 1;
	final int kindClear = 2;
	
	/**
	 * Compared against the values returned by PopupDialog.buttonAt; popupBackground matches none
	 * of the touch branches, so a tap on the dialog body does nothing.
	 */
	final int popupCancel = 0;
	final int popupConfirm = 1;
	final int popupBackground = 2;
	final int popupOutside = 3;
	
	int selectedIndex;
	
	int sizeState;	//currently selected level size small - huge
	/**
	 * t[3] holds the total number of levels for that size; init() and initPageStates() fill the
	 * row.
	 */
	int[][] pageStates;	//[level size][currentPage;scrollState;totalpages;totalLevels]
						//t[0] = current page number
						//t[1] = scroll state(used for up & down scrolling)
						//t[2] = total page number
	
	Bitmap selectBtnBitmap;
	Rect selectBtnSrcRect;
	
	RectF[] sizeButtonRects;
	
	Bitmap bg1;
	Bitmap bg2;
	Bitmap wallBitmap;
	
	Rect wallSrcRect;
	
	Rect bgSrcRect;
	RectF bgDstRect;
	float scaleX;
	float scaleY;
	
	Paint fillPaint;
	Paint textPaint;
	
	/**
	 * Zero means no touch began inside touchArea, which is how a release on the size tabs (below
	 * touchArea) is told apart from a drag or tap on the grid.
	 */
	int touchDownX;
	int touchDownY;
	/**
	 * Scroll offset left by the last finished drag; the next drag adds its delta to it.
	 */
	int savedScrollY;
	int scrollBarHeight;
	/**
	 * Top pixel of the scroll-bar thumb, derived from t[1] in init() and update().
	 */
	float scrollY;
	
	boolean scrolling;
	
	RectF touchArea;	//level table touch area

	RectF[] levelRects;

	//load all levels
	LevelLoader loaderThread;
	
	boolean needsRefresh;	//need to update x,y position of levels
	
	volatile boolean reloadLevels;
	
	boolean showContinuePopup;
	boolean showClearPopup;
	PopupDialog continuePopup;
	PopupDialog clearPopup;
	int pendingIndex;
	int pendingLevel;
	
	boolean isKorean;
	
	boolean showMoveHint;	//how to move
	
	boolean pendingOpen;
	
	long hintStartTime;
	
	/**
	 * Sets every size to 12 levels and derives page counts by rounding up: 12 / 10 gives 1 with
	 * remainder 2, so each size gets 2 pages. Because init() calls this after restoreState(),
	 * saved totals and page counts are replaced every time.
	 */
	private void initPageStates(){
		pageStates[0][3] = 12;
		pageStates[1][3] = 12;
		pageStates[2][3] = 12;
		pageStates[3][3] = 12;
		
		if(pageStates[0][3] % levelsPerPage == 0){
			pageStates[0][2] = pageStates[0][3]/levelsPerPage;
		}else{
			pageStates[0][2] = (pageStates[0][3]/levelsPerPage) + 1;
		}
		if(pageStates[1][3] % levelsPerPage == 0){
			pageStates[1][2] = pageStates[1][3]/levelsPerPage;
		}else{
			pageStates[1][2] = (pageStates[1][3]/levelsPerPage) + 1;
		}
		if(pageStates[2][3] % levelsPerPage == 0){
			pageStates[2][2] = pageStates[2][3]/levelsPerPage;
		}else{
			pageStates[2][2] = (pageStates[2][3]/levelsPerPage) + 1;
		}
		if(pageStates[3][3] % levelsPerPage == 0){
			pageStates[3][2] = pageStates[3][3]/levelsPerPage;
		}else{
			pageStates[3][2] = (pageStates[3][3]/levelsPerPage) + 1;
		}
	}
	
	/**
	 * Runs on LevelLoader's thread and fills one page of levelItems. For sizes other than Huge
	 * each level takes a header line and a picture line. For Huge each level starts at a line
	 * beginning with 'g' and is followed by size*size picture lines. reloadLevels is cleared at
	 * the end even if reading failed, which lets draw() use the items again.
	 */
	private void loadLevels(){
		if(levelItems != null){
			for(int i = 0; i < levelsPerPage; i++){
				if(levelItems[i] != null){
					levelItems[i] = null;
				}
			}
			levelItems = null;
		}
			levelItems = new LevelItem[levelsPerPage];
			try {
				// The size index picks the asset file, and the file is decoded as KSC5601.
				InputStream is = AppState.getInstance().getResources().getAssets().open(levelFiles[sizeState]);
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "KSC5601"));
				String line;
				String levelTitle = "";
				int p = 0;

				SharedPreferences clearpref = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2clear", 0);
				// Huge levels vary in length, so earlier pages are skipped by counting 'g' header
				// lines. For page 2 it reads until 10 headers are seen (10/10 = 1); the 11th
				// header is found by the reading loop below.
				if(sizeState == 3){
					p = 0;
					int i = 0;
					while(i < (pageStates[3][0] - 1)){
						line = reader.readLine();
						if(line.length() > 0 && line.charAt(0) == 'g'){
							p++;
						}
						i = p/levelsPerPage;
					}
				}else{
					p = 0;
					// Ten levels of two lines each make 20 lines per earlier page, so page 3 skips
					// 40 lines.
					while(p < (pageStates[sizeState][0] - 1)){
						for(int i = 0; i < 20; i++){
							line = reader.readLine();
						}
						p++;
					}
				}
				
				
				for(int i = 0; i < levelsPerPage; i++){
					// Only fills slots whose level index is below the total. On page 2 with 12
					// levels, slots 0 and 1 (indexes 10 and 11) are read, and slots 2–9 get empty
					// items.
					if(pageStates[sizeState][3] > ((pageStates[sizeState][0] - 1)*levelsPerPage)+i){
						if(sizeState == 3){
							while(true){
								line = reader.readLine();
								if(line.length() == 0){
									continue;
								}
								if(line.charAt(0) == 'g'){
									break;
								}
							}
							int k = 0;
							int size = 0;
							// Starts reading at index 2 of the header and keeps going until '/'.
							// Each step overwrites size, so for "g 4/AB/CD" size becomes 4 and k
							// ends at 1; k+=3 then points at index 4, where the title "AB" starts.
							while(true){
								if(line.length() > k+2 && line.charAt(k+2) != '/'){
									size = line.charAt(k+2) - '0';
									k++;
								}else{
									break;
								}
							}
							k+=3;
							p = k;
							
							levelTitle = "";
							while(true){
								if(line.length() > p && line.charAt(p) != '/'){
									levelTitle+=line.charAt(p);
									p++;
								}else{
									break;
								}
							}
							//non-Korean text follows the next '/'
							if(!isKorean){
								// Drops the first title and takes everything after the next '/' to
								// the end of the line: "CD" in the example above.
								levelTitle = "";
								p++;
								while(true){
									if(line.length() > p){
										levelTitle+=line.charAt(p);
										p++;
									}else{
										break;
									}
								}
							}
							
							String[] pictureLines = new String[size*size];
							for(int j = 0; j < size*size; j++){
								pictureLines[j] = reader.readLine();
							}
							// For Huge slots the third argument is fixed at 100, and the level
							// number is passed where other sizes pass the stored clear value.
							levelItems[i] = new LevelItem(scaleX, scaleY, 100, levelRects[i].left+(20*scaleX), (((pageStates[sizeState][0] - 1)*levelsPerPage)+i+1), false, size);
							levelItems[i].setTop(levelRects[i].top+(33*scaleY));
							levelItems[i].drawPreview(pictureLines, levelTitle);
						}else{
							line = reader.readLine();
							
							if(line != null){
								int k = 0;
								int size = 30;
								// Every letter before the first '/' sets size (a=5, b=10, c=15,
								// d=20, e=25, f=30); any other letter leaves it as it was, and
								// size starts at 30. Then k++ steps past the '/' to the title.
								while(true){
									if(line.length() > k && line.charAt(k) != '/'){
										if(line.charAt(k) == 'a'){
											size = 5;
										}else if(line.charAt(k) == 'b'){
											size = 10;
										}else if(line.charAt(k) == 'c'){
											size = 15;
										}else if(line.charAt(k) == 'd'){
											size = 20;
										}else if(line.charAt(k) == 'e'){
											size = 25;
										}else if(line.charAt(k) == 'f'){
											size = 30;
										}
										k++;
									}else{
										break;
									}
								}
								k++;
								p = k;
								
								levelTitle = "";
								while(true){
									if(line.length() > p && line.charAt(p) != '/'){
										levelTitle+=line.charAt(p);
										p++;
									}else{
										break;
									}
								}
								//non-Korean text follows the next '/'
								if(!isKorean){
									levelTitle = "";
									p++;
									while(true){
										if(line.length() > p){
											levelTitle+=line.charAt(p);
											p++;
										}else{
											break;
										}
									}
								}
								
								line = reader.readLine();
								String[] pictureLines = {line};
								// Progress is read from "vonls2clear" under size followed by level
								// number: medium level 11 (size 10) uses key "1011", and the
								// boolean uses "h1011".
								levelItems[i] = new LevelItem(scaleX, scaleY, size, levelRects[i].left+(20*scaleX),
										clearpref.getInt(size+""+(((pageStates[sizeState][0] - 1)*levelsPerPage)+i+1), 0), clearpref.getBoolean("h" + size+""+(((pageStates[sizeState][0] - 1)*levelsPerPage)+i+1), false), 0);
								levelItems[i].setTop(levelRects[i].top+(33*scaleY));
								levelItems[i].drawPreview(pictureLines, levelTitle);
							}
						}
					}else{
						// Filler item for a slot past the last level, so draw() can call draw on
						// every slot.
						levelItems[i] = new LevelItem(scaleX, scaleY, 0, 0, 0, false, 0);
					}
				}
				reader.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			reloadLevels = false;
	}
	
	/**
	 * Level number = (page-1)*10 + slot + 1. Huge levels always open HugeLevelScreen. A new level
	 * has its save store cleared and opens NonogramScene with size*10000+level (size 15, level 3
	 * gives 150003). An in-progress or cleared level only records pendingIndex and pendingLevel
	 * and shows a popup.
	 */
	private void onLevelTapped(){
		int levelNumber = (((pageStates[sizeState][0] - 1)*levelsPerPage)+selectedIndex+1);
		if(sizeState == 3){
			AppState.getInstance().getBoardView().setScene(new HugeLevelScreen(), levelNumber);
		}else if(levelItems != null && levelItems[selectedIndex] != null){
			if(levelItems[selectedIndex].getState() == stateNew){
				SharedPreferences.Editor prefeditor = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2save" 
						+ levelItems[selectedIndex].getSize() + levelNumber, 0).edit();
				prefeditor.clear();
				prefeditor.commit();
				AppState.getInstance().getBoardView().setScene(new NonogramScene(), (levelItems[selectedIndex].getSize()*10000) + levelNumber);
			}else if(levelItems[selectedIndex].getState() == stateInProgress){
				showContinuePopup = true;
				pendingIndex = selectedIndex;
				pendingLevel = levelNumber;
			}else if(levelItems[selectedIndex].getState() == stateCleared){
				showClearPopup = true;
				pendingIndex = selectedIndex;
				pendingLevel = levelNumber;
			}
		}
		// Runs from update so the tap is handled on that path rather than inside the touch
		// handler.
		pendingOpen = false;
	}
	
	/**
	 * Restores only when saveState() has written the "save" flag; if sizeState is missing it falls
	 * back to 2, and each page entry keeps its current value.
	 */
	private void restoreState(){
		SharedPreferences pref = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2selectpref", 0);
		if(pref.getBoolean("save", false)){
			sizeState = pref.getInt("sizeState", 2);
			for(int i = 0; i < 4; i++){
				for(int j = 0; j < 4; j++){
					pageStates[i][j] = pref.getInt("pageState" + i + j, pageStates[i][j]);
				}
			}
			scrollY = pref.getFloat("scrollY", 0);
			savedScrollY = pref.getInt("saveY", 0);
		}
	}
	
	/**
	 * Writes the same keys restoreState() reads: all 16 pageStates entries, sizeState and both
	 * scroll values.
	 */
	private void saveState(){
		SharedPreferences.Editor prefedit = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2selectpref", 0).edit();
		prefedit.putBoolean("save", true);
		prefedit.putInt("sizeState", sizeState);
		for(int i = 0; i < 4; i++){
			for(int j = 0; j < 4; j++){
				prefedit.putInt("pageState" + i + j, pageStates[i][j]);
			}
		}
		prefedit.putFloat("scrollY", scrollY);
		prefedit.putInt("saveY", savedScrollY);
		prefedit.commit();
	}

	@Override
	public void init(float sx, float sy, int mode) {
		scaleX = sx;
		scaleY = sy;
		touchDownX = 0;
		touchDownY = 0;
		savedScrollY = 0;
		scrollBarHeight = 225;
		
		selectedIndex = 0;
		
		showContinuePopup = false;
		showClearPopup = false;
		pendingIndex = -1;
		pendingOpen = false;
		
		isKorean = AppState.getInstance().getBoardView().korean;
		
		sizeState = 0;//default small
		pageStates = new int[4][4];
		
		// Temporary defaults of page 1, no scroll and 10 levels; restoreState() and
		// initPageStates() replace them further down.
		for(int i = 0; i < 4; i++){
			pageStates[i][0] = 1;
			pageStates[i][1] = 0;
			pageStates[i][2] = 10;
			pageStates[i][3] = 10;
		}
		
		if(isKorean){
			Bitmap popbackground = AppState.getInstance().loadBitmap(R.drawable.popup);
			Bitmap popbutton = AppState.getInstance().loadBitmap(R.drawable.popbt);
			continuePopup = new PopupDialog(scaleX, scaleY, popbackground, popbutton, "세이브데이터를\n이어하시겠습니까?", "이어하기", "새로하기");
			popbackground = AppState.getInstance().loadBitmap(R.drawable.popup);
			popbutton = AppState.getInstance().loadBitmap(R.drawable.popbt);
			clearPopup = new PopupDialog(scaleX, scaleY, popbackground, popbutton, "클리어데이터를\n감상하시겠습니까?", "감상하기", "새로하기");
		}else{
			Bitmap popbackground = AppState.getInstance().loadBitmap(R.drawable.popup);
			Bitmap popbutton = AppState.getInstance().loadBitmap(R.drawable.popbt);
			continuePopup = new PopupDialog(scaleX, scaleY, popbackground, popbutton, "Continue?", "Continue", "New Game");
			
			popbackground = AppState.getInstance().loadBitmap(R.drawable.popup);
			popbutton = AppState.getInstance().loadBitmap(R.drawable.popbt);
			clearPopup = new PopupDialog(scaleX, scaleY, popbackground, popbutton, "Cleared data", "Enjoy", "New Game");
		}
		
		// Maps scroll offset 0..-890 onto thumb tops 130..475 (130 + 345*890/890); restoreState()
		// may overwrite this right after.
		scrollY = (130+(((570-scrollBarHeight)*(-pageStates[sizeState][1]))/890))*scaleY;

		// Must run before levelRects is built so the rectangles start at the restored scroll
		// offset.
		restoreState();
		
		scrolling = false;
		needsRefresh = false;
		reloadLevels = false;
		
		//load background images
		bg1 = AppState.getInstance().loadBitmap(R.drawable.bg1);
		bg2 = AppState.getInstance().loadBitmap(R.drawable.bg2);
		wallBitmap = AppState.getInstance().loadBitmap(R.drawable.wall);
		selectBtnBitmap = AppState.getInstance().loadBitmap(R.drawable.selectbtn);
		
		//recycleable rects
		bgSrcRect = new Rect(0, 0, 480, 800);
		selectBtnSrcRect = new Rect(0, 0, 120, 100);
		wallSrcRect = new Rect(0, 0, 211, 230);

		touchArea = new RectF(0, (150*scaleY), 480*scaleX, 700*scaleY);
		bgDstRect = new RectF(0, 0, 480*scaleX, 800*scaleY);
		
		sizeButtonRects = new RectF[4];
		
		fillPaint = new Paint();
		fillPaint.setColor(Color.argb(255, 200, 200, 200));
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.LTGRAY);
		
		for(int i = 0; i < 4; i++){
			sizeButtonRects[i] = new RectF((i*120)*scaleX, (700*scaleY), (i*120+120)*scaleX, (800*scaleY));
		}
		
		levelRects = new RectF[levelsPerPage];
		
		for(int i = 0; i < levelsPerPage; i++){
			// Column i%2 starts at x 20 or 251 with width 211, and row i/2 starts at y 170 +
			// 280*row + scroll with height 230. Slot 3 spans x 251–462 and y 450–680 when there is
			// no scroll.
			levelRects[i] = new RectF((20+((211+20)*(i%2)))*scaleX, (170+(((230+50)*(i/2))+pageStates[sizeState][1]))*scaleY,
					(20+((211+20)*(i%2))+211)*scaleX, (170+(((230+50)*(i/2))+pageStates[sizeState][1]+230))*scaleY);
		}
		
		initPageStates();
		
		// Set before the thread starts so the first pass of its loop loads the current page.
		reloadLevels = true;
		
		loaderThread = new LevelLoader();
		loaderThread.setDaemon(true);
		loaderThread.start();
		loaderThread.setRunning(true);
		
		// The movement hint shows only when the view reports a first run; update() hides it after
		// two seconds.
		showMoveHint = AppState.getInstance().getBoardView().firstRun;
		if(showMoveHint) hintStartTime = System.currentTimeMillis();
	}

	@Override
	public void draw(Canvas canvas) {
			canvas.drawBitmap(bg1, bgSrcRect, bgDstRect, null);
			for(int i = 0; i < levelsPerPage; i++){
				
				canvas.drawBitmap(wallBitmap, wallSrcRect, levelRects[i], null);
				
				//left top right bottom
				
					canvas.drawRect(levelRects[i].left+(20*scaleX), levelRects[i].top+(33*scaleY),
							levelRects[i].left+(20*scaleX)+(170*scaleX), levelRects[i].top+(33*scaleY)+(170*scaleY), fillPaint);
				
				// While the loader is rebuilding levelItems the previews are skipped and only the
				// walls and grey squares are drawn.
				if(reloadLevels == false){
						levelItems[i].draw(canvas);
				}
			}
			
			canvas.drawRect(473*scaleX, scrollY, 480*scaleX, scrollY+(scrollBarHeight*scaleY), fillPaint);
			
			// Drawn after the grid and scroll thumb, so it sits on top of them.
			canvas.drawBitmap(bg2, bgSrcRect, bgDstRect, null);
			
			canvas.drawBitmap(selectBtnBitmap, selectBtnSrcRect, sizeButtonRects[sizeState], null);
			
			textPaint.setTextSize(26*scaleX);
			canvas.drawText("Small", 60*scaleX, 740*scaleY, textPaint);
			canvas.drawText("Medium", 180*scaleX, 740*scaleY, textPaint);
			canvas.drawText("Large", 300*scaleX, 740*scaleY, textPaint);
			canvas.drawText("Huge", 420*scaleX, 740*scaleY, textPaint);
			
			textPaint.setTextSize(40*scaleX);
			canvas.drawText("Logic Sketch 2", 200*scaleX, 110*scaleY, textPaint);
			textPaint.setTextSize(30*scaleX);
			// Shows "current/total" pages for the selected size, e.g. "2/2".
			canvas.drawText(pageStates[sizeState][0]+"/"+pageStates[sizeState][2], 400*scaleX, 110*scaleY, textPaint);
			
			if(showContinuePopup){
				continuePopup.draw(canvas);
			}
			if(showClearPopup){
				clearPopup.draw(canvas);
			}
			if(showMoveHint){
				canvas.drawBitmap(AppState.getInstance().loadBitmap(R.drawable.move), new Rect(0, 0, 428, 360), 
						new RectF(36*scaleX, 170*scaleY, (36+428)*scaleX, (170+360)*scaleY), null);
			}
	}

	@Override
	public boolean onBackPressed() {
		if(showContinuePopup){
			showContinuePopup = false;
			return false;
		}else if(showClearPopup){
			showClearPopup = false;
			return false;
		}else{
			AppState.getInstance().getBoardView().setScene(new SettingsScreen(), 0);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int screenX = (int)e.getX();
		int screenY = (int)e.getY();

		if(showContinuePopup){
			if(e.getAction() == MotionEvent.ACTION_UP){
				int t = continuePopup.buttonAt(screenX, screenY);
				if(t == popupConfirm){
					SoundManager.getInstance().play(1);
					// Resumes the saved game with the same size*10000+level code as a new game.
					AppState.getInstance().getBoardView().setScene(new NonogramScene(), (levelItems[pendingIndex].getSize()*10000) + pendingLevel);
				}else if(t == popupCancel){
					SoundManager.getInstance().play(1);
					// "New game" wipes the level's save store and resets its clear value to 0
					// before starting.
					SharedPreferences.Editor prefeditor = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2save" 
							+ levelItems[pendingIndex].getSize() + pendingLevel, 0).edit();
					prefeditor.clear();
					prefeditor.commit();
					SharedPreferences.Editor clearEditor = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2clear", 0).edit();
					clearEditor.putInt(levelItems[pendingIndex].getSize()+""+pendingLevel, 0);
					clearEditor.commit();
					AppState.getInstance().getBoardView().setScene(new NonogramScene(), (levelItems[pendingIndex].getSize()*10000) + pendingLevel);
				}else if(t == popupOutside){
					showContinuePopup = false;
				}
			}
		}else if(showClearPopup){
			if(e.getAction() == MotionEvent.ACTION_UP){
				int t = clearPopup.buttonAt(screenX, screenY);
				if(t == popupConfirm){
					SoundManager.getInstance().play(1);
					// Uses (size+1)*10000+level, so viewing cleared level 7 of size 5 passes 60007
					// instead of 50007.
					AppState.getInstance().getBoardView().setScene(new NonogramScene(), ((levelItems[pendingIndex].getSize()+1)*10000) + pendingLevel);
				}else if(t == popupCancel){
					SoundManager.getInstance().play(1);
					SharedPreferences.Editor prefeditor = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2save" 
							+ levelItems[pendingIndex].getSize() + pendingLevel, 0).edit();
					prefeditor.clear();
					prefeditor.commit();
					SharedPreferences.Editor clearEditor = AppState.getInstance().getBoardView().context.getSharedPreferences("vonls2clear", 0).edit();
					clearEditor.putInt(levelItems[pendingIndex].getSize()+""+pendingLevel, 0);
					clearEditor.commit();
					AppState.getInstance().getBoardView().setScene(new NonogramScene(), (levelItems[pendingIndex].getSize()*10000) + pendingLevel);
				}else if(t == popupOutside){
					showClearPopup = false;
				}
			}
		}else{
			if(e.getAction() == MotionEvent.ACTION_DOWN){
				
				if(touchArea.contains(screenX, screenY)){
					touchDownY = screenY;
					touchDownX = screenX;
				}
				
			}else if(e.getAction() == MotionEvent.ACTION_MOVE){
				if(touchDownY != 0){
					if(screenY - touchDownY > 10*scaleY || touchDownY - screenY > 10*scaleY){
						scrolling = true;
					}
					
					if(scrolling){
						// Scroll = drag delta + offset at the end of the last drag, clamped to
						// [-900, 0].
						pageStates[sizeState][1] = (screenY - touchDownY) + savedScrollY;
						if(pageStates[sizeState][1] > 0){
							pageStates[sizeState][1] = 0;
							return true;
						}else if(pageStates[sizeState][1] < -900){
							pageStates[sizeState][1] = -900;
							return true;
						}
					}
				}
			}else if(e.getAction() == MotionEvent.ACTION_UP){
				
				if(touchDownX == 0 && touchDownY == 0){
					int lastState = sizeState;
					// Any tab hit sets reloadLevels, even when the tab is already selected.
					for(int j = 0; j < 4; j++){
						if(sizeButtonRects[j].contains(screenX, screenY)){
							if(lastState != j){
								sizeState = j;
							}
							reloadLevels = true;
						}
					}
				}else{
					// Counts as a swipe only when the squared horizontal distance exceeds
					// 8100*scaleX (90 px at scale 1) and is larger than the squared vertical
					// distance. Left swipes go to the next page and wrap from the last page to 1;
					// right swipes go back and wrap from 1 to the last.
					if((touchDownX - screenX)*(touchDownX - screenX) > 8100*scaleX){
						if((touchDownX - screenX)*(touchDownX - screenX) > (touchDownY - screenY)*(touchDownY - screenY)){
							if(touchDownX - screenX > 10){
								SoundManager.getInstance().play(2);
								if(pageStates[sizeState][0] == pageStates[sizeState][2]){
									pageStates[sizeState][0] = 1;
								}else{
									pageStates[sizeState][0]++;
								}
								reloadLevels = true;
							}else if(screenX - touchDownX > 10){
								SoundManager.getInstance().play(2);
								if(pageStates[sizeState][0] > 1){
									pageStates[sizeState][0]--;
								}else{
									pageStates[sizeState][0] = pageStates[sizeState][2];
								}
								reloadLevels = true;
							}
						}
					}else{
						if(!scrolling){
							for(int j = 0; j < levelsPerPage; j++){
								if(levelRects[j].contains(screenX, screenY)){
									// Ignores taps on empty slots past the last level, e.g. slot 2
									// on page 2 of 12 levels.
									if((((pageStates[sizeState][0] - 1)*levelsPerPage)+j+1)	//current level
											<= pageStates[sizeState][3]){	//current size level total lists
										selectedIndex = j;
										pendingOpen = true;
										SoundManager.getInstance().play(1);
									}
								}
							}
						}
					}
					
				}
				
				// Clears the start point so the next gesture begins fresh, and keeps the final
				// scroll offset as the base for the next drag.
				scrolling = false;
				touchDownY = 0;
				touchDownX = 0;
				savedScrollY = pageStates[sizeState][1];
			}
		}
		return true;
	}

	@Override
	public void update() {
		if(pendingOpen) onLevelTapped();
		if(showMoveHint){
			if((System.currentTimeMillis() - hintStartTime) > 2000) showMoveHint = false;
		}
		if(scrolling || needsRefresh){
				for(int i = 0; i < levelsPerPage; i++){
						levelRects[i].top = (170+(((230+50)*(i/2))+pageStates[sizeState][1]))*scaleY;
						levelRects[i].bottom = (170+(((230+50)*(i/2)+pageStates[sizeState][1]+230)))*scaleY;
						// Skips previews while the loader may be replacing levelItems.
						if(levelItems[i] != null && reloadLevels == false){
							levelItems[i].setTop(levelRects[i].top+(33*scaleY));
						}
				}
				scrollY = (130+(((570-scrollBarHeight)*(-pageStates[sizeState][1]))/890))*scaleY;
				needsRefresh = false;
			}
	}

	@Override
	public void onDestroy() {
		saveState();
		if(loaderThread.isAlive()){
			loaderThread.setRunning(false);
			try {
				loaderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loops for as long as running is true, loading a page whenever reloadLevels is set. After
	 * each load it flags needsRefresh so the next update() positions the new items.
	 */
	class LevelLoader extends Thread{
		volatile boolean running;
		
		public LevelLoader(){
			running = true;
		}
		
		public void setRunning(boolean run){
			running = run;
		}
		
		@Override
		public void run(){
			while(running){
				if(reloadLevels){
					loadLevels();
					needsRefresh = true;
				}
			}
		}
		
	}


}
