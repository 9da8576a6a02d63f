// Stand-in for the Tapjoy SDK (not shipped with this project): the spend callback the app implements.
package com.tapjoy;

public interface TJSpendCurrencyListener {
	void onSpendCurrencyResponse(String currencyName, int pointTotal);

	void onSpendCurrencyResponseFailure(String error);
}
