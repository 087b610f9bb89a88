package com.welvevik.coins.ui;

import android.preference.Preference;

class DropboxLinkPreferenceListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;

    DropboxLinkPreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Dialog 2 is shown only when already linked. Otherwise the activity is handed to the
        // object returned by the session's a().
        if (activity.dropboxLoggedIn) {
            activity.showDialog(2);
        }
        else {
            ((com.dropbox.client2.android.AndroidAuthSession) activity.dropboxApi.getSession()).startAuthentication(activity);
        }
        return true;
    }
}
