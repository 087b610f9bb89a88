/*
 * Shows a list fragment in the first pane. When the layout has a second pane, fragments launched
 * from the list open there. setPaneFragment must run after the content view is set, since it
 * decides two-pane mode by looking for the second pane in the view tree.
 */
package com.welvevik.coins.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.welvevik.coins.R;
import com.welvevik.coins.ui.catalog.ActivityLauncher;
import com.welvevik.coins.ui.catalog.BaseFragment;
import com.welvevik.coins.ui.catalog.BaseListFragment;
import com.welvevik.coins.ui.catalog.EmptyFragment;

public abstract class TwoPaneActivity extends AdActivity implements ActivityLauncher {

    protected boolean twoPane = false;
    private BaseListFragment paneFragment;

    @Override
    public void launch(Bundle args, Class fragmentClass) {
        // In single-pane mode or with a null class, launch does nothing here.
        if (twoPane && fragmentClass != null) {
            BaseFragment paneContent;
            try {
                // Needs a public no-argument constructor; if instantiation fails, the stack trace
                // is printed and nothing is shown.
                paneContent = (BaseFragment) fragmentClass.newInstance();

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            paneContent.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (twoPane) {
                ft.replace(R.id.fragment_pane_two, paneContent);
            }
            ft.commit();
        }
    }

    protected void setPaneFragment(BaseListFragment fragment) {
        paneFragment = fragment;

        twoPane = findViewById(R.id.fragment_pane_two) != null;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_pane_one, paneFragment);
        if (twoPane) {
            ft.replace(R.id.fragment_pane_two, new EmptyFragment());
            // The launcher is set only in two-pane mode, so the list fragment calls launch only
            // then.
            paneFragment.setActivityLauncher(this);
        }
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        if (paneFragment != null) {
            // Cleared before super.onDestroy so the fragment holds no reference to this activity
            // afterwards.
            paneFragment.setActivityLauncher(null);
        }
        super.onDestroy();
    }
}
