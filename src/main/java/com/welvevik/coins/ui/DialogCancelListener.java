/*
 * Dialog button listener that holds the preferences activity; its click handler body is empty,
 * whichever button index arrives.
 */
package com.welvevik.coins.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;

    DialogCancelListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
