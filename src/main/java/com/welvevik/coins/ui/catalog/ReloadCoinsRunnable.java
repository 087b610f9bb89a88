/*
 * Calling run restarts loader 0 on the given CoinsFragment, which also serves as the loader
 * callbacks.
 */
package com.welvevik.coins.ui.catalog;

class ReloadCoinsRunnable implements Runnable {
    final CoinsFragment fragment;

    ReloadCoinsRunnable(final CoinsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void run() {
        this.fragment.initLoader(0, null, this.fragment);
    }
}
