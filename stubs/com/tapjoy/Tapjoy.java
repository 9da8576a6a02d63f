// Stand-in for the Tapjoy SDK (not shipped with this project). Connect runs through the project's
// own TapjoyConnectAutoRetry. The currency is billing: the balance starts at 0 buoys and nothing
// here raises it. Events and purchases are only written to the log.
package com.tapjoy;

import android.content.Context;

import com.tapjoy.internal.PushToEarnImpl;
import com.tapjoy.internal.TapjoyConnectAutoRetry;

import java.util.Hashtable;

public class Tapjoy {
	private static final String TAG = "Tapjoy";
	private static final String CURRENCY_NAME = "Buoys";
	private static boolean pushToEarnInstalled;
	private static int balance;

	public static void connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags, TJConnectListener listener) {
		if (!pushToEarnInstalled) {
			pushToEarnInstalled = true;
			PushToEarnImpl.install();
		}
		new TapjoyConnectAutoRetry(context, sdkKey, connectFlags, listener).connect();
	}

	public static boolean isConnected() {
		return TapjoyConnectCore.isConnected();
	}

	public static void setGcmSender(String senderId) {
		TapjoyLog.i(TAG, "GCM sender " + senderId);
	}

	public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
		// Answers at once from a local count; Tapjoy asks its server.
		listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, balance);
	}

	/** Takes the amount only when the balance covers it. */
	public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
		if (amount <= balance) {
			balance -= amount;
			listener.onSpendCurrencyResponse(CURRENCY_NAME, balance);
		} else {
			listener.onSpendCurrencyResponseFailure("Balance too low: " + balance + " " + CURRENCY_NAME);
		}
	}

	public static void trackEvent(String name) {
		TapjoyLog.i(TAG, "trackEvent " + name);
	}

	public static void trackEvent(String category, String name, String parameter1, String parameter2) {
		TapjoyLog.i(TAG, "trackEvent " + category + " " + name + " " + parameter1 + " " + parameter2);
	}

	public static void trackEvent(String category, String name, String parameter1, String parameter2,
			String value1Name, long value1, String value2Name, long value2) {
		TapjoyLog.i(TAG, "trackEvent " + category + " " + name + " " + parameter1 + " " + parameter2
				+ " " + value1Name + "=" + value1 + " " + value2Name + "=" + value2);
	}

	public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
		TapjoyLog.i(TAG, "trackPurchase " + productId + " " + price + " " + currencyCode + " " + campaignId);
	}
}
