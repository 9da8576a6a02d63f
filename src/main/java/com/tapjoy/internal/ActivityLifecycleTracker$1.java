package com.tapjoy.internal;

import android.app.Application;
import android.util.Log;

import com.tapjoy.TapjoyLog;

import java.util.concurrent.CountDownLatch;

final class ActivityLifecycleTracker$1 implements Runnable {
    final ActivityLifecycleTracker tracker;
    final CountDownLatch latch;

    ActivityLifecycleTracker$1(ActivityLifecycleTracker tracker, CountDownLatch latch) {
        this.tracker = tracker;
        this.latch = latch;
    }

    /**
     * Runs on the main thread. On any failure the application stays null, and the finally block
     * still releases the waiting caller.
     */
    public final void run() {
        try {
            // Obtain the Application through the hidden ActivityThread API
            this.tracker.application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke((Object) null);
        } catch (Exception e) {
            TapjoyLog.w("Tapjoy.ActivityLifecycleTracker", Log.getStackTraceString(e));
        } finally {
            this.latch.countDown();
        }

    }
}
