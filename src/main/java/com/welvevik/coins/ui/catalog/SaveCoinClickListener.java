/*
 * Save handler for the coin dialog. It reads the three counts from their text views, normalises
 * them, and writes them to the coins row matching the owner's coin id through the content
 * resolver. When the common field still includes the other two counts, that overlap is removed. A
 * single-kind mode folds every count into that kind. Changed counts flag the row for sync, and if
 * sharing is ticked and any count grew, the activity is asked to share the coin before the dialog
 * closes.
 */
package com.welvevik.coins.ui.catalog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvevik.coins.TheApp;
import com.welvevik.coins.util.Analytics;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.ui.CoinsActivity;

class SaveCoinClickListener implements View.OnClickListener {

    final boolean postToVk;

    final CheckBox checkBox;
    final TextView spmdView;
    final TextView mmdView;
    final TextView commonView;
    final boolean commonSubtracted;
    final boolean mmdOnly;
    final boolean spmdOnly;
    final CoinDialogFragment owner;
    final int origMmd;
    final int origSpmd;
    final int origCommon;

    final String serie;
    final Dialog dialog;

    SaveCoinClickListener(CoinDialogFragment owner, boolean postToVk, CheckBox checkBox, TextView spmdView, TextView mmdView,
                                 TextView commonView, boolean commonSubtracted, boolean mmdOnly, boolean spmdOnly, int origSpmd,
                                 int origCommon, int origMmd, String serie, Dialog dialog) {
        this.owner = owner;
        this.postToVk = postToVk;
        this.checkBox = checkBox;
        this.spmdView = spmdView;
        this.mmdView = mmdView;
        this.commonView = commonView;
        this.commonSubtracted = commonSubtracted;
        this.mmdOnly = mmdOnly;
        this.spmdOnly = spmdOnly;
        this.origSpmd = origSpmd;
        this.origCommon = origCommon;
        this.origMmd = origMmd;
        this.serie = serie;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ContentValues cv = new ContentValues();
        boolean checked = false;
        if (postToVk) {
            checked = checkBox.isChecked();
        }

        int hspmd = CoinsFragment.parseCount(spmdView);
        int hmmd = CoinsFragment.parseCount(mmdView);
        int hcommon = CoinsFragment.parseCount(commonView);
        if (!commonSubtracted) {
            // the common count still includes spmd and mmd coins, so subtract them
            hcommon = hcommon - (hmmd + hspmd);
            // not enough common coins: take the shortfall from mmd, then from spmd
            if (hcommon < 0) {
                // Example: common 3, mmd 2 and spmd 4 give hcommon -3; t is -1, so mmd becomes 0,
                // spmd becomes 3 and common becomes 0.
                int t = hcommon + hmmd;
                if (t < 0) {
                    hmmd = 0;
                    hspmd = t + hspmd;
                    hcommon = 0;
                } else {
                    hmmd = t;
                    hcommon = 0;
                }
            }
        }

        // When both flags or neither are set, the counts stay split; otherwise every count goes
        // into the one allowed kind.
        if (mmdOnly && !spmdOnly) {
            hmmd += hcommon + hspmd;
            hspmd = hcommon = 0;
        } else if (spmdOnly && !mmdOnly) {
            hspmd += hcommon + hmmd;
            hmmd = hcommon = 0;
        }

        // These flags compare against the counts the dialog opened with and decide whether sharing
        // is offered.
        final boolean fspmdInc = hspmd > origSpmd;
        final boolean fcomInc = hcommon > origCommon;
        final boolean fmmdInc = hmmd > origMmd;
        cv.put("has_spmd", hspmd);
        cv.put("has_mmd", hmmd);
        cv.put("has_common", hcommon);
        // need_sync is only put when a count differs; otherwise the stored column is left as it
        // is.
        if (hspmd != origSpmd || hmmd != origMmd || hcommon != origCommon) {
            cv.put("need_sync", 1);
        }

        TheApp.getAppContext().getContentResolver().update(CoinUris.coinsUri, cv, "_id=?",
                new String[]{String.valueOf(owner.coinId)});

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
        // The sharing choice is saved as false whenever the checkbox is not offered.
        prefs.edit().putBoolean("post_vk", checked).commit();
        if (checked && (fspmdInc || fmmdInc || fcomInc)) {
            ((CoinsActivity) owner.getActivity()).shareNewCoin(serie, fmmdInc, fspmdInc, fcomInc);
        }
        // Statistics default to enabled when the preference has never been set.
        if (prefs.getBoolean("com.welvevik.coins.ui.PREF_SEND_STAT", true)) {
            Analytics.track();
        }
        dialog.dismiss();
    }
}
