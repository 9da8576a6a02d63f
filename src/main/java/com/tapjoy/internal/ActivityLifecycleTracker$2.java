package com.tapjoy.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;

/**
 * Tracks started activities so that the first start begins a session and the stop of the last one
 * ends it.
 */
final class ActivityLifecycleTracker$2 implements Application.ActivityLifecycleCallbacks {
    private final HashSet startedActivities;
    final ActivityLifecycleTracker tracker;

    ActivityLifecycleTracker$2(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
        this.startedActivities = new HashSet();
    }

    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public final void onActivityStarted(Activity activity) {
        String key = activityKey(activity);
        this.startedActivities.add(key);
        // A repeated start of the only tracked activity leaves the size at 1, so startSession runs
        // again.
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
        // A stop for an activity that is not tracked also ends the session when the set is already
        // empty.
        if (this.startedActivities.size() <= 0) {
            SessionTracker.getInstance().endSession();
        }

    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public final void onActivityDestroyed(Activity activity) {
    }

    /**
     * Class name plus identity hash, so separate instances of one class count separately, whatever
     * their equals does.
     */
    private static String activityKey(Activity activity) {
        return activity.getClass().getName() + "@" + System.identityHashCode(activity);
    }
}
