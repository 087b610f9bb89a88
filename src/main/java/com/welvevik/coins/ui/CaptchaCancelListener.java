/*
 * Cancel button handler that ends CaptchaDialog with RESULT_CANCELED and no result data.
 */
package com.welvevik.coins.ui;

import android.app.Activity;
import android.view.View;

class CaptchaCancelListener implements View.OnClickListener {
    final CaptchaDialog dialog;

    CaptchaCancelListener(CaptchaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.setResult(Activity.RESULT_CANCELED);

        dialog.finish();
    }
}
