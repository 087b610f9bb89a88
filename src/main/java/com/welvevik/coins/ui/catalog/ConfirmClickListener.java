package com.welvevik.coins.ui.catalog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.support.v4.app.FragmentActivity;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.ui.CoinDetailsActivity;
import com.welvevik.coins.ui.CoinsActivity;

/**
 * Turns the checked items into the wanted mints and passes them to the host activity, either
 * CoinDetailsActivity or CoinsActivity.
 */
class ConfirmClickListener implements OnClickListener
{
	ImageChoiceDialog owner;

	ConfirmClickListener(ImageChoiceDialog dialog)
	{
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String wantedMints = null;
		boolean doSearch = false;

		// With one item, a check searches with no mints. With three, items 0 and 1 give the
		// spmd and mmd strings, joined by ", " when both are checked. Common alone gives null.
		// With nothing checked, no search starts.
		if (owner.checked.length == 1)
		{
			if (owner.checked[0])
			{
				doSearch = true;
				wantedMints = null;
			}
		}
		else
		{
			String spmd = TheApp.getAppContext().getString(R.string.spmd);
			String mmd = TheApp.getAppContext().getString(R.string.mmd);

			if (owner.checked[0] && owner.checked[1])
			{
				doSearch = true;
				wantedMints = spmd + ", " + mmd;
			}
			else if (owner.checked[0])
			{
				doSearch = true;
				wantedMints = spmd;
			}
			else if (owner.checked[1])
			{
				doSearch = true;
				wantedMints = mmd;
			}
			else if (owner.checked[2])
			{
				doSearch = true;
				wantedMints = null;
			}
		}

		if (doSearch)
		{
			final FragmentActivity activity = owner.getActivity();
			if (activity instanceof CoinDetailsActivity)
			{
				final CoinDetailsActivity a = (CoinDetailsActivity) activity;
				a.shareSearch(wantedMints);
			}
			else if (activity instanceof CoinsActivity)
			{
				final CoinsActivity a = (CoinsActivity) activity;
				a.shareSearch(wantedMints);
			}
		}
	}
}
