/*
 * Runnable, posted on the login loading view, that hides that view through the client's fragment
 * when it runs.
 */
package com.welvevik.coins.ui.catalog;

import android.view.View;

class HideLoadingRunnable implements Runnable {
    final LoginWebViewClient client;

    HideLoadingRunnable(LoginWebViewClient webViewClient) {
        this.client = webViewClient;
    }

    @Override
    public void run() {
        this.client.fragment.loadingView.setVisibility(View.GONE);
    }
}
