/*
 * After creation, this activity fetches a factory method from a shared cache and invokes it to
 * build an ad banner inside the ad_frame container. It destroys that banner when the activity is
 * destroyed. If the method is missing or the call throws, it shows a toast and finishes. On
 * Honeycomb and later, it also sets the up arrow from the subclass flag.
 */
package com.welvevik.coins.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welvevik.coins.R;
import com.welvevik.coins.ads.AdBannerUtils;
import com.welvevik.coins.ads.AdMethodCache;
import com.welvevik.coins.ui.utils.ActionBarActivity;
import com.google.ads.AdView;

import java.lang.reflect.Method;

public class BaseFragmentActivity extends ActionBarActivity {

    /**
     * Stays null when banner creation failed, which is why onDestroy checks it.
     */
    private AdView adView;

    private void showAdErrorAndFinish() {
        Toast.makeText(this, "Something wrong with Ads", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            AdBannerUtils.destroyBanner(adView);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The ad view is created through a reflectively resolved static factory method.
        Method m = AdMethodCache.getInstance().getMethod();
        if (m == null) {
            showAdErrorAndFinish();
        } else {

            try {
                // The receiver is null because the method is called as a static one; it gets this
                // activity and the container view.
                adView = (AdView) m.invoke(null, this, (ViewGroup)findViewById(R.id.ad_frame));
            } catch (Exception e) {
                showAdErrorAndFinish();
            }
        }

        // getActionBar exists only from API level 11, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
        }
    }

}
