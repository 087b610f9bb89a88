/*
 * Dialog button listener tied to the preferences activity, with an empty click handler that
 * ignores the dialog and button index.
 */
package com.welvevik.coins.ui;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {

    final PreferencesActivity activity;

    DialogCloseListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
