package com.welvevik.coins.ui.catalog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Cancel handler. The AlertDialog dismisses itself, so nothing else has to run.
 */
class DismissClickListener2 implements OnClickListener
{
	ImageChoiceDialog owner;

	DismissClickListener2(ImageChoiceDialog dialog)
	{
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
