/*
 * Bridges the GL thread to the native engine. The constructor registers thirteen raw sounds under
 * indices 0 to 12; onSurfaceCreated blocks until allAssetOk is called, picks a language ID from
 * the locale and calls nativeInit once. Each frame passes the sounds' playing states to
 * nativeRender, decodes its return value as base-3 digits into sound, volume and store commands,
 * then pulls per-sound volume factors from nativePostRender. onPause and onDrawFrame share the
 * object lock, so a pause never lands mid-frame.
 */
package com.lorvoTor.Musketeers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MyRenderer implements GLSurfaceView.Renderer 
{
	/**
	 * Volatile because the UI thread sets it while the GL thread polls it in onSurfaceCreated.
	 */
	private volatile boolean needtoclose=false; 
	private boolean assetOK=false; 
	/**
	 * Becomes true only after nativeInit finishes with no pause, and gates every frame.
	 */
	private boolean initOK=false; 
	Context context=null;
	private int width;
	private int height;
	private SoundManagerMP mSoundManager=null;
	public MyRenderer(int w,int h,Context _context) 
	{
		width=w;
		height=h;
		context=_context;
		
		if (mSoundManager==null)
		{
			mSoundManager= new SoundManagerMP();
			mSoundManager.initSounds(context);
			// Each index is the slot used by play and stop calls and the position of that sound in
			// nativeRender's arguments and in the base-3 digits.
			mSoundManager.addSound(0, R.raw.bouton1);
			mSoundManager.addSound(1, R.raw.ambiance2);
			mSoundManager.addSound(2, R.raw.fighting);
			mSoundManager.addSound(3, R.raw.dive);
			mSoundManager.addSound(4, R.raw.sword);
			mSoundManager.addSound(5, R.raw.hurt1);
			mSoundManager.addSound(6, R.raw.hurt2);
			mSoundManager.addSound(7, R.raw.step);
			mSoundManager.addSound(8, R.raw.swim);
			mSoundManager.addSound(9, R.raw.wheel);
			mSoundManager.addSound(10,R.raw.grid);
			mSoundManager.addSound(11,R.raw.door);
			mSoundManager.addSound(12,R.raw.ambiance1);
		}
	}
	public void allAssetOk()
	{
		assetOK=true;
	}
	/**
	 * A surface created again after initialisation sets needtoclose, which stops all further
	 * frames, instead of reinitialising.
	 */
	@Override public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
		// not yet initialised: wait until the assets are installed
		if (!initOK)
		{
			// Blocks the GL thread, polling every 100 ms, until allAssetOk is called from another
			// thread or onPause closes the renderer.
			while (!assetOK && !needtoclose)
			{
				try 
				{
					synchronized(this) 
					{  
						// wait releases the lock, so onPause can still run while this loop waits.
						this.wait(100); 
					} 
				} 
				catch(InterruptedException e) 
				{
					e.printStackTrace();
				} 
			}
			// Init Application OK
			if (!needtoclose)
			{
				// Default when no rule matches; later matches win, so fr-CA is set to 9 first,
				// then to 16.
				int LanguageID=1;
				String LanguageRegion=Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
				if (Locale.getDefault().getLanguage().equals("zh"))		LanguageID=0;
				if (LanguageRegion.equals("zh-CN"))	LanguageID=0;
				if (LanguageRegion.equals("zh-TW"))	LanguageID=0;
				if (Locale.getDefault().getLanguage().equals("fr"))		LanguageID=9;
				if (Locale.getDefault().getLanguage().equals("fr_FR"))	LanguageID=9;
				if (LanguageRegion.equals("fr-CA"))	LanguageID=16;
				if (LanguageRegion.equals("en-CA"))	LanguageID=16;
				if (Locale.getDefault().getLanguage().equals("ca"))		LanguageID=16;
				if (Locale.getDefault().getLanguage().equals("ar"))		LanguageID=23;
				if (Locale.getDefault().getLanguage().equals("ja"))		LanguageID=7;
				if (Locale.getDefault().getLanguage().equals("ja_JP"))	LanguageID=7;
				if (Locale.getDefault().getLanguage().equals("pt"))		LanguageID=17;
				if (Locale.getDefault().getLanguage().equals("es"))		LanguageID=13;
				if (Locale.getDefault().getLanguage().equals("it"))		LanguageID=8;
				if (Locale.getDefault().getLanguage().equals("de"))		LanguageID=4;
				if (Locale.getDefault().getLanguage().equals("en"))		LanguageID=3;
				if (Locale.getDefault().getLanguage().equals("en_GB"))	LanguageID=3;
				if (Locale.getDefault().getLanguage().equals("gb"))		LanguageID=3;
				if (Locale.getDefault().getLanguage().equals("GB"))		LanguageID=3;
				if (Locale.getDefault().getLanguage().equals("ru"))		LanguageID=2;
				if (Locale.getDefault().getLanguage().equals("au"))		LanguageID=5;
				if (Locale.getDefault().getLanguage().equals("ko"))		LanguageID=6;
				if (Locale.getDefault().getLanguage().equals("ko_KR"))	LanguageID=6;
	
				nativeInit(width,height,LanguageID);
				// A pause during nativeInit leaves initOK false, so frames stay idle.
				if (!needtoclose)
					initOK=true;
			}
		}
		else 
			needtoclose=true; 
    }
 	@Override public void onSurfaceChanged( GL10 gl, int w, int h) {}
	/**
	 * Splits ter into base-3 digits, least significant first: ter 14 gives 2, 1, 1, then zeros, so
	 * sound 0 stops and sounds 1 and 2 start looping.
	 */
	public void Ter2Tab(int ter, int[] tab)
	{
		for (int i=0;i<tab.length;i++)
		{
			tab[i]=ter%3;
			ter=ter/3;
		}
	}

	@Override public synchronized void onDrawFrame( GL10 gl ) 
	{
		if (!initOK) return;
		if (needtoclose) return; 

		int[] isp = mSoundManager.getIsPlaying();
		// Each argument is 1 when that sound's player exists and is playing, else 0.
		int SoundAction = nativeRender( isp[0],isp[1],isp[2],isp[3],isp[4],isp[5],isp[6],isp[7],isp[8],isp[9],isp[10],isp[11],isp[12]);
		// Zero means no commands this frame.
		if (SoundAction>0 && mSoundManager!=null)
		{
			// Digits 0 to 12 drive the sounds (1 plays, 2 stops), 13 and 14 set the volume, 15
			// opens a store page; 3^16 - 1 fits in an int.
			int[] tab=new int[16];
			Ter2Tab(SoundAction,tab);
			
			if (tab[0]==1) mSoundManager.playSound (0);
			if (tab[0]==2) mSoundManager.stopSound (0);
			if (tab[1]==1) mSoundManager.playLoopedSound (1);
			if (tab[1]==2) mSoundManager.stopSound (1);
			if (tab[2]==1) mSoundManager.playLoopedSound (2);
			if (tab[2]==2) mSoundManager.stopSound (2);
			if (tab[3]==1) mSoundManager.playSound (3);
			if (tab[3]==2) mSoundManager.stopSound (3);
			if (tab[4]==1) mSoundManager.playSound (4);
			if (tab[4]==2) mSoundManager.stopSound (4);
			if (tab[5]==1) mSoundManager.playSound (5);
			if (tab[5]==2) mSoundManager.stopSound (5);
			if (tab[6]==1) mSoundManager.playSound (6);
			if (tab[6]==2) mSoundManager.stopSound (6);
			if (tab[7]==1) mSoundManager.playLoopedSound (7);
			if (tab[7]==2) mSoundManager.stopSound (7);
			if (tab[8]==1) mSoundManager.playLoopedSound (8);
			if (tab[8]==2) mSoundManager.stopSound (8);
			if (tab[9]==1) mSoundManager.playSound(9);
			if (tab[9]==2) mSoundManager.stopSound (9);
			if (tab[10]==1) mSoundManager.playSound(10);
			if (tab[10]==2) mSoundManager.stopSound (10);
			if (tab[11]==1) mSoundManager.playSound(11);
			if (tab[11]==2) mSoundManager.stopSound (11);
			if (tab[12]==1) mSoundManager.playLoopedSound(12);
			if (tab[12]==2) mSoundManager.stopSound (12);
			// Digit 13 value 1 mutes and 2 sets 0.3; digit 14 value 1 sets 0.7 and value 2 does
			// nothing.
			if (tab[13]==1) mSoundManager.setVolume (0.0f);
			if (tab[13]==2) mSoundManager.setVolume (0.3f);
			if (tab[14]==1) mSoundManager.setVolume (0.7f);
			
			if (tab[15]==1)
			{
				// Started from the GL thread through the context passed to the constructor.
				Uri marketUri = Uri.parse("market://details?id=com.lorvoTor.Musketeers");
				Intent marketIntent= new Intent(Intent.ACTION_VIEW, marketUri);
				context.startActivity(marketIntent);
			}
			if (tab[15]==2)
			{
				Uri marketUri = Uri.parse("market://details?id=com.lorvoTor.MusketeersPro");
				Intent marketIntent= new Intent(Intent.ACTION_VIEW, marketUri);
				context.startActivity(marketIntent);
			}
		}
		
		// Factors are read every frame, but setFactorVolume only touches players whose factor
		// changed.
		float[] _factorvolume=new float[13];
		for (int i=0;i<13;i++)
			_factorvolume[i]=nativePostRender(i);

		mSoundManager.setFactorVolume(_factorvolume);
		// needtoclose is set by onPause on the UI thread, which waits for the frame to end.
		if (needtoclose)
		{
			if (mSoundManager!=null) 
			{
				mSoundManager.cleanup(); 
				// Clearing initOK makes later frames return at once.
				initOK=false;
			}
		}
	}
	/**
	 * Called from the UI thread once the current frame has ended. Sounds are released before native
	 * code pauses, and rendering stops for good.
	 */
	public synchronized void onPause() 
	{ 
		mSoundManager.cleanup();
		nativePause(); 
		needtoclose=true;
	} 
	/**
	 * Implemented in the native libraries loaded by MyActivity; all are called from the GL thread
	 * except nativePause, which runs from onPause.
	 */
	private static native void nativeInit(int willWidth, int willHeight,int language);
	private static native int  nativeRender( int Sound00,int Sound01,int Sound02,int Sound03,int Sound04,int Sound05,int Sound06,int Sound07,int Sound08,int Sound09,int Sound10,int Sound11,int Sound12);
	private static native float nativePostRender( int media);
	private static native void nativePause();

	
}
