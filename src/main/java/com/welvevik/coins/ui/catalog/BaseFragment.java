/*
 * Gives detail fragments two helpers: starting a loader so that a repeated call with the same id
 * queries again, and showing a toast built from the application context rather than the fragment's
 * activity.
 */
package com.welvevik.coins.ui.catalog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.widget.Toast;

import com.welvevik.coins.TheApp;

/**
 * Base of the detail fragments: loader start and short messages.
 */
public class BaseFragment extends Fragment {

    /**
     * Creates the loader on the first call and reloads it on later ones.
     */
    public void startLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        LoaderManager manager = getLoaderManager();
        // initLoader on an id that already has a loader would keep the old loader, its old args
        // and its data. restartLoader discards it, so the new args take effect.
        if (manager.getLoader(id) == null) {
            manager.initLoader(id, args, callbacks);
        } else {
            manager.restartLoader(id, args, callbacks);
        }
    }

    public void showMessage(String message, int duration) {
        Toast.makeText(TheApp.getAppContext(), message, duration).show();
    }
}
