package com.tapjoy.internal;

import java.util.Observable;

/**
 * SDK-wide events. Each fire notifies every observer; a plain Observable would notify nobody until
 * setChanged is called.
 */
public final class InternalObservables {

    public static final class Event extends Observable {
        @Override
        public void notifyObservers(Object arg) {
            // Observable clears the changed flag on each notify and skips every observer while it
            // is unset, so it must be set on every call.
            setChanged();
            super.notifyObservers(arg);
        }
    }

    public static final Event onConnectSucceeded = new Event();

    public static final Event onSessionStarted = new Event();

    public static final Event onPlacementContentDismissed = new Event();
}
