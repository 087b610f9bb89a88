/*
 * Dialog button listener storing the preferences activity; its click callback is empty, so no
 * activity state is touched on click.
 */
package com.welvevik.coins.ui;

import android.content.DialogInterface;

class DialogNeutralListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;

    DialogNeutralListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
