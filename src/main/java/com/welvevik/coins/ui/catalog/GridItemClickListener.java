/*
 * Forwards item taps from an adapter view to the fragment's onGridItemClick, casting the parent to
 * GridView, so only a GridView parent may use it.
 */
package com.welvevik.coins.ui.catalog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final GridFragment fragment;

    GridItemClickListener(GridFragment gridFragment) {
        this.fragment = gridFragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.fragment.onGridItemClick((GridView) parent, view, position, id);
    }
}
