/*
 * Builds a modal dialog that edits one coin's three counts (spmd, mmd and common). The counts come
 * from the arguments bundle written by newInstance, and two default shared preferences shape the
 * layout. onCreateDialog reads that bundle, inflates the layout and wires six arrow buttons to
 * CounterClickListener on the three counter TextViews. It then hides the rows that do not apply
 * and gives every view and the starting values to SaveCoinClickListener for the OK button. The
 * fragment must be created through newInstance, or getArguments returns null when the dialog is
 * built.
 */
package com.welvevik.coins.ui.catalog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;

public class CoinDialogFragment extends DialogFragment {
    /**
     * Filled from the "id" argument only when onCreateDialog runs, so it stays zero until the
     * dialog has been built.
     */
    int coinId;

    /**
     * Everything goes into the arguments bundle so it survives fragment re-creation;
     * onCreateDialog reads the PREF_USE_MD setting from preferences rather than from these
     * arguments.
     */
    public static CoinDialogFragment newInstance(final int coinId, final String coinName, final boolean hasSpmd, final boolean hasMmd, final int spmd, final int mmd, final int common, boolean useMd) {
        CoinDialogFragment f = new CoinDialogFragment();

        Bundle args = new Bundle();
        args.putInt("id", coinId);
        args.putString("title", coinName);
        args.putBoolean("has_spmd", hasSpmd);
        args.putBoolean("has_mmd", hasMmd);
        args.putInt("user_spmd", spmd);
        args.putInt("user_mmd", mmd);
        args.putInt("user_common", common);
        f.setArguments(args);

        return f;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        String coinName = getArguments().getString("title");

        boolean hasSpmd = getArguments().getBoolean("has_spmd");
        boolean hasMmd = getArguments().getBoolean("has_mmd");
        // Despite the names, these hold the user's counts, not flags.
        int has_spmd = this.getArguments().getInt("user_spmd");
        int has_mmd = this.getArguments().getInt("user_mmd");

        boolean post_vk;
        int has_common;
        // Preferences are read each time the dialog is built, so a changed setting applies to the
        // next dialog opened.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
        boolean useMd = p.getBoolean("com.welvevik.coins.ui.PREF_USE_MD", true);
        // With PREF_USE_MD false, the split counts are folded into the one common counter: common
        // 2, spmd 1 and mmd 3 show as 6.
        if(!useMd) {
            has_common = this.getArguments().getInt("user_common");
            has_common += has_spmd + has_mmd;
        }
        else {
            has_common = this.getArguments().getInt("user_common");
        }
        this.coinId = this.getArguments().getInt("id");

        // Both this and the VK UI setting default to true when never stored.
        post_vk = p.getBoolean("post_vk", true);

        boolean vkUiEnabled = p.getBoolean("com.welvevik.coins.ui.PREF_UI_VK", true);

        LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View myView = inflater.inflate(R.layout.coin_dialog, null);

        final Dialog dialog = new Dialog(getActivity(), R.style.dialogStyle);
        dialog.setTitle(coinName);
        dialog.setContentView(myView);

        TextView spmdCntr = (TextView)myView.findViewById(R.id.coin_spmd_cntr);
        spmdCntr.setText("" + has_spmd);

        TextView mmdCntr = (TextView)myView.findViewById(R.id.coin_mmd_cntr);
        mmdCntr.setText("" + has_mmd);

        TextView commonCntr = (TextView)myView.findViewById(R.id.coin_common_cntr);
        commonCntr.setText("" + has_common);

        // Each arrow steps its counter TextView by -1 or +1 through CounterClickListener; the save
        // listener is handed these same TextViews.
        myView.findViewById(R.id.coin_spmd_btn_left).
            setOnClickListener(CounterClickListener.of(spmdCntr, -1));
        myView.findViewById(R.id.coin_spmd_btn_right)
            .setOnClickListener(CounterClickListener.of(spmdCntr, +1));

        myView.findViewById(R.id.coin_mmd_btn_left)
            .setOnClickListener(CounterClickListener.of(mmdCntr, -1));
        myView.findViewById(R.id.coin_mmd_btn_right)
            .setOnClickListener(CounterClickListener.of(mmdCntr, +1));

        myView.findViewById(R.id.coin_common_btn_left)
            .setOnClickListener(CounterClickListener.of(commonCntr, -1));
        myView.findViewById(R.id.coin_common_btn_right)
            .setOnClickListener(CounterClickListener.of(commonCntr, +1));

        View spmdView = myView.findViewById(R.id.coin_spmd_item);
        View mmdView = myView.findViewById(R.id.coin_mmd_item);
        View commonView = myView.findViewById(R.id.coin_common_item);

        TextView label = (TextView)myView.findViewById(R.id.coin_common_label);
        // With PREF_USE_MD off, only the common row stays, relabelled with common_single.
        if(!useMd) {
            mmdView.setVisibility(View.GONE);
            spmdView.setVisibility(View.GONE);

            label.setText(R.string.common_single);
        }
        else {
            if(!hasMmd) {
                mmdView.setVisibility(View.GONE);
            }

            if(!hasSpmd) {
                spmdView.setVisibility(View.GONE);
            }

            // XOR hides the common row when exactly one variant exists. For example, hasMmd true
            // and hasSpmd false leaves only the mmd row, while both or neither keep common
            // visible.
            if(hasMmd ^ hasSpmd) {
                commonView.setVisibility(View.GONE);
            }
        }

        CheckBox cb = (CheckBox)myView.findViewById(R.id.coin_post_vk_cb);
        View bg = myView.findViewById(R.id.coin_post_vk_bg);
        // With the VK UI off, the checkbox area is hidden and the box keeps its layout default;
        // otherwise it starts from the stored post_vk value.
        if(!vkUiEnabled) {
            bg.setVisibility(View.GONE);
        }
        else {
            cb.setChecked(post_vk);
        }

        dialog.setCancelable(true);
        // The save listener gets the starting counts as well as the live counter views, the split
        // flags and the dialog itself.
        myView.findViewById(R.id.btn_ok).setOnClickListener(new SaveCoinClickListener(this, vkUiEnabled, cb, spmdCntr, mmdCntr, commonCntr, useMd, hasMmd, hasSpmd, has_spmd, has_common, has_mmd, coinName, dialog));
        myView.findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener(this, dialog));

        return dialog;
    }
}
