package com.welvevik.coins.ui;

import android.preference.Preference;

/**
 * Opens the activity's managed dialog with id 4 and consumes the click.
 */
class ShowDialog4PreferenceListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;

    ShowDialog4PreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference pref) {
        activity.showDialog(4);
        return true;
    }
}
