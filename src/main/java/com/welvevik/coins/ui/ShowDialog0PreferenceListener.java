package com.welvevik.coins.ui;

import android.preference.Preference;

class ShowDialog0PreferenceListener implements Preference.OnPreferenceClickListener {

    final PreferencesActivity activity;

    ShowDialog0PreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showDialog(0);
        // Returning true marks the click as handled, so default preference handling does not run.
        return true;
    }
}
