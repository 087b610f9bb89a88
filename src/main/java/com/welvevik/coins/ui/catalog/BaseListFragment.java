/*
 * Base for list fragments with loader helpers, a toast helper and an optional ActivityLauncher.
 * startLoader chooses initLoader or restartLoader by whether the id already has a loader.
 * restartLoader does nothing while the fragment is not added, so such a call leaves any old loader
 * in place.
 */
package com.welvevik.coins.ui.catalog;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.widget.Toast;

import com.welvevik.coins.TheApp;

/**
 * Base of the list fragments shown in pane one. navigator is set only in two-pane mode.
 */
public class BaseListFragment extends ListFragment {

    /**
     * Stays null unless setActivityLauncher was called; CoinsFragment checks it to choose between
     * launching a fragment through it and starting an activity.
     */
    protected ActivityLauncher navigator;

    public void setActivityLauncher(ActivityLauncher launcher) {
        navigator = launcher;
    }

    public void initLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        getLoaderManager().initLoader(id, args, callbacks);
    }

    /**
     * A fragment that is not attached yet has no loader to restart; its first load comes later.
     */
    public void restartLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        if (!isAdded()) return;
        getLoaderManager().restartLoader(id, args, callbacks);
    }

    /**
     * Creates the loader on the first call and reloads it on later ones.
     */
    public void startLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        LoaderManager manager = getLoaderManager();
        // A null loader means this id was never started in this manager, so it is created here;
        // otherwise it is reloaded, subject to the isAdded check in restartLoader.
        if (manager.getLoader(id) == null) {
            initLoader(id, args, callbacks);
        } else {
            restartLoader(id, args, callbacks);
        }
    }

    /**
     * Uses the application context, so no activity is needed to show the toast.
     */
    public void showMessage(String message, int duration) {
        Toast.makeText(TheApp.getAppContext(), message, duration).show();
    }
}
