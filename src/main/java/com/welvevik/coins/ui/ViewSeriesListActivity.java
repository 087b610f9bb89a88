/*
 * Shows the series list in the dual-pane layout with the up button enabled.
 */
package com.welvevik.coins.ui;

import android.os.Bundle;

import com.welvevik.coins.R;
import com.welvevik.coins.ui.catalog.SeriesListFragment;

/**
 * Collections: all series with a check mark, opened from the settings screen.
 */
public class ViewSeriesListActivity extends TwoPaneActivity {

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        // Returning true asks TwoPaneActivity to enable home-as-up.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the pane fragment is added, so the layout exists first.
        setContentView(R.layout.dualpane_activity);

        setPaneFragment(new SeriesListFragment());
    }
}
