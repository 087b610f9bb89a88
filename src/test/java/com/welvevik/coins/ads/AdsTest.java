/*
 * Checks the ad frame of the main, coins and coin-details screens against the purchased flag in
 * default shared preferences. coins and details supply the extras those screens read, and frame
 * finds the container that holds the banner. The last test sets the flag through
 * ResponseDispatcher. That covers the path from a purchase response, to stored preferences, to a
 * screen being resumed.
 */
package com.welvevik.coins.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.ads.AdView;
import com.welvevik.coins.CoinsTestRunner;
import com.welvevik.coins.R;
import com.welvevik.coins.TestUtil;
import com.welvevik.coins.billing.ResponseDispatcher;
import com.welvevik.coins.ui.CoinDetailsActivity;
import com.welvevik.coins.ui.CoinsActivity;
import com.welvevik.coins.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The banner on every AdActivity screen while no purchase is stored, and none once it is.
 */
@RunWith(CoinsTestRunner.class)
public class AdsTest {
    /**
     * The key the tests write and read; a stored true here must be what the screens take to mean
     * no banner.
     */
    static final String PURCHASED = "com.welvevik.coins.PURCHASED";

    /**
     * Robolectric gives each test a fresh application, so a flag set in one test does not carry
     * into the next.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    static ViewGroup frame(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.ad_frame);
    }

    static Intent coins() {
        return new Intent(RuntimeEnvironment.getApplication(), CoinsActivity.class)
                .putExtra("com.welvevik.coins.ui.fragments.SERIE_NUM", 1)
                .putExtra("com.welvevik.coins.ui.fragments.SERIE_NAME", "Series");
    }

    static Intent details() {
        return new Intent(RuntimeEnvironment.getApplication(), CoinDetailsActivity.class)
                .putExtra("com.welvevik.coins.ui.fragments.COIN_ID", 1L)
                .putExtra("com.welvevik.coins.ui.fragments.COIN_NAME", "Coin");
    }

    @Test
    public void catalogCoinsAndDetailsShowBannerWhileNotPurchased() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(android.R.id.list);
        // The first start's import (and its purchase restore) ends before the next screens open.
        TestUtil.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        Activity[] screens = {main, Robolectric.buildActivity(CoinsActivity.class, coins()).setup().get(),
                Robolectric.buildActivity(CoinDetailsActivity.class, details()).setup().get()};
        for (Activity screen : screens) {
            String name = screen.getClass().getSimpleName();
            assertFalse(name, screen.isFinishing());
            // Exactly one child, and it must be an AdView: an extra banner fails this check just
            // as a missing one does.
            assertEquals(name, 1, frame(screen).getChildCount());
            assertTrue(name, frame(screen).getChildAt(0) instanceof AdView);
            assertEquals(name, View.VISIBLE, frame(screen).getVisibility());
        }
        // The import has finished by now, so this shows it stored no purchase while the banners
        // were shown.
        assertFalse(prefs.getBoolean(PURCHASED, false));
    }

    @Test
    public void storedPurchaseMeansNoBanner() {
        prefs.edit().putBoolean(PURCHASED, true).commit();
        Activity details = Robolectric.buildActivity(CoinDetailsActivity.class, details()).setup().get();
        assertFalse(details.isFinishing());
        // Zero children, not a hidden banner: with the flag stored before onCreate, no banner is
        // added at all.
        assertEquals(0, frame(details).getChildCount());
    }

    @Test
    public void purchaseWhilePausedRemovesBannerOnResume() {
        ActivityController<CoinsActivity> controller = Robolectric.buildActivity(CoinsActivity.class, coins()).setup();
        assertEquals(1, frame(controller.get()).getChildCount());
        // Pausing first means the flag changes while the screen is in the background, so only
        // resuming can make it react.
        controller.pause();
        // The test's own call: the store path a verified purchase takes.
        ResponseDispatcher.runPurchaseResponse(RuntimeEnvironment.getApplication(), 0, "order-1",
                "com.welvevik.coins.premium", 1L, null);
        // The flag is polled with the main looper idled, since the store step may not have
        // finished when the call returns.
        TestUtil.waitFor(() -> prefs.getBoolean(PURCHASED, false));
        controller.resume();
        // Here the check is the frame's visibility, not its child count as in the test where the
        // purchase was stored before start.
        assertEquals(View.GONE, frame(controller.get()).getVisibility());
    }
}
