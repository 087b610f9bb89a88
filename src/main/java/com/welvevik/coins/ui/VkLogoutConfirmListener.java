/*
 * Logs out on confirmation: clears the saved session, then removes the account category from the
 * settings screen.
 */
package com.welvevik.coins.ui;

import android.content.DialogInterface;

import com.welvevik.coins.api.SessionStore;

/**
 * Ends the stored session and drops its row from the settings screen.
 */
class VkLogoutConfirmListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;

    VkLogoutConfirmListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The session is cleared first, so the row is removed only after its data is gone.
        SessionStore.clearSession();

        // removePreference returns false and changes nothing when vkCategory is no longer on the
        // screen.
        activity.getPreferenceScreen().removePreference(activity.vkCategory);
    }
}
