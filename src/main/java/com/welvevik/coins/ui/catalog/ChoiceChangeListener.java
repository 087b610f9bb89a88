/*
 * Keeps an ImageChoiceDialog's checked flags in step with its list as items are clicked. In the
 * three-item layout, it also clears the opposing checks in both the flags and the list view, so
 * the common item and the two specific items are never checked together.
 */
package com.welvevik.coins.ui.catalog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;

class ChoiceChangeListener implements OnMultiChoiceClickListener
{
	ImageChoiceDialog owner;

	ChoiceChangeListener(ImageChoiceDialog dialog)
	{
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked)
	{
		owner.checked[which] = isChecked;

		// the common option (index 2) excludes the two specific ones
		if (owner.checked.length == 3)
		{
			if (which == 2 && isChecked)
			{
				owner.checked[0] = false;
				owner.checked[1] = false;
				((AlertDialog) dialog).getListView().setItemChecked(0, false);
				((AlertDialog) dialog).getListView().setItemChecked(1, false);
			}
			else
			{
				// Checking item 0 or 1 clears item 2. Unchecking any item leaves the others as
				// they are.
				if (isChecked)
				{
					owner.checked[2] = false;
					((AlertDialog) dialog).getListView().setItemChecked(2, false);
				}
			}
		}
	}
}
