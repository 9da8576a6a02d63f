/*
 * Checks start-up: the application's connect handler with a balance of 142, and the splash
 * screen's sound restore, start sound and five-second wait before the main menu. Time passes by
 * idling the main looper for chosen durations. The second test makes every media source fail to
 * load and checks that the screens go on without players.
 */
package com.tapjoy.tapout;

import android.os.Looper;

import com.tapjoy.Tapjoy;
import com.tapjoy.tapout.common.TapOutConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the application connects, and the launcher's splash opens the main menu. */
public class StartTest extends TapOutTestCase {

	@Test
	public void splashRestoresSoundSettingsPlaysStartAndOpensMainMenuAfterFiveSeconds() throws Exception {
		assertTrue(Tapjoy.isConnected());
		setBuoys(142);
		TapOutApplication application = (TapOutApplication) context();
		// Connecting caches the balance of 142 and, since 142 is at least 100, logs
		// ReachedHundredBuoys exactly once.
		application.onConnectSuccess();
		assertEquals(142, application.getBuoyCount());
		assertEquals("a balance of 100 or more at connect crosses the threshold", 1, ShadowLog.getLogsForTag("Tapjoy").stream()
				.filter(item -> item.msg.equals("trackEvent ReachedHundredBuoys")).count());

		prefs().edit().putBoolean(TapOutConstants.muteBgMusic, true).commit();
		TapOutSplash splash = Robolectric.buildActivity(TapOutSplash.class).setup().get();
		assertTrue(sound().isMuteBgMusic());
		assertFalse(sound().isMuteGameSounds());
		assertNotNull(sound().gameStartPlayer);

		// At 4900 ms nothing has started; 100 ms more reaches 5000 ms, when the menu starts and
		// the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertStarted(splash, TapOutMainMenu.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void soundsThatCannotLoadLeaveTheScreensSilent() {
		// A provider that returns null makes every media source fail to load, so the players stay
		// null, yet the splash still opens the menu after five seconds.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
		TapOutSplash splash = Robolectric.buildActivity(TapOutSplash.class).setup().get();
		assertNull(sound().gameStartPlayer);
		Robolectric.buildActivity(TapOutMainMenu.class).setup().windowFocusChanged(true).get().findViewById(R.id.levels).performClick();
		assertNull(sound().mainMenuPlayer);
		assertNull(sound().buttonClickPlayer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertStarted(splash, TapOutMainMenu.class);
	}
}
