package com.tapjoy.internal;

import com.tapjoy.TJConnectListener;

final class TapjoyConnectAutoRetry$1 implements TJConnectListener {
    final TapjoyConnectAutoRetry outer;

    TapjoyConnectAutoRetry$1(TapjoyConnectAutoRetry retry) {
        this.outer = retry;
    }

    /**
     * Passes CONNECTED to access$300, then true to access$400.
     */
    public final void onConnectSuccess() {
        TapjoyConnectAutoRetry retry = this.outer;
        TapjoyConnectAutoRetry.ConnectionState connected = TapjoyConnectAutoRetry.ConnectionState.CONNECTED;
        TapjoyConnectAutoRetry.ConnectionState trying = TapjoyConnectAutoRetry.ConnectionState.TRYING;
        TapjoyConnectAutoRetry.access$300(retry, connected);
        TapjoyConnectAutoRetry.access$400(this.outer, true);
    }

    /**
     * Installs a new ConnectRetry through access$200 before scheduleRetry is called on what
     * access$100 returns. Then access$400 gets false.
     */
    public final void onConnectFailure() {
        TapjoyConnectAutoRetry retry = this.outer;
        TapjoyConnectAutoRetry outerRetry = this.outer;
        TapjoyConnectAutoRetry.access$200(retry, outerRetry.new ConnectRetry((byte) 0));
        TapjoyConnectAutoRetry.access$100(this.outer).scheduleRetry();
        TapjoyConnectAutoRetry.access$400(this.outer, false);
    }
}
