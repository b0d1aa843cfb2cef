/*
 * SoundPool-based player keyed by index: initSounds must run first, creating a 12-stream pool on
 * the music stream and saving the current music volume. Play calls keep each stream ID so
 * stopSound can stop it, and cleanup restores the saved volume and releases the pool.
 */
package com.lorvoTor.Musketeers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager 
{
	private SoundPool mSoundPool;
	private AudioManager  mAudioManager;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private Context mContext;
	private int			mInitialVolume;
	/**
	 * Indices passed to play and stop must be below 12.
	 */
	private int[] streamId = new int[12];

	public SoundManager() 
	{
    }
	
    public void initSounds(Context theContext) 
    { 
        mContext = theContext;
        mSoundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mInitialVolume =  mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void addSound(int Index,int SoundID)
    {
        // SoundPool loads asynchronously, so playing right after this may produce no sound.
        mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    }
	public void setVolume(float fVolume)
	{
		int  maxvol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// With a maximum of 15, 0.3 gives 4; a small non-zero level that truncates to 0 is raised
		// to 1.
		int  vol = (int)(maxvol *fVolume);
		
		if((vol==0) && (fVolume > 0.0f) && (maxvol > 1))
			vol=1;

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_PLAY_SOUND);
	}
	
    public void playSound(int index) 
    {
         streamId[index] = mSoundPool.play(mSoundPoolMap.get(index), 1, 1, 1, 0, 1f);
    }
    public void playLoopedSound(int index) 
    {
    	streamId[index] = mSoundPool.play(mSoundPoolMap.get(index), 1, 1, 1, -1, 1f);
    }
    
    public void stopSound(int index)
    {
    	mSoundPool.stop(streamId[index]);
    }    
    public void cleanup()
    {
    	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mInitialVolume, AudioManager.FLAG_PLAY_SOUND);
    	
        mSoundPool.release();
        // initSounds must run again before the manager is reused.
        mSoundPool = null;
        
        mSoundPoolMap.clear();
        mAudioManager.unloadSoundEffects();
    }

}
