package com.welvevik.coins.ui;

import android.preference.Preference;

import com.dropbox.client2.android.AndroidAuthSession;

class DropboxLinkPreferenceListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;

    DropboxLinkPreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Dialog 2 (Dropbox logout) is shown only when already linked. Otherwise the session's
        // authentication starts from the activity.
        if (activity.dropboxLoggedIn) {
            activity.showDialog(2);
        }
        else {
            ((AndroidAuthSession) activity.dropboxApi.getSession()).startAuthentication(activity);
        }
        return true;
    }
}
