/*
 * Stores the ImageChoiceDialog passed in. Its onClick ignores both the dialog and the button
 * index, so a click through it has no effect of its own.
 */
package com.welvevik.coins.ui.catalog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Cancel handler. The AlertDialog dismisses itself, so nothing else has to run.
 */
class ChoiceCancelListener implements OnClickListener
{
	ImageChoiceDialog owner;

	ChoiceCancelListener(ImageChoiceDialog dialog)
	{
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
