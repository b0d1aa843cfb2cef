/*
 * MediaPlayer-based sound manager with thirteen slots holding resource IDs. Each play creates a
 * fresh player for its slot and each stop releases it and nulls the slot, so a slot holds at most
 * one player. A player's volume is the global volume times its slot factor, on both channels.
 */
package com.lorvoTor.Musketeers;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundManagerMP 
{
	private Context		mContext;
	private MediaPlayer[]	mPlayer;
	private int[] soundID;
	private float[]mVolumeFactor;
	private float mVolume=0.3f;
	private int[] mIsPlaying;
	
	

	public SoundManagerMP() 
	{
    }
	
    public void initSounds(Context theContext) 
    { 
    	mContext= theContext;
		mPlayer=new MediaPlayer[13];
		soundID=new int[13];
		mVolumeFactor=new float[13];
		for (int i=0;i<13;i++) mVolumeFactor[i]=1.0f;
		
		mIsPlaying=new int[13]; // playing state, queried each frame
		for (int i = 0; i < 13; i++) mIsPlaying[i] = 0;
    }

    public void addSound(int index,int _SoundID)
    {
		soundID[index]=_SoundID;
    }
	public void setVolume(float fVolume)
	{
		mVolume=fVolume;
		
		for (int i=0;i<mPlayer.length;i++)
		{
			if (mPlayer[i]!=null)
				mPlayer[i].setVolume(mVolume*mVolumeFactor[i],mVolume*mVolumeFactor[i]);
		}
	}
    /**
     * Scores each slot: 1 for an existing player, +10 if playing, +100 in finally; only 111 counts
     * as playing, so a null slot or an isPlaying that throws reports 0. The same array is returned
     * and overwritten by the next call.
     */
    public int[] getIsPlaying()
    {
    	for (int i=0; i<mIsPlaying.length; i++) 
    	{
    		mIsPlaying[i] = 0;
    		if(i < mPlayer.length)
    		{
		    	if(mPlayer[i] != null)
		    	{
		    		mIsPlaying[i] = 1;
		    		
				    	try
				    	{
				    		
				    		if(mPlayer[i].isPlaying())
				        		mIsPlaying[i]+=10;
				    	}
				    	catch(IllegalStateException e)
				    	{}
				    	finally
				    	{
				    		mIsPlaying[i]+=100;
				    	}
		    	}
		    	if((mIsPlaying[i] == 111)) 
		    		mIsPlaying[i] = 1;
		    	else mIsPlaying[i] = 0;
    		}
		}
    	return mIsPlaying;
    }
	public float[] getFactorVolume()
    {
    	return mVolumeFactor;
	}
	public void setFactorVolume(float[] volumefactor)
	{
		for (int index=0;index<mPlayer.length;index++)
		{
			if (mPlayer[index]!=null)
			{
				// Only changed factors are pushed, so calling this every frame avoids redundant
				// setVolume calls.
				if ( mVolumeFactor[index]!=volumefactor[index])
				{
					mVolumeFactor[index]=volumefactor[index];
					mPlayer[index].setVolume(mVolume*mVolumeFactor[index],mVolume*mVolumeFactor[index]);
				}
			}
		}
	}
    public void playSound(int index) 
    {
         if(mPlayer[index] != null)
        	 stopSound(index);

     	mPlayer[index] = MediaPlayer.create(mContext,soundID[index]);
		mPlayer[index].setVolume(mVolume*mVolumeFactor[index],mVolume*mVolumeFactor[index]);
     	mPlayer[index].start();
    }
    public void playLoopedSound(int index) 
    {
    	playSound(index);
    	// Looping is enabled after start; playback is already under way.
    	mPlayer[index].setLooping(true);
    }
    
    public void stopSound(int index)
    {
    	if(mPlayer[index] != null)
		{
    		mPlayer[index].stop();
    		mPlayer[index].release();
   			mPlayer[index] = null;
		}
    }    
    /**
     * Arrays stay allocated, so slots can be played again after cleanup.
     */
    public void cleanup()
    {
        //stop All
    	for (int i=0;i<mPlayer.length;i++)
    		stopSound(i);
    }
}
