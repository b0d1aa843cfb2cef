/*
 * Drives MyActivity under Robolectric, with shadow classes running in place of the native game's
 * methods, and checks the Java side's jobs: installing media7.zip, picking the language code,
 * passing touches on, decoding each frame's sound command, and pausing. Each test begins through
 * start() or startInstalled(). These build the activity and run the renderer's onSurfaceCreated on
 * a thread of its own, then read what ShadowMyRenderer recorded in its static fields. Sound tests
 * queue commands in ShadowMyRenderer.commands and call onDrawFrame directly, so each call uses up
 * one command.
 */
package com.lorvoTor.Musketeers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of MyActivity, its GL view and renderer, with the native game's stand-in behind them. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest
{
	// Sound commands are base-3 numbers: a digit's value times its place.
	private static final int DIGIT_13 = 1594323, DIGIT_14 = 4782969, DIGIT_15 = 14348907;

	/**
	 * Set by start(). content() and the tests reach the activity through it, so every helper
	 * except createSurface needs start() to have run first.
	 */
	private ActivityController<MyActivity> controller;

	@Before
	public void setUp()
	{
		// ShadowMyRenderer keeps its records in static fields that outlive a test, so they are
		// cleared here. reset also clears ShadowMyGLSurfaceView.touches.
		ShadowMyRenderer.reset();
		// Robolectric's MediaPlayer needs to be told how long each sound lasts before it plays it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * The start: builds MyActivity, then does the GL thread's part, which GLSurfaceView leaves
	 * undone with no surface: onSurfaceCreated, which waits for the media install.
	 */
	private MyRenderer start() throws InterruptedException
	{
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		MyGLSurfaceView view = ReflectionHelpers.getField(controller.get(), "myGLView");
		boolean started = createSurface(view.mRenderer);
		// Runs what is queued on the main looper before the view tree is checked, since
		// Robolectric's paused looper does not run it on its own.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the game never started", started);
		// The GL view must be content's first child; laterRunShowsTheGameAtOnceUnderTheAdBanner
		// expects the banner's container as the second.
		assertSame(view, content().getChildAt(0));
		return view.mRenderer;
	}

	/** Runs onSurfaceCreated on a GL thread of its own; true when it has ended within 5 s. */
	private static boolean createSurface(MyRenderer renderer) throws InterruptedException
	{
		// onSurfaceCreated waits for the install, so it runs off the test thread; otherwise a hang
		// would block the test itself.
		Thread glThread = new Thread(() -> renderer.onSurfaceCreated(null, null));
		// A daemon thread cannot keep the JVM alive if it is still waiting after the timeout.
		glThread.setDaemon(true);
		glThread.start();
		// join returns after at most 5000 ms even if the thread still runs; isAlive then tells an
		// ended call from a stuck one.
		glThread.join(5000);
		return !glThread.isAlive();
	}

	private ViewGroup content()
	{
		return controller.get().findViewById(android.R.id.content);
	}

	/** The start on a later run, with media7.zip already installed. */
	private MyRenderer startInstalled() throws Exception
	{
		// An empty media7.zip in the app's Data dir is enough to make start() take the later-run
		// path.
		new File(RuntimeEnvironment.getApplication().getDir("Data", Context.MODE_PRIVATE), "media7.zip").createNewFile();
		return start();
	}

	private static MediaPlayer[] players(MyRenderer renderer)
	{
		// The players sit in the mPlayer array of the renderer's mSoundManager; a slot with no
		// player holds null.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(renderer, "mSoundManager"), "mPlayer");
	}

	private static int[] playing(int... slots)
	{
		// 13 matches the sound slots nativeRender is handed; playing(0, 1), for example, gives 1
		// at slots 0 and 1 and 0 in the other 11.
		int[] states = new int[13];
		for (int slot : slots)
			states[slot] = 1;
		return states;
	}

	@Test
	public void firstRunInstallsTheMediaAndStartsTheGame() throws Exception
	{
		start();
		File data = controller.get().getDir("Data", Context.MODE_PRIVATE);
		// After the install, Data holds nothing but the zip.
		assertArrayEquals(new String[] {"media7.zip"}, data.list());
		assertEquals(22, new File(data, "media7.zip").length()); // the empty zip of assets/media7.xmf
		// A write that fails, as on a full disk, reaches the install.
		OutputStream full = new OutputStream()
		{
			@Override public void write(int b) throws IOException { throw new IOException("No space left on device"); }
		};
		// copyInputStream has to pass the IOException on; one byte is enough to make the write
		// fail.
		assertThrows(IOException.class, () -> controller.get().copyInputStream(new ByteArrayInputStream(new byte[1]), full));
		Display display = controller.get().getWindowManager().getDefaultDisplay();
		// The default display's width and height reach nativeInit. 3 is the code the test's
		// default locale yields.
		assertArrayEquals(new int[] {display.getWidth(), display.getHeight(), 3}, ShadowMyRenderer.init);
	}

	@Test
	public void laterRunShowsTheGameAtOnceUnderTheAdBanner() throws Exception
	{
		startInstalled();
		// Child 1 of content is a container whose first child is the banner.
		assertTrue(((ViewGroup) content().getChildAt(1)).getChildAt(0) instanceof AdView);
		assertEquals(3, ShadowMyRenderer.init[2]);
	}

	@Test
	public void theDeviceLanguagePicksTheGameLanguage() throws Exception
	{
		Locale.setDefault(Locale.JAPANESE);
		startInstalled();
		assertEquals(7, ShadowMyRenderer.init[2]);
		// Data still holds the zip from startInstalled, so this second start also takes the
		// later-run path, and Dutch yields 1.
		Locale.setDefault(new Locale("nl"));
		start();
		assertEquals(1, ShadowMyRenderer.init[2]);
	}

	@Test
	public void touchesReachTheGameWithYFromTheBottom() throws Exception
	{
		startInstalled();
		// init[1] is the height handed to nativeInit. The game's y runs up from the bottom, so
		// each screen y becomes top - y; a touch at y 20 reaches the game as top - 20.
		int top = ShadowMyRenderer.init[1];
		MyGLSurfaceView view = (MyGLSurfaceView) content().getChildAt(0);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
		// POINTER_DOWN with pointer index 1 in bits 8 and up: finger id 1 goes down while finger 0
		// stays at 10, 20.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 0, 10, 20, 30, 40));
		// One move event carries both fingers, and each gets its own "move" entry.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 11, 21, 31, 41));
		// The pointer index in the action is 0, so finger 0 is reported up at its last place, 11,
		// 21.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 11, 21, 31, 41)); // the first finger lifts
		// Finger 1 is now at index 0 but keeps id 1, and the expected "move 1" shows the view goes
		// by id, not index.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 32, 42));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 32, 42));
		assertEquals(Arrays.asList("down 0 10 " + (top - 20), "down 1 30 " + (top - 40),
				"move 0 11 " + (top - 21), "move 1 31 " + (top - 41),
				"up 0 11 " + (top - 21), "move 1 32 " + (top - 42), "up 1 32 " + (top - 42)),
				ShadowMyGLSurfaceView.touches);
	}

	/** A touch of one finger for each x, y pair, the fingers' ids counting from firstId. */
	private static MotionEvent touch(int action, int firstId, float... xy)
	{
		// An odd-length xy drops its last value, since count rounds down.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0, meta state 0, x and y precision 1, and device, edge flags,
		// source and flags 0.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void eachFramesSoundCommandPlaysLoopsAndStopsSlotsAndSetsTheVolume() throws Exception
	{
		MyRenderer renderer = startInstalled();
		MediaPlayer[] players = players(renderer);
		// 1 + 3 + 1594323 = 1594327, which in base 3 has 1 at places 0, 1 and 13 and 0 everywhere
		// else.
		ShadowMyRenderer.commands.add(1 + 1 * 3 + 1 * DIGIT_13); // play 0, loop 1, mute
		renderer.onDrawFrame(null);
		assertFalse(players[0].isLooping());
		assertTrue(players[1].isLooping());
		assertEquals(0f, shadowOf(players[0]).getLeftVolume(), 0);
		// 6 + 18 + 4782969 = 4782993, with digit 2 at places 1 and 2 and 1 at place 14. A stopped
		// slot's player is released to null.
		ShadowMyRenderer.commands.add(2 * 3 + 2 * 9 + 1 * DIGIT_14); // stop 1, stop 2 (not playing), volume 0.7
		renderer.onDrawFrame(null);
		assertNull(players[1]);
		// Slot 0 keeps playing and takes the new volume.
		assertEquals(0.7f, shadowOf(players[0]).getLeftVolume(), 1e-6);
		renderer.onDrawFrame(null);
		// nativeRender gets the states from before each frame's command runs: none in frame one,
		// slots 0 and 1 after the first command, and only 0 once slot 1 has stopped.
		assertArrayEquals(new int[][] {playing(), playing(0, 1), playing(0)}, ShadowMyRenderer.frames.toArray());
	}

	@Test
	public void channelFactorsReachThePlayingSlotsOnly() throws Exception
	{
		MyRenderer renderer = startInstalled();
		// Every other factor stays 1, and slot 2 is never played here.
		ShadowMyRenderer.factors[0] = 0.5f;
		ShadowMyRenderer.factors[2] = 0.25f;
		ShadowMyRenderer.commands.add(1); // play 0
		renderer.onDrawFrame(null);
		// The player's volume is 0.3 times slot 0's factor of 0.5, that is 0.15.
		assertEquals(0.3f * 0.5f, shadowOf(players(renderer)[0]).getLeftVolume(), 1e-6);
		SoundManagerMP sounds = ReflectionHelpers.getField(renderer, "mSoundManager");
		// Slot 2 did not play, so its 0.25 was not taken and it still holds 1.
		assertEquals(1f, sounds.getFactorVolume()[2], 0);
	}

	@Test
	public void digit15OpensTheStorePageOfTheFreeOrProGame() throws Exception
	{
		MyRenderer renderer = startInstalled();
		// Digit 15 at 1 opens the free game's page, and at 2 the Pro one. getNextStartedActivity
		// takes each intent off the list, so the second check sees the new one.
		ShadowMyRenderer.commands.add(1 * DIGIT_15);
		renderer.onDrawFrame(null);
		assertEquals("market://details?id=com.lorvoTor.Musketeers",
				shadowOf(controller.get()).getNextStartedActivity().getDataString());
		ShadowMyRenderer.commands.add(2 * DIGIT_15);
		renderer.onDrawFrame(null);
		assertEquals("market://details?id=com.lorvoTor.MusketeersPro",
				shadowOf(controller.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void pauseReleasesTheSoundsPausesTheGameAndTheActivityFinishesWhenItComesBack() throws Exception
	{
		MyRenderer renderer = startInstalled();
		ShadowMyRenderer.commands.add(1); // play 0
		renderer.onDrawFrame(null);
		// Pausing releases the players, so slot 0's player becomes null, and calls nativePause
		// once.
		controller.pause();
		assertNull(players(renderer)[0]);
		assertEquals(1, ShadowMyRenderer.pauses);
		// A frame drawn while paused does not reach nativeRender, so frames holds only the one
		// drawn before the pause.
		renderer.onDrawFrame(null);
		assertEquals(1, ShadowMyRenderer.frames.size());
		// Coming back through stop and restart finishes the activity instead of resuming the game.
		controller.stop().restart();
		assertTrue(controller.get().isFinishing());
		// A view paused while the first run still copies the media lets its GL thread end, with no game.
		ShadowMyRenderer.reset();
		MyGLSurfaceView installing = new MyGLSurfaceView(controller.get(), 320, 470);
		installing.onPause();
		// Because the view was paused first, onSurfaceCreated ends within 5 s instead of waiting.
		assertTrue(createSurface(installing.mRenderer));
		assertNull(ShadowMyRenderer.init);
	}

	@Test
	public void aSurfaceMadeAgainStopsRendering() throws Exception
	{
		MyRenderer renderer = startInstalled();
		renderer.onSurfaceCreated(null, null);
		renderer.onDrawFrame(null);
		// After the second onSurfaceCreated, onDrawFrame no longer calls nativeRender.
		assertTrue(ShadowMyRenderer.frames.isEmpty());
	}

	@Test
	public void ter2TabGivesTheBase3DigitsLeastFirst()
	{
		int[] tab = new int[16];
		// 5 + 2 × 14348907: 5 is 12 in base 3, giving 2 then 1 least first, and place 15 takes 2.
		// The other 13 places stay 0.
		new MyRenderer(320, 470, RuntimeEnvironment.getApplication()).Ter2Tab(5 + 2 * DIGIT_15, tab);
		assertArrayEquals(new int[] {2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2}, tab);
	}
}
