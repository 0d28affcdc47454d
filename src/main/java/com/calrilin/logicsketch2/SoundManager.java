/*
 * Holds one shared SoundPool that maps game sound numbers to pool ids; init(Context) must be
 * called before load or play.
 */
package com.calrilin.logicsketch2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
	
	private static SoundManager instance;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundIds;
	private AudioManager audioManager;
	private Context context;
	
	public static SoundManager getInstance(){
		if(instance == null){
			instance = new SoundManager(); 
		}
		return instance;
	}
	
	public void play(int soundId){
		// Plays only while the view's soundOn flag is set; the id must have been registered
		// through load first.
		if(AppState.getInstance().getBoardView().soundOn)soundPool.play(soundIds.get(soundId), 1, 1, 0, 0, 1f);
	}
	
	/**
	 * Registers a raw resource under a game sound number, which play() later looks up.
	 */
	public void load(int soundId, int sourceId){
		int soundLoadId = soundPool.load(context, sourceId, 1);
		soundIds.put(soundId, soundLoadId);
	}
	
	public void init(Context cont){
		// Allows up to 4 sounds to play at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<Integer, Integer>();
		audioManager = ((AudioManager)cont.getSystemService(Context.AUDIO_SERVICE));
		context = cont;
	}
}
