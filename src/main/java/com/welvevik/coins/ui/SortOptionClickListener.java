/*
 * Click handler for one display option in CoinsActivity. It closes the options dialog, stores the
 * option in default shared preferences, and applies it to the toolbar icon and the coin list
 * fragment.
 */
package com.welvevik.coins.ui;

import android.preference.PreferenceManager;
import android.view.View;

import com.welvevik.coins.TheApp;

public class SortOptionClickListener implements View.OnClickListener {
    private int option;

    final CoinsActivity activity;

    public SortOptionClickListener(CoinsActivity activity, int opt) {
        this.activity = activity;
        option = opt;
    }

    public void onClick(View v) {
        // Closed and cleared only when open, so a later click skips the dismiss.
        if (activity.optionsDialog != null) {
            activity.optionsDialog.dismiss();
            activity.optionsDialog = null;
        }

        activity.filterOption = option;
        // commit writes synchronously, so the stored option is on disk before the icon and filter
        // update.
        PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext())
                .edit()
                .putInt("com.welvevik.coins.SHOW_OPT_PREF", activity.filterOption)
                .commit();
        activity.updateOptionsIcon();
        activity.coinsFragment.setFilter(activity.filterOption);
    }
}
