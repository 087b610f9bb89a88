/*
 * Click handler that dismisses the dialog passed in at construction, for use by the about dialog
 * fragment.
 */
package com.welvevik.coins.ui.catalog;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final Dialog dialog;
    final AboutDialogFragment owner;

    DismissClickListener(AboutDialogFragment owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
