package com.tapjoy.internal;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyUtil;

import java.util.concurrent.CountDownLatch;

/**
 * One shared instance registers a single set of activity callbacks on the Application and starts a
 * session when it does.
 */
public class ActivityLifecycleTracker {
    private static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();
    Application application;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public static void register(Context context) {
        // Activity lifecycle callbacks need API level 14. A null context is ignored.
        if (Build.VERSION.SDK_INT >= 14 && context != null) {
            ActivityLifecycleTracker lifecycleTracker = instance;
            context = context.getApplicationContext();
            if (lifecycleTracker.application == null) {
                try {
                    if (context instanceof Application) {
                        lifecycleTracker.application = (Application) context;
                    } else {
                        // Resolve the Application on the main thread and wait for it
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        TapjoyUtil.runOnMainThread(new ActivityLifecycleTracker$1(lifecycleTracker, countDownLatch));
                        // Blocks the calling thread until the main-thread runnable counts down. It
                        // counts down even on failure.
                        countDownLatch.await();
                    }
                } catch (Exception e) {
                    TapjoyLog.w("Tapjoy.ActivityLifecycleTracker", Log.getStackTraceString(e));
                }

                // No Application could be found, so nothing is registered. A later call tries
                // again.
                if (lifecycleTracker.application == null) {
                    return;
                }
            }

            // The lock keeps concurrent callers from registering more than one callback set or
            // starting the session twice.
            synchronized (lifecycleTracker) {
                if (lifecycleTracker.lifecycleCallbacks == null) {
                    lifecycleTracker.lifecycleCallbacks = new ActivityLifecycleTracker$2(lifecycleTracker);
                    lifecycleTracker.application.registerActivityLifecycleCallbacks(lifecycleTracker.lifecycleCallbacks);
                    SessionTracker.getInstance().startSession();
                }

            }
        }
    }

    public static void unregister() {
        if (Build.VERSION.SDK_INT >= 14) {
            ActivityLifecycleTracker lifecycleTracker = instance;
            if (lifecycleTracker.application != null) {
                synchronized (lifecycleTracker) {
                    if (lifecycleTracker.lifecycleCallbacks != null) {
                        lifecycleTracker.application.unregisterActivityLifecycleCallbacks(lifecycleTracker.lifecycleCallbacks);
                        // Clearing the field lets a later register call install fresh callbacks.
                        lifecycleTracker.lifecycleCallbacks = null;
                    }

                }
            }
        }
    }
}
