/*
 * Sets the single-pane layout and places a new MainFragment in its fragment container.
 */
package com.welvevik.coins.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.welvevik.coins.R;
import com.welvevik.coins.ui.catalog.MainFragment;

/**
 * The launcher: hosts the catalog grid.
 */
public class MainActivity extends AdActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.singlepane_activity);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace runs on every onCreate, after a configuration change too, so the container
        // always gets a fresh MainFragment.
        ft.replace(R.id.fragment, new MainFragment());
        ft.commit();
    }
}
