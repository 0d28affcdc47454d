package com.calrilin.logicsketch2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Shared state of the running game: the board view that hosts the scenes and the resources
 * that their bitmaps are loaded from.
 */
public class AppState {
	
	private static AppState instance;
	private GameView boardView;
	private Resources resources;
	
	/**
	 * Created on first call and shared from then on; the tests reach the board view through this
	 * instance too.
	 */
	public static AppState getInstance(){
		if(instance == null){
			instance = new AppState();
		}
		return instance;
	}
	
	public void setBoardView(GameView view){
		boardView = view;
	}
	
	public GameView getBoardView(){
		return boardView;
	}
	
	public void setResources(Resources res){
		resources = res;
	}
	
	public Resources getResources(){
		return resources;
	}
	
	// 이미지는 drawable-nodpi 에 있어 원본 픽셀 크기로 읽힌다 (화면 비율은 각 화면이 직접 맞춤)
	public Bitmap loadBitmap(int id){
		// Uses the resources passed to setResources, so that call must come first.
		return BitmapFactory.decodeResource(resources, id);
	}
}
