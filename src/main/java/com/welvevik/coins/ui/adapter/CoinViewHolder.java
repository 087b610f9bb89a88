/*
 * Holds the views of one coin row so a recycled row can be refilled without looking each view up
 * again. Every field starts null until whoever builds the holder assigns it.
 */
package com.welvevik.coins.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Created and tagged onto each coin row in CoinListAdapter.newView.
 */
class CoinViewHolder {
    public TextView title;
    public View textBackground;
    public ImageView image;
    public TextView spmdCounter;
    public TextView mmdCounter;
    public TextView commonCounter;
    public View countersLayout;
    public View spmdLayout;
    public View mmdLayout;
    public TextView commonLabel;
    public View commonLayout;
    public TextView year;
    public View selector;
}
