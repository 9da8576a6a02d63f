/*
 * Shows a pending push placement once the SDK is connected. A connect-success notification or a
 * direct call takes the pending request and requests its content. When the content is ready, it is
 * shown if no Tapjoy view is open and a session is active. Otherwise a PlacementShowWaiter
 * dismisses any showing content and re-checks each time content is dismissed or a session starts,
 * showing the placement on the first check that passes. Every path gives up once the request's
 * Timeout has expired.
 */
package com.tapjoy.internal;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementManager;
import com.tapjoy.TapjoyConnectCore;
import com.tapjoy.common.android.Timeout;

import java.util.Observable;
import java.util.Observer;

public class PushToEarnImpl extends PushToEarn implements Observer {

  static final class PlacementShowWaiter implements Runnable, Observer {

    private final TJPlacement placement;
    private final Timeout timeout;
    /**
     * Set once by finish; any later notification or run call then does nothing.
     */
    private boolean finished;

    public PlacementShowWaiter(TJPlacement placement, Timeout timeout) {
      this.placement = placement;
      this.timeout = timeout;
    }

    @Override
    public final void run() {
      if (!finished) {
        TJPlacementManager.dismissContentShowing();
        InternalObservables.onPlacementContentDismissed.addObserver(this);
        InternalObservables.onSessionStarted.addObserver(this);
        // Checks at once in case the conditions already hold, rather than waiting for the first
        // notification.
        update(null, null);
      }
    }

    private void finish() {
      finished = true;
      // Detaching both observers together with the finished flag means this waiter calls
      // showContent at most once.
      InternalObservables.onPlacementContentDismissed.deleteObserver(this);
      InternalObservables.onSessionStarted.deleteObserver(this);
    }

    @Override
    public final synchronized void update(Observable o, Object arg) {
      if (!finished) {
        if (timeout.hasTimedOut()) {
          finish();
        } else if (!TapjoyConnectCore.isViewOpen() && SessionTracker.getInstance().isSessionActive()) {
          finish();
          placement.showContent();
        }
      }
    }

  }

  public static void install() {
    setImplementation(new PushToEarnImpl());
  }

  private PushToEarnImpl() {
    // Subscribing here means a connect success later triggers showPendingPlacement for whatever
    // request is pending.
    InternalObservables.onConnectSucceeded.addObserver(this);
  }

  @Override
  public void update(Observable observable, Object data) {
    showPendingPlacement();
  }

  @Override
  protected final synchronized void showPendingPlacement() {
    final PendingRequest request = pendingRequest;
    if (request != null && TapjoyConnectCore.isConnected()) {
      // Cleared before the timeout check, so an expired request is dropped and not retried.
      pendingRequest = null;
      if (!request.timeout.hasTimedOut()) {
        final TJPlacement placement = new TJPlacement(TapjoyConnectCore.getContext(), request.placementName, new TJPlacementListener() {
          @Override
          public final void onRequestSuccess(TJPlacement placement) {
          }

          @Override
          public final void onRequestFailure(TJPlacement placement, TJError error) {
          }

          @Override
          public final void onContentReady(TJPlacement placement) {
            // The same Timeout runs on from the pending request into the waiter, so the time spent
            // loading content counts against it.
            if (!request.timeout.hasTimedOut()) {
              if (!TapjoyConnectCore.isViewOpen() && SessionTracker.getInstance().isSessionActive()) {
                placement.showContent();
              } else {
                new PlacementShowWaiter(placement, request.timeout).run();
              }
            }
          }

          @Override
          public final void onContentShow(TJPlacement placement) {
          }

          @Override
          public final void onContentDismiss(TJPlacement placement) {
          }

          @Override
          public final void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
          }

          @Override
          public final void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
          }
        });
        placement.pushId = request.pushId;
        placement.requestContent();
      }
    }
  }

}
