/*
 * Click listener that captures one coin's id, name, mint flags, counts and image path when the row
 * is bound, and passes them unchanged to the adapter's callback as a detail request.
 */
package com.welvevik.coins.ui.adapter;

import android.view.View;

class CoinDetailClickListener implements View.OnClickListener {
    final CoinListAdapter adapter; final int coinId; final String coinName, imagePath;
    /**
     * When built by CoinListAdapter, these counts are the values after folding into a single mint
     * type for coins flagged with only one.
     */
    final boolean isSpmd, isMmd; final int spmdCount, mmdCount, commonCount;

    CoinDetailClickListener(CoinListAdapter adapter, int coinId, String coinName, boolean isSpmd, boolean isMmd, int spmdCount, int mmdCount, int commonCount, String imagePath) {
        this.adapter = adapter;
        this.coinId = coinId;
        this.coinName = coinName;
        this.isSpmd = isSpmd;
        this.isMmd = isMmd;
        this.spmdCount = spmdCount;
        this.mmdCount = mmdCount;
        this.commonCount = commonCount;
        this.imagePath = imagePath;
    }

    @Override
    public void onClick(View v) {
        adapter.callback.onCoinDetails(coinId, coinName, isSpmd, isMmd, spmdCount, mmdCount, commonCount, imagePath);
    }
}
