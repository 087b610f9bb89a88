/*
 * Single-pane host that places a VkLoginFragment in its layout, passing the launching intent's
 * extras on as the fragment's arguments.
 */
package com.welvevik.coins.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.welvevik.coins.R;
import com.welvevik.coins.ui.catalog.VkLoginFragment;

public class VKLoginActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singlepane_activity);
        VkLoginFragment fragment = new VkLoginFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, fragment);
        ft.commit();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false means the search request is not handled, so search is not started from
        // this screen.
        return false;
    }
}
