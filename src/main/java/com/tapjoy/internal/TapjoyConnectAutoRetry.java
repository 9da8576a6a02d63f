package com.tapjoy.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TapjoyConnectCore;
import com.tapjoy.TapjoyLog;

import java.util.Hashtable;

/**
 * Connects through TapjoyConnectCore with a TapjoyConnectAutoRetry$1 as listener. Each failure is
 * passed to the caller and schedules another attempt after RETRY_DELAY_MS, until connected.
 */
public class TapjoyConnectAutoRetry {

    public enum ConnectionState {
        TRYING, CONNECTED
    }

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
        state = ConnectionState.TRYING;
        TapjoyConnectCore.requestConnect(context, sdkKey, connectFlags, new TapjoyConnectAutoRetry$1(this));
    }

    /**
     * One scheduled attempt. It runs only while it is still the current retry and no attempt has
     * connected in the meantime.
     */
    final class ConnectRetry implements Runnable {
        ConnectRetry(byte unused) {
        }

        void scheduleRetry() {
            TapjoyLog.i("TapjoyConnectAutoRetry", "connect failed, retrying in " + RETRY_DELAY_MS + " ms");
            new Handler(Looper.getMainLooper()).postDelayed(this, RETRY_DELAY_MS);
        }

        @Override
        public void run() {
            if (connectRetry == this && state != ConnectionState.CONNECTED) {
                connect();
            }
        }
    }

    static ConnectRetry access$100(TapjoyConnectAutoRetry retry) {
        return retry.connectRetry;
    }

    static void access$200(TapjoyConnectAutoRetry retry, ConnectRetry connectRetry) {
        retry.connectRetry = connectRetry;
    }

    static void access$300(TapjoyConnectAutoRetry retry, ConnectionState state) {
        retry.state = state;
    }

    static void access$400(TapjoyConnectAutoRetry retry, boolean connected) {
        if (connected) {
            retry.listener.onConnectSuccess();
        } else {
            retry.listener.onConnectFailure();
        }
    }
}
