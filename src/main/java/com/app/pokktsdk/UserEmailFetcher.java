package com.app.pokktsdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The user's e-mail: the first Google account on the device, or "" when there is none.
 * Throws SecurityException when the app may not read the accounts.
 */
public class UserEmailFetcher {

	public static String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : "";
	}
}
