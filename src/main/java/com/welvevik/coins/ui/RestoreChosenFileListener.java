/*
 * Starts a Dropbox restore of the list row the user tapped, looked up in the array given at
 * construction.
 */
package com.welvevik.coins.ui;

import android.content.DialogInterface;

class RestoreChosenFileListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;
    final String[] items;

    RestoreChosenFileListener(PreferencesActivity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's index, so items must be in the same order as the dialog's
        // list.
        new DropboxRestoreTask(activity, items[which]).execute();
    }
}
