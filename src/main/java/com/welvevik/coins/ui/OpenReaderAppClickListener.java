package com.welvevik.coins.ui;

import android.view.View;

class OpenReaderAppClickListener implements View.OnClickListener {
    final PreferencesActivity activity;

    OpenReaderAppClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Hands a fixed package name to the activity's openMarket method whenever the clicked view
        // fires.
        activity.openMarket("com.welvevik.reader");
    }
}
