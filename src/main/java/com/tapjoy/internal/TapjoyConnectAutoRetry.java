package com.tapjoy.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TapjoyConnectCore;
import com.tapjoy.TapjoyLog;

import java.util.Hashtable;

/**
 * Connects through TapjoyConnectCore with a RetryingListener. Each failure is passed to the caller
 * and schedules another attempt after RETRY_DELAY_MS, until connected.
 */
public class TapjoyConnectAutoRetry {

    public enum ConnectionState {
        TRYING, CONNECTED
    }

    /**
     * 10 seconds between a failure and the next attempt.
     */
    static final long RETRY_DELAY_MS = 10000;

    private final Context context;
    private final String sdkKey;
    private final Hashtable<String, Object> connectFlags;
    private final TJConnectListener listener;
    private ConnectionState state;
    private ConnectRetry connectRetry;

    public TapjoyConnectAutoRetry(Context context, String sdkKey, Hashtable<String, Object> connectFlags, TJConnectListener listener) {
        this.context = context;
        this.sdkKey = sdkKey;
        this.connectFlags = connectFlags;
        this.listener = listener;
    }

    public void connect() {
        // Reset on every attempt, including retries, so a later success is the only way to reach
        // CONNECTED.
        state = ConnectionState.TRYING;
        TapjoyConnectCore.requestConnect(context, sdkKey, connectFlags, new RetryingListener(this));
    }

    /**
     * One scheduled attempt. It runs only while it is still the current retry and no attempt has
     * connected in the meantime.
     */
    final class ConnectRetry implements Runnable {
        void scheduleRetry() {
            TapjoyLog.i("TapjoyConnectAutoRetry", "connect failed, retrying in " + RETRY_DELAY_MS + " ms");
            // Posted to the main looper, so run and the connect it starts happen on the main
            // thread.
            new Handler(Looper.getMainLooper()).postDelayed(this, RETRY_DELAY_MS);
        }

        @Override
        public void run() {
            // A retry replaced by a later failure's retry does nothing, so only one chain of
            // retries runs. A success in the meantime stops it too.
            if (connectRetry == this && state != ConnectionState.CONNECTED) {
                connect();
            }
        }
    }

    private void notifyListener(boolean connected) {
        if (connected) {
            listener.onConnectSuccess();
        } else {
            listener.onConnectFailure();
        }
    }

    static final class RetryingListener implements TJConnectListener {
        final TapjoyConnectAutoRetry autoRetry;

        RetryingListener(TapjoyConnectAutoRetry retry) {
            this.autoRetry = retry;
        }

        /**
         * Marks the connection as made, then passes the success on.
         */
        public final void onConnectSuccess() {
            // Set before the listener is called, so a retry still pending finds CONNECTED and
            // skips.
            autoRetry.state = ConnectionState.CONNECTED;
            autoRetry.notifyListener(true);
        }

        /**
         * Installs a new ConnectRetry before it is scheduled, then passes the failure on.
         */
        public final void onConnectFailure() {
            // Replacing connectRetry first makes any earlier pending retry see a stale reference
            // and stop.
            autoRetry.connectRetry = autoRetry.new ConnectRetry();
            autoRetry.connectRetry.scheduleRetry();
            // The caller hears of the failure after the next attempt is already scheduled.
            autoRetry.notifyListener(false);
        }
    }
}
