/*
 * Callbacks for a coin being chosen and for showing one coin's full details.
 */
package com.welvevik.coins.ui;

public interface CoinsCallback {
    void onCoinSelected(int coinId, String coinName);

    void onCoinDetails(int coinId, String title, boolean hasSpmd, boolean hasMmd, int spmd, int mmd, int common, String imagePath);
}
