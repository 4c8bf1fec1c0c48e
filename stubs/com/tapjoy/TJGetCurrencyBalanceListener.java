package com.tapjoy;

/**
 * Stand-in for Tapjoy's listener of the user's currency balance.
 */
public interface TJGetCurrencyBalanceListener {

	void onGetCurrencyBalanceResponse(String currencyName, int balance);

	void onGetCurrencyBalanceResponseFailure(String error);
}
