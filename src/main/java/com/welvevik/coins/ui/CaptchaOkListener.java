/*
 * OK button handler that returns the captcha sid and the typed text as extras with RESULT_OK, then
 * closes CaptchaDialog.
 */
package com.welvevik.coins.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class CaptchaOkListener implements View.OnClickListener {
    final CaptchaDialog dialog;

    CaptchaOkListener(CaptchaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String key = dialog.captchaEdit.getText().toString();
        // Empty input is ignored: no result is set and the dialog stays open.
        if (key.length() != 0) {
            Intent intent = new Intent();
            intent.putExtra("com.go.food.captcha_sid", dialog.captchaSid);
            intent.putExtra("com.go.food.captcha_key", key);
            dialog.setResult(Activity.RESULT_OK, intent);

            dialog.finish();
        }
    }
}
