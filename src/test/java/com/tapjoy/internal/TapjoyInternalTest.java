/*
 * Robolectric tests of the SDK's internal pieces, driven through Tapjoy.connect: the retry after a
 * failed connect, sessions driven by activity lifecycles, the device id kept in two files, and
 * push placements held until a connect. SDK state lives in statics, so each test resets it first,
 * and the listener's counts belong to one test.
 */
package com.tapjoy.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Hashtable;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's own internal code, joined to connect through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TapjoyInternalTest {

	private Application application;
	private int successes;
	private int failures;
	/**
	 * JUnit builds a new test instance for each method, so these counts start at zero in every
	 * test.
	 */
	private final TJConnectListener listener = new TJConnectListener() {
		public void onConnectSuccess() {
			successes++;
		}

		public void onConnectFailure() {
			failures++;
		}
	};

	/**
	 * Clears the connected flag, the lifecycle tracker's registration and application, and any
	 * active session, so no test inherits another's SDK state.
	 */
	@Before
	public void resetSdkState() throws Exception {
		application = RuntimeEnvironment.getApplication();
		setStatic(TapjoyConnectCore.class, "connected", false);
		ActivityLifecycleTracker.unregister();
		Field instance = ActivityLifecycleTracker.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((ActivityLifecycleTracker) instance.get(null)).application = null;
		SessionTracker.getInstance().endSession();
	}

	/**
	 * Writes a private static field by reflection; a wrong name throws NoSuchFieldException.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static Hashtable<String, Object> flags(String disablePersistentIds) {
		Hashtable<String, Object> flags = new Hashtable<String, Object>();
		flags.put("TJC_OPTION_DISABLE_PERSISTENT_IDS", disablePersistentIds);
		return flags;
	}

	@Test
	public void connectRetriesAfterFailureAndReportsSuccessOnce() {
		// An empty key is expected to fail at once. Idling one retry delay runs the scheduled
		// retry, which fails again. Idling three more delays after the success checks that no
		// second success is reported.
		Tapjoy.connect(application, "", flags("true"), listener);
		assertEquals(1, failures);
		assertFalse(Tapjoy.isConnected());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TapjoyConnectAutoRetry.RETRY_DELAY_MS));
		assertEquals(2, failures);

		Tapjoy.connect(application, "key", flags("true"), listener);
		assertEquals(1, successes);
		assertTrue(Tapjoy.isConnected());
		assertTrue(SessionTracker.getInstance().isSessionActive());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * TapjoyConnectAutoRetry.RETRY_DELAY_MS));
		assertEquals(1, successes);
	}

	@Test
	public void activitiesStartAndEndSessionsWhileRegistered() {
		// An array cell, because a lambda may only capture effectively final locals.
		int[] started = {0};
		Observer counter = (observable, arg) -> started[0]++;
		InternalObservables.onSessionStarted.addObserver(counter);
		try {
			// Registering starts a session at once. The first activity adds no start, since
			// startSession notifies only when no session was active. Stopping that activity ends
			// the session, so the next activity starts a second one.
			ActivityLifecycleTracker.register(application);
			assertEquals(1, started[0]);
			ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
			assertEquals(1, started[0]);
			first.pause().stop();
			assertFalse(SessionTracker.getInstance().isSessionActive());
			ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
			assertEquals(2, started[0]);

			// While unregistered, the tracker ignores the second activity's stop and the session
			// stays active. Once registered again, a full activity lifecycle ends the session.
			ActivityLifecycleTracker.unregister();
			second.pause().stop();
			assertTrue(SessionTracker.getInstance().isSessionActive());
			ActivityLifecycleTracker.register(application);
			Robolectric.buildActivity(Activity.class).setup().pause().stop();
			assertFalse(SessionTracker.getInstance().isSessionActive());
		} finally {
			InternalObservables.onSessionStarted.deleteObserver(counter);
		}
	}

	@Test
	public void connectKeepsOneDeviceIdInTwoFilesUnlessPersistentIdsAreDisabled() {
		File id = new File(application.getFilesDir(), "tapjoy_device_id");
		File backup = new File(application.getFilesDir(), "tapjoy_device_id.bak");
		// With persistent ids disabled, no file is written. With them enabled, both files hold the
		// same 36-character id, and after either file is deleted the next connect or load restores
		// it from the other.
		Tapjoy.connect(application, "key", flags("true"), listener);
		assertFalse(id.exists() || backup.exists());

		Tapjoy.connect(application, "key", flags("false"), listener);
		String created = FileUtil.readString(id);
		assertEquals(36, created.length());
		assertEquals(created, FileUtil.readString(backup));
		assertEquals(created, DeviceIdStore.loadOrCreateId(id, backup));

		assertTrue(id.delete());
		Tapjoy.connect(application, "key", flags("false"), listener);
		assertEquals(created, FileUtil.readString(id));
		assertTrue(backup.delete());
		assertEquals(created, DeviceIdStore.loadOrCreateId(id, backup));
		assertEquals(created, FileUtil.readString(backup));
	}

	/**
	 * Looks for the TJPlacement log line of a content request; the caller passes the placement
	 * name together with its pushId part.
	 */
	private static boolean requested(String placement) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TJPlacement")) {
			if (item.msg.equals("requestContent " + placement)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pushPlacementWaitsForConnectAndIsDroppedAfterItsTimeLimit() throws Exception {
		// Before a connect, the pushed placement is only kept; connecting then requests its
		// content.
		PushToEarn.requestPlacement("pushed", "push-1", 60000);
		assertFalse(requested("pushed pushId=push-1"));
		Tapjoy.connect(application, "key", flags("true"), listener);
		assertTrue(requested("pushed pushId=push-1"));

		setStatic(TapjoyConnectCore.class, "connected", false);
		// A 1000 ms limit with 1001 ms idled lets the request expire just before the connect, so
		// connecting requests nothing.
		PushToEarn.requestPlacement("late", "push-2", 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
		Tapjoy.connect(application, "key", flags("true"), listener);
		assertFalse(requested("late pushId=push-2"));
	}
}
