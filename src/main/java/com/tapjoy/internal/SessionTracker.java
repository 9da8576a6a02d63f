/*
 * Keeps one process-wide session flag under the instance's lock. startSession fires
 * onSessionStarted only when the flag goes from off to on.
 */
package com.tapjoy.internal;

/**
 * Whether a session is active. Starting one that was not active notifies onSessionStarted.
 */
public final class SessionTracker {
    private static final SessionTracker instance = new SessionTracker();
    private boolean sessionActive;

    public static SessionTracker getInstance() {
        return instance;
    }

    public void startSession() {
        boolean started;
        synchronized (this) {
            started = !sessionActive;
            sessionActive = true;
        }
        // Only the call that flipped the flag notifies, and it does so outside the lock.
        if (started) {
            InternalObservables.onSessionStarted.notifyObservers();
        }
    }

    public synchronized void endSession() {
        sessionActive = false;
    }

    public synchronized boolean isSessionActive() {
        return sessionActive;
    }
}
