/*
 * Starts loader 0 on the fragment, with the fragment as callbacks, when the posted delay ends.
 */
package com.welvevik.coins.ui.catalog;

class ReloadRunnable implements Runnable
{
	CoinDetailsFragment owner;

	ReloadRunnable(CoinDetailsFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void run()
	{
		owner.startLoader(0, null, owner);
	}
}
