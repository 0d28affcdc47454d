/*
 * Runs one nonogram puzzle screen: it loads a solution from an asset file, derives the row and
 * column clues, and lets the player mark cells with fill, cross and memo tools, pan, pinch-zoom
 * and undo, then saves progress to SharedPreferences. Touch handling mostly records gestures and
 * requests in fields, and update() acts on them once per frame: strokes through applyTool, undo
 * and redo, long presses, zoom and edge scrolling. update() also rebuilds the hLines and vLines
 * coordinate arrays that draw() and hit-testing read. Layout is worked out in a 480 by 800 virtual
 * space multiplied by scaleX and scaleY. init must run first, since it sizes every array and calls
 * loadPuzzle before the line arrays are built; onDestroy saves the game.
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
import android.util.Log;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class NonogramScene implements Screen {

	/**
	 * One recorded cell change: grid[x][y] went from previous to next. An entry with x == -1 is a
	 * group marker that closes one user action on undoStack or redoStack.
	 */
	private class Move{
		int x;
		int y;
		int previous;
		int next;
	}
	/**
	 * Used only to size toolbarSrcRect; the drawing code writes the 120-unit header offset as a
	 * literal.
	 */
	final int headerHeight = 120;
	/**
	 * Button indices are positions in buttonRects and buttonBitmaps and also values of tool: 0 to
	 * 2 are the large top-row buttons, 3 to 6 the bottom row from left to right (undo, memo, hint,
	 * redo).
	 */
	final int oButtonIndex = 0;
	final int xButtonIndex = 2;
	final int moveButtonIndex = 1;
	final int memoButtonIndex = 4;
	final int undoButtonIndex = 3;
	final int redoButtonIndex = 6;
	final int hintButtonIndex = 5;
	/**
	 * Indexed by fileIndex: 0 serves the 5 and 10 grids, 1 the 15 and 20, 2 the 25 and 30, and 3
	 * the huge sets.
	 */
	private String[] puzzleFileNames = {"small.txt","medium.txt","large.txt","huge"};
	/**
	 * Copy of dragRange taken at the start of every update, as {startCol, startRow, endCol,
	 * endRow} with -1 for unset; draw and applyTool read this copy rather than the live dragRange.
	 */
	int[] selectionRange;
	/**
	 * Copy of lastDragDelta: signed length of the axis-locked stroke, start minus end along the
	 * locked axis; its absolute value plus one is the number of cells covered, and 0 means no
	 * usable multi-cell stroke.
	 */
	int selectionDelta;
	/**
	 * Last touch point in pixels, drawn as a cursor dot; a touchX of 0 hides it.
	 */
	int touchX;
	int touchY;
	/**
	 * Live stroke cells written by onTouchEvent, same layout as selectionRange; update resets all
	 * four to -1 once the touch ends.
	 */
	int[] dragRange;
	/**
	 * Player marks indexed [column][row]: 0 empty, 1 filled, 2 crossed, 3 a memo marker that
	 * applyTool wipes before each new stroke.
	 */
	int[][] grid;
	/**
	 * Start of the current press, compared against 400 ms in update to detect a long press.
	 */
	long holdStartTime;
	int holdButton;					//10 = 홀드상태아님. 0=게임영역 3=undo 6=redo
	/**
	 * 0 for a one-finger gesture, 2 while pinch-zooming, 3 when a second finger arrives in any
	 * other state, 1 after a finger lifts from a multi-touch. Only state 0 lets ACTION_UP apply a
	 * stroke or button, and update returns it to 0 once tapPending is handled.
	 */
	int gestureState;
	/**
	 * Set on every ACTION_UP; update then clears the per-gesture state.
	 */
	boolean tapPending;
	/**
	 * cellSize at the start of the current gesture, the base that the pinch ratio scales.
	 */
	float baseCellSize;
	/**
	 * Pixel position of the finger while edge scrolling; the hint path reuses edgeX and edgeY as
	 * the column and row index of the hinted cell.
	 */
	int edgeX;
	int edgeY;
	int tool; //0=O 1=이동 2=X 4=메모 5=힌트
	/**
	 * Button under the finger, drawn highlighted; 10 means none.
	 */
	int pendingButton;
	/**
	 * Time of solving; two seconds later update sets showExit.
	 */
	long solvedTime;
	/**
	 * While true, update scrolls one cell every 100 ms toward whichever board edge the finger is
	 * within one cell of.
	 */
	boolean edgeScrolling;
	/**
	 * Time of the last edge-scroll step.
	 */
	long dragStartTime;
	/**
	 * Pixel point where the finger went down; pan distance and the hold-cancel test are measured
	 * from it.
	 */
	int touchDownX;
	int touchDownY;
	boolean panning;
	/**
	 * Set from the board view's first-run flag; the pinch picture shows for three seconds.
	 */
	boolean showPinchHint;
	long hintStartTime;
	/**
	 * Finger distance when the pinch began; update scales cellSize by pinchDistance /
	 * pinchStartDistance.
	 */
	int pinchStartDistance;
	int pinchDistance;
	/**
	 * Midpoint of the two fingers at pinch start, in pixels, used to shift the offsets while
	 * zooming.
	 */
	int pinchStartX;
	int pinchStartY;
	PopupDialog popup;
	/**
	 * While true, touches go only to the popup and the back key closes it.
	 */
	boolean hintDialogShown;
	/**
	 * Tells update to clamp the offsets and rebuild hLines and vLines.
	 */
	boolean layoutDirty;
	int pinchCenterX;
	int pinchCenterY;
	/**
	 * Requests raised by touch handling and served in update; at most one of undo, redo and stroke
	 * is handled per frame.
	 */
	boolean undoRequested;
	boolean redoRequested;
	boolean checkRequested;
	/**
	 * Asks update to re-evaluate clue flags and the solved state after the grid changed.
	 */
	boolean recheckRequested;
	int gridSize;
	boolean showExit;
	int puzzleIndex; //작은사이즈일때 있을수 있는 아이디.=level
	/**
	 * In the huge asset, the number of lines starting with 'g' to pass before counting puzzleIndex
	 * more lines.
	 */
	int hugeSetIndex;
	/**
	 * Pixels per virtual unit for the 480 by 800 layout.
	 */
	float scaleX;
	float scaleY;
	int fileIndex;//데이터파일을 결정하는 인덱스 0~3
	int lastDragDelta;
	/**
	 * gridSize+1 horizontal row boundaries, four floats each (x0, y0, x1, y1) in pixels across the
	 * full width; entry i*4+1 is the y of boundary i, shifted by offsetY.
	 */
	float[] vLines;
	/**
	 * gridSize+1 vertical column boundaries from y 120 to 600 in virtual units; entry i*4 is the x
	 * of boundary i, shifted by offsetX.
	 */
	float[] hLines;
	/**
	 * Virtual width of the row-clue column and height of the column-clue band; the visible board
	 * is the square left over, 480 - clueWidth units wide.
	 */
	int clueWidth;
	/**
	 * Per row: [0][0] is the number of runs, [1][k] the run lengths in order, [2][k] 1 when run k
	 * is shown as satisfied. A row with no filled cells stores one run of length 0, flagged. There
	 * is room for 15 runs per line.
	 */
	int[][][] rowClues;
	/**
	 * Same layout as rowClues, one entry per column, runs counted top to bottom.
	 */
	int[][][] colClues;
	Paint textPaint;
	Paint cursorPaint;
	Paint linePaint;
	Paint markPaint;
	Paint highlightPaint;
	Paint rangePaint;
	Paint thickLinePaint;
	/**
	 * Solution read from the asset, indexed [column][row].
	 */
	boolean[][] filled;
	/**
	 * Current virtual cell size, between the fit size (480 - clueWidth) / gridSize and the
	 * five-cells-across zoom limit set in update.
	 */
	float cellSize;
	/**
	 * Offsets at the start of the current gesture, the base that panning and pinching add to.
	 */
	int baseOffsetX;
	int baseOffsetY;
	/**
	 * Pixel scroll of the board; clamps keep it between 0 and the negative of how far the zoomed
	 * board overhangs the visible area.
	 */
	int offsetX;
	int offsetY;
	/**
	 * Minimap cell size: clueWidth split into gridSize+2 units, leaving one unit of margin on each
	 * side.
	 */
	float unitSize;
	Bitmap toolbarBitmap;
	Bitmap xButtonBitmap;
	Bitmap oButtonBitmap;
	Bitmap textButtonBitmap;
	Bitmap undoButtonBitmap;
	Bitmap redoButtonBitmap;
	Bitmap moveButtonBitmap;
	/**
	 * Highlighted button images by button index; init assigns every slot, and memo and hint share
	 * one image.
	 */
	Bitmap[] buttonBitmaps = {oButtonBitmap,moveButtonBitmap,xButtonBitmap,undoButtonBitmap,textButtonBitmap,textButtonBitmap,redoButtonBitmap};
	Rect toolbarSrcRect;
	/**
	 * The top-row images are cut as 160 by 80, the bottom-row ones as 120 by 100, matching the
	 * shapes in buttonRects.
	 */
	Rect buttonSrcRect;
	Rect smallButtonSrcRect;
	RectF toolbarDstRect;
	/**
	 * Screen rectangles used both to draw the button overlays and to hit-test touches.
	 */
	RectF[] buttonRects;
	/**
	 * Moves in order, each user action closed by a marker with x == -1; undo pops back to the
	 * previous marker and redo mirrors this on redoStack.
	 */
	private ArrayList<Move> undoStack;
	private ArrayList<Move> redoStack;
	Bitmap clearBitmap;
	/**
	 * Once set, draw shows the clear screen and touches only lead out of the scene.
	 */
	boolean solved;
	Bitmap pinchBitmap;
	Rect pinchSrcRect;
	RectF pinchDstRect;
	/**
	 * True until the single hint of this puzzle is used; it is saved with progress and its inverse
	 * is written as the hint-used flag of the clear record.
	 */
	boolean helpEnabled;
	/**
	 * A 30 by 30 puzzle from a huge set, with its own save and clear preference names.
	 */
	boolean hugeMode;
	/**
	 * View-only mode: the board shows the solution, the move tool is preset, touches only pan and
	 * the buttons are ignored.
	 */
	boolean maskMode;
	/**
	 * Writes the size and each move's four fields under keys prefix+"size", prefix+"x"+n, "y",
	 * "pre" and "new"; loadStack reads the same keys and appends in order, so group markers keep
	 * their positions.
	 */
	private void saveStack(ArrayList<Move> stack,SharedPreferences.Editor e,String prefix)
	{
		e.putInt(prefix+"size", stack.size());
		for(int n=0;n<stack.size();n++){
			e.putInt(prefix+"x"+n, stack.get(n).x);
			e.putInt(prefix+"y"+n, stack.get(n).y);
			e.putInt(prefix+"pre"+n, stack.get(n).previous);
			e.putInt(prefix+"new"+n, stack.get(n).next);
		}
	}
	
	private void drawMinimap(Canvas canvas)
	{
		// Each filled cell (the solution in maskMode, the player's 1s otherwise) becomes a
		// unitSize square, inset one unit into the clueWidth square below the header.
		linePaint.setColor(0xFF000000);
		for(int i=0;i<gridSize;i++)
		{
			for(int j=0;j<gridSize;j++)
			{
				if(maskMode?filled[i][j]:grid[i][j]==1)
				{
					canvas.drawRect((1+i%gridSize)*unitSize*scaleX,(120+(1+j%gridSize)*unitSize)*scaleY,(2+i%gridSize)*unitSize*scaleX,(120+(2+j%gridSize)*unitSize)*scaleY,linePaint);
				}
			}
		}		
		linePaint.setColor(0xFFFF0000);
		// The factor (clueWidth - 2*unitSize) / (cellSize*gridSize) maps board units to minimap
		// units, since clueWidth - 2*unitSize equals gridSize*unitSize. With clueWidth 35 and
		// gridSize 5, unitSize is 5; at fit zoom cellSize*gridSize is 445, so the box is 25 units,
		// the whole minimap, and it halves when cellSize doubles.
		float clueBoxSize = (480-clueWidth)*(clueWidth-unitSize*2)/(cellSize*gridSize);
		// The pixel offset divided by the scale gives the virtual distance scrolled; negated and
		// mapped by the same factor, it places the box's top-left corner.
		float clueBoxLeft = unitSize+(-offsetX/scaleX)*(clueWidth-unitSize*2)/(cellSize*gridSize);
		float clueBoxTop = 120+unitSize+(-offsetY/scaleY)*(clueWidth-unitSize*2)/(cellSize*gridSize);

		// Four lines outline the red box of the currently visible board area.
		canvas.drawLine(clueBoxLeft*scaleX,clueBoxTop*scaleY,(clueBoxLeft+clueBoxSize)*scaleX,clueBoxTop*scaleY,linePaint);
		canvas.drawLine(clueBoxLeft*scaleX,clueBoxTop*scaleY,clueBoxLeft*scaleX,(clueBoxTop+clueBoxSize)*scaleY,linePaint);
		canvas.drawLine((clueBoxLeft+clueBoxSize)*scaleX,clueBoxTop*scaleY,(clueBoxLeft+clueBoxSize)*scaleX,(clueBoxTop+clueBoxSize)*scaleY,linePaint);
		canvas.drawLine((clueBoxLeft)*scaleX,(clueBoxTop+clueBoxSize)*scaleY,(clueBoxLeft+clueBoxSize)*scaleX,(clueBoxTop+clueBoxSize)*scaleY,linePaint);
	}//왼쪽 위 미리보기에 칠한 칸과 현재 보이는 영역 상자를 그린다.

	private void drawButtons(Canvas canvas)
	{		
		// The toolbar image shows every button unpressed; only the active tool and the pressed
		// button get overlays.
		canvas.drawBitmap(toolbarBitmap,toolbarSrcRect,toolbarDstRect,null);
		
		for(int i=0;i<7;i++)
		{
			if(tool==i||pendingButton==i){
				// Indices below 3 use the 160 by 80 source, the others 120 by 100, to fit their
				// rectangles.
				if((i<3))
				{if(buttonBitmaps[i]!=null)
					
					canvas.drawBitmap(buttonBitmaps[i],buttonSrcRect,buttonRects[i],null);
				}
				else
				{
					if(buttonBitmaps[i]!=null)
						canvas.drawBitmap(buttonBitmaps[i],smallButtonSrcRect,buttonRects[i],null);
				}
			}
		}
		// Labels are centred on the memo button (x 120 to 240) and the hint button (240 to 360).
		textPaint.setTextSize(26*scaleX);
		textPaint.setColor(Color.LTGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("MEMO", 180*scaleX,740*scaleY, textPaint);
		canvas.drawText("HINT", 300*scaleX,740*scaleY, textPaint);
	}//레이아웃에 따라 그때그때의 상황의 버튼을 그림. (눌렸는지, 공구가 무엇인지 등등)
	private void drawGrid(Canvas canvas)
	{
		// thinLines holds gridSize+1 segments and is reused for both directions; thickLines holds
		// boundaries whose index divides by 5 plus three fixed borders. For gridSize 5 that is
		// four boundaries and three borders, hence 7 slots; for 10 it is 3+3+3 = 9 of 11.
		float[] thinLines = new float[(gridSize+1)*4];
		float[] thickLines = new float[((gridSize==5)?7:(gridSize+1))*4];
		int thickCount,coord,thinCount;
		linePaint.setColor(0xFF000000);
		//브러시 변경
		thickCount=0;coord=0;thinCount=0;//thickCount 굵은선 개수 coord 좌표 인덱스 thinCount 가는선 개수
		for(int i=0;i<gridSize+1;i++)
		{
			// Row boundaries scrolled above the column-clue band or below y 600 are left out.
			if(vLines[(i)*4+1]<(clueWidth+120)*scaleY||vLines[(i)*4+1]>(600)*scaleY)continue;
			// Every fifth boundary counting from 0 is thick, so a 10 grid has thick boundaries 0,
			// 5 and 10.
			if(i%5==0){
				for(coord=0;coord<4;coord++){
					thickLines[(thickCount)*4+coord] = vLines[(i)*4+coord];
				}
				thickCount++;
			}
			else
			{
				for(coord=0;coord<4;coord++){
					thinLines[(thinCount)*4+coord] = vLines[(i)*4+coord];
				}
				thinCount++;
			}
		}
		// Row thin lines are drawn here because thinCount restarts at 0 for the column lines,
		// which reuse the array.
		canvas.drawLines(thinLines, linePaint);
		// thickCount is not reset, so column thick lines are appended after the row thick lines.
		coord=0;thinCount=0;
		for(int i=0;i<gridSize+1;i++)
		{
			// Column boundaries scrolled left of the clue column or right of x 480 are left out.
			if(hLines[(i)*4+0]<(clueWidth)*scaleX||hLines[(i)*4+0]>480*scaleX)continue;
			if(i%5==0){
				for(coord=0;coord<4;coord++){
					thickLines[(thickCount)*4+coord] = hLines[(i)*4+coord];
				}
				thickCount++;
			}
			else
			{
				for(coord=0;coord<4;coord++){
					thinLines[(thinCount)*4+coord] = hLines[(i)*4+coord];
				}
				thinCount++;
			}
		}
		// Three fixed borders drawn at any scroll: the top edge of the board, the right edge of
		// the row-clue column and the bottom edge at y 600.
		thickCount++;coord=0;
		thickLines[(thickCount-1)*4+coord] = 0;coord++;
		thickLines[(thickCount-1)*4+coord] = (clueWidth+120)*scaleY;coord++;
		thickLines[(thickCount-1)*4+coord] = 480*scaleX;coord++;
		thickLines[(thickCount-1)*4+coord] = (clueWidth+120)*scaleY;coord=0;thickCount++;
		thickLines[(thickCount-1)*4+coord] = (clueWidth)*scaleX;coord++;
		thickLines[(thickCount-1)*4+coord] = (120)*scaleY;coord++;
		thickLines[(thickCount-1)*4+coord] = (clueWidth)*scaleX;coord++;
		thickLines[(thickCount-1)*4+coord] = (600)*scaleY;coord=0;thickCount++;
		thickLines[(thickCount-1)*4+coord] = (0);coord++;
		thickLines[(thickCount-1)*4+coord] = (600)*scaleY;coord++;
		thickLines[(thickCount-1)*4+coord] = (480)*scaleX;coord++;
		thickLines[(thickCount-1)*4+coord] = (600)*scaleY;coord=0;
		
		canvas.drawLines(thinLines, linePaint);
		canvas.drawLines(thickLines, thickLinePaint);
		
	}//게임보드의 그리드를 그린다 
	private void drawClues(Canvas canvas)
	{
		textPaint.setColor(0xFF000000);//검은색
		textPaint.setTextSize(11.5f*scaleX);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		linePaint.setColor(0xFFCCCCCC);
		// Gray background for the row-clue column, painted over any cells drawn there.
		canvas.drawRect(0, 0, clueWidth*scaleX, 800*scaleY, linePaint);
		int clueIndex,textOffset;
		
		for(int i=0;i<gridSize;i++)//X
		{
			// Row clues are drawn from last run to first, right-aligned and stepping left, so the
			// last run sits next to the board. A one-digit number advances 9 units, a longer one
			// 14. Runs [3, 12] draw 12 at clueWidth-3, then 3 at clueWidth-17.
			clueIndex=rowClues[i][0][0]-1;textOffset=0;
			while(clueIndex>=0)
			{
				// Unsatisfied runs are black, or red-tinted when 10 or more; satisfied runs are
				// gray.
				if(rowClues[i][2][clueIndex]==0)
				{	
					if(rowClues[i][1][clueIndex]<10){
					textPaint.setColor(0xFF000000);
					// Baseline is the middle of the row between its two boundaries, shifted down 5
					// units.
					canvas.drawText(""+rowClues[i][1][clueIndex], (clueWidth-3-textOffset)*scaleX,(vLines[(i)*4+1]+vLines[(i+1)*4+1])/2+5*scaleY, textPaint);
					textOffset+=9;
					}
					else
					{
						textPaint.setColor(Color.argb(255, 200, 70, 70));
						canvas.drawText(""+rowClues[i][1][clueIndex], (clueWidth-3-textOffset)*scaleX,(vLines[(i)*4+1]+vLines[(i+1)*4+1])/2+5*scaleY, textPaint);
						textOffset+=14;
					}
				}
				else
				{
					textPaint.setColor(Color.argb(255, 160, 160, 160));//회색
					if(rowClues[i][1][clueIndex]<10){
					canvas.drawText(""+rowClues[i][1][clueIndex], (clueWidth-3-textOffset)*scaleX,(vLines[(i)*4+1]+vLines[(i+1)*4+1])/2+5*scaleY, textPaint);
					textOffset+=9;}else{
						canvas.drawText(""+rowClues[i][1][clueIndex], (clueWidth-3-textOffset)*scaleX,(vLines[(i)*4+1]+vLines[(i+1)*4+1])/2+5*scaleY, textPaint);
						textOffset+=14;
					}
				}
				clueIndex--;
			}
			
		}
		// Gray bands above the board (header and column-clue band) and below y 600 hide row clues
		// and cells of rows scrolled out of the board; column clues are drawn after, on top.
		canvas.drawRect(0,0, 480*scaleX, (clueWidth+120)*scaleY, linePaint);
		canvas.drawRect(0,600*scaleY, 480*scaleX, 800*scaleY, linePaint);
		textPaint.setTextAlign(Paint.Align.CENTER);
		for(int i=0;i<gridSize;i++)//Y
		{
			// Column clues are drawn from last run to first, each 10 units higher, centred on
			// their column, so the last run sits just above the board.
			clueIndex=colClues[i][0][0]-1;textOffset=0;
			while(clueIndex>=0)
			{
				if(colClues[i][2][clueIndex]==0)
				{
					if(colClues[i][1][clueIndex]<10){
					textPaint.setColor(0xFF000000);
					canvas.drawText(""+colClues[i][1][clueIndex], (hLines[(i)*4]+hLines[(i+1)*4])/2,(clueWidth+120-3-textOffset)*scaleY, textPaint);
					textOffset+=10;}
					else
					{
						textPaint.setColor(Color.argb(255, 200, 70, 70));
						canvas.drawText(""+colClues[i][1][clueIndex], (hLines[(i)*4]+hLines[(i+1)*4])/2,(clueWidth+120-3-textOffset)*scaleY, textPaint);
						textOffset+=10;
					}
				}
				else
				{
					textPaint.setColor(Color.argb(255, 160, 160, 160));
					canvas.drawText(""+colClues[i][1][clueIndex], (hLines[(i)*4]+hLines[(i+1)*4])/2,(clueWidth+120-3-textOffset)*scaleY, textPaint);
					textOffset+=10;
				}
				clueIndex--;
			}
			
		}
		// Covers the top-left corner where scrolled column clues would overlap; drawMinimap draws
		// into this square afterwards.
		canvas.drawRect(0,0, clueWidth*scaleX, (clueWidth+120)*scaleY, linePaint);
		textPaint.setColor(Color.argb(255, 120, 120, 120));	
		textPaint.setTextSize(10*scaleX);
		// Ruler numbers at every fifth boundary: column numbers right-aligned to the boundary just
		// below the clue band, row numbers left-aligned at the board's left edge just above the
		// boundary, skipped when that boundary is off the board.
		for(int i=1;i<gridSize+1;i++)
		{
			if((i)%5!=0)continue;
			if(hLines[(i)*4]>=(clueWidth)*scaleX){
				textPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(""+i,(hLines[(i)*4]),(clueWidth+120+8)*scaleY, textPaint);}
			if(vLines[(i)*4+1]<(clueWidth+120)*scaleY||vLines[(i)*4+1]>(600)*scaleY)continue;
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(""+i,(clueWidth)*scaleX,vLines[(i)*4+1]-1*scaleY, textPaint);
		}
	}
	private void loadPuzzle(){
		int clueCountMax=0;
		InputStream in=null;
		BufferedReader r=null;
		try {
		    in = AppState.getInstance().getResources().getAssets().open(puzzleFileNames[fileIndex]);
		    // The asset is read as KSC5601 text.
		    r = new BufferedReader(new InputStreamReader(in,("KSC5601")));
		    String s;
		    // In the huge file, sets are separated by lines starting with 'g'. After passing
		    // hugeSetIndex of them, puzzleIndex more lines are skipped and the next is read: set
		    // 2, puzzle 3 reads the fourth line after the second header.
		    if(hugeMode){
		    	int headerCount=0;
		    	while(headerCount<hugeSetIndex)
		    	{
		    		s=r.readLine();
		    		if(s.length()==0||s.charAt(0)!='g')continue;
		    		headerCount++;
		    	}
		    	for(int i=0;i<puzzleIndex;i++)
		    		r.readLine();
		    }
		    else{
		    
		    for(int i=0;i<(puzzleIndex-1)*2;i++)
		    	r.readLine();
		    	r.readLine();
		    }
		    	// The data line has gridSize*gridSize characters, row by row; '1' marks a filled
		    	// cell.
		    	s=r.readLine();
		    	int runLength=0;
		    	// A row run is stored when a non-'1' character ends it or when it reaches the last
		    	// column. For "11011" the first 2 is stored at column 2 and the second 2 at column
		    	// 4, giving clues [2, 2].
		    	for(int yy=0;yy<gridSize;yy++)
		    	{
		    		runLength=0;
		    		for(int xx=0;xx<gridSize;xx++)
		    		{
		    			if(s.charAt(xx+yy*gridSize)=='1'){
		    				runLength++;
		    				filled[xx][yy]=true;
		    				if(xx==gridSize-1){
		    					rowClues[yy][1][rowClues[yy][0][0]] = runLength;
			    				rowClues[yy][0][0]++;
			    				runLength = 0;
						    }
		    			}
		    			else{
		    				filled[xx][yy] = false;
		    				if(runLength!=0){//greater than zero 만큼 코드를 읽었다.
		    					rowClues[yy][1][rowClues[yy][0][0]] = runLength;
		    					rowClues[yy][0][0]++;//갯수를 하나올린다.
		    					runLength=0;}//초기화.
		    			}
		    		}
		    		// An empty line gets one run of length 0, already flagged, so drawClues prints
		    		// a single 0 and isSolved takes its empty-line path.
		    		if(rowClues[yy][0][0]==0){rowClues[yy][0][0]=1;rowClues[yy][2][0]=1;}
		    		if(clueCountMax<rowClues[yy][0][0])clueCountMax = rowClues[yy][0][0];
		    		}//행제어
		    	// Column runs are derived from filled, which the row pass has just completed.
		    	for(int xx=0;xx<gridSize;xx++)
		    	{
		    		runLength=0;
		    		for(int yy=0;yy<gridSize;yy++)
		    		{
		    			if(filled[xx][yy]){
		    				runLength++;
		    				if(yy==gridSize-1)
		    				{
		    					colClues[xx][1][colClues[xx][0][0]] = runLength;
			    				colClues[xx][0][0]++;
			    				runLength = 0;
						    }
		    			}
		    			else{
		    				if(runLength!=0){//greater than zero 만큼 코드를 읽었다.
		    					colClues[xx][1][colClues[xx][0][0]] = runLength;
		    					colClues[xx][0][0]++;//갯수를 하나올린다.
		    					runLength=0;}//초기화.
		    			}
		    		}
		    		if(colClues[xx][0][0]==0){colClues[xx][0][0]=1;colClues[xx][2][0]=1;}
		    		if(clueCountMax<colClues[xx][0][0])clueCountMax = colClues[xx][0][0];
		    	}
		    	r.close();
		    	in.close();
		    } catch (IOException e) {
		        //log the exception
		    	e.printStackTrace();
		    }
		 // clueWidth grows with the longest clue list: 35 units below 4 runs, 10 more per run up
		 // to 95 at 8 runs, and 110 beyond. A maximum of 4 runs gives 45. It is set after the try
		 // block, so it is set even if reading failed.
		 clueWidth = (clueCountMax<4?35: clueCountMax<5?45:clueCountMax<6?55:clueCountMax<7?65:clueCountMax<8?75:clueCountMax<9?85:clueCountMax<10?95:110);
		}//에셋 파일에서 그리드정보를 읽어온다.
	
	/**
	 * Reveals the whole column edgeX and row edgeY from the solution, writing 1 for filled and 2
	 * for empty and recording each as an undo move. helpEnabled goes false first, so the hint
	 * works once, and undo does not give it back.
	 */
	private void applyHint(){
		if(helpEnabled)
		{
			// Here edgeX and edgeY are cell indices, set by ACTION_UP with the hint tool.
			if(edgeX<0||edgeY<0)return;
			helpEnabled = false;
		for(int i=0;i<gridSize;i++)
		{
			if(filled[(edgeX)][i]){
				// The crossing cell is recorded twice; undo restores moves in reverse order, so it
				// still gets its original value back.
				pushMove((edgeX),(i),grid[(edgeX)][i],1,true);
				grid[(edgeX)][i] = 1;
				}
			else{
				pushMove((edgeX),(i),grid[(edgeX)][i],2,true);
				grid[(edgeX)][i] = 2;
				}
			if(filled[i][(edgeY)]){
				pushMove((i),(edgeY),grid[(i)][(edgeY)],1,true);
				grid[(i)][(edgeY)] = 1;
				}
			else{
				pushMove((i),(edgeY),grid[(i)][(edgeY)],2,true);
				grid[(i)][(edgeY)] = 2;
				}
		}		

		// Closes the hint as one undo group, drops redo history, asks update to re-check, and
		// switches to the move tool.
		pushMove(-1,-1,0,0,true);
		redoStack.clear();
		recheckRequested = true;
		tool = moveButtonIndex;
		}
	}
	private void updateClueStates()
	{
		// Clears every satisfied flag, including the empty-line flag that isSolved sets again.
		for(int i=0;i<gridSize;i++)
		{
			for(int j=0;j<3;j++)
			{
				for(int k=0;k<15;k++)
				{
					rowClues[i][2][k]=0;
					colClues[i][2][k]=0;
				}
			}
		}
		// Each column is scanned from the top and stops at the first empty cell. A run counts only
		// when a cross closes it and its length equals the next clue; a mismatch stops the scan.
		// Memo cells (3) are neither counted nor close a run.
		for(int xx=0;xx<gridSize;xx++)//Y축
		{
			int y=0;int count=0;int y2=0;
			while(y<gridSize)
			{
				if(grid[xx][y]==0)break;
				if(grid[xx][y]==2)
				{
					if(count>0){
						if(colClues[xx][1][y2]!=count)break;
						else
						{
							colClues[xx][2][y2] = 1;
							count = 0;
							y2++;
						}
						}
				}
				else if(grid[xx][y]==1)
				{
					count++;
				}
				y++;
			}
			// If the top scan stopped early, a second scan runs from the bottom up to that stop,
			// matching clues from the last one backwards. Clues [2, 1] over 1,1,2,0,0,2,1
			// (gridSize 7): the top scan flags 2 and stops at row 3; the bottom scan counts 1,
			// meets the cross at row 5 and flags clue 1.
			if(y!=gridSize)
			{
				int firstStop = y;
				 y=gridSize-1;count=0;y2=0;
				while(y>firstStop)
				{
					if(grid[xx][y]==0)break;
					if(grid[xx][y]==2)
					{
						if(count>0){
							// Stops when there are more closed runs than clues.
							if(colClues[xx][0][0]-y2-1<0)break;
							else if(colClues[xx][1][colClues[xx][0][0]-y2-1]!=count)break;
							else
							{
								colClues[xx][2][colClues[xx][0][0]-y2-1] = 1;
								count = 0;
								y2++;
							}
							}
					}
					else if(grid[xx][y]==1)
					{
						count++;
					}
					y--;
				}
			}
		}
		// Same two scans for each row; grid[y][xx] walks along row xx.
		for(int xx=0;xx<gridSize;xx++)//X축
		{
			int y=0;int count=0;int y2=0;
			while(y<gridSize)
			{
				if(grid[y][xx]==0)break;
				if(grid[y][xx]==2)
				{
					if(count>0){
						if(rowClues[xx][1][y2]!=count)break;
						else
						{
							rowClues[xx][2][y2] = 1;
							count = 0;
							y2++;
						}
						}
				}
				else if(grid[y][xx]==1)
				{
					count++;
				}
				y++;
			}
			if(y!=gridSize)
			{
				int firstStop = y;
				 y=gridSize-1;count=0;y2=0;
				while(y>firstStop)
				{
					if(grid[y][xx]==0)break;
					if(grid[y][xx]==2)
					{
						if(count>0){
							if(rowClues[xx][0][0]-y2-1<0)break;
							else if(rowClues[xx][1][rowClues[xx][0][0]-(y2)-1]!=count)break;
							else
							{
								rowClues[xx][2][rowClues[xx][0][0]-y2-1] = 1;
								count = 0;
								y2++;
							}
							}
					}
					else if(grid[y][xx]==1)
					{
						count++;
					}
					y--;
				}
			}
		}
	}
	private boolean isSolved(){
		// Run lengths of one line; 30 bytes cover a 30-cell line, which has at most 15 runs.
		byte[] answers = new byte[30];
		boolean solved=true;
		for(int x=0;x<gridSize;x++)//X축
		{
			for(int y2=0;y2<30;y2++){answers[y2] = 0;}
			int y2=0;
			int totalSquare=0;
			for(int y=0;y<gridSize;y++)
			{
				// Only 1 adds to a run; 0 and 2 close it, and a memo 3 does neither. Row 1,1,0,1,1
				// gives answers [2, 2] and y2 = 2.
				if(grid[(y)][(x)]==1){
					answers[y2]++;
					totalSquare++;
				}
				else if(grid[(y)][(x)]==2||grid[(y)][(x)]==0)
				{
					if(answers[y2]!=0)
						y2++;
				}
			}
			// Counts a run that reaches the last cell.
			if(answers[y2]!=0)y2++;
						
			if(rowClues[x][1][0]==0)
			{
				if(y2==0)
				{
					rowClues[x][2][0] = 1;
				}
				else
					solved = false;
			}
			else
			{boolean isCorrect = true;boolean isComplete=true;
				// With the same number of runs, each length is compared; any mismatch leaves the
				// line incomplete.
				if(rowClues[x][0][0]==y2){
				for(int i=0;i<y2;i++)
				{
					if(rowClues[x][1][i]!=answers[i])
					{
						isCorrect = false;break;
					}
				}
				}
				else
				{
					int clueTotalSquareCount=0;
					for(int i2=0;i2<rowClues[x][0][0];i2++)
					{
						clueTotalSquareCount+=rowClues[x][1][i2];
					}
					// With more filled cells than the clue total, the flags that updateClueStates
					// set are cleared, so an overfilled line shows no satisfied runs.
					if(totalSquare>clueTotalSquareCount)
						for(int i=0;i<y2;i++)
						{
							rowClues[x][2][i]=0;
						}
					
					isCorrect = false;
				}
				// A fully matching line has every run flagged.
				if(isCorrect)
				{
					for(int i=0;i<y2;i++)
					{
						rowClues[x][2][i] = 1;
					}
				}
				else
				{
					isComplete = false;
				}
				if(!isComplete)solved = false;
			}
		}
		// Same check for each column, walking grid[y][x] down column y.
		for(int y=0;y<gridSize;y++)//Y축
		{
			for(int y2=0;y2<30;y2++){answers[y2] = 0;}
			int y2=0;
			int totalSquare=0;
			for(int x=0;x<gridSize;x++)
			{
				if(grid[(y)][(x)]==1){
					answers[y2]++;
					totalSquare++;
				}
				else if(grid[(y)][(x)]==2||grid[(y)][(x)]==0)
				{
					if(answers[y2]!=0)
						y2++;
				}
			}
			if(answers[y2]!=0)y2++;
						
			if(colClues[y][1][0]==0)
			{
				if(y2==0)
				{
					colClues[y][2][0] = 1;
				}
				else
					solved = false;
			}
			else
			{boolean isCorrect = true;boolean isComplete=true;
				if(colClues[y][0][0]==y2){
				for(int i=0;i<y2;i++)
				{
					if(colClues[y][1][i]!=answers[i])
					{
						isCorrect = false;break;
					}
				}
				}
				else
				{
					int clueTotalSquareCount=0;
					for(int i2=0;i2<colClues[y][0][0];i2++)
					{
						clueTotalSquareCount+=colClues[y][1][i2];
					}
					if(totalSquare>clueTotalSquareCount)
						for(int i=0;i<y2;i++)
						{
							colClues[y][2][i]=0;
						}
					
					isCorrect = false;
				}
				if(isCorrect)
				{
					for(int i=0;i<y2;i++)
					{
						colClues[y][2][i] = 1;
					}
				}
				else
				{
					isComplete = false;
				}
				if(!isComplete)solved = false;
			}
		}
		// True only if every row and column matched; the callers set the solved field, init
		// ignores the result.
		return solved;
	}
	private void applyTool()
	{
		int from=0;
		int to=0;
		// Nothing happens without a stroke start.
		if(selectionRange[0]<0||selectionRange[1]<0)return;
		
		// Memo markers are wiped first, so memo shows only the latest stroke.
		for(int a=0;a<gridSize;a++)
		{
			for(int b=0;b<gridSize;b++)
			{
				if(grid[a][b]==3)
				{
					grid[a][b] = 0;
				}
			}
		}
		
		// O and X toggle by the start cell: an empty start fills (or crosses) every empty cell in
		// the stroke, a start holding something else clears the cells holding that same value.
		// Starting on a crossed cell with O gives from 2 and to 0: crosses in the range are
		// removed and filled cells stay.
		if(tool == oButtonIndex){
			from = grid[(selectionRange[0])][(selectionRange[1])];
			to = (from==0)?1:0;
		}
		else if(tool==xButtonIndex)
		{
			from = grid[(selectionRange[0])][(selectionRange[1])];
			to = (from==0)?2:0;
		}
		else if(tool==memoButtonIndex)
		{
			from = 0;
			to = 3;
		}
		// Multi-cell branch: the end differs from the start. A delta of 0 means an off-axis drag
		// and falls to the final return without changes.
		if(selectionRange[2]>=0&&((selectionRange[2]!=selectionRange[0])||(selectionRange[3]!=selectionRange[1])))
		{
			//다중선택.
			if(selectionDelta>0&&selectionRange[2]>=0&&selectionRange[3]>=0)
			{//delta가 양수일때
				// A positive delta means the end lies above or left of the start, so the range
				// runs from the end cell forward delta+1 cells. Start row 5, end row 2 in one
				// column gives delta 3 and rows 2 to 5.
				if(selectionRange[0]==selectionRange[2])
				{		
					for(int i=0;i<(selectionDelta+1);i++)
					{
						// Positions past the board are skipped.
						if(selectionRange[3]+i>=gridSize)continue;
						if(grid[selectionRange[0]][selectionRange[3]+i]==from){
							grid[selectionRange[0]][selectionRange[3]+i] = to;
							if(to!=3)
								pushMove(selectionRange[0], selectionRange[3]+i, from,to, true);
						}
					}
				}
				else if(selectionRange[1]==selectionRange[3])
				{
					for(int i=0;i<(selectionDelta+1);i++)
					{
						if(selectionRange[2]+i>=gridSize)continue;
						if(grid[selectionRange[2]+i][selectionRange[1]]==from){
							grid[selectionRange[2]+i][selectionRange[1]] = to;
							if(to!=3)
								pushMove(selectionRange[2]+i, selectionRange[1], from,to, true);
							}
					}
				}
				if(to==3)return;
			}
			else if(selectionDelta<0&&selectionRange[2]>=0&&selectionRange[3]>=0)
			{
				// A negative delta means the end lies below or right, so the range runs from the
				// start cell forward |delta|+1 cells.
				int absDelta = -selectionDelta;
				if(selectionRange[0]==selectionRange[2])
				{		
					for(int i=0;i<(absDelta+1);i++)
					{
						if(selectionRange[1]+i>=gridSize)continue;
						if(grid[selectionRange[0]][selectionRange[1]+i]==from){
							grid[selectionRange[0]][selectionRange[1]+i] = to;
							if(to!=3)
								pushMove(selectionRange[0], selectionRange[1]+i, from,to, true);
							}
					}
				}
				else if(selectionRange[1]==selectionRange[3])
				{
					for(int i=0;i<(absDelta+1);i++)
					{
						if(selectionRange[0]+i>=gridSize)continue;
						if(grid[selectionRange[0]+i][selectionRange[1]]==from){
							grid[selectionRange[0]+i][selectionRange[1]] = to;
							if(to!=3)
							pushMove(selectionRange[0]+i, selectionRange[1], from,to, true);
							}
					}
				}
				if(to==3)return;
			}
			else return;
		}
		else{
			// Single cell: from was read from this cell, so the O and X tools always change it.
			if(grid[(selectionRange[0])][(selectionRange[1])]==from)
				grid[(selectionRange[0])][(selectionRange[1])] = to;
			if(to!=3)
			pushMove(selectionRange[0], selectionRange[1], from,to, true);
			if(to==3)return;
		}
		// The marker closes this action as one undo group; a new action drops the redo history.
		pushMove(-1,-1,0,0,true);
		redoStack.clear();

	}//단일선택과 다중선택 2가지모드로 대처
	private void loadProgress()
	{
		SharedPreferences prefs;
		// Huge saves use "vonls2hugesave"+set+"."+puzzle, others
		// "vonls2save"+gridSize+puzzleIndex; nothing is restored unless the "save" flag is true.
		if(hugeMode){
			prefs = AppState.getInstance().getBoardView().context.
							getSharedPreferences("vonls2hugesave"+hugeSetIndex+"."+puzzleIndex,0);
			if(!prefs.getBoolean("save", false))return;
			helpEnabled = prefs.getBoolean("help", false);
			for(int k=0;k<gridSize;k++)
			{
				for(int n=0;n<gridSize;n++)
				{
					grid[k][n] = prefs.getInt("map"+k+"."+n, 0);
				}
			}
		}
		else
		{
		prefs = AppState.getInstance().getBoardView().context.
				getSharedPreferences("vonls2save"+gridSize+puzzleIndex,0);
		if(!prefs.getBoolean("save", false))return;
		helpEnabled = prefs.getBoolean("help", false);
		for(int k=0;k<gridSize;k++)
		{
			for(int n=0;n<gridSize;n++)
			{
				grid[k][n] = prefs.getInt("map"+k+"."+n, 0);
			}
		}
		}

			// Stacks are appended onto the empty lists init created.
			loadStack(prefs,undoStack,"undo");
			loadStack(prefs,redoStack,"redo");
	}
	private void saveProgress()
	{
		SharedPreferences.Editor clearEditor;
		SharedPreferences.Editor e;
		// A solved puzzle writes status 2 and a hint-used flag (the inverse of helpEnabled) to the
		// clear record, then empties its save file so the next visit starts fresh.
		if(solved)
		{
			if(hugeMode){
			clearEditor = AppState.getInstance().getBoardView().context.getSharedPreferences(
					"vonls2hugeclear",0).edit(); //○=2
			clearEditor.putInt(hugeSetIndex+"."+puzzleIndex, 2);
			clearEditor.putBoolean("h"+hugeSetIndex+"."+puzzleIndex, !helpEnabled);
			clearEditor.commit();
			}
			else{
				clearEditor = AppState.getInstance().getBoardView().context.getSharedPreferences(
						"vonls2clear",0).edit(); //○=2
				clearEditor.putInt(""+gridSize+puzzleIndex, 2);
				clearEditor.putBoolean("h"+gridSize+puzzleIndex, !helpEnabled);
				clearEditor.commit();
				}
			e = AppState.getInstance().getBoardView().context.getSharedPreferences(
					hugeMode?("vonls2hugesave"+hugeSetIndex+"."+puzzleIndex):("vonls2save"+gridSize+puzzleIndex), 0).edit();
			e.clear();
		}
		else
		{
			// An untouched puzzle saves nothing and keeps its earlier state; one whose moves were
			// all undone still has redo steps and is saved.
			if(undoStack.isEmpty() && redoStack.isEmpty()) return;
			// An unsolved puzzle writes status 1 to the clear record and stores the grid,
			// helpEnabled and both stacks. Inside each branch the hugeMode ternary picks the same
			// name as the branch.
			if(hugeMode){
			clearEditor = AppState.getInstance().getBoardView().context.getSharedPreferences(
					"vonls2hugeclear",0).edit();
			clearEditor.putInt(hugeSetIndex+"."+puzzleIndex, 1);
			clearEditor.commit();
			
			e = AppState.getInstance().getBoardView().context.getSharedPreferences(
					hugeMode?("vonls2hugesave"+hugeSetIndex+"."+puzzleIndex):("vonls2save"+gridSize+puzzleIndex), 0).edit();
			e.putBoolean("save", true);
			e.putBoolean("help", helpEnabled);
			for(int k=0;k<gridSize;k++)
			{
				for(int n=0;n<gridSize;n++)
				{
					e.putInt("map"+k+"."+n, grid[k][n]);
				}
			}
			}
			else{
				clearEditor = AppState.getInstance().getBoardView().context.getSharedPreferences(
						"vonls2clear",0).edit();
				clearEditor.putInt(""+gridSize+puzzleIndex, 1);
				clearEditor.commit();
				
				e = AppState.getInstance().getBoardView().context.getSharedPreferences(
						hugeMode?("vonls2hugesave"+hugeSetIndex+"."+puzzleIndex):("vonls2save"+gridSize+puzzleIndex), 0).edit();
				e.putBoolean("save", true);
				e.putBoolean("help", helpEnabled);
				for(int k=0;k<gridSize;k++)
				{
					for(int n=0;n<gridSize;n++)
					{
						e.putInt("map"+k+"."+n, grid[k][n]);
					}
				}
				}
			saveStack(undoStack,e,"undo");
			saveStack(redoStack,e,"redo");
		}
		// Both paths commit through e.
		e.commit();
		
	}
	@Override
	public void init(float pixelscaleX, float pixelscaleY, int bundleParam) {
		touchX = 0;
		touchY = 0;
		scaleX = pixelscaleX;
		scaleY = pixelscaleY;
		touchDownX = 0;
		touchDownY = 0;
		lastDragDelta = 0;
		maskMode = false;undoRequested=redoRequested=checkRequested=recheckRequested=false;
		// bundleParam packs the puzzle: gridSize in the ten-thousands, the rest the index. 1000203
		// gives 100, which means huge: set 2, puzzle 3. 100004 gives a 10 grid, puzzle 4.
		gridSize = bundleParam/10000;
		if(gridSize==100){
			gridSize = 30; hugeMode = true;
			int hugeParam = bundleParam-1000000;
			hugeSetIndex = hugeParam/100;
			puzzleIndex = hugeParam - hugeSetIndex*100;
			fileIndex = 3;
		}
		else{
			hugeMode = false;
			puzzleIndex = bundleParam-10000*gridSize;
			
			// Sizes one above a real size select maskMode: 110004 opens puzzle 4 of the 10 grids
			// as a view-only solution.
			if(gridSize==31||gridSize==26||gridSize==21||gridSize==16||gridSize==11||gridSize==6)
			{
				maskMode = true;
				gridSize--;
			}
			
		if(gridSize==30||gridSize==25)fileIndex = 2;
		else if(gridSize==20||gridSize==15)fileIndex = 1;
		else if(gridSize==10||gridSize==5)fileIndex = 0;
		}
		gestureState = 0;
		holdStartTime = 0;holdButton = 10;
		pinchCenterX = 0;pinchCenterY=0;
		pinchDistance = 0;
		offsetY = 0;offsetX = 0;
		tool = oButtonIndex;
		pendingButton = 10;
		// maskMode starts with the move tool, since touches there only pan.
		if(maskMode)tool = moveButtonIndex;
		tapPending = false;
		layoutDirty = false;
		panning = false;
		// helpEnabled starts true and loadProgress may overwrite it.
		helpEnabled = true;
		hintDialogShown = false;
		solved = false;
		showExit = false;
		dragRange = new int[4];
		selectionRange = new int[4];
		for(int i=0;i<4;i++){dragRange[i] = -1;selectionRange[i] = -1;}
		grid = new int[gridSize][gridSize];
		for(int i=0;i<gridSize;i++){for(int j=0;j<gridSize;j++){grid[i][j] = 0;}}
		filled = new boolean[gridSize][gridSize];
		vLines = new float[4*(gridSize+1)];
		hLines = new float[4*(gridSize+1)];
		rowClues = new int[gridSize][3][15];
		colClues = new int[gridSize][3][15];
		undoStack = new ArrayList<Move>();
		redoStack = new ArrayList<Move>();
			
		for(int i=0;i<gridSize;i++)
		{
			for(int j=0;j<3;j++)
			{
				for(int k=0;k<15;k++)
				{
					rowClues[i][j][k]=0;
					colClues[i][j][k]=0;
				}
			}
		}
		
		toolbarBitmap = AppState.getInstance().loadBitmap(R.drawable.playbtn);
		
		buttonBitmaps[1] = AppState.getInstance().loadBitmap(R.drawable.playbtn_move);
		buttonBitmaps[0] = AppState.getInstance().loadBitmap(R.drawable.playbtn_o);
		buttonBitmaps[2] = AppState.getInstance().loadBitmap(R.drawable.playbtn_x);
		buttonBitmaps[6] = AppState.getInstance().loadBitmap(R.drawable.playbtn_redo);
		buttonBitmaps[3] = AppState.getInstance().loadBitmap(R.drawable.playbtn_undo);
		buttonBitmaps[4] = AppState.getInstance().loadBitmap(R.drawable.playbtn_text);
		buttonBitmaps[5] = AppState.getInstance().loadBitmap(R.drawable.playbtn_text);
		clearBitmap = AppState.getInstance().loadBitmap(R.drawable.clear);
		// The toolbar bitmap source is 480 x 180, since headerHeight*3/2 = 180.
		toolbarSrcRect = new Rect(0,0,480,headerHeight*3/2);
		buttonSrcRect = new Rect(0,0,160,80);
		smallButtonSrcRect = new Rect(0,0,120,100);
		// Toolbar spans y 620 to 800: three 160-wide buttons from 620 to 700, then four 120-wide
		// ones from 700 to 800.
		toolbarDstRect = new RectF(0,620*scaleY,480*scaleX,800*scaleY);
		buttonRects = new RectF[7];
		for(int i=0;i<3;i++)
		{
			buttonRects[i]=new RectF(i*160*scaleX,620*scaleY,(i+1)*160*scaleX,700*scaleY);
		}
		for(int i=3;i<7;i++)
		{
			buttonRects[i]=new RectF((i-3)*(120)*scaleX,700*scaleY,(i-2)*(120)*scaleX,800*scaleY);
		}

		loadPuzzle(); //여기서 rowClues, colClues, clueWidth 가 세팅됨.
		
		// Must follow loadPuzzle, which sets clueWidth. With clueWidth 45 and gridSize 10,
		// cellSize is 43.5 and unitSize 3.75.
		unitSize = clueWidth/(gridSize+2f);
		cellSize = ((480f-clueWidth)/(gridSize));
		float cellWidth =cellSize*scaleX;
		float cellHeight =cellSize*scaleY;
		// Line arrays start with zero offset; update rebuilds them whenever the view moves or
		// zooms.
		for(int i=0;i<gridSize+1;i++)
		{
			
			hLines[(i)*4+0] = ((clueWidth)*scaleX+cellWidth*i);
			hLines[(i)*4+1] = 120*scaleY;
			hLines[(i)*4+2] = ((clueWidth)*scaleX+cellWidth*i);
			hLines[(i)*4+3] = 600*scaleY;
			vLines[(i)*4+0] = (0);
			vLines[(i)*4+1] = ((clueWidth+120)*scaleY+cellHeight*i);
			vLines[(i)*4+2] = (480*scaleX);
			vLines[(i)*4+3] = ((clueWidth+120)*scaleY+cellHeight*i);
		}
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xFF000000);
		textPaint.setTypeface(Typeface.MONOSPACE);
		cursorPaint = new Paint();
		cursorPaint.setColor(Color.rgb(200, 50, 50));
		linePaint = new Paint();
		linePaint.setColor(0xFF000000);
		linePaint.setStrokeWidth(1f);
		markPaint = new Paint();
		markPaint.setColor(0xFFFF0000);
		markPaint.setStrokeWidth(1.1f);
		markPaint.setAntiAlias(true);
		highlightPaint = new Paint();
		highlightPaint.setColor(Color.argb(50,100,200,100));
		rangePaint = new Paint();
		rangePaint.setColor(Color.argb(80,50,50,50));//선택영역
		thickLinePaint = new Paint();
		thickLinePaint.setColor(0xFF000000);
		thickLinePaint.setStrokeWidth(2f);
		if(AppState.getInstance().getBoardView().korean)
			popup = new PopupDialog(scaleX,scaleY,AppState.getInstance().loadBitmap(R.drawable.popup),
					AppState.getInstance().loadBitmap(R.drawable.popbt),
					"힌트를 사용합니다","사용하기","취소");
		else
			popup = new PopupDialog(scaleX,scaleY,AppState.getInstance().loadBitmap(R.drawable.popup),
				AppState.getInstance().loadBitmap(R.drawable.popbt),
				"Use Hint?","Use","Cancel");
		// Progress is restored before the clue flags are computed, so the loaded grid shows its
		// satisfied runs.
		loadProgress();
		updateClueStates();
		isSolved();
		
		showPinchHint = AppState.getInstance().getBoardView().firstRun;
		if(showPinchHint)hintStartTime = System.currentTimeMillis();
	}
	
	/**
	 * isUndo picks the stack; callers close a group by pushing the marker (-1, -1, 0, 0).
	 */
	public void pushMove(int x,int y,int pre,int next,boolean isUndo){
		Move moveElement = new Move();
		moveElement.x = x;
		moveElement.y = y;
		moveElement.previous = pre;
		moveElement.next = next;
		if(isUndo)
			undoStack.add(moveElement);
		else
			redoStack.add(moveElement);
	}		
	/**
	 * Missing keys read as 0, so absent data loads as an empty stack.
	 */
	public void loadStack(SharedPreferences prefs,ArrayList<Move> stack,String prefix)
	{
		int size = prefs.getInt(prefix+"size", 0);
		for(int n=0;n<size;n++){
			Move moveElement = new Move();
			moveElement.x = prefs.getInt(prefix+"x"+n, 0);
			moveElement.y = prefs.getInt(prefix+"y"+n, 0);
			moveElement.previous = prefs.getInt(prefix+"pre"+n, 0);
			moveElement.next = prefs.getInt(prefix+"new"+n, 0);
			stack.add(moveElement);
		}
	}


	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(0xFFCCCCCC);	
		// The board draws only while unsolved. Cells come first so drawClues's gray fills hide
		// cells scrolled under the clue areas; lines and the minimap follow.
		if(!solved){
		linePaint.setColor(0xFF444444);
			for(int i=0;i<gridSize;i++)
			{
				for(int j=0;j<gridSize;j++)
				{
					if(maskMode)
					{
						if(filled[i][j])
							canvas.drawRect(hLines[(i)*4],vLines[(j)*4+1],hLines[(i+1)*4],vLines[(j+1)*4+1],linePaint);
					}
					else{
						if(grid[(i)][(j)]==1)
						{
							canvas.drawRect(hLines[(i)*4],vLines[(j)*4+1],hLines[(i+1)*4],vLines[(j+1)*4+1],linePaint);
						}
						else if(grid[(i)][(j)]==2)
						{
							// A cross is two diagonals over the cell.
							canvas.drawLines(new float[]{hLines[(i)*4],vLines[(j)*4+1],hLines[(i+1)*4],vLines[(j+1)*4+1],hLines[(i)*4],vLines[(j+1)*4+1],hLines[(i+1)*4],vLines[(j)*4+1]},markPaint);
						}
						else if(grid[(i)][(j)]==3)
						{
							textPaint.setColor(Color.argb(255, 100, 100, 100));
							// A memo cell is a small circle of radius cellSize/5.
							canvas.drawCircle((hLines[(i)*4]+hLines[(i+1)*4])/2, (vLines[(j)*4+1]+vLines[(j+1)*4+1])/2, cellSize/5*scaleX, textPaint);
						}
					}
				}
			}
			
			
			drawClues(canvas);
			
			drawGrid(canvas);
			drawMinimap(canvas);
		}
		drawButtons(canvas);
		if(!maskMode)
		{
			// With a stroke end set, the full column and row of the end cell are tinted within the
			// board, then the range rectangle and its count label follow.
			if(selectionRange[2]>=0&&selectionRange[3]>=0&&selectionRange[0]>=0&&selectionRange[1]>=0){		
				float tempStartX = ((clueWidth)*scaleX<hLines[selectionRange[2]*4])?(hLines[selectionRange[2]*4]):(clueWidth)*scaleX;
				if(hLines[(selectionRange[0])*4+4]>(clueWidth)*scaleX)
				canvas.drawRect(tempStartX, 120*scaleY, hLines[selectionRange[2]*4+4], 600*scaleY, highlightPaint);
						
				float tempStartY = ((clueWidth+120)*scaleY<vLines[selectionRange[3]*4+1])?vLines[selectionRange[3]*4+1]:(clueWidth+120)*scaleY;
				float tempEndY = (600*scaleY>vLines[selectionRange[3]*4+5])?(vLines[selectionRange[3]*4+5]):(600*scaleY); 
				if(tempStartY<600*scaleY&&tempEndY>(clueWidth+120)*scaleY)
					canvas.drawRect(0,tempStartY, 480*scaleX,tempEndY, highlightPaint);
						
					
						
				// The label shows the cell count, delta+1, just above the end cell; if that would
				// fall into the clue band it uses the boundary two rows lower.
				if(selectionDelta>0){
					tempStartX = ((clueWidth)*scaleX<hLines[selectionRange[2]*4])?(hLines[selectionRange[2]*4]):(clueWidth)*scaleX;
					tempStartY = ((clueWidth+120)*scaleY<vLines[selectionRange[3]*4+1])?vLines[selectionRange[3]*4+1]:(clueWidth+120)*scaleY;
					tempEndY = (600*scaleY>vLines[selectionRange[1]*4+5])?(vLines[selectionRange[1]*4+5]):(600*scaleY);
					canvas.drawRect(tempStartX, tempStartY, hLines[(selectionRange[0])*4+4], tempEndY, rangePaint);
					textPaint.setTextAlign(Paint.Align.CENTER);
					textPaint.setTextSize(8*scaleX);
					textPaint.setColor(0xFF444444);
					float textDrawY = vLines[selectionRange[3]*4+5]-(cellSize+2)*scaleY;
					if(textDrawY<(clueWidth+120)*scaleY)
						textDrawY = vLines[selectionRange[3]*4+13]-(cellSize+2)*scaleY;
					canvas.drawText(""+(selectionDelta+1), (hLines[selectionRange[2]*4]+hLines[selectionRange[2]*4+4])/2,textDrawY, textPaint);
				}
				else if(selectionDelta<0){
					tempStartX =((clueWidth)*scaleX<hLines[selectionRange[0]*4])?(hLines[selectionRange[0]*4]):(clueWidth)*scaleX;
					tempStartY =((clueWidth+120)*scaleY<vLines[selectionRange[1]*4+1])?(vLines[selectionRange[1]*4+1]):(clueWidth+120)*scaleY;
					tempEndY = (600*scaleY>vLines[selectionRange[3]*4+5])?(vLines[selectionRange[3]*4+5]):(600*scaleY); 
					canvas.drawRect(tempStartX, tempStartY, hLines[(selectionRange[2])*4+4], tempEndY, rangePaint);
					int absDelta = -selectionDelta;
					textPaint.setTextAlign(Paint.Align.CENTER);
					textPaint.setTextSize(8*scaleX);
					textPaint.setColor(0xFF444444);
					float textDrawY = vLines[selectionRange[3]*4+5]-(cellSize+2)*scaleY;
					if(textDrawY<(clueWidth+120)*scaleY)
						textDrawY = vLines[selectionRange[3]*4+13]-(cellSize+2)*scaleY;
					canvas.drawText(""+(absDelta+1), (hLines[selectionRange[2]*4]+hLines[selectionRange[2]*4+4])/2,textDrawY, textPaint);
				}
			}
			else if(selectionRange[0]>=0&&selectionRange[1]>=0){
				float tempStartX = ((clueWidth)*scaleX<hLines[selectionRange[0]*4])?(hLines[selectionRange[0]*4]):(clueWidth)*scaleX;
				if(hLines[(selectionRange[0])*4+4]>(clueWidth)*scaleX)
					canvas.drawRect(tempStartX, 120*scaleY, hLines[(selectionRange[0])*4+4], 600*scaleY, highlightPaint);
						
				float tempStartY = ((clueWidth+120)*scaleY<vLines[selectionRange[1]*4+1])?vLines[selectionRange[1]*4+1]:(clueWidth+120)*scaleY;
				float tempEndY = (600*scaleY>vLines[selectionRange[1]*4+5])?(vLines[selectionRange[1]*4+5]):(600*scaleY); 
				if(tempStartY<600*scaleY&&tempEndY>(clueWidth+120)*scaleY)
					canvas.drawRect(0,tempStartY, 480*scaleX,tempEndY, highlightPaint);
						
				
			}
			
			
			if(hintDialogShown)
			{
				popup.draw(canvas);
			}
			
			if(solved)
			{
				// The clear screen shows the solution as a 380-unit square at (50, 235); a 10 grid
				// gives 38-unit cells.
				Rect clearSrcRect = new Rect(0,0,480,700);
				RectF clearDstRect = new RectF(0,120*scaleY,480*scaleX,820*scaleY);
				canvas.drawBitmap(clearBitmap,clearSrcRect, clearDstRect, null);
				linePaint.setColor(0xFF000000);
				float pictureCellSize = 380f/(gridSize);
				for(int i=0;i<gridSize;i++)
				{
					for(int j=0;j<gridSize;j++)
					{
						if(filled[i][j]){
							canvas.drawRect((50+pictureCellSize*(i))*scaleX,(235+pictureCellSize*(j))*scaleY,(50+pictureCellSize*(i+1))*scaleX,(235+pictureCellSize*(j+1))*scaleY,linePaint);
						}
					}
				}		
			}
			if(showExit){
				textPaint.setTextAlign(Paint.Align.CENTER);
				textPaint.setTextSize(50*scaleX);
				textPaint.setColor(0xFF000000);
				textPaint.setTypeface(Typeface.SANS_SERIF);
				canvas.drawText("Touch To Exit", 240*scaleX,680*scaleY, textPaint);
			}
		}
		
		if(showPinchHint)
		{
			// The pinch picture is loaded on first use.
			if(pinchBitmap==null){
				pinchBitmap = AppState.getInstance().loadBitmap(R.drawable.pinch);
				pinchSrcRect = new Rect(0,0,214,290);
				pinchDstRect = new RectF(133*scaleX,290*scaleY,347*scaleX,580*scaleY);
			}
			canvas.drawBitmap(pinchBitmap, pinchSrcRect, pinchDstRect, null);
		}
		
		if(touchX!=0)
			canvas.drawCircle(touchX,touchY,1,cursorPaint);
	}

	@Override
	public boolean onBackPressed() {
		// The back key closes the hint dialog before leaving; otherwise it goes to the huge board
		// of this set or the level list.
		if(hintDialogShown)
		{
			hintDialogShown = false;return false;
		}
		else if(hugeMode){AppState.getInstance().getBoardView().setScene(new HugeLevelScreen(),hugeSetIndex);return false;}
		else{
			
			AppState.getInstance().getBoardView().setScene(new LevelSelectScreen(),0);return false;}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index;
		
		// While the dialog is open, only ACTION_UP is handled: result 1 applies the hint and
		// closes, 0 closes without it, any other result leaves the dialog open.
		if(hintDialogShown)
		{
			int x = (int) event.getX();
			int y = (int) event.getY();
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				if(popup.buttonAt(x,y)==1)
				{
					applyHint();
				}
				else if(popup.buttonAt(x,y)!=0)
					return true;
					SoundManager.getInstance().play(1);
				 hintDialogShown = false;
				 return true;
			}
		}
		else{
		// After solving, all touches are consumed, and once "Touch To Exit" shows a release leaves
		// the scene.
		if(solved){
			if(showExit)
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				// Leaves the way the back key does: a huge sub-puzzle returns to its group's board.
				onBackPressed();
				return true;
			}
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
        
        case MotionEvent.ACTION_DOWN:
        	
        	int x = (int) event.getX();
        	int y = (int) event.getY();
        	touchX = x;touchY = y;
        	touchDownX = x;touchDownY = y;
        	int picked;
        	// Board region: right of the row-clue column and from the bottom of the column-clue
        	// band down to about y 600.
        	if(x>=(clueWidth)*scaleX&&y>=(clueWidth+120)*scaleY&&y<=601*scaleY)//게임영역
        	{
        		// Painting tools start a long-press timer with holdButton 0 and record the start
        		// cell.
        		if(!maskMode&&(tool==oButtonIndex||tool==xButtonIndex||tool==memoButtonIndex||tool==hintButtonIndex)){
	        		holdStartTime = System.currentTimeMillis();
	        		holdButton = 0;
	        		// The cell is the one before the first boundary beyond the touch: an x between
	        		// boundaries 3 and 4 stops at picked 4 and gives column 3.
	        		for(picked=1;picked<gridSize+1;picked++)
	        		{
	        			if(x<hLines[(picked)*4])
	        			{
	        				dragRange[0] = picked-1;
	        				Log.d("vvv","px:"+x+"::mVLine["+(picked)*4+"]:"+hLines[(picked)*4]);
	        				break;
	        			}
	        		}
	        		for(picked=1;picked<gridSize+1;picked++)
	        		{
	        			if(y<vLines[(picked)*4+1])
	        			{
	        				dragRange[1] = picked-1;
	        				SoundManager.getInstance().play(2);
	        				break;
	        			}
	        		}
	        		// A touch within one cell of the board edge starts edge scrolling.
	        		if(!edgeScrolling&&
	            			(x<(clueWidth+cellSize)*scaleX||
	            			x>(480-cellSize)*scaleX||
	            			y<(clueWidth+120+cellSize)*scaleY||
	            			y>(600-cellSize)*scaleY
	            			))
	            	{
	        			
	            		 edgeX = x; edgeY = y;
	            		 dragStartTime = System.currentTimeMillis();
	            		 edgeScrolling = true;
	            	}
		        	
	        	}
        		else if(tool==moveButtonIndex)
        		{
        			// The move tool pans; outside maskMode its long press still toggles between O
        			// and X in update.
        			if(!maskMode)
        			{
		        		holdStartTime = System.currentTimeMillis();
		        		holdButton = 0;
        			}
        			panning = true;
        		}
        	}
        	else if(!maskMode)
        		for(index=0;index<7;index++){//버튼 누른 정보를 검출해서 보류조치함.
            		// Disabled buttons are ignored: hint once used, undo or redo with an empty
            		// stack. Undo and redo start a hold timer, and a 400 ms hold undoes or redoes
            		// everything.
            		if(buttonRects[index].contains(x,y))
            		{if(index==hintButtonIndex&&!helpEnabled)continue;
        	        	if(index==undoButtonIndex&&undoStack.isEmpty())continue;
        	        	if(index==redoButtonIndex&&redoStack.isEmpty())continue;
        	        	SoundManager.getInstance().play(1);
            			pendingButton = index;
            			if(index==undoButtonIndex||index==redoButtonIndex)
            			{holdStartTime = System.currentTimeMillis();holdButton = index;}
            		}
                }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
	        	// A second finger starts a pinch only when idle with no button pressed; it
	        	// switches to the move tool and records the base distance and midpoint.
	        	if(gestureState==0&&pendingButton==10)
	        	{//적어도 2개임계.
	        		tool = moveButtonIndex;
	        		baseCellSize = cellSize;
	        		int xe1 = (int) event.getX();int ye1 = (int) event.getY();
	        		int xe2 = (int) event.getX(1);int ye2 = (int) event.getY(1);
	        		int dxx = xe2-xe1;
	        		int dyy = ye2-ye1;
	        		pinchDistance = (int) Math.sqrt(dxx*dxx+dyy*dyy);
	        		pinchStartDistance = pinchDistance;
	        		pinchStartX = (xe2+xe1)/2;
	        		pinchStartY = (ye2+ye1)/2;
	        		gestureState = 2;
	        	}
	        	else
	        	{
	        		gestureState = 3;//integrated state
	        	}
	        	// Any second finger cancels a pending long press.
	        	holdButton = 10;
	        	holdStartTime = 0;
	        
	        break;
        case MotionEvent.ACTION_MOVE:
	        int z;
			// The pinch distance is measured between the first pointer and the last other pointer;
			// update turns it into a cell size.
			if(gestureState==2)//핀치처리
	        {
	        	
	        	int pointerCount = event.getPointerCount();
	        	int firstX = 0;int firstY=0;
	        	int pointerId;
	        	picked=z=0;//picked,z : 두번째 포인터 좌표
	        	for(int k=0;k<pointerCount;k++){
	    			pointerId = event.getPointerId(k);
	    			if(k==0)
	    			{
	    				firstX = (int)event.getX();firstY = (int)event.getY();
	    			}
	    			else
	    			{
	    				picked = (int)event.getX(pointerId);
	    				z = (int)event.getY(pointerId);
	    			}
	    		}
	        	int dx = picked-firstX;
    			int dy = z-firstY;
	    		pinchDistance = (int) Math.sqrt(dx*dx+dy*dy);
	    		pinchCenterX = (picked+firstX)/2;
	    		pinchCenterY = (z+firstY)/2;
	    		
	        }
	        else if(gestureState==0)
	        {
	        	
		        x = (int) event.getX();
		        y = (int) event.getY();
		        touchX = x;touchY = y;
	        	// The pan offset is the base plus the finger's travel, clamped. With clueWidth 35,
	        	// gridSize 10, cellSize 89 and scale 1, the lower bound is 445 - 890 = -445.
	        	if(panning)
	        	{
		            if(tool==moveButtonIndex)
		            {
		            	offsetX = baseOffsetX+(x-touchDownX);
		            	offsetY = baseOffsetY+(y-touchDownY);
		            	if(offsetX>0){offsetX = 0;}
		            	else if(offsetX<(480-clueWidth-cellSize*gridSize)*scaleX){offsetX = (int) ((480-clueWidth-cellSize*gridSize)*scaleX);}
		            	if(offsetY>0){offsetY = 0;}
		            	else if(offsetY<(600-(clueWidth+120)-cellSize*gridSize)*scaleY){offsetY = (int) ((600-(clueWidth+120)-cellSize*gridSize)*scaleY);}
		            	layoutDirty = true;
		            	// Moving more than 10 pixels (squared distance 100) cancels the long
		            	// press.
		            	if(holdButton==0&&((x-touchDownX)*(x-touchDownX)+(y-touchDownY)*(y-touchDownY)>100))
		            	{
		            		holdButton = 10;
		            		holdStartTime = 0;
		            		
		            	}
		            }	            	
	        	}
            	if(!maskMode)
            	{
	            	
	            	if(dragRange[0]>=0)
	            	{
		            	
		            	// Edge scrolling starts when the finger enters the one-cell margin and
		            	// stops when it leaves.
		            	if(!edgeScrolling)
		            	{
			            	if(x<(clueWidth+cellSize)*scaleX||x>(480-cellSize)*scaleX||y<(clueWidth+120+cellSize)*scaleY||y>(600-cellSize)*scaleY)
		            		{
			            		 edgeX = x; edgeY = y;
			            		 dragStartTime = System.currentTimeMillis();
			            		 edgeScrolling = true;
		            		}
		            	}
		            	else
		            	{
		            		if(x<(clueWidth+cellSize)*scaleX||x>(480-cellSize)*scaleX||y<(clueWidth+120+cellSize)*scaleY||y>(600-cellSize)*scaleY)
		            		{
		            			edgeX = x; edgeY = y;
		            		}
		            		else
		            		{
		            			dragStartTime = 0;
		            			edgeScrolling = false;
		            		}
			            			
		            	}
		            	// The finger is clamped to the board so the end cell lookup finds a cell.
		            	if(y<(clueWidth+120)*scaleY)y = (int) ((clueWidth+120)*scaleY);
		            	else if(y>(600)*scaleY)y = (int) ((600)*scaleY);
		            	if(x<(clueWidth)*scaleX)x =(int) ((clueWidth)*scaleX);
		            	else if(x>(480)*scaleX)x =(int) ((480)*scaleX);
		            	if(tool==oButtonIndex||tool==xButtonIndex||tool==memoButtonIndex||tool==hintButtonIndex){
			    			for(picked=1;picked<gridSize+1;picked++)
			        		{
			        			if(x<hLines[(picked)*4])
			        			{
			        				dragRange[2] = picked-1;
			        				Log.d("vvv",(picked-1)+")px:"+x+"::mVLine["+(picked)*4+"]:"+hLines[(picked)*4]);
			        				break;
			        			}
			        		}
			        		for(picked=1;picked<gridSize+1;picked++)
			        		{
			        			if(y<vLines[(picked)*4+1])
			        			{
			        				dragRange[3] = picked-1;
			        				break;
			        			}
			        		}
			        		//lastdragdelta
			        		if(((dragRange[0]-dragRange[2])*(dragRange[0]-dragRange[2]))>((dragRange[1]-dragRange[3])*(dragRange[1]-dragRange[3])))
			        		{
			        			if((dragRange[1]-dragRange[3])*(dragRange[1]-dragRange[3])<=9){
			        				if(lastDragDelta!=dragRange[0]-dragRange[2])
			        					SoundManager.getInstance().play(2);
			        				lastDragDelta = dragRange[0]-dragRange[2];
			        				dragRange[3]=dragRange[1];
			        			}
			        			else
			        				lastDragDelta = 0;
			        		}
			        		else if(((dragRange[0]-dragRange[2])*(dragRange[0]-dragRange[2]))<((dragRange[1]-dragRange[3])*(dragRange[1]-dragRange[3])))
			        		{
			        			if(((dragRange[0]-dragRange[2])*(dragRange[0]-dragRange[2]))<=9){
			        				if(lastDragDelta!=dragRange[1]-dragRange[3])
			        					SoundManager.getInstance().play(2);
			        				lastDragDelta = dragRange[1]-dragRange[3];
			        				dragRange[2]=dragRange[0];
			        			}
			        			else
			        				lastDragDelta = 0;
			        		}
			        		else {
			        			lastDragDelta = 0;
			        		}
		            	}
		            	// The long press is cancelled once the stroke leaves its start cell.
		            	if(holdButton==0&&(dragRange[0]!=dragRange[2]||dragRange[1]!=dragRange[3]))
		            	{
		            		holdButton = 10;
		            		holdStartTime = 0;
		            		
		            	}
	            	}
	            	else
	            	for(index=0;index<7;index++){//버튼 누른 정보를 검출해서 보류조치함.
	            		// Sliding over the buttons moves the pressed highlight; a hold is
	            		// cancelled when the finger is on a different button.
	            		if(buttonRects[index].contains(x,y))
	            		{
	            			if(index == hintButtonIndex&&!helpEnabled)continue;
	            			if(index == undoButtonIndex&&undoStack.isEmpty())continue;
		        	        	if(index==redoButtonIndex&&redoStack.isEmpty())continue;
	            			if(holdButton!=index){
	            				holdButton = 10;
			        			holdStartTime = 0;
			        			
	            			}
                			
	            			pendingButton = index;
	            			
	            			if(holdButton!=index){
	            				holdButton = 10;
			        			holdStartTime = 0;
			        			
	            			}
	            		}
	                }
            	}
	        }
	        break;
        case MotionEvent.ACTION_POINTER_UP:
        	//핀치종료후 터치다운처리하면 안되기 때문에 이런방식으로 오류방지
        	gestureState = 1;
        	//체크확인으로 넘어가는 버그방지
            break;
        case MotionEvent.ACTION_UP:
        	// Hides the cursor dot.
        	touchX = 0;touchY = 0;
        	if(gestureState == 0)
        	{
        		if(!maskMode){
		        	x = (int) event.getX();
		        	y = (int) event.getY();
		        	// A finger that went down on the board with a painting tool always has
		        	// dragRange[0] set. The stroke is applied on the next update through
		        	// checkRequested.
		        	if(dragRange[0]>=0)//드래그했지만 여기로 왔다면 터치업이 낚아채 간 것.
		        	{
		        		// Only the O, X and memo tools request a stroke; it is applied by update
		        		// through checkRequested.
		        		if(tool==oButtonIndex||tool==xButtonIndex||tool==memoButtonIndex){
		        			checkRequested = true;
		        			// The immediate check sees the grid before applyTool runs;
		        			// recheckRequested makes update evaluate it again after the stroke.
		        			if(tool==oButtonIndex||tool==xButtonIndex)
		        			{
		        				recheckRequested = true;
		        				updateClueStates();
		        				if(isSolved())
		        				{solved = true;SoundManager.getInstance().play(3);solvedTime = System.currentTimeMillis();}
		        			}
							
		        		}
		        		else if(tool==hintButtonIndex){
		        			if(dragRange[2]<0)
		        			{
		        				edgeX = dragRange[0];edgeY = dragRange[1];
		        			}
		        			else
		        			{
		        				edgeX = dragRange[2];edgeY = dragRange[3];
		        			}
		        			if(helpEnabled)
		        			{
			        			SoundManager.getInstance().play(4);
			        			hintDialogShown = true;	
		        			}
		        		}
					}
		        	else{
		        		// The button acted on is the one under the release point.
		        		for(index=0;index<7;index++){//버튼 누른 정보를 검출해서 보류조치함.
		            		if(buttonRects[index].contains(x,y))
		            		{
		            			if((index==oButtonIndex)||(index==xButtonIndex)||(index==moveButtonIndex)||(index==memoButtonIndex)||(index==hintButtonIndex&&helpEnabled)){
		            			tool = index;
		            			if(tool==oButtonIndex)highlightPaint.setColor(Color.argb(50,100,200,100));
		            			else if(tool==xButtonIndex)highlightPaint.setColor(Color.argb(50,200,100,100));
		            			else highlightPaint.setColor(Color.argb(50,150,150,150));
		            			}
		                        else if(index==undoButtonIndex)undoRequested = true;
		                        else if(index==redoButtonIndex)redoRequested = true;
		            		}
		                }
		        	}
		        	pendingButton = 10;
		
        		}//마스크모드가 아닐때만. 이 안쪽은 마스크모드가 아니면서 드래깅또는 탭이 끝났을 때 실행.
        	}
        	// Set on every release so update resets the gesture state.
        	tapPending = true;
            break;
	    }
        }
        return true;
	}
	
	
	@Override
	public void update() {
		// Takes the copies draw and applyTool use this frame.
		selectionDelta = lastDragDelta;
		for(int i=0;i<4;i++)selectionRange[i] = dragRange[i];
		// Only one of undo, redo and stroke runs per frame; the recheck follows.
		if(undoRequested)
		{
			if(!undoStack.isEmpty())//undo 버튼이 avalible 이면 호출되는 메쏘드이기때문에 isEmpty 일수가 없다. 간접확인
				undo();
			updateClueStates();
			isSolved();
			undoRequested = false;
		}
		else if(redoRequested)
		{
			if(!redoStack.isEmpty())//redo 버튼이 avalible 이면 호출되는 메쏘드이기때문에 isEmpty 일수가 없다. 간접확인
				redo();
			updateClueStates();
			isSolved();
			redoRequested = false;
		}
		else if(checkRequested)
		{
			applyTool();
			checkRequested = false;
			
		}
		if(recheckRequested)
		{updateClueStates();if(isSolved()){SoundManager.getInstance().play(3);solved = true;solvedTime = System.currentTimeMillis();}recheckRequested = false;}
		// Times out the pinch picture after 3 seconds and shows the exit prompt 2 seconds after
		// solving.
		if(showPinchHint&&System.currentTimeMillis()-hintStartTime>3000)showPinchHint = false;
		if(solved&&System.currentTimeMillis()-solvedTime>2000)showExit = true;
		if(gestureState==2)//핀치확대처리
    	{
			// The new cell size is clamped between the fit size and five cells across: with
			// clueWidth 35 and gridSize 10, 44.5 to 89, so doubling the finger distance from 44.5
			// reaches the limit.
			cellSize = baseCellSize*pinchDistance/pinchStartDistance;
			if(cellSize<((480f-clueWidth)/(gridSize)))cellSize = (480f-clueWidth)/(gridSize);
			else if(cellSize>((480-clueWidth)/5f))cellSize = (480-clueWidth)/5f;
        	float cellWidth =cellSize*scaleX;
			float cellHeight =cellSize*scaleY;
			// offset = pinchStart - (pinchStart - baseOffset) * ratio: a start at 200 with base 0
			// and ratio 2 gives -200, then the clamp.
			offsetX = (int) - ((pinchStartX-baseOffsetX)*cellSize/baseCellSize - pinchStartX);
			offsetY = (int) - ((pinchStartY-baseOffsetY)*cellSize/baseCellSize - pinchStartY);
			if(offsetX>0){offsetX = 0;}
        	else if(offsetX<(480-clueWidth-cellSize*gridSize)*scaleX){offsetX = (int) ((480-clueWidth-cellSize*gridSize)*scaleX);}
        	if(offsetY>0){offsetY = 0;}
        	else if(offsetY<(600-(clueWidth+120)-cellSize*gridSize)*scaleY){offsetY = (int) ((600-(clueWidth+120)-cellSize*gridSize)*scaleY);}
			for(int i=0;i<gridSize+1;i++)
			{
				hLines[(i)*4+0] = ((clueWidth)*scaleX+cellWidth*i+offsetX);
				hLines[(i)*4+1] = 120*scaleY;
				hLines[(i)*4+2] = ((clueWidth)*scaleX+cellWidth*i+offsetX);
				hLines[(i)*4+3] = 600*scaleY;
				vLines[(i)*4+0] = (0);
				vLines[(i)*4+1] = ((clueWidth+120)*scaleY+cellHeight*i+offsetY);
				vLines[(i)*4+2] = (480*scaleX);
				vLines[(i)*4+3] = ((clueWidth+120)*scaleY+cellHeight*i+offsetY);
			}
    	}
        else if(gestureState==0)
        {//탭처리
        	// A 400 ms hold on undo or redo replays every group; on the board it toggles between O
        	// and X.
        	if(holdButton!=10)
        	{if((System.currentTimeMillis()-holdStartTime)>400){
        		if(holdButton==undoButtonIndex){
        			SoundManager.getInstance().play(5);
        		while(undoStack.size()>0)
        			undo();}
        		else if(holdButton==redoButtonIndex)
        		{
        			SoundManager.getInstance().play(5);
        			while(redoStack.size()>0)
            			redo();
        		}
        		else if(holdButton==0)
        			{
        			SoundManager.getInstance().play(6);
        			if(tool==oButtonIndex)
        			{tool = xButtonIndex;highlightPaint.setColor(Color.argb(50,200,100,100));}
        			else
        			{tool = oButtonIndex;highlightPaint.setColor(Color.argb(50,100,200,100));}
        			}
        			
        		holdButton = 10;
    			holdStartTime = 0;
        	}
        	}
        	// Each 100 ms step moves the board one cell toward the edge the finger is near.
        	if(edgeScrolling&&System.currentTimeMillis()-dragStartTime>100)
        	{
        		dragStartTime = System.currentTimeMillis();
        		if(edgeX<(clueWidth+cellSize)*scaleX){offsetX +=  ((cellSize)*scaleX);}
        		else if(edgeX>(480-(cellSize))*scaleX){offsetX -= ((cellSize)*scaleX);}
        		if(edgeY<(clueWidth+120+cellSize)*scaleY){offsetY +=  ((cellSize)*scaleY);}
        		else if(edgeY>(600-(cellSize))*scaleY){offsetY -= ((cellSize)*scaleY);}
        		layoutDirty = true;
        	}
        	// Clamps the offsets, then rebuilds both line arrays from cellSize and the offsets.
        	if(layoutDirty)
        	{
        		float cellWidth =cellSize*scaleX;
    			float cellHeight =cellSize*scaleY;
            	if(offsetX>0){offsetX = 0;}
            	else if(offsetX<(480-clueWidth-cellSize*gridSize)*scaleX){offsetX = (int) ((480-clueWidth-cellSize*gridSize)*scaleX);}
            	if(offsetY>0){offsetY = 0;}
            	else if(offsetY<(600-(clueWidth+120)-cellSize*gridSize)*scaleY){offsetY = (int) ((600-(clueWidth+120)-cellSize*gridSize)*scaleY);}
            	for(int i=0;i<gridSize+1;i++)
    			{
        			hLines[(i)*4+0] = ((clueWidth)*scaleX+cellWidth*i+offsetX);
        			hLines[(i)*4+1] = 120*scaleY;
        			hLines[(i)*4+2] = ((clueWidth)*scaleX+cellWidth*i+offsetX);
        			hLines[(i)*4+3] = 600*scaleY;
        			vLines[(i)*4+0] = (0);
        			vLines[(i)*4+1] = ((clueWidth+120)*scaleY+cellHeight*i+offsetY);
        			vLines[(i)*4+2] = (480*scaleX);
        			vLines[(i)*4+3] = ((clueWidth+120)*scaleY+cellHeight*i+offsetY);
    			}
    			layoutDirty = false;
        	}
        }
        // After a release, the drag range and hold are cleared and the current view becomes the
        // base for the next pan or pinch.
        if(tapPending)
        {//처리..
        	for(int k=0;k<4;k++)dragRange[k] = -1;
        	holdStartTime = 0;holdButton = 10;
        	baseCellSize = cellSize;
        	baseOffsetX = offsetX;baseOffsetY = offsetY;
    		gestureState = 0;
    		tapPending = false;
    		lastDragDelta = 0;
    		panning = false;
    		edgeScrolling = false;
        }
	}

	@Override
	public void onDestroy() {//진행상황 저장
		// Saves progress as the scene is destroyed.
		saveProgress();
	}
	/**
	 * Mirrors undo: the top entry must be a marker. It sets grid to each entry's previous field,
	 * which holds the value after the original move because undo stored it swapped, pushes the
	 * inverse back onto undoStack, and closes with a marker.
	 */
	public void redo()
	{
		Move newm;
		redoStack.remove(redoStack.size()-1);
		while(!(redoStack.size()==0))
		{
			newm = redoStack.get(redoStack.size()-1);
			if(newm.x==-1)break;
			grid[(newm.x)][newm.y] = newm.previous;
			pushMove(newm.x,newm.y,newm.next,newm.previous,true);
			redoStack.remove(redoStack.size()-1);
		}
		pushMove(-1,-1,0,0,true);
	}
	/**
	 * Needs a marker on top, which every action and redo leave there. An O placed on empty (2,3)
	 * is stored as {2,3,0,1} then a marker; undo drops the marker, sets grid[2][3] to 0, pushes
	 * {2,3,1,0} onto redoStack and ends it with a marker.
	 */
	public void undo()
	{
		Move newm;
		undoStack.remove(undoStack.size()-1);
		while(!(undoStack.size()==0))
		{
			newm = undoStack.get(undoStack.size()-1);
			if(newm.x==-1)break;
			grid[(newm.x)][newm.y] = newm.previous;
			pushMove(newm.x,newm.y,newm.next,newm.previous,false);
			undoStack.remove(undoStack.size()-1);
		}
		pushMove(-1,-1,0,0,false);
	}
}
