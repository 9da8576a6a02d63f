// Stand-in for the Tapjoy SDK (not shipped with this project): no ad server is reached, so a
// placement never has content. A request succeeds (without content) when connected, else fails.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
	private final String name;
	private final TJPlacementListener listener;
	public String pushId;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		this.name = name;
		this.listener = listener;
	}

	public String getName() {
		return name;
	}

	/**
	 * Answers at once; Tapjoy answers after its server replies.
	 */
	public void requestContent() {
		TapjoyLog.i("TJPlacement", "requestContent " + name + " pushId=" + pushId);
		if (TapjoyConnectCore.isConnected()) {
			listener.onRequestSuccess(this);
		} else {
			listener.onRequestFailure(this, new TJError(0, "Not connected"));
		}
	}

	public boolean isContentAvailable() {
		return false;
	}

	/** Without content there is nothing to show. */
	public void showContent() {
		TapjoyLog.i("TJPlacement", "showContent " + name + ": no content");
	}
}
