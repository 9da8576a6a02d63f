// Stand-in for the Tapjoy SDK (not shipped with this project): no server is reached. A connect
// with a non-empty SDK key succeeds and one with an empty key fails. A success joins the project's
// own com.tapjoy.internal code: activity tracking, the connect observable and the device ids.
package com.tapjoy;

import android.content.Context;

import com.tapjoy.internal.ActivityLifecycleTracker;
import com.tapjoy.internal.DeviceIdStore;
import com.tapjoy.internal.InternalObservables;
import com.tapjoy.internal.WifiMacAddress;

import java.io.File;
import java.util.Hashtable;

public class TapjoyConnectCore {
	private static Context context;
	private static boolean connected;
	private static String deviceId;
	private static String macAddress;

	/**
	 * Calls back at once on this thread; Tapjoy waits for its server.
	 */
	public static void requestConnect(Context appContext, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
		if (sdkKey == null || sdkKey.length() == 0) {
			TapjoyLog.w("TapjoyConnectCore", "connect failed: empty SDK key");
			listener.onConnectFailure();
			return;
		}
		context = appContext;
		if (flags == null || !"true".equals(flags.get("TJC_OPTION_DISABLE_PERSISTENT_IDS"))) {
			File dir = appContext.getFilesDir();
			deviceId = DeviceIdStore.loadOrCreateId(new File(dir, "tapjoy_device_id"), new File(dir, "tapjoy_device_id.bak"));
			macAddress = WifiMacAddress.getMacAddress(appContext);
		}
		connected = true;
		ActivityLifecycleTracker.register(appContext);
		InternalObservables.onConnectSucceeded.notifyObservers();
		listener.onConnectSuccess();
	}

	public static boolean isConnected() {
		return connected;
	}

	/** The stand-in opens no view. */
	public static boolean isViewOpen() {
		return false;
	}

	public static Context getContext() {
		return context;
	}
}
