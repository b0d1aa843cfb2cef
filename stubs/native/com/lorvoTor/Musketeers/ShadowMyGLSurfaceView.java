// Stand-in for the native game's touch input, which is not rebuilt: Robolectric runs these methods
// in place of MyGLSurfaceView's native ones, and they keep each touch the game is handed.
package com.lorvoTor.Musketeers;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(className = "com.lorvoTor.Musketeers.MyGLSurfaceView", isInAndroidSdk = false)
public class ShadowMyGLSurfaceView extends ShadowGLSurfaceView
{
	/** Each touch as "down", "up" or "move", then the finger id, x and y. */
	public static final List<String> touches = new ArrayList<>();

	@Implementation
	protected static void nativeOnDown(int fingerId, int sx, int sy)
	{
		touches.add("down " + fingerId + " " + sx + " " + sy);
	}
	@Implementation
	protected static void nativeOnUp(int fingerId, int sx, int sy)
	{
		touches.add("up " + fingerId + " " + sx + " " + sy);
	}
	@Implementation
	protected static void nativeOnMove(int fingerId, int sx, int sy)
	{
		touches.add("move " + fingerId + " " + sx + " " + sy);
	}
}
