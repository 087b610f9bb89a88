/*
 * Opens the activity's managed dialog with id 3 when the preference is clicked and consumes the
 * click.
 */
package com.welvevik.coins.ui;

import android.preference.Preference;

class DropboxBackupPreferenceListener implements Preference.OnPreferenceClickListener {

    final PreferencesActivity activity;

    DropboxBackupPreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // As a managed dialog, id 3 is created once and shown again on later clicks.
        activity.showDialog(3);
        // Returning true marks the click as handled, so default preference handling does not run.
        return true;
    }
}
