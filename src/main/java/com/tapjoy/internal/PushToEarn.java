package com.tapjoy.internal;

import com.tapjoy.common.android.Timeout;

/**
 * Entry for placements named by a push message. The installed implementation keeps the request
 * and shows its placement when it can.
 */
public abstract class PushToEarn {

    static final class PendingRequest {
        final String placementName;
        final String pushId;
        final Timeout timeout;

        PendingRequest(String placementName, String pushId, Timeout timeout) {
            this.placementName = placementName;
            this.pushId = pushId;
            this.timeout = timeout;
        }
    }

    /**
     * Null until setImplementation runs, and requests are ignored while it is null.
     */
    private static PushToEarn implementation;

    protected PendingRequest pendingRequest;

    static void setImplementation(PushToEarn pushToEarn) {
        implementation = pushToEarn;
    }

    protected abstract void showPendingPlacement();

    /**
     * Hands in the placement a push message names; it is dropped once timeoutMillis have passed.
     * Without an installed implementation the request is ignored.
     */
    public static void requestPlacement(String placementName, String pushId, long timeoutMillis) {
        // Read once into a local, so a concurrent setImplementation cannot swap it between the
        // null check and its use.
        PushToEarn pushToEarn = implementation;
        if (pushToEarn != null) {
            synchronized (pushToEarn) {
                // A newer request replaces one still pending. Only the last request named is kept.
                pushToEarn.pendingRequest = new PendingRequest(placementName, pushId, new Timeout(timeoutMillis));
            }
            // Called after the lock is released, not while holding it.
            pushToEarn.showPendingPlacement();
        }
    }
}
