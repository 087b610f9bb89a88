/*
 * Handles a click on one preference by asking the held PreferencesActivity to show its dialog with
 * id 0, so the preference's own default behaviour never runs.
 */
package com.welvevik.coins.ui;

import android.preference.Preference;

class VkLogoutPreferenceListener implements Preference.OnPreferenceClickListener {

    final PreferencesActivity activity;

    VkLogoutPreferenceListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showDialog(0);
        // Returning true marks the click as handled, so default preference handling does not run.
        return true;
    }
}
