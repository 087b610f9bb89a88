/*
 * Caches a checkable row's name view and the view showing its icon.
 */
package com.welvevik.coins.ui.adapter;

import android.widget.TextView;

class ListItemViewHolder {
    public TextView text;
    public TextView commonText;
}
