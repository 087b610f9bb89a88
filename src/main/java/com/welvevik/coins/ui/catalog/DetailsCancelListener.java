/*
 * Calls cancel(true) on the fragment's current shareTask when the progress dialog is cancelled.
 */
package com.welvevik.coins.ui.catalog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

class DetailsCancelListener implements OnCancelListener
{
	CoinDetailsFragment owner;

	DetailsCancelListener(CoinDetailsFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		owner.shareTask.cancel(true);
	}
}
