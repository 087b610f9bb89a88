/*
 * Builds a multi-choice dialog of image options from the title and two mint flags in its
 * arguments. With both flags set, it lists spmd, mmd and common. Otherwise it lists one item: spmd
 * if that flag is set, else mmd. The checked array is updated by ChoiceChangeListener and read by
 * ConfirmClickListener on OK, and both branch on its length.
 */
package com.welvevik.coins.ui.catalog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;

public class ImageChoiceDialog extends DialogFragment
{

	private String[] items;
	/**
	 * Holds one flag per entry in items, in the same order, with length 3 or 1.
	 */
	boolean[] checked;

	public static ImageChoiceDialog newInstance(final String title, final boolean hasSpmd, final boolean hasMmd)
	{
		ImageChoiceDialog frag = new ImageChoiceDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("has_spmd", hasSpmd);
		args.putBoolean("has_mmd", hasMmd);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final String title = getArguments().getString("title");
		final boolean hasSpmd = getArguments().getBoolean("has_spmd");
		final boolean hasMmd = getArguments().getBoolean("has_mmd");
		final String strSpmd = TheApp.getAppContext().getString(R.string.spmd_f);
		final String strMmd = TheApp.getAppContext().getString(R.string.mmd_f);
		final String strCommon = TheApp.getAppContext().getString(R.string.common);

		if (hasSpmd && hasMmd)
		{
			items = new String[] { strSpmd, strMmd, strCommon };
			checked = new boolean[] { false, false, false };
		}
		else if (hasSpmd)
		{
			items = new String[] { strSpmd };
			checked = new boolean[] { false };
		}
		else
		{
			items = new String[] { strMmd };
			checked = new boolean[] { false };
		}

		return new AlertDialog.Builder(getActivity()).setTitle(title)
						.setMultiChoiceItems(items, checked, new ChoiceChangeListener(this))
						.setPositiveButton(R.string.button_label_ok, new ConfirmClickListener(this))
						.setNegativeButton(R.string.button_label_cancel, new ChoiceCancelListener(this)).create();
	}


}
