/*
 * Dialog handler that starts a Dropbox restore task for one preset value.
 */
package com.welvevik.coins.ui;

import android.content.DialogInterface;

/**
 * Restores the value fixed at construction, whichever dialog button was pressed.
 */
class RestoreFileListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;
    final String value;

    RestoreFileListener(PreferencesActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new task is built per click, since an AsyncTask can execute only once.
        new DropboxRestoreTask(activity, value).execute();
    }
}
