/*
 * Launches the native game: on creation it goes full-screen with the screen kept on, then looks
 * for media7.zip in the private Data directory. If that file exists, the GL view is shown at once,
 * marked ready and overlaid with a banner ad. Otherwise a worker thread runs CopyAssets, posts a
 * message so the UI thread shows the view, then marks it ready. needtoclose is shared by the
 * lifecycle callbacks and that thread: once onPause sets it, the worker skips initialisation and
 * the next onStart finishes the activity.
 */
package com.lorvoTor.Musketeers;

import android.app.Activity;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyActivity extends Activity implements Runnable{
	private GLSurfaceView mGLView = null;
	private MyGLSurfaceView myGLView=null;
	private boolean needtoclose=false;

	static { System.out.println("Loading Application..."); System.loadLibrary("ogrekit"); System.loadLibrary("Musketeers");}
	@Override protected void onCreate(Bundle savedInstanceState) 
	{ 
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		if (!isScreenOn)
			finish();
		
		// Must come before any setContentView call, which the platform requires for window
		// features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// media7.zip, which CopyAssets produces from an .xmf asset, is taken as the sign that
		// installation already finished.
		File Path = this.getDir("Data", MODE_PRIVATE);
		File Media = new File(Path+"/media7.zip");
		if(Media.exists())
		{
			Display display = getWindowManager().getDefaultDisplay();
			System.out.println("Already installed: creating GLES SurfaceView..."); 
			// The display size is kept by the view for flipping touch y and passed to the renderer
			// for nativeInit.
			myGLView = new MyGLSurfaceView( this,display.getWidth(),display.getHeight()); 
			mGLView =  myGLView; 
			setContentView(mGLView);
			// Releases the GL thread, which waits in onSurfaceCreated until assets are marked
			// ready.
			myGLView.myinit();
			//Start ad
			AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			LinearLayout ll = new LinearLayout(this);
			ll.addView(adView); 
			addContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			AdRequest request = new AdRequest();
			adView.loadAd(request);
			//end ad
		}
		else
		{
			Display display = getWindowManager().getDefaultDisplay();
			System.out.println("Creating GLES SurfaceView..."); 
			myGLView = new MyGLSurfaceView( this,display.getWidth(),display.getHeight()); 
			mGLView = myGLView;
			// The view is not yet content here, so no surface exists until the handler shows it
			// after the copy.
			launchWait(); 
			//ok is done in run
		}

	} 		
	private void launchWait() 
	{
		// start the Xfer thread 
	    Thread t = new Thread(this);
	    t.start();	   
	}
	// Handler allows communication with this activity from another thread via messages
	private Handler handler = new Handler() 
	{
		@Override
	    public void handleMessage(Message msg) {
	    	// Runs on the UI thread the handler was created on; the message content is ignored.
	    	setContentView(mGLView);
	    }
	};

	// Xfer Thread
	@Override 
    public void run() {
		System.out.println("Getting Assets...");
		//Install assets
		try 
		{
			CopyAssets();
		} 
		catch (IOException e) 
		{e.printStackTrace();}
        returnServiceResponse(); 

		// start Application
		if (!needtoclose)// onPause can come at anytime
		{
			// A null view sets needtoclose, so the next onStart finishes the activity.
			if (myGLView!=null) 
				myGLView.myinit(); 
			else 
				needtoclose=true;
		}	
    }
	
	// Send result to UI thread if needed due to not be in an UI thread
	public void returnServiceResponse() {
		handler.sendEmptyMessage(0); //send message to Handler
	}
	protected void copyInputStream(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			// Copies in 8 KB chunks until read returns -1; both streams are closed in finally even
			// on failure, so callers must not reuse them.
			byte[] buffer = new byte[8192]; 
			int len;

			while((len = in.read(buffer, 0, buffer.length)) > -1) 
			{ 
				out.write(buffer, 0, len); 
			} 
		}
		finally
		{
			in.close();
			out.close();
		}
    }
	/**
	 * Copies each top-level asset whose name contains .xmf into the Data directory with .xmf
	 * replaced by .zip, so media7.xmf would become media7.zip; other names are only printed.
	 */
	protected void CopyAssets() throws IOException 
	{
		File Path = this.getDir("Data", MODE_PRIVATE);
		File Media = new File(Path+"/media7.zip");
		if (!Media.exists())
		{  
			String[] files = null;
			AssetManager assetManager = this.getAssets();
			try 
			{
	            files = assetManager.list("");
	        } 
			catch (IOException e) 
			{
	        	e.printStackTrace();
	        }
	        InputStream in = null;
	        OutputStream out = null;
	
	        for(int i=0; i<files.length; i++)
	        {
	        	// These directory names in the asset root are never copied.
	        	if (!(files[i].equals("images"))&&  !(files[i].equals("webkit")) && !(files[i].equals("fonts")) && !(files[i].equals("sounds")))
	        	{
	    			System.out.println("Get asset:"+files[i] ); 

	        		String strFileOut = files[i];
	        		if (strFileOut.contains(".xmf"))
	        		{
	        			strFileOut = strFileOut.replaceAll(".xmf",".zip");
		        		try 
		        		{
			              
			                in = assetManager.open(files[i]);
			                if (in!=null)
			                {
			                	out = new FileOutputStream(Path+"/"+strFileOut);
				                if (out!=null)
				                {   
						               	copyInputStream(in,out);
				                }
			                }
			                  
		            } 
		            catch(IOException e) 
		            {
		                 // A partial copy would pass for a finished install.
		                 new File(Path+"/"+strFileOut).delete();
		                 if (in!=null) in.close();
		                 throw e;
		            }
		            
	        	}
	        }
		}
		}
	}
	
    protected void copyFile(InputStream in, OutputStream out) throws IOException
    {
        // Unlike copyInputStream, leaves both streams open for the caller.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1)
        {
          out.write(buffer, 0, read);
        }
      }
	@Override 
	protected void onPause() 
	{ 
		// Set before pausing the view so a worker thread still copying skips myinit.
		needtoclose=true; 
		super.onPause(); 
		if (myGLView!=null) 
			myGLView.onPause(); 
	}
	@Override 
	protected void onResume()
	{
		super.onResume(); 
		if (mGLView!=null) 
			mGLView.onResume(); 
	}
	@Override 
	protected void onStart()
	{
		super.onStart(); 
		// After any earlier pause the activity closes instead of resuming.
		if (needtoclose) 
			finish(); 
	}
	
}
