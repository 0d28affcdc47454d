/*
 * Runs the game loop for a GameView. While running is true, it updates the scene, locks the
 * canvas, draws under the holder's lock and posts the canvas in a finally block.
 */
package com.calrilin.logicsketch2;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class RenderThread extends Thread {
	private SurfaceHolder holder;
	private GameView view;
	private boolean running = false;
	
	public RenderThread(SurfaceHolder holder, GameView view) {
		this.holder = holder;
		this.view = view;
		
	}
	
	public void setRunning(boolean run) {
		running = run;
	}
	
	@Override
	public void run() {
		while(running) {
			
			Canvas c = null;
			try {
				view.updateScene();
				c = holder.lockCanvas(null);

				synchronized (holder) {
					view.onDraw(c);
				}
			} finally {

				if(c != null)
					holder.unlockCanvasAndPost(c);
			}
		}
	}
}
