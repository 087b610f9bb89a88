/*
 * Adds loader helpers to GridFragment. initLoader and restartLoader forward to the fragment's
 * LoaderManager, and startLoader picks between them by whether a loader with that id already
 * exists.
 */
package com.welvevik.coins.ui.catalog;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;

/**
 * Base of the catalog grid: GridFragment with its loader calls.
 */
public class BaseGridFragment extends GridFragment {

    public void initLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        getLoaderManager().initLoader(id, args, callbacks);
    }

    public void restartLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        getLoaderManager().restartLoader(id, args, callbacks);
    }

    /**
     * Creates the loader on the first call and reloads it on later ones.
     */
    public void startLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        LoaderManager manager = getLoaderManager();
        // Calls the overridable methods rather than the manager directly, so a subclass that
        // overrides either one also changes what startLoader does.
        if (manager.getLoader(id) == null) {
            initLoader(id, args, callbacks);
        } else {
            restartLoader(id, args, callbacks);
        }
    }
}
