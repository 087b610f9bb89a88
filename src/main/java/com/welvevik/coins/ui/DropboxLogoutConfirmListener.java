/*
 * Confirms Dropbox logout from a dialog by calling the activity's dropboxLogout.
 */
package com.welvevik.coins.ui;

import android.content.DialogInterface;

class DropboxLogoutConfirmListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;

    DropboxLogoutConfirmListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    /**
     * Every button it is attached to triggers dropboxLogout, whatever the value of which.
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.dropboxLogout();
    }
}
