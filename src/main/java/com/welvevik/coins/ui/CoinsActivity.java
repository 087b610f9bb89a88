/*
 * Two-pane screen that lists the coins of one series under a stored filter. onCreate reads the
 * filter index from the default shared preferences and clamps it to 0..3. It gives the index and
 * the intent extras to a CoinsFragment and installs that fragment as the pane fragment. The action
 * bar filter icon follows filterOption through updateOptionsIcon, which runs after post-create and
 * again whenever the menu is created. Choosing the options item opens a four-choice dialog in
 * which each row carries its filter index. Share requests go to the list fragment or to a details
 * fragment in the second pane.
 */
package com.welvevik.coins.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.ui.catalog.CoinDetailsFragment;
import com.welvevik.coins.ui.catalog.CoinsFragment;

public class CoinsActivity extends TwoPaneActivity {

	/**
	 * Filter index in 0..3. The icon and the radio button both map it as 1 having, 2 exchange, 3
	 * not having, and anything else show all.
	 */
	int filterOption = 0;
	/**
	 * Set each time showOptionsDialog builds a dialog, and null until the dialog is first opened.
	 */
	Dialog optionsDialog = null;
	CoinsFragment coinsFragment = null;

	/**
	 * coinsFragment is only assigned in onCreate, so calling this earlier throws a
	 * NullPointerException.
	 */
	public void shareNewCoin(String title, boolean mmdAdded, boolean spmdAdded, boolean commonAdded) {
		coinsFragment.startShare(title, mmdAdded, spmdAdded, commonAdded);
	}

	/**
	 * Does nothing when the second pane is empty or holds something other than a
	 * CoinDetailsFragment.
	 */
	public void shareSearch(String wantedMints) {
		Fragment detailsFragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment_pane_two);
		if (detailsFragment != null) {
			if (detailsFragment instanceof CoinDetailsFragment) {
				((CoinDetailsFragment)detailsFragment).shareSearch(wantedMints);
			}			
		}
	}

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getIntent().getStringExtra("com.welvevik.coins.ui.fragments.SERIE_NAME"));
        
        setContentView(R.layout.dualpane_activity);

        coinsFragment = new CoinsFragment();

        Bundle extras = getIntent().getExtras();
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
        // The stored value defaults to 0 (show all) when the key has never been written.
        filterOption = sp.getInt("com.welvevik.coins.SHOW_OPT_PREF", 0);

        // sanity check
        if (filterOption < 0 || filterOption > 3)
        	filterOption = 0;

        // The filter and the arguments are set before the fragment goes to setPaneFragment. For
        // example, a stored 7 reaches the fragment as 0.
        coinsFragment.setFilter(filterOption);
        coinsFragment.setArguments(extras);

        setPaneFragment(coinsFragment);
    }

	/**
	 * Takes one of two paths. When the action bar helper exposes a Menu, the show-options item is
	 * made visible and given the icon. Otherwise the compat action bar's ImageButton with the same
	 * id gets the image. The method does nothing if neither the item nor the button can be found.
	 * Example: filterOption 2 sets ic_filter_exchange, and 0 or any unexpected value sets
	 * ic_filter_all.
	 */
	final void updateOptionsIcon() {
		Menu menu = getActionBarHelper().getMenu();
		if (menu != null) {
 			MenuItem mi = menu.findItem(R.id.menu_coins_show_options);
			if (mi != null) {
				mi.setVisible(true);

				if (filterOption == 1) {
					mi.setIcon(R.drawable.ic_filter_having);
				} else if (filterOption == 3) {
					mi.setIcon(R.drawable.ic_filter_nothaving);
				} else if (filterOption == 2) {
					mi.setIcon(R.drawable.ic_filter_exchange);
				} else {
					mi.setIcon(R.drawable.ic_filter_all);
				}
			}
		} else {
  			// Fallback for devices that use the compat action bar layout, where the option is an
  			// ImageButton rather than a MenuItem.
  			ViewGroup customActionBar = (ViewGroup) this.findViewById(R.id.actionbar_compat);
  			if (customActionBar != null) {
  				ImageButton optionsBtn = (ImageButton) customActionBar.findViewById(R.id.menu_coins_show_options);
  				if (optionsBtn != null) {
  					if (filterOption == 1) {
  						optionsBtn.setImageResource(R.drawable.ic_filter_having);
  					} else if (filterOption == 3) {
  						optionsBtn.setImageResource(R.drawable.ic_filter_nothaving);
  					} else if (filterOption == 2) {
  						optionsBtn.setImageResource(R.drawable.ic_filter_exchange);
  					} else {
  						optionsBtn.setImageResource(R.drawable.ic_filter_all);
  					}
  				}
  			}
		}
	}

	@Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has loaded filterOption, so the first icon shown matches the stored
        // filter.
        updateOptionsIcon();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.coinsoptions, menu);

		// Icon refresh comes after inflating coinsoptions, because the item it looks up only
		// exists once the menu has been inflated.
		boolean result = super.onCreateOptionsMenu(menu);
		updateOptionsIcon();
		return result;
	}

	/**
	 * Builds a new dialog from coins_show_opts on every call. The four rows get
	 * SortOptionClickListeners carrying indexes 0 to 3, and the negative button uses
	 * CoinsNoOpClickListener. The radio button matching the current filter is pre-checked before
	 * the dialog is created and shown.
	 */
	private void showOptionsDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View optView = inflater.inflate(R.layout.coins_show_opts, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.show_options_title);
		builder.setView(optView);
		builder.setNegativeButton(R.string.button_label_cancel,
				new CoinsNoOpClickListener(this));
		
		optView.findViewById(R.id.l_opt_show_all).setOnClickListener(
				new SortOptionClickListener(this, 0));
		optView.findViewById(R.id.l_opt_show_having).setOnClickListener(
				new SortOptionClickListener(this, 1));
		optView.findViewById(R.id.l_opt_show_exchange).setOnClickListener(
				new SortOptionClickListener(this, 2));
		optView.findViewById(R.id.l_opt_show_nothaving).setOnClickListener(
				new SortOptionClickListener(this, 3));
		
		// Starts from the show-all radio and switches only for 1, 2 or 3. For example,
		// filterOption 3 checks rb_opt_show_nothaving.
		View button = optView.findViewById(R.id.rb_opt_show_all);
		if (filterOption == 1) {
			button = optView.findViewById(R.id.rb_opt_show_having);
		} else if (filterOption == 2) {
			button = optView.findViewById(R.id.rb_opt_show_exchange);
		} else if (filterOption == 3) {
			button = optView.findViewById(R.id.rb_opt_show_nothaving);
		}
		((RadioButton) button).setChecked(true);

		optionsDialog = builder.create();
		optionsDialog.show();
	}

	/**
	 * The show-options item opens the dialog and then still falls through to super like every
	 * other item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_coins_show_options:
			showOptionsDialog();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
