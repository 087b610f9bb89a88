/*
 * Handles a click on the local restore entry by checking the backup file and then either asking
 * the activity to confirm the restore or reporting the file as missing.
 */
package com.welvevik.coins.ui;

import android.os.Environment;
import android.preference.Preference;

import java.io.File;

class LocalRestorePreferenceListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;

    LocalRestorePreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    /**
     * Restores from the fixed local backup path only when that file exists. A missing storage
     * directory and a missing file both show the not-found message.
     */
    public boolean onPreferenceClick(Preference pref) {
        if (Environment.getExternalStorageDirectory() != null) {
            File backup = new File(PreferencesActivity.dataFilePath);
            if (backup.exists()) {
                // confirmRestore receives the same static path that was just checked.
                activity.confirmRestore(PreferencesActivity.dataFilePath);
            } else {
                activity.showFileNotFound();
            }
        } else {
            activity.showFileNotFound();
        }

        // Returned in every branch, so the click is always consumed.
        return true;
    }
}
