/*
 * Opens the image choice dialog under the tag dialog. It passes the coin name and mint flags as
 * they stand at click time, so before the cursor binds they are false.
 */
package com.welvevik.coins.ui.catalog;

import android.view.View;
import android.view.View.OnClickListener;

class SearchClickListener implements OnClickListener
{
	CoinDetailsFragment owner;

	SearchClickListener(CoinDetailsFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void onClick(View v)
	{
		final ImageChoiceDialog dialog = ImageChoiceDialog.newInstance(owner.coinName, owner.hasSpmd, owner.hasMmd);
		dialog.show(owner.getFragmentManager(), "dialog");
	}
}
