/*
 * Covers the coin details screen and the coins list menu, reusing the CoinsListTest helpers to
 * open a series from the catalog and read views. On a normal screen, tapping a row's picture
 * starts CoinDetailsActivity. Under the "large" qualifier the same tap fills pane two with
 * CoinDetailsFragment and starts no activity. The menu test opens settings and the about dialog.
 */
package com.welvevik.coins.coins;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.welvevik.coins.CoinsTestRunner;
import com.welvevik.coins.R;
import com.welvevik.coins.ui.CoinDetailsActivity;
import com.welvevik.coins.ui.CoinsActivity;
import com.welvevik.coins.ui.PreferencesActivity;
import com.welvevik.coins.ui.catalog.CoinDetailsFragment;
import com.welvevik.coins.ui.catalog.EmptyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static android.os.Looper.getMainLooper;
import static com.welvevik.coins.coins.CoinsListTest.await;
import static com.welvevik.coins.coins.CoinsListTest.openSeries;
import static com.welvevik.coins.coins.CoinsListTest.row;
import static com.welvevik.coins.coins.CoinsListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coin details (single pane and pane two) and the coins list menu.
 */
@RunWith(CoinsTestRunner.class)
public class CoinDetailsTest {

    /** Taps the picture of a coin row: in a single pane this starts CoinDetailsActivity. */
    static CoinDetailsActivity openDetails(CoinsActivity coins, int position) {
        // The tap goes to the image view of a freshly built row view, so its click listener
        // decides between a new activity and pane two.
        row(coins, position).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(coins).getNextStartedActivity();
        assertEquals(CoinDetailsActivity.class.getName(), intent.getComponent().getClassName());
        CoinDetailsActivity details = Robolectric.buildActivity(CoinDetailsActivity.class, intent).setup().get();
        // The details are filled asynchronously; a non-empty date marks that the coin's fields are
        // in.
        await(() -> text(details.getWindow().getDecorView(), R.id.textDate).length() > 0);
        return details;
    }

    static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void singlePaneShowsCoinAndPhotoButtonsOpenThePhoto() {
        CoinDetailsActivity kursk = openDetails(openSeries(0), 1);
        View v = kursk.getWindow().getDecorView();
        assertEquals("Kursk", kursk.getTitle().toString());
        assertEquals("Kursk", text(v, R.id.textName));
        assertEquals("25.03.2011", text(v, R.id.textDate));
        assertEquals("10 000 000", text(v, R.id.textCount));
        assertEquals("brass-plated steel", text(v, R.id.textMaterial));
        assertEquals("22.0 mm", text(v, R.id.textDiameter));
        // For Kursk the price, the mmd photo button and the loading indicator are all hidden.
        assertEquals(View.GONE, visibility(v, R.id.textPrice));
        assertEquals(View.GONE, visibility(v, R.id.btn_photo_mmd));
        assertEquals(View.GONE, visibility(v, R.id.loading));

        // series 8 (7..14): the name gets the series prefix, the photo buttons open the photo page
        CoinDetailsActivity ryazan = openDetails(openSeries(2), 0);
        v = ryazan.getWindow().getDecorView();
        assertEquals("Russian Federation - Ryazan Oblast", text(v, R.id.textName));
        assertEquals("15", text(v, R.id.textPrice));
        // Ryazan has only an mmd photo button; it opens the photo as an ACTION_VIEW intent with
        // the full image address.
        assertEquals(View.GONE, visibility(v, R.id.btn_photo_spmd));
        v.findViewById(R.id.btn_photo_mmd).performClick();
        Intent view = shadowOf(ryazan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://apps.coinsite.example/coins/images/8/5714-0802mmd.jpg", view.getDataString());

        // up finishes the screen
        shadowOf(ryazan).clickMenuItem(android.R.id.home);
        assertTrue(ryazan.isFinishing());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsDetailsInPaneTwo() {
        CoinsActivity coins = openSeries(0);
        // Before any coin is chosen, pane two holds the EmptyFragment.
        assertTrue(coins.getSupportFragmentManager().findFragmentById(R.id.fragment_pane_two) instanceof EmptyFragment);
        row(coins, 0).findViewById(R.id.image).performClick();     // Velikiye Luki
        // Showing the details in pane two is a fragment transaction posted to the main looper, so
        // it has to be idled before the fragment can be found.
        shadowOf(getMainLooper()).idle();
        Fragment pane = coins.getSupportFragmentManager().findFragmentById(R.id.fragment_pane_two);
        assertTrue(pane instanceof CoinDetailsFragment);
        View v = pane.getView();
        await(() -> text(v, R.id.textDate).length() > 0);
        assertEquals("Velikiye Luki", text(v, R.id.textName));
        assertEquals("25", text(v, R.id.textPrice));
        // Velikiye Luki shows no count, and the separator before it is hidden as well.
        assertEquals(View.GONE, visibility(v, R.id.textCount));
        assertEquals(View.GONE, visibility(v, R.id.separatorCount));
        // No activity was started: on a large screen the details stay inside CoinsActivity.
        assertEquals(null, shadowOf(coins).getNextStartedActivity());

        shadowOf(coins).clickMenuItem(android.R.id.home);
        assertTrue(coins.isFinishing());
    }

    @Test
    public void coinsMenuOpensSettingsAndAbout() {
        CoinsActivity coins = openSeries(0);
        shadowOf(coins).clickMenuItem(R.id.menu_settings);
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(coins).getNextStartedActivity().getComponent().getClassName());

        shadowOf(coins).clickMenuItem(R.id.menu_about);
        // The about dialog is shown through a fragment transaction, so the looper is idled before
        // looking up its tag.
        shadowOf(getMainLooper()).idle();
        DialogFragment about = (DialogFragment) coins.getSupportFragmentManager().findFragmentByTag("aboutdialog");
        assertTrue(about.getDialog().isShowing());
        assertEquals("Version 1.8", ((TextView) about.getDialog().findViewById(R.id.label_version)).getText().toString());
    }
}
