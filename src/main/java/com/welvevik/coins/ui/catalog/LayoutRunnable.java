/*
 * Reruns the fragment's orientation check once the posted delay ends.
 */
package com.welvevik.coins.ui.catalog;

class LayoutRunnable implements Runnable
{
	CoinDetailsFragment owner;

	LayoutRunnable(CoinDetailsFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public void run()
	{
		owner.updateOrientation();
	}
}
