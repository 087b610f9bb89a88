/*
 * Builds the about dialog by hand from a layout: HTML about text with tappable links, a version
 * line read from the installed package, and an OK button given a DismissClickListener for this
 * fragment and its dialog.
 */
package com.welvevik.coins.ui.catalog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvevik.coins.R;

public class AboutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater =
            (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the dialog attaches it later through setContentView.
        View view = inflater.inflate(R.layout.about_dialog, null);

        final TextView aboutText = (TextView) view.findViewById(R.id.label_about_text);
        aboutText.setText(Html.fromHtml(getString(R.string.label_about)));
        // Needed so that taps on links in the HTML text are handled.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView versionText = (TextView) view.findViewById(R.id.label_version);
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                getActivity().getPackageName(), 0);
            versionText.setText(getString(R.string.label_version) + " " + info.versionName);
        } catch (Exception e) {
            // Any failure reading the package info hides the version line; otherwise a versionName
            // of 1.2 is shown after the label and a space.
            versionText.setVisibility(View.GONE);
        }

        Dialog dialog = new Dialog(getActivity(), R.style.dialogStyle);
        dialog.setTitle(R.string.menu_about);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        View okBtn = view.findViewById(R.id.about_btn_ok);
        okBtn.setOnClickListener(new DismissClickListener(this, dialog));

        return dialog;
    }

}
