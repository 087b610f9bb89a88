package com.welvevik.coins.ui.catalog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Forwards clicks to onGridItemClick and casts the parent, so attach it only to a GridView.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    final GridFragment thisInstance;

    GridItemClickListener(GridFragment gridFragment) {
        super();
        this.thisInstance = gridFragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.thisInstance.onGridItemClick((GridView) parent, view, position, id);
    }
}
