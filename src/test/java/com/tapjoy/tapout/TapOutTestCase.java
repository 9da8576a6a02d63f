package com.tapjoy.tapout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.tapjoy.Tapjoy;
import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.utility.TapOutConfig;
import com.tapjoy.tapout.sound.TapOutSoundManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Fresh process-wide singletons per test, and the media the host must know (a device decodes it). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBoardSurface.class)
public abstract class TapOutTestCase {

	@Before
	public void resetProcessState() throws Exception {
		TapOutConfig.tapOutConfig = null;
		if (TapOutSoundManager.getTapOutConfigInstance() != null) {
			TapOutSoundManager.getTapOutConfigInstance().releaseTJCConfigInstance();
		}
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		setBuoys(0);
		ShadowBoardSurface.noSurface = false;
	}

	/** The test's own call on the billing stand-in; the game never raises the balance. */
	static void setBuoys(int buoys) throws Exception {
		Field balance = Tapjoy.class.getDeclaredField("balance");
		balance.setAccessible(true);
		balance.setInt(null, buoys);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences(TapOutConstants.tapOutGameState, 0);
	}

	static TapOutSoundManager sound() {
		return TapOutSoundManager.getTapOutConfigInstance(context());
	}

	/** Asserts that the activity started the given screen, and returns its intent. */
	static Intent assertStarted(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}
}
