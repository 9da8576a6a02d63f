/*
 * Tracks a millisecond budget on the elapsed-realtime clock, counted from construction or from the
 * last restart.
 */
package com.tapjoy.common.android;

import android.os.SystemClock;

public class Timeout {

  public final long timeout;

  public long started;

  public Timeout(long timeout) {
    this.timeout = timeout;
    started = SystemClock.elapsedRealtime();
  }

  public void restart() {
    started = SystemClock.elapsedRealtime();
  }

  public boolean hasTimedOut() {
    // Strictly greater, so having used exactly timeout milliseconds is not yet a timeout.
    return SystemClock.elapsedRealtime() - started > timeout;
  }

  public long elapsedMillis() {
    return SystemClock.elapsedRealtime() - started;
  }

}
