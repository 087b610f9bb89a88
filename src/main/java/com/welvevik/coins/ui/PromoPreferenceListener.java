/*
 * Click handler for the settings screen's promo entry.
 */
package com.welvevik.coins.ui;

import android.preference.Preference;

/**
 * Opens the activity's managed dialog with id 4 and consumes the click.
 */
class PromoPreferenceListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;

    PromoPreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference pref) {
        activity.showDialog(4);
        // true stops the default preference handling.
        return true;
    }
}
