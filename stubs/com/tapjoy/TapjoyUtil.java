// Stand-in for the Tapjoy SDK (not shipped with this project): runs a task on the main thread.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TapjoyUtil {
	/** Runs the task at once on the main thread, else posts it to the main looper. */
	public static void runOnMainThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}
}
