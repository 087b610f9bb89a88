package com.welvevik.coins.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Registered by the settings screen while it is resumed. When the network comes back while billing
 * support is not known (null before the answer, false after a failed check), billing is asked
 * again, as onResume asks.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final PreferencesActivity activity;

    ConnectivityReceiver(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra defaults to false, so a broadcast without it counts as connected, while a
        // purchased value of TRUE skips the check.
        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                && !Boolean.TRUE.equals(activity.purchased)) {
            activity.billingService.checkBillingSupported();
        }
    }
}
