/*
 * Click listener for one coin row: it marks the coin as the adapter's selection, reports its id
 * and name to the adapter's callback, then asks the list to redraw.
 */
package com.welvevik.coins.ui.adapter;

import android.view.View;

class CoinClickListener implements View.OnClickListener {

    final CoinListAdapter adapter; final int coinId; final String coinName;

    CoinClickListener(CoinListAdapter adapter, int coinId, String coinName) {
        this.adapter = adapter;
        this.coinId = coinId;
        this.coinName = coinName;
    }

    @Override
    public void onClick(View view) {
        adapter.selectedId = coinId;
        adapter.callback.onCoinSelected(coinId, coinName);
        // Redrawing lets bindView move the selection highlight onto the newly chosen row.
        adapter.notifyDataSetChanged();
    }
}
