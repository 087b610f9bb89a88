/*
 * Dialog click listener with an empty onClick, for buttons that need no action of their own.
 */
package com.welvevik.coins.ui;

import android.content.DialogInterface;

class CoinsNoOpClickListener implements DialogInterface.OnClickListener {
    final CoinsActivity activity;

    CoinsNoOpClickListener(CoinsActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // no op
    }
}
