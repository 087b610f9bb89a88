/*
 * Dialog cancel listener that cancels the held CoinsFragment's current share task with
 * interruption allowed; a cancelled AsyncTask skips onPostExecute.
 */
package com.welvevik.coins.ui.catalog;

import android.content.DialogInterface;

class CancelShareListener implements DialogInterface.OnCancelListener {
    final CoinsFragment fragment;

    CancelShareListener(final CoinsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Relies on shareTask being set. Every start path assigns it before execute.
     */
    @Override public void onCancel(final DialogInterface dialog) {
        this.fragment.shareTask.cancel(true);
    }
}
