/*
 * Drives the level list. Tabs and swipes change the group and page, each load is awaited on the
 * loader thread, and the tab, page and scroll come back when the list is reopened. Tile states and
 * labels follow the clear preferences, and first-run hints vanish on a timer and do not reappear
 * after a restart. The huge group opens a board of sub-puzzles, which is checked against the asset
 * file.
 */
package com.calrilin.logicsketch2;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class LevelListTest extends GameTestBase {

	@Test
	public void tabsAndPageSwipesLoadTheirPagesAndAreRemembered() throws Exception {
		LevelSelectScreen list = openList();
		assertEquals(5, list.levelItems[0].getSize());
		assertEquals(10, list.levelItems[6].getSize());
		assertTrue(shownText().contains("1/2"));
		tap(180, 750); // Medium
		list = list();
		assertEquals(15, list.levelItems[0].getSize());
		touch(MotionEvent.ACTION_DOWN, 400, 400);
		touch(MotionEvent.ACTION_UP, 200, 400); // swipe left: next page
		list = list();
		// pageStates is indexed by tab, with Medium at 1; entry 0 is the page and entry 1 the
		// vertical scroll.
		assertEquals(2, list.pageStates[1][0]);
		assertEquals(20, list.levelItems[0].getSize());
		assertEquals(0, list.levelItems[2].getSize()); // only 12 levels
		touch(MotionEvent.ACTION_DOWN, 200, 400);
		touch(MotionEvent.ACTION_UP, 400, 400); // swipe right
		touch(MotionEvent.ACTION_DOWN, 200, 400);
		touch(MotionEvent.ACTION_UP, 400, 400); // swipe right from page 1 wraps to the last
		list = list();
		assertEquals(2, list.pageStates[1][0]);
		drag(240, 600, 240, 300); // vertical scroll
		assertEquals(-300, list.pageStates[1][1]);
		// Tile rectangles move with the scroll, so the first row's top goes from 170 to -130.
		assertEquals(170 - 300, list.levelRects[0].top, 0.01);
		back(); // leaving the list ends its loader
		assertTrue(view.scene instanceof SettingsScreen);
		assertFalse(list.loaderThread.isAlive());
		list = openList();
		assertEquals(1, list.sizeState);
		assertEquals(2, list.pageStates[1][0]);
		assertEquals(20, list.levelItems[1].getSize());
	}

	@Test
	public void tilesShowNewInProgressAndClearedStates() throws Exception {
		prefs("vonls2clear").edit().putInt("51", 1).putInt("52", 2).commit();
		LevelSelectScreen list = openList();
		assertEquals(1, list.levelItems[0].getState());
		assertEquals(2, list.levelItems[1].getState());
		assertEquals(0, list.levelItems[2].getState());
		assertEquals("Arrow", list.levelItems[1].label);
	}

	@Test
	public void firstRunHintsShowOnTheFirstStartOnly() throws Exception {
		LevelSelectScreen list = openList();
		assertTrue(list.showMoveHint);
		advance(2100);
		view.updateScene();
		assertFalse(list.showMoveHint);
		tapTile(0);
		assertTrue(puzzle().showPinchHint);
		advance(3100);
		view.updateScene();
		assertFalse(puzzle().showPinchHint);
		restart();
		assertFalse(openList().showMoveHint);
		tapTile(0);
		assertFalse(puzzle().showPinchHint);
	}

	@Test
	public void hugeGroupOpensItsBoardAndItsSubPuzzles() throws Exception {
		openList();
		// Keys are group.index. With these values the third tile reads cleared, the second in
		// progress and the first new.
		prefs("vonls2hugeclear").edit().putInt("3.0", 2).putInt("3.1", 2).putInt("3.2", 2).putInt("3.3", 2)
				.putInt("2.4", 2).commit();
		tap(420, 750); // Huge
		LevelSelectScreen list = list();
		assertEquals(100, list.levelItems[0].getSize());
		assertEquals(2, list.levelItems[2].getState());
		assertEquals("Big Sun", list.levelItems[2].label);
		assertEquals(1, list.levelItems[1].getState());
		assertEquals(0, list.levelItems[0].getState());
		touch(MotionEvent.ACTION_DOWN, 400, 400);
		touch(MotionEvent.ACTION_UP, 200, 400); // page 2, past the blank lines between groups
		list = list();
		assertEquals(100, list.levelItems[1].getSize());
		assertEquals(0, list.levelItems[2].getSize()); // only 12 groups
		touch(MotionEvent.ACTION_DOWN, 200, 400);
		touch(MotionEvent.ACTION_UP, 400, 400);
		list();
		tapTile(1);
		HugeLevelScreen board = (HugeLevelScreen) view.scene;
		// Sub-puzzles are numbered row by row: 2.4 sits at column 1, row 1 (1*3+1), and column 2,
		// row 0 below is index 2.
		assertEquals(3, board.gridSize);
		assertEquals(2, board.cellStates[1][1]);
		tap(240, 440); // the cleared middle one
		assertTrue(board.showClearPopup);
		assertTrue(shownText().contains("Play Again?"));
		back();
		tap(400, 280); // column 2, row 0
		NonogramScene scene = puzzle();
		assertEquals(2, scene.hugeSetIndex);
		assertEquals(2, scene.puzzleIndex);
		String line = hugeLine(2, 2);
		// The asset line lists 900 cells, 30 per row, so character i is column i%30 and row i/30.
		for (int i = 0; i < 900; i++) assertEquals(line.charAt(i) == '1', scene.filled[i % 30][i / 30]);
		tapCell(3, 3);
		back();
		board = (HugeLevelScreen) view.scene;
		assertEquals(2, board.levelNumber);
		assertEquals(1, board.cellStates[2][0]);
		tap(400, 280);
		assertTrue(board.showContinuePopup);
		tap(130, 445); // Continue
		assertEquals(1, puzzle().grid[3][3]);
	}

	/**
	 * Reads the asset as KSC5601 text, in which a line starting with g opens a group. After the
	 * group-th such line it skips index lines and returns the next one, so group 2, index 2 is the
	 * third line after the second header.
	 */
	String hugeLine(int group, int index) throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(activity.getAssets().open("huge"), "KSC5601"));
		int groups = 0;
		while (groups < group) if (r.readLine().startsWith("g")) groups++;
		for (int i = 0; i < index; i++) r.readLine();
		return r.readLine();
	}
}
