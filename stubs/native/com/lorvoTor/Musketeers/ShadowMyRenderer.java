// Stand-in for the native game and its engine (libMusketeers, libogrekit), which are not rebuilt:
// Robolectric runs these methods in place of MyRenderer's native ones. They keep what the Java
// side hands the game and answer with the sound commands and channel factors that a caller gives.
package com.lorvoTor.Musketeers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvoTor.Musketeers.MyRenderer", isInAndroidSdk = false)
public class ShadowMyRenderer
{
	/** Width, height and language code of the last nativeInit; null before it. */
	public static int[] init;
	/** The playing states of the 13 sound slots, one entry a frame. */
	public static final List<int[]> frames = new ArrayList<>();
	/** Sound commands for the coming frames, one a frame; 0 when none is left. */
	public static final Queue<Integer> commands = new ArrayDeque<>();
	/** Each channel's volume factor. */
	public static final float[] factors = new float[13];
	public static int pauses;

	static { reset(); }

	/** Forgets all the game was handed: no commands, every factor 1. */
	public static void reset()
	{
		init = null;
		frames.clear();
		commands.clear();
		Arrays.fill(factors, 1f);
		pauses = 0;
		ShadowMyGLSurfaceView.touches.clear();
	}

	@Implementation
	protected static void nativeInit(int willWidth, int willHeight, int language)
	{
		init = new int[] {willWidth, willHeight, language};
		System.out.println("Game started: nativeInit(" + willWidth + ", " + willHeight + ", " + language + ")");
	}
	@Implementation
	protected static int nativeRender(int Sound00, int Sound01, int Sound02, int Sound03, int Sound04, int Sound05,
			int Sound06, int Sound07, int Sound08, int Sound09, int Sound10, int Sound11, int Sound12)
	{
		frames.add(new int[] {Sound00, Sound01, Sound02, Sound03, Sound04, Sound05, Sound06, Sound07, Sound08,
				Sound09, Sound10, Sound11, Sound12});
		Integer command = commands.poll();
		return command == null ? 0 : command;
	}
	@Implementation
	protected static float nativePostRender(int media)
	{
		return factors[media];
	}
	@Implementation
	protected static void nativePause()
	{
		pauses++;
	}
}
