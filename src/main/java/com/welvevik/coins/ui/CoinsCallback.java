package com.welvevik.coins.ui;

/**
 * Implemented to react when a coin is selected or its details are opened.
 */
public interface CoinsCallback {
    void onCoinSelected(int mode, String coinFilter);

    void onCoinDetails(int position, String coinFilter, boolean showSubject, boolean showDetails, int detailsId, int coinId, int mode, String imagePath);
}
