/*
 * Preference click handler that sends a purchase-state request for the premium item. A false
 * return from the billing service is logged as billing not supported.
 */
package com.welvevik.coins.ui;

import android.preference.Preference;
import android.util.Log;

class PremiumPreferenceListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;

    PremiumPreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference pref) {
        if (!activity.billingService.sendPurchaseStateRequest("com.welvevik.coins.premium", null)) {
            Log.e("Error", "Billing not supported");
        }

        // True marks the click as handled whatever the billing call returned.
        return true;
    }
}
