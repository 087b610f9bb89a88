/*
 * Shows the visible coin series in a grid and opens CoinsActivity for the tapped series. When the
 * stored asset version in shared preferences is below dbVersion, onActivityCreated starts a
 * DataImportTask and onResume loads nothing. Once the version is current, the first resume starts
 * the loader after a 300 ms delay and later resumes restart it. Each finished load hands the
 * cursor to the adapter, hides the loading view and starts a SeriesStatsTask.
 */
package com.welvevik.coins.ui.catalog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.billing.BillingService;
import com.welvevik.coins.ui.CoinsActivity;
import com.welvevik.coins.ui.PreferencesActivity;
import com.welvevik.coins.ui.adapter.CoinGridAdapter;

public class MainFragment extends BaseGridFragment implements LoaderManager.LoaderCallbacks {
    public static String prefInit = "com.welvevik.coins.PREF_INIT";
    public static String prefInit2 = "com.welvevik.coins.PREF_INIT2";
    public static String prefInit3 = "com.welvevik.coins.PREF_INIT3";
    public static String prefInit4 = "com.welvevik.coins.PREF_INIT4";
    public static String prefAssetVer = "com.welvevik.coins.PREF_ASSET_VER";
    /**
     * Target asset version; a storedVersion below it triggers the data import.
     */
    static int dbVersion = 18;
    BillingService billingService;
    SharedPreferences prefs;
    CoinGridAdapter adapter;
    private View loadingView;
    ProgressDialog progressDialog;
    int storedVersion;
    /**
     * Cleared at the end of every onResume, whatever the version check decided, so the delayed
     * initial load is posted at most once.
     */
    private boolean firstResume = true;

    /**
     * Each load also starts a SeriesStatsTask.
     */
    public void bindSeries(Loader loader, Cursor cursor) {
        new SeriesStatsTask(this).execute();
        adapter.changeCursor(cursor);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onGridItemClick(GridView gridView, View view, int position, long id) {
        // The item is the adapter's cursor moved to this row; its _id and name columns come from
        // the projection in onCreateLoader.
        Cursor item = (Cursor) gridView.getItemAtPosition(position);
        Intent intent = new Intent(TheApp.getAppContext(), CoinsActivity.class);
        intent.putExtra("com.welvevik.coins.ui.fragments.SERIE_NUM", item.getInt(item.getColumnIndex("_id")));
        intent.putExtra("com.welvevik.coins.ui.fragments.SERIE_NAME", item.getString(item.getColumnIndex("name")));
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
        adapter = new CoinGridAdapter(getActivity());
        setGridAdapter(adapter);
        setHasOptionsMenu(true);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading_db));
        progressDialog.setCancelable(false);
        // A missing preference reads as 0, so a fresh install falls below dbVersion and imports.
        storedVersion = prefs.getInt(prefAssetVer, 0);
        if (storedVersion < dbVersion) {
            // Older installs recorded their progress in separate init flags
            if (storedVersion < 5 && prefs.getBoolean(prefInit, false)) {
                // For example INIT and INIT2 true with INIT3 false give 2; a later flag counts
                // only when every earlier one is set, and an unset INIT leaves the stored value.
                storedVersion = 1;
                if (prefs.getBoolean(prefInit2, false)) {
                    storedVersion = 2;
                    if (prefs.getBoolean(prefInit3, false)) {
                        storedVersion = 3;
                        if (prefs.getBoolean(prefInit4, false)) {
                            storedVersion = 4;
                        }
                    }
                }
            }
            // The import is given this fragment; onResume does not load the grid until
            // storedVersion reaches dbVersion.
            new DataImportTask(this).execute();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Selects only rows with visible equal to 1, in ascending _id order, and only the two
        // columns the grid click reads.
        return new CursorLoader(TheApp.getAppContext(), com.welvevik.coins.provider.SeriesUris.seriesUri, new String[]{"_id", "name"}, "visible=?", new String[]{String.valueOf(1)}, "_id ASC");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        loadingView = view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onDestroy() {
        if (billingService != null) {
            // Unbinds only when a billing service has been set.
            billingService.unbindMarketService();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        bindSeries(loader, (Cursor) obj);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The loader closes its cursor, so the adapter lets go of it.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemId) {
        switch (itemId.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(TheApp.getAppContext(), PreferencesActivity.class));
                break;
            case R.id.menu_about:
                new AboutDialogFragment().show(getFragmentManager(), "aboutdialog");
                break;
        }
        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(itemId);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (storedVersion >= dbVersion) {
            if (firstResume) {
                // The first load waits 300 ms on the loading view's queue; InitLoaderRunnable
                // receives this fragment.
                loadingView.postDelayed(new InitLoaderRunnable(this), 300);
            } else {
                // Later resumes restart loader 0, which runs a fresh query and so starts a fresh
                // SeriesStatsTask.
                restartLoader(0, null, this);
            }
        }
        firstResume = false;
    }
}
