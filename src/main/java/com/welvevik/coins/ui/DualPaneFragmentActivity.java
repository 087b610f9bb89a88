/*
 * Shows a master fragment in pane one and, when the layout has a second pane, a detail fragment
 * beside it. setMasterFragment must run after the content view is set, because it decides
 * dual-pane mode by looking up pane two. In that mode it puts a placeholder in pane two and
 * registers this activity as the master's detail host. The master can then call showDetail, which
 * builds the given fragment class reflectively and swaps it into pane two. onDestroy unregisters
 * the host.
 */
package com.welvevik.coins.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.welvevik.coins.R;
import com.welvevik.coins.ui.fragments.DetailFragment;
import com.welvevik.coins.ui.fragments.DetailHost;
import com.welvevik.coins.ui.fragments.MasterFragment;
import com.welvevik.coins.ui.fragments.PlaceholderFragment;

public class DualPaneFragmentActivity extends BaseFragmentActivity implements
        DetailHost {

    private MasterFragment mMasterFragment;

    /**
     * Remains false until setMasterFragment runs, so showDetail does nothing before then.
     */
    private boolean mHasDetailPane = false;

    @Override
    public final void showDetail(Bundle fragmentArgs, Class fragmentClass) {
        if (mHasDetailPane && fragmentClass != null) {
            // Create the new fragment.
            DetailFragment newFragment = null;
            try {
                // Requires a public no-argument constructor; if construction fails, the stack
                // trace is printed and the current detail stays.
                newFragment = (DetailFragment) fragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Set its arguments.
            newFragment.setArguments(fragmentArgs);

            // Dispatch the commit.
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            if (mHasDetailPane) {
                transaction.replace(R.id.fragment_pane_two, newFragment);
            }
            transaction.commit();
        }
    }

    protected final void setMasterFragment(MasterFragment fragment) {
        mMasterFragment = fragment;

        // A single-pane layout has no pane-two view, so this is null and dual mode stays off.
        mHasDetailPane = (findViewById(R.id.fragment_pane_two) != null);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        transaction.replace(R.id.fragment_pane_one, mMasterFragment);
        if (mHasDetailPane) {
            PlaceholderFragment placeholderFragment = new PlaceholderFragment();
            transaction.replace(R.id.fragment_pane_two, placeholderFragment);

            // Only dual-pane layouts register a host here.
            mMasterFragment.setDetailHost(this);
        }

        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        if (mMasterFragment != null) {
            // Drops the master's reference to this activity before teardown continues.
            mMasterFragment.setDetailHost((DetailHost) null);
        }
        super.onDestroy();
    }
}
