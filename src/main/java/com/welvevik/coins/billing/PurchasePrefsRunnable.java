/*
 * Runs on a worker thread. It stores whether the code passed in was 0 as the purchased flag in
 * default shared preferences, then forwards its values to the registered observer.
 */
package com.welvevik.coins.billing;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welvevik.coins.TheApp;

final class PurchasePrefsRunnable implements Runnable {

	final int responseCode;
	final long requestId;
	final String notificationId;
	final String signedData;

	PurchasePrefsRunnable(int responseCode, String notificationId, long requestId, String signedData) {
		this.responseCode = responseCode;
		this.notificationId = notificationId;
		this.requestId = requestId;
		this.signedData = signedData;
	}

	@Override
	public void run() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
		// commit writes synchronously, which is acceptable off the main thread; any non-zero code
		// clears the flag.
		prefs.edit().putBoolean("com.welvevik.coins.PURCHASED", responseCode == 0).commit();
		// Locks the class, like the registration methods do, so the observer cannot change between
		// the null check and the call.
		synchronized (ResponseDispatcher.class) {
			if (ResponseDispatcher.observer != null) {
				ResponseDispatcher.observer.postPurchaseStateChange(responseCode, notificationId, 1, requestId, signedData);
			}
		}
	}

}
