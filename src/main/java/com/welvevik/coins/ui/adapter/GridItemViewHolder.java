/*
 * Caches a grid cell's image, name and counter views between binds.
 */
package com.welvevik.coins.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class GridItemViewHolder {
    public ImageView image;
    public TextView text;
    public TextView counter;
}
