/*
 * Shows a banner ad in the layout's ad frame unless the stored purchase flag is set, and removes
 * it when the activity is destroyed or when the flag is found set on resume. The banner is built
 * by a reflected static method from AdMethodCache, called with this activity and the frame. If
 * that method is missing or its call fails, a toast is shown and the activity closes. The frame is
 * looked up in onPostCreate, so a subclass's content view must be set by then.
 */
package com.welvevik.coins.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.ads.AdBannerUtils;
import com.welvevik.coins.ads.AdMethodCache;
import com.welvevik.coins.ui.utils.ActionBarActivity;
import com.google.ads.AdView;

import java.lang.reflect.Method;

public abstract class AdActivity extends ActionBarActivity {

    /**
     * Null whenever no banner exists; removeAd clears it so the banner is destroyed at most once.
     */
    private AdView adView;
    private ViewGroup adFrame;

    /**
     * Repeat calls do nothing, because the field is cleared after the banner is destroyed.
     */
    private void removeAd() {
        if (adView != null) {
            AdBannerUtils.destroyBanner(adView);
            adView = null;
        }
    }

    private void showAdError() {
        Toast.makeText(this, "Something wrong with Ads", Toast.LENGTH_LONG).show();
        // Without a working ad method the screen is closed rather than shown.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeAd();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Null if the subclass layout has no ad_frame; onResume checks for that before hiding it.
        adFrame = (ViewGroup) findViewById(R.id.ad_frame);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
        // A missing key counts as not purchased, so the banner is built by default.
        if (!preferences.getBoolean("com.welvevik.coins.PURCHASED", false)) {
            // performed only if billing not purchased

            Method method = AdMethodCache.getInstance().getMethod();
            if (method == null) {
                // failed to take needed method to initialize ad banner
                showAdError();

            } else {
                try {
                    // The null receiver means the cached method must be static. A wrong return
                    // type fails the cast, which the catch also handles.
                    adView = (AdView) method.invoke(null, this, adFrame);

                } catch (Exception e) {
                    showAdError();
                }
            }
        }

        // getActionBar only exists from API level 11, which is why the NewApi lint check is
        // suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
        // Only an existing banner is checked, so a purchase made while paused hides the ad on the
        // next resume.
        if (adView != null) {
            if (preferences.getBoolean("com.welvevik.coins.PURCHASED", false)) {
                // destroy ad-view if already purchased
                removeAd();

                if (adFrame != null) {
                    adFrame.setVisibility(View.GONE);
                }
            }
        }

    }

}
