/*
 * Click handler for the settings screen's local backup entry.
 */
package com.welvevik.coins.ui;

import android.preference.Preference;

/**
 * Opens the activity's managed dialog with id 1 and consumes the click.
 */
class LocalBackupPreferenceListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;

    LocalBackupPreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference pref) {
        activity.showDialog(1);
        return true;
    }
}
