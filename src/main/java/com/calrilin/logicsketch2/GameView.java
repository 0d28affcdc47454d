/*
 * Hosts the active Screen on a SurfaceView and registers itself and its resources with AppState.
 * setupView derives scale factors from a 480x800 design size, installs SettingsScreen and loads
 * the sounds. Once the surface exists, a RenderThread repeatedly calls updateScene and onDraw,
 * while touches arrive on the UI thread and are forwarded to the same scene field. The scene is
 * dereferenced without a null check, so setupView or setScene must run before the surface starts
 * drawing or any touch arrives.
 */
package com.calrilin.logicsketch2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	
	private RenderThread renderThread;
	public boolean soundOn;
	public boolean korean;
	public boolean firstRun;
	public int width;
	
	public SharedPreferences prefs;
	
    Paint paint;
	Context context;
    private float scrollY;
    private float scaleX;
    private float scaleY;

    Screen scene;
    
    private int newVersion;
    private int currentVersion;
    
    private int updateState;
	public GameView(Context context) {
		super(context);
	    this.context = context;
	    
	    AppState.getInstance().setBoardView(this);
	    AppState.getInstance().setResources(getResources());
	    // Register a callback to events
	    getHolder().addCallback(this);
	}
	
	public void exitToMenu() {
		((MainActivity) getContext()).exitToMenu();
	}

    public void setupView(int width, int height, boolean korean) {
    	updateState = 0;
        newVersion = 0;
        currentVersion = 1;
    	this.scrollY = 0;
    	
    	this.korean = korean;
    	this.firstRun = false;
    	
    	this.width = width;
        // For example, a 720x1280 view gives scaleX 1.5 and scaleY 1.6, and screens multiply their
        // design coordinates by these.
        this.scaleX = width / 480f;
        this.scaleY = height / 800f;
        
        setScene(new SettingsScreen(), 0);
        paint = new Paint();
        paint.setARGB(0xff, 255, 255, 255);
        paint.setTextSize(20 * scaleY);

        SoundManager.getInstance().init(this.context);
        
        // Each call pairs a numeric sound id with a raw resource in SoundManager.
        SoundManager.getInstance().load(1, R.raw.button);
        SoundManager.getInstance().load(4, R.raw.format);
        SoundManager.getInstance().load(3, R.raw.clear);
        SoundManager.getInstance().load(2, R.raw.drag);
        SoundManager.getInstance().load(5, R.raw.longclick);
        SoundManager.getInstance().load(6, R.raw.button_switch);
    }
    
    /**
     * Destroys the outgoing scene before initializing the new one with the current scale factors
     * and the caller's param.
     */
    public void setScene(Screen scene, int param) {
    	if(this.scene != null)
            this.scene.onDestroy();
        scene.init(this.scaleX, this.scaleY, param);
        this.scene = scene;
    }
    
    /**
     * True only when a strictly higher version has been set. For example, setNewVersion(2) against
     * current version 1 gives true.
     */
    public boolean hasNewVersion() {
    	if(this.newVersion > this.currentVersion)
    		return true;
    	else
    		return false;
    }

    public void updateScene() {
    	this.scene.update();
    }
    
    public int getUpdateState() {
    	return updateState;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	if(canvas != null) {
    		
    		canvas.translate(0, this.scrollY);
    		scene.draw(canvas);
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

    	// compensate for a negative scroll offset
    	if(scrollY < 0) {
    		// The content is drawn shifted up by the scroll offset, so the touch moves down by the
    		// same amount. For example, a scrollY of -50 turns a touch at y 300 into y 350.
    		event.setLocation(event.getX(), event.getY()-scrollY);
    	}
    	
    	return this.scene.onTouchEvent(event);
    }
    
    public void setNewVersion(int ver) {
    	this.newVersion = ver;
    }
    
    public void setPref(SharedPreferences pref)
    {
    	this.prefs = pref;
    }

    public void setUpdateState(int state) {
    	this.updateState = state;
    }
    
    
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderThread = new RenderThread(getHolder(), this);

		try {
			renderThread.start();
		} catch(Exception e) {
			renderThread = new RenderThread(getHolder(), this);
		}
        renderThread.setRunning(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		boolean retry = true;
		// Clears the loop flag and then joins the thread, retrying after each interrupt. This
		// returns only once the thread has ended, so no frame is drawn onto a destroyed surface.
		renderThread.setRunning(false);
        while (retry) {
            try {
                renderThread.join();
                renderThread = null;
                retry = false;
            } catch (InterruptedException e) {
            	
            }
        }
	}
}
