/*
 * Runnable that calls initLoader with id 0 and null args on the held MainFragment, using that same
 * fragment as the loader callbacks.
 */
package com.welvevik.coins.ui.catalog;

/**
 * Calls initLoader with id 0 for the delayed first load scheduled in MainFragment.onResume.
 */
class InitLoaderRunnable implements Runnable {
    final MainFragment fragment;

    InitLoaderRunnable(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public void run() {
        fragment.initLoader(0, null, fragment);
    }
}
