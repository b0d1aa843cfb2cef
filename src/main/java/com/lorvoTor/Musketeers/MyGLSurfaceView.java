/*
 * Full-screen GL view that builds the renderer with the display size and forwards every touch to
 * native code with y measured from the bottom edge. myinit tells the renderer assets are ready,
 * and onPause stops the renderer's sound and native side before the GL thread pauses.
 */
package com.lorvoTor.Musketeers;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class MyGLSurfaceView extends GLSurfaceView 
{ 

	MyRenderer mRenderer = null;
	private int width;
	private int height;
	public MyGLSurfaceView(Context context,int w,int h) 
	{ 
		super(context);
		width=w; 
		height=h;
		// setRenderer must be called once, before the view is attached to a window.
		mRenderer = new MyRenderer(width,height,context);
		if ( mRenderer!=null)
			setRenderer( mRenderer );
	}
	public void myinit()
	{
		if (mRenderer!=null)
			mRenderer.allAssetOk(); 	
	}
	@Override 
	public void onPause() 
	{ 
		// Runs before super.onPause, while the GL thread is still alive.
		if (mRenderer!=null)
			mRenderer.onPause(); 	
		super.onPause();
	}
	
	// Event Handlers 
	@Override 
	public boolean onTouchEvent(MotionEvent event) 
	{ 
		// Masking drops the pointer index bits. A POINTER_DOWN or POINTER_UP is reported for the
		// pointer at getActionIndex only.
		final int action = (event.getAction() & MotionEvent.ACTION_MASK);
		int pointCnt = event.getPointerCount();
		for(int index = 0; index < pointCnt; index++){
			// The finger id is getPointerId, which stays the same when another finger lifts.
			int fingerId = event.getPointerId(index);
			if (action == MotionEvent.ACTION_MOVE)
				nativeOnMove(fingerId, (int)event.getX(index), (int)(height-event.getY(index))); 
			if (action == MotionEvent.ACTION_DOWN)
				nativeOnDown(fingerId, (int)event.getX(index), (int)(height-event.getY(index))); 
			if (action == MotionEvent.ACTION_UP)
				nativeOnUp(fingerId, (int)event.getX(index), (int)(height-event.getY(index))); 
			if (action == MotionEvent.ACTION_POINTER_DOWN && index == event.getActionIndex())
				nativeOnDown(fingerId, (int)event.getX(index), (int)(height-event.getY(index))); 
			if (action == MotionEvent.ACTION_POINTER_UP && index == event.getActionIndex())
				nativeOnUp(fingerId, (int)event.getX(index), (int)(height-event.getY(index))); 
		}
		return true;
	}
	/**
	 * Resolved from the native libraries MyActivity loads in its static block.
	 */
	private static native void nativeOnDown(int fingerId,int sx, int sy);
	private static native void nativeOnUp(int fingerId,int sx, int sy);
	private static native void nativeOnMove(int fingerId,int sx, int sy);
}
