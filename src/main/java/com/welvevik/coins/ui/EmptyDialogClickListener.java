/*
 * Dialog click listener for the preferences screen whose onClick deliberately does nothing.
 */
package com.welvevik.coins.ui;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;

    EmptyDialogClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // nothing
    }
}
