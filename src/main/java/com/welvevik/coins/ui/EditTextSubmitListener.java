/*
 * Dialog button listener that reads the text typed into its field and, if any was entered, starts
 * a backup-to-file task named by that text.
 */
package com.welvevik.coins.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

class EditTextSubmitListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;
    final EditText editText;

    EditTextSubmitListener(PreferencesActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = editText.getText().toString();
        // TextUtils.isEmpty counts null and zero-length text as empty, so a blank field starts no
        // backup; text of only spaces still passes.
        if (!TextUtils.isEmpty(name)) {
            new BackupToFileTask(activity, name).execute();
        }
    }
}
