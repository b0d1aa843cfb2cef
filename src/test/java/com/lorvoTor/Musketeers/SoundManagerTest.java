/*
 * Checks SoundManager's SoundPool player under Robolectric: playing once or looped, stopping a
 * stream, and setting the music stream's volume and putting it back. The nested shadow replaces
 * Robolectric's SoundPool for this class so that stop calls are recorded. setUp clears that
 * record, sets the music volume to 5 and loads two sounds, and the volume checks compare against
 * that 5.
 */
package com.lorvoTor.Musketeers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundManagerTest.ShadowStoppingSoundPool.class)
public class SoundManagerTest
{
	/** Robolectric's SoundPool, which also keeps the streams it is asked to stop. */
	@Implements(SoundPool.class)
	public static class ShadowStoppingSoundPool extends ShadowSoundPool
	{
		/**
		 * Static, so it is shared by every pool and cleared in setUp.
		 */
		static final List<Integer> stopped = new ArrayList<>();

		@Implementation
		protected void stop(int streamID)
		{
			// Only records the id; ShadowSoundPool's own stop is not called.
			stopped.add(streamID);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	private final SoundManager sounds = new SoundManager();

	@Before
	public void setUp()
	{
		ShadowStoppingSoundPool.stopped.clear();
		// 5 is the level cleanup has to put back.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		sounds.initSounds(context);
		sounds.addSound(0, R.raw.step);
		sounds.addSound(1, R.raw.swim);
	}

	@Test
	public void playsLoopsStopsSetsTheVolumeAndRestoresItOnCleanup()
	{
		sounds.playSound(0);
		sounds.playLoopedSound(1);
		sounds.stopSound(1);
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "mSoundPool"));
		// Loop 0 plays once and -1 loops without end, as SoundPool defines them.
		assertEquals(0, pool.getResourcePlaybacks(R.raw.step).get(0).loop);
		assertEquals(-1, pool.getResourcePlaybacks(R.raw.swim).get(0).loop);
		assertEquals(Arrays.asList(1), ShadowStoppingSoundPool.stopped); // Robolectric's stream id
		sounds.setVolume(0.5f);
		// 0.5 × 15 is 7.5 and the stream gets 7, so the fraction is dropped.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC)); // of 15
		sounds.cleanup();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void onlyANonZeroVolumeIsRaisedToOne()
	{
		// 0.05 × 15 is 0.75, which would drop to 0, but a volume above zero gives at least 1,
		// while 0 stays 0.
		sounds.setVolume(0.05f);
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		sounds.setVolume(0f);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
