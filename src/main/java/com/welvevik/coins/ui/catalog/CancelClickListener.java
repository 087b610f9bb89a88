/*
 * Click handler that cancels the dialog given at construction, which runs any cancel listener
 * before dismissing, whenever its view is tapped.
 */
package com.welvevik.coins.ui.catalog;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final Dialog dialog;
    final CoinDialogFragment owner;

    CancelClickListener(CoinDialogFragment owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
