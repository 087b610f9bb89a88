package com.welvevik.coins.ui.catalog;

/**
 * Reads fragment.gridView when run, so the grid must exist by then.
 */
class FocusAvailableRunnable implements Runnable {
    final GridFragment fragment;

    FocusAvailableRunnable(GridFragment gridFragment) {
        this.fragment = gridFragment;
    }

    @Override
    public void run() {
        fragment.gridView.focusableViewAvailable(this.fragment.gridView);
    }
}
