/*
 * Binds a GridView from the fragment's layout to an adapter and to item clicks. setGridAdapter may
 * run before or after the view exists: the adapter is kept in a field and applied either
 * immediately or in onViewCreated. A focus request is posted after the view is created and
 * withdrawn in onDestroyView.
 */
package com.welvevik.coins.ui.catalog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A fragment around the GridView with id android.R.id.list in its view, as ListFragment is around
 * a ListView.
 */
public class GridFragment extends Fragment {

    GridView gridView;
    private ListAdapter adapter;
    private final Handler handler = new Handler();
    private final Runnable requestFocus = new FocusAvailableRunnable(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain a GridView with id android.R.id.list; otherwise the cast or the
        // listener call below fails.
        gridView = (GridView) view.findViewById(android.R.id.list);
        gridView.setOnItemClickListener(new GridItemClickListener(this));
        if (adapter != null) {
            gridView.setAdapter(adapter);
        }
        handler.post(requestFocus);
    }

    @Override
    public void onDestroyView() {
        // Removing the pending focus runnable stops it from running against a grid that is being
        // torn down. gridView is then nulled so setGridAdapter only stores the adapter until the
        // next view exists.
        handler.removeCallbacks(requestFocus);
        gridView = null;
        super.onDestroyView();
    }

    public void onGridItemClick(GridView grid, View view, int position, long id) {
    }

    public void setGridAdapter(ListAdapter gridAdapter) {
        adapter = gridAdapter;
        if (gridView != null) {
            gridView.setAdapter(gridAdapter);
        }
    }
}
