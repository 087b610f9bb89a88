/*
 * Opens a coin's mmd photo through an ACTION_VIEW intent. The web URL is built from the series
 * number and serial captured when the listener is made.
 */
package com.welvevik.coins.ui.catalog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * The URL ends in <serie>/<serial>mmd.jpg.
 */
class MmdClickListener implements OnClickListener
{
	CoinDetailsFragment owner;
	/**
	 * This is the cursor's serie value, which is 7 to 14 wherever the fragment attaches this
	 * listener.
	 */
	int serie;
	String serial;

	MmdClickListener(CoinDetailsFragment fragment, final int id, final String serial)
	{
		owner = fragment;
		serie = id;
		this.serial = serial;
	}

	@Override
	public void onClick(View v)
	{
		owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.coinsite.example/coins/images/" + serie + "/" + serial + "mmd.jpg")));
	}
}
