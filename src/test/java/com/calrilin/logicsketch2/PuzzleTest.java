/*
 * Plays level 1 of the small group through the puzzle scene. A new tile loads its solution and
 * clues, and painting the solution solves it and writes the clear record. A saved game can
 * continue with its undo history or restart, and a cleared one opens for viewing. Further cases
 * cover undo and redo, the one-use hint, clue matching, the X and memo tools, long-press switching
 * and pinch zoom.
 */
package com.calrilin.logicsketch2;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;

/** Small level 1 is the 5x5 heart 01010/11111/11111/01110/00100, not symmetric about its diagonal. */
public class PuzzleTest extends GameTestBase {

	NonogramScene openHeart() throws Exception {
		openList();
		tapTile(0);
		return puzzle();
	}

	void fillRow(int row, int from, int to) {
		drag(cellX(from), cellY(row), cellX(to), cellY(row));
	}

	@Test
	public void newTileOpensItsPuzzleWithItsClues() throws Exception {
		NonogramScene scene = openHeart();
		assertEquals(5, scene.gridSize);
		assertEquals(1, scene.puzzleIndex);
		// filled and grid are indexed column first, so filled[1][0] is column 1 of row 0, 01010.
		assertTrue(scene.filled[1][0] && !scene.filled[0][0] && scene.filled[2][4]);
		// Each clue keeps three arrays: [0][0] is the run count, [1] the run lengths and [2] the
		// matched flags. Row 0, 01010, has 2 runs of 1, and column 1, 11110, has one run of 4.
		assertEquals(2, scene.rowClues[0][0][0]);
		assertEquals(1, scene.rowClues[0][1][1]);
		assertEquals(4, scene.colClues[1][1][0]);
		assertEquals(2, scene.colClues[4][1][0]);
		assertEquals(35, scene.clueWidth);
	}

	@Test
	public void playingTheSolutionSolvesAndTheTileShowsCleared() throws Exception {
		NonogramScene scene = openHeart();
		fillRow(1, 0, 4);
		fillRow(2, 0, 4);
		fillRow(3, 1, 3);
		tapCell(2, 4);
		tapCell(1, 0);
		assertFalse(scene.solved);
		// Rows 1-3, (2,4) and (1,0) are in. The next taps add one extra cell and then complete the
		// heart, and a second tap on (0,0) empties that cell and leaves exactly the solution.
		tapCell(0, 0); // one cell more than the solution
		tapCell(3, 0);
		assertFalse(scene.solved);
		tapCell(0, 0);
		assertTrue(scene.solved);
		assertFalse(shownText().contains("Touch To Exit"));
		// The exit prompt appears only once 2100 ms of clock time have passed after solving.
		advance(2100);
		view.updateScene();
		assertTrue(shownText().contains("Touch To Exit"));
		tap(240, 400);
		assertEquals(2, prefs("vonls2clear").getInt("51", 0));
		assertFalse(prefs("vonls2clear").getBoolean("h51", true));
		LevelSelectScreen list = list();
		assertEquals(2, list.levelItems[0].getState());
		assertEquals("Heart", list.levelItems[0].label);
	}

	@Test
	public void inProgressTileContinuesOrStartsAnew() throws Exception {
		openHeart();
		tapCell(0, 0);
		back();
		// Backing out of a started game stores it in its own preference file and marks the tile in
		// progress.
		assertEquals(1, list().levelItems[0].getState());
		assertTrue(prefs("vonls2save51").getBoolean("save", false));
		tapTile(0);
		assertTrue(shownText().contains("Continue?"));
		tap(130, 445); // Continue
		assertEquals(1, puzzle().grid[0][0]);
		tap(60, 750); // UNDO: the saved stack came back
		assertEquals(0, puzzle().grid[0][0]);
		tap(420, 750); // REDO
		assertEquals(1, puzzle().grid[0][0]);
		back();
		list();
		tapTile(0);
		tap(350, 445); // New Game
		assertEquals(0, puzzle().grid[0][0]);
		// New Game keeps the level key with value 0 and drops the save flag.
		assertEquals(0, prefs("vonls2clear").getInt("51", -1));
		assertFalse(prefs("vonls2save51").getBoolean("save", false));
	}

	@Test
	public void clearedTileOpensForViewing() throws Exception {
		prefs("vonls2clear").edit().putInt("51", 2).commit();
		openList();
		tapTile(0);
		assertTrue(shownText().contains("Cleared data"));
		tap(130, 445); // Enjoy
		NonogramScene scene = puzzle();
		assertTrue(scene.maskMode);
		assertEquals(5, scene.gridSize);
		assertEquals(1, scene.tool);
		// In viewing mode the O tool is selected, yet a tap leaves the cell empty, and leaving
		// keeps the tile cleared.
		tapCell(1, 0);
		assertEquals(0, scene.grid[1][0]);
		back();
		assertEquals(2, list().levelItems[0].getState());
	}

	@Test
	public void undoAndRedoStepAndLongPressDoesAll() throws Exception {
		NonogramScene scene = openHeart();
		tapCell(0, 0);
		tapCell(1, 0);
		tap(60, 750);
		assertEquals(1, scene.grid[0][0]);
		assertEquals(0, scene.grid[1][0]);
		tap(420, 750);
		assertEquals(1, scene.grid[1][0]);
		touch(MotionEvent.ACTION_DOWN, 60, 750);
		advance(500);
		view.updateScene();
		// Holding UNDO for 500 ms undoes every step, so both cells read 0; holding REDO restores
		// both.
		assertEquals(0, scene.grid[0][0] + scene.grid[1][0]);
		touch(MotionEvent.ACTION_UP, 60, 750);
		view.updateScene();
		touch(MotionEvent.ACTION_DOWN, 420, 750);
		advance(500);
		view.updateScene();
		touch(MotionEvent.ACTION_UP, 420, 750);
		view.updateScene();
		assertEquals(2, scene.grid[0][0] + scene.grid[1][0]);
		tap(60, 750);
		tapCell(2, 2); // a new stroke drops the redo history
		tap(420, 750);
		assertEquals(0, scene.grid[1][0]);
	}

	@Test
	public void hintFillsOneRowAndColumnOnce() throws Exception {
		NonogramScene scene = openHeart();
		tap(300, 750); // HINT
		// Tool 5 is the hint. The first tap on a cell asks for confirmation, and Cancel leaves the
		// hint unused.
		assertEquals(5, scene.tool);
		tapCell(1, 3);
		assertTrue(shownText().contains("Use Hint?"));
		tap(350, 445); // Cancel
		assertFalse(scene.hintDialogShown);
		assertTrue(scene.helpEnabled);
		tapCell(1, 3);
		tap(130, 445); // Use
		assertFalse(scene.helpEnabled);
		// The hint reveals column 1 and row 3 through (1,3), showing filled cells as 1 and empty
		// ones as 2. Column 1 is 11110 and row 3 is 01110.
		int[] column = {1, 1, 1, 1, 2}, row = {2, 1, 1, 1, 2};
		for (int i = 0; i < 5; i++) {
			assertEquals(column[i], scene.grid[1][i]);
			assertEquals(row[i], scene.grid[i][3]);
		}
		tap(300, 750);
		assertEquals(1, scene.tool);
		back();
		assertFalse(prefs("vonls2save51").getBoolean("help", true));
		openHeartAgain();
		assertFalse(puzzle().helpEnabled);
		tap(60, 750); // the hint is one undo step
		// Both cells were set by the hint, so one undo clearing both shows the hint is a single
		// step.
		assertEquals(0, puzzle().grid[1][0] + puzzle().grid[4][3]);
	}

	void openHeartAgain() throws Exception {
		list();
		tapTile(0);
		tap(130, 445);
	}

	@Test
	public void cluesGreyOutWhenMatched() throws Exception {
		NonogramScene scene = openHeart();
		// X marks at (0,0), (2,0), (0,3) and (2,3) bound the O cells (1,0) and (1,3) on both
		// sides.
		tap(400, 660); // X
		tapCell(0, 0);
		tapCell(2, 0);
		tapCell(0, 3);
		tapCell(2, 3);
		tap(80, 660); // O
		tapCell(1, 0);
		tapCell(1, 3);
		assertEquals(1, scene.rowClues[0][2][0]); // a run closed by X that matches its clue
		assertEquals(0, scene.rowClues[0][2][1]);
		assertEquals(0, scene.rowClues[3][2][0]); // a run of 1 against a clue of 3
		fillRow(1, 0, 4);
		assertEquals(1, scene.rowClues[1][2][0]); // a whole line that matches
		tapCell(4, 2);
		assertEquals(1, scene.colClues[4][2][0]); // column 4 is 0,1,1,0,0
		assertEquals(0, scene.colClues[0][2][0]);
	}

	@Test
	public void xAndMemoToolsMarkCells() throws Exception {
		NonogramScene scene = openHeart();
		tapCell(1, 1);
		tap(400, 660); // X
		// Tool codes seen here are 1 for O, 2 for X, 4 for memo and 5 for hint.
		assertEquals(2, scene.tool);
		tapCell(0, 0);
		assertEquals(2, scene.grid[0][0]);
		tapCell(1, 1); // X on an O clears it
		assertEquals(0, scene.grid[1][1]);
		tapCell(0, 0);
		assertEquals(0, scene.grid[0][0]);
		tap(180, 750); // MEMO
		assertEquals(4, scene.tool);
		fillRow(2, 0, 2);
		// The AND is 3 only if each of the three cells has both low bits set, as a memo mark of 3
		// does.
		assertEquals(3, scene.grid[0][2] & scene.grid[1][2] & scene.grid[2][2]);
		tap(80, 660); // O
		tapCell(4, 4);
		assertEquals(0, scene.grid[0][2]); // memo marks last until the next stroke
		tap(60, 750);
		tap(60, 750); // memo marks are not undo steps: two undos reach the X
		assertEquals(0, scene.grid[4][4]);
		assertEquals(2, scene.grid[0][0]);
	}

	@Test
	public void longPressOnTheBoardSwitchesOAndX() throws Exception {
		NonogramScene scene = openHeart();
		touch(MotionEvent.ACTION_DOWN, cellX(2), cellY(2));
		advance(500);
		view.updateScene();
		// A 500 ms hold on a cell turns O (1) into X (2); a second hold gives 0.
		assertEquals(2, scene.tool);
		touch(MotionEvent.ACTION_UP, cellX(2), cellY(2));
		view.updateScene();
		touch(MotionEvent.ACTION_DOWN, cellX(3), cellY(3));
		advance(500);
		view.updateScene();
		assertEquals(0, scene.tool);
	}

	@Test
	public void pinchZoomsAndMovePans() throws Exception {
		openList();
		tap(180, 750); // Medium: level 1 is 15x15
		list();
		tapTile(0);
		NonogramScene scene = puzzle();
		float fit = scene.cellSize;
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
		pinch(MotionEvent.ACTION_MOVE, 200);
		view.updateScene();
		// Fingers spreading from 100 to 200 px apart double the fitted cell size and leave the
		// tool at O.
		assertEquals(fit * 2, scene.cellSize, 0.01);
		assertEquals(1, scene.tool);
		pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
		touch(MotionEvent.ACTION_UP, 300, 350);
		view.updateScene();
		float left = scene.hLines[0];
		touch(MotionEvent.ACTION_DOWN, 400, 500);
		touch(MotionEvent.ACTION_MOVE, 360, 500);
		view.updateScene();
		assertEquals(left - 40, scene.hLines[0], 1);
	}

	/** Two fingers around (300, 350), the given distance apart horizontally. */
	void pinch(int action, float distance) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 300 + (i == 0 ? -distance : distance) / 2;
			coords[i].y = 350;
		}
		long now = SystemClock.uptimeMillis();
		// Pointer index 1 sits in the action's index bits for POINTER_DOWN and POINTER_UP, and
		// pressure and size are 1.
		MotionEvent e = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.onTouchEvent(e);
		e.recycle();
	}
}
