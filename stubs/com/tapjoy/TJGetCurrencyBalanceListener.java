// Stand-in for the Tapjoy SDK (not shipped with this project): the balance callback the app implements.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
	void onGetCurrencyBalanceResponse(String currencyName, int pointTotal);

	void onGetCurrencyBalanceResponseFailure(String error);
}
