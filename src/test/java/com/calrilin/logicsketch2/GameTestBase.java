/*
 * Each test starts MainActivity through Robolectric's lifecycle and takes the GameView that
 * AppState holds. It then plays the view with synthetic touch events, and each gesture is followed
 * by explicit updateScene calls in place of the render loop. Timed behaviour is moved on by
 * advancing the shadow system clock, and what a frame shows is read from the text that a shadow
 * canvas recorded.
 */
package com.calrilin.logicsketch2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSystemClock;

/** Starts MainActivity as the program does and plays it through touches on the GameView. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	GameView view;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = AppState.getInstance().getBoardView();
	}

	@After
	public void stop() {
		// Guarded because the field stays null when start threw before assigning it.
		if (controller != null) controller.pause().stop().destroy();
		controller = null;
	}

	void restart() {
		stop();
		start();
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event, recycled after dispatch because obtain takes it from a shared
		// pool.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	/** A press and release at one point, then one tick of the render loop. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		view.updateScene();
	}

	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		// The tick before the release lets the scene see the finger at its end point while it is
		// still pressed.
		view.updateScene();
		touch(MotionEvent.ACTION_UP, x2, y2);
		view.updateScene();
	}

	void advance(long millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
	}

	/** The texts that one frame of the current scene shows. */
	String shownText() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		view.onDraw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		StringBuilder text = new StringBuilder();
		// Only the drawn texts are kept, in drawing order, each followed by a newline.
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) text.append(shadow.getDrawnTextEvent(i).text).append('\n');
		return text.toString();
	}

	SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Waits until the level list's loader thread has loaded the current page. */
	LevelSelectScreen list() throws InterruptedException {
		LevelSelectScreen list = (LevelSelectScreen) view.scene;
		// Polls the flag that the loader clears and gives up after ten seconds, so a stuck loader
		// fails the assertion instead of hanging the test.
		long end = System.nanoTime() + 10_000_000_000L;
		while (list.reloadLevels && System.nanoTime() < end) Thread.sleep(5);
		assertTrue("page loaded", !list.reloadLevels);
		view.updateScene();
		return list;
	}

	LevelSelectScreen openList() throws InterruptedException {
		tap(240, 405); // START
		return list();
	}

	/** Taps one of the ten tiles of the current page (0-3 are on screen without scrolling). */
	void tapTile(int slot) {
		// Tiles sit in two columns 231 px apart and in rows 280 px apart, starting from (20, 170),
		// and the offsets 105 and 115 point inside a tile. Slot 3 gives (356, 565).
		tap(20 + 231 * (slot % 2) + 105, 170 + 280 * (slot / 2) + 115);
	}

	NonogramScene puzzle() {
		return (NonogramScene) view.scene;
	}

	float cellX(int col) {
		float[] h = puzzle().hLines;
		// Each grid line takes four numbers with its x first, so the mean of lines col and col+1
		// is the cell's centre. cellY uses the second number, the y, of vLines the same way.
		return (h[col * 4] + h[(col + 1) * 4]) / 2;
	}

	float cellY(int row) {
		float[] v = puzzle().vLines;
		return (v[row * 4 + 1] + v[(row + 1) * 4 + 1]) / 2;
	}

	void tapCell(int col, int row) {
		tap(cellX(col), cellY(row));
	}

	void back() {
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
	}
}
