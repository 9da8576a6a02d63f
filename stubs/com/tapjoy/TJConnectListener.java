// Stand-in for the Tapjoy SDK (not shipped with this project): the connect callback the app implements.
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();

	void onConnectFailure();
}
