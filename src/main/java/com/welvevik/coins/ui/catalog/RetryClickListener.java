/*
 * Retry button handler for the login screen: restores the auth label, hides the error view and
 * loads the authorize URL again in the same WebView.
 */
package com.welvevik.coins.ui.catalog;

import android.view.View;

import com.welvevik.coins.R;

class RetryClickListener implements View.OnClickListener {
    final VkLoginFragment fragment;

    RetryClickListener(VkLoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.loadingText.setText(R.string.label_auth);
        this.fragment.errorView.setVisibility(View.GONE);
        this.fragment.webView.loadUrl("https://api.vk.com/oauth/authorize?client_id=YOUR_VK_APP_ID&scope=8198&redirect_uri=https%3A%2F%2Fapi.vk.com%2Fblank.html&response_type=token&display=touch");
    }
}
