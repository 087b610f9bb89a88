/*
 * Hosts a single CoinDetailsFragment in one pane. onCreate takes the title from the coin-name
 * extra, creates the fragment with all of the intent's extras as its arguments, and places it in
 * the fragment container. shareSearch forwards to that fragment, which only exists once onCreate
 * has run.
 */
package com.welvevik.coins.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welvevik.coins.R;
import com.welvevik.coins.ui.catalog.CoinDetailsFragment;

public class CoinDetailsActivity extends AdActivity {

    private CoinDetailsFragment fragment;

	/**
	 * Delegates to the fragment built in onCreate, so a call before onCreate throws a
	 * NullPointerException.
	 */
	public void shareSearch(String wantedMints) {
		fragment.shareSearch(wantedMints);
	}
	
    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(getIntent().getStringExtra("com.welvevik.coins.ui.fragments.COIN_NAME"));

        setContentView(R.layout.singlepane_activity);

        fragment = new CoinDetailsFragment();
        
        Bundle extras = getIntent().getExtras();
        // The full extras bundle goes to the fragment, including the coin name already used for
        // the title.
        fragment.setArguments(extras);

        FragmentManager fm = getSupportFragmentManager();
        
        FragmentTransaction ft = fm.beginTransaction();
        
        // replace runs on every onCreate, so a recreated activity swaps in a new fragment instead
        // of keeping a restored one.
        ft.replace(R.id.fragment, fragment);
        
        ft.commit();
    }
    
   
}
