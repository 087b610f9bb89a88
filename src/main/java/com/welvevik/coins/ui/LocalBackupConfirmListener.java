/*
 * Dialog button handler that starts a local backup task for the activity.
 */
package com.welvevik.coins.ui;

import android.content.DialogInterface;

/**
 * Starts a file backup with a null name, unlike EditTextSubmitListener, which always passes typed
 * text.
 */
class LocalBackupConfirmListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;

    LocalBackupConfirmListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // AsyncTask.execute must be called on the UI thread, where dialog callbacks run.
        new BackupToFileTask(activity, null).execute();
    }
}
