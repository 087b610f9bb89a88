/*
 * Dialog button listener built with the preferences activity; onClick has an empty body and reads
 * neither the dialog nor the button.
 */
package com.welvevik.coins.ui;

import android.content.DialogInterface;

class DialogIgnoreListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;

    DialogIgnoreListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
