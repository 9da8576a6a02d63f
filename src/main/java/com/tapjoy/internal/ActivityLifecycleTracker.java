/*
 * Registers one process-wide set of activity lifecycle callbacks that start a session when the
 * first activity starts and end it when the last started activity stops. register first finds the
 * Application, either directly from the application context or by blocking on a main-thread lookup
 * through ActivityThread. It then installs the callbacks once, under the singleton's lock, and
 * starts a session at once. unregister removes the callbacks so a later register can install a
 * fresh set, while the cached Application is kept. On API levels below 14, both calls do nothing.
 */
package com.tapjoy.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyUtil;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

public class ActivityLifecycleTracker {
    private static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();
    /**
     * Found once and never cleared; unregister leaves it set, so a second register skips the
     * lookup.
     */
    Application application;
    /**
     * Non-null exactly while callbacks are registered; both reads and writes happen under the
     * instance lock.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public static void register(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && context != null) {
            ActivityLifecycleTracker lifecycleTracker = instance;
            // Narrowing to the application context lets the instanceof check succeed in the common
            // case, without the reflective lookup.
            context = context.getApplicationContext();
            if (lifecycleTracker.application == null) {
                try {
                    if (context instanceof Application) {
                        lifecycleTracker.application = (Application) context;
                    } else {
                        // Resolve the Application on the main thread and wait for it
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        TapjoyUtil.runOnMainThread(new ApplicationLookup(lifecycleTracker, countDownLatch));
                        // Blocks the caller until the lookup counts down; the lookup counts down
                        // in a finally block, so this returns even when reflection fails.
                        countDownLatch.await();
                    }
                } catch (Exception e) {
                    TapjoyLog.w("Tapjoy.ActivityLifecycleTracker", Log.getStackTraceString(e));
                }

                // Lookup failed or was interrupted: register nothing and leave application null,
                // so a later call retries the lookup.
                if (lifecycleTracker.application == null) {
                    return;
                }
            }

            synchronized (lifecycleTracker) {
                if (lifecycleTracker.lifecycleCallbacks == null) {
                    lifecycleTracker.lifecycleCallbacks = new SessionCallbacks(lifecycleTracker);
                    lifecycleTracker.application.registerActivityLifecycleCallbacks(lifecycleTracker.lifecycleCallbacks);
                    // Needed because activities that started before registration are never
                    // reported to onActivityStarted; when such an activity stops, the empty set
                    // makes onActivityStopped end this session.
                    SessionTracker.getInstance().startSession();
                }

            }
        }
    }

    public static void unregister() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActivityLifecycleTracker lifecycleTracker = instance;
            if (lifecycleTracker.application != null) {
                synchronized (lifecycleTracker) {
                    if (lifecycleTracker.lifecycleCallbacks != null) {
                        lifecycleTracker.application.unregisterActivityLifecycleCallbacks(lifecycleTracker.lifecycleCallbacks);
                        lifecycleTracker.lifecycleCallbacks = null;
                    }

                }
            }
        }
    }

    static final class ApplicationLookup implements Runnable {
        final ActivityLifecycleTracker tracker;
        final CountDownLatch latch;

        ApplicationLookup(ActivityLifecycleTracker tracker, CountDownLatch latch) {
            this.tracker = tracker;
            this.latch = latch;
        }

        /**
         * Runs on the main thread; any reflection failure leaves application null, which register
         * treats as a reason to give up.
         */
        public final void run() {
            try {
                // Obtain the Application through the hidden ActivityThread API
                this.tracker.application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                TapjoyLog.w("Tapjoy.ActivityLifecycleTracker", Log.getStackTraceString(e));
            } finally {
                // Must count down on every path, or register's await would never return.
                this.latch.countDown();
            }

        }
    }

    static final class SessionCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Holds the keys of activities between onActivityStarted and onActivityStopped; because it
         * is a set, a repeated start of the same instance counts once.
         */
        private final HashSet<String> startedActivities;
        final ActivityLifecycleTracker tracker;

        SessionCallbacks(ActivityLifecycleTracker tracker) {
            this.tracker = tracker;
            this.startedActivities = new HashSet<String>();
        }

        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public final void onActivityStarted(Activity activity) {
            String key = activityKey(activity);
            this.startedActivities.add(key);
            // Only the step from zero to one started activity begins a session: if A starts (size
            // 1) a session starts, and if B then starts (size 2) nothing happens.
            if (this.startedActivities.size() == 1) {
                SessionTracker.getInstance().startSession();
            }

        }

        public final void onActivityResumed(Activity activity) {
        }

        public final void onActivityPaused(Activity activity) {
        }

        public final void onActivityStopped(Activity activity) {
            String key = activityKey(activity);
            this.startedActivities.remove(key);
            // Uses <= 0 rather than a size change, so stopping an activity that was never recorded
            // still ends the session once the set is empty.
            if (this.startedActivities.size() <= 0) {
                SessionTracker.getInstance().endSession();
            }

        }

        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public final void onActivityDestroyed(Activity activity) {
        }

        private static String activityKey(Activity activity) {
            // Class name plus identity hash keeps two live instances of the same activity class
            // apart.
            return activity.getClass().getName() + "@" + System.identityHashCode(activity);
        }
    }
}
