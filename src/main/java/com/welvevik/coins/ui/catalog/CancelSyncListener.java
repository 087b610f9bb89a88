package com.welvevik.coins.ui.catalog;

import android.content.DialogInterface;

class CancelSyncListener implements DialogInterface.OnCancelListener {
    final AddCoinFragment fragment;

    CancelSyncListener(final AddCoinFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Relies on syncTask being set. Every start path assigns it before execute.
     */
    @Override public void onCancel(final DialogInterface dialog) {
        this.fragment.syncTask.cancel(true);
    }
}
