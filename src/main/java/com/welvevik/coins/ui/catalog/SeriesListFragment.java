/*
 * Shows every series from the series URI, ordered by id, with a checkable row per series. Loader 0
 * is started from onActivityCreated. Each delivered cursor gets the series URI as its notification
 * URI, goes to the adapter, and hides the loading view. Tapping a row writes the flipped visible
 * flag back through the content resolver, and the resulting change notification reloads the list.
 */
package com.welvevik.coins.ui.catalog;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.provider.SeriesUris;
import com.welvevik.coins.ui.adapter.CheckableListAdapter;

/**
 * Lists all series. A tap toggles whether a series is visible.
 */
public class SeriesListFragment extends BaseListFragment implements LoaderCallbacks<Cursor> {

    /**
     * Created in onActivityCreated; onLoaderReset and every cursor delivery rely on it existing.
     */
    private CheckableListAdapter adapter;
    /**
     * Set in onCreateView, which runs before onActivityCreated starts the loader, so it exists
     * when the first cursor arrives.
     */
    private View loadingView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new CheckableListAdapter(getActivity());
        setListAdapter(adapter);

        setHasOptionsMenu(true);

        // If loader 0 already exists, for example after the view is created again, it is
        // restarted, so the series are queried again.
        startLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_fragment, container, false);
        loadingView = v.findViewById(R.id.loading);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up finishes the activity rather than navigating to a parent.
        case android.R.id.home:
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row comes from the adapter's cursor, which holds the _id, name and visible columns.
        Cursor c = (Cursor) l.getItemAtPosition(position);
        final int serie = c.getInt(c.getColumnIndex("_id"));
        // Any value other than 1 reads as hidden, so tapping such a row makes the series visible.
        final boolean visible = c.getInt(c.getColumnIndex("visible")) == 1;

        // Example: a row with _id 4 and visible 1 writes visible=false for _id 4 only.
        ContentValues values = new ContentValues();
        // Stores the flipped flag. The list refreshes only through the notification URI set in
        // changeSeriesCursor.
        values.put("visible", !visible);

        // ContentResolver.update runs synchronously on the calling thread, here the UI thread.
        TheApp.getAppContext().getContentResolver()
                .update(SeriesUris.seriesUri, values, "_id=?", new String[]{String.valueOf(serie)});
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // visible is selected because onListItemClick reads it from the tapped row.
        return new CursorLoader(TheApp.getAppContext(), SeriesUris.seriesUri, new String[] {
            "_id", "name", "visible"
            }, null, null, "_id ASC");
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The loader closes its cursor, so the adapter lets go of it.
        adapter.swapCursor(null);
    }

    /**
     * Runs for every delivered cursor, not only the first; hiding an already hidden view changes
     * nothing.
     */
    public void onCursorLoaded(Loader loader, final Cursor cursor) {
        changeSeriesCursor(cursor);

        // Hides the loading indicator once the first result arrives.
        loadingView.setVisibility(View.GONE);
    }

    private void changeSeriesCursor(Cursor cursor) {
        // Watches the series URI, so updates such as visibility toggles reload the cursor.
        cursor.setNotificationUri(TheApp.getAppContext().getContentResolver(), SeriesUris.seriesUri);
        adapter.changeCursor(cursor);
    }
}
