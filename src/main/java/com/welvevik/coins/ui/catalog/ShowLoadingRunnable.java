/*
 * Runnable, posted as each login page starts, that makes the fragment's loading view visible when
 * it runs.
 */
package com.welvevik.coins.ui.catalog;

import android.view.View;

class ShowLoadingRunnable implements Runnable {
    final LoginWebViewClient client;

    ShowLoadingRunnable(LoginWebViewClient webViewClient) {
        this.client = webViewClient;
    }

    @Override
    public void run() {
        this.client.fragment.loadingView.setVisibility(View.VISIBLE);
    }
}
