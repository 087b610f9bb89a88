/*
 * Starts a task that lists Dropbox files when the restore entry is clicked, and consumes the
 * click.
 */
package com.welvevik.coins.ui;

import android.preference.Preference;

class DropboxRestorePreferenceListener implements Preference.OnPreferenceClickListener {

    final PreferencesActivity activity;

    DropboxRestorePreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A new task object is built on every click, so repeated taps each start their own.
        new DropboxListFilesTask(activity).execute();
        // true marks the click as handled.
        return true;
    }
}
