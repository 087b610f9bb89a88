package com.welvevik.coins.ui.catalog;

/**
 * Reads thisInstance.gridView when run, so the grid must exist by then.
 */
class FocusAvailableRunnable implements Runnable {
    final GridFragment thisInstance;

    FocusAvailableRunnable(GridFragment gridFragment) {
        super();
        this.thisInstance = gridFragment;
    }

    @Override
    public void run() {
        thisInstance.gridView.focusableViewAvailable(this.thisInstance.gridView);
    }
}
