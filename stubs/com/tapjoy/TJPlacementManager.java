// Stand-in for the Tapjoy SDK (not shipped with this project): the stand-in shows no content, so
// there is never anything to dismiss.
package com.tapjoy;

public class TJPlacementManager {
	public static void dismissContentShowing() {
		TapjoyLog.i("TJPlacementManager", "dismissContentShowing: no content is showing");
	}
}
