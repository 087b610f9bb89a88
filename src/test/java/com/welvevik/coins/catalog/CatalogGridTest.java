/*
 * Checks the catalog grid on MainActivity: the one-time import of bundled data, each series'
 * collected/total counter, and how the counters follow owned coins and the mints preference. Data
 * is changed through the content resolver with CoinUris and SeriesUris. The grid is read back by
 * building each adapter view in cells, and awaitCells idles past the delayed first load and waits
 * for the counters. The import is keyed on ASSET_VER, so a start that finds it current skips the
 * import and its progress dialog.
 */
package com.welvevik.coins.catalog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvevik.coins.CoinsTestRunner;
import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.TestUtil;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.provider.SeriesUris;
import com.welvevik.coins.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(CoinsTestRunner.class)
public class CatalogGridTest {

    /**
     * Records which data version has been imported; the tests read it back after a start.
     */
    static final String ASSET_VER = "com.welvevik.coins.PREF_ASSET_VER";

    /** "name collected/total" of each grid cell, once the counters are shown. */
    static List<String> cells(MainActivity activity) {
        GridView grid = (GridView) activity.findViewById(android.R.id.list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing no recycled view builds a fresh cell, so cells can be read even if the grid
            // has not laid them out.
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView counter = (TextView) cell.findViewById(R.id.counter);
            out.add(((TextView) cell.findViewById(R.id.text)).getText() + " "
                    + (counter.getVisibility() == View.VISIBLE ? counter.getText() : "-"));
        }
        return out;
    }

    /** Lets the delayed first load (300 ms) run and waits for the counters. */
    static List<String> awaitCells(MainActivity activity, int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestUtil.waitFor(() -> {
            List<String> c = cells(activity);
            // The size must match as well, so a grid still showing an earlier row count is not
            // accepted.
            return c.size() == count && !c.get(0).endsWith(" -");
        });
        return cells(activity);
    }

    static void setCounts(int coin, int common, int spmd, int mmd) {
        ContentValues v = new ContentValues();
        v.put("has_common", common);
        v.put("has_spmd", spmd);
        v.put("has_mmd", mmd);
        // Updates one coin, selected by _id, through the provider, setting its three owned columns
        // to the values given.
        TheApp.getAppContext().getContentResolver().update(CoinUris.coinsUri, v, "_id=?",
                new String[]{String.valueOf(coin)});
    }

    @Test
    public void firstStartImportsThenGridShowsCountersAndSecondStartSkipsImport() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first start shows a progress dialog for the import; the assertion below checks it
        // has closed once the counters show.
        assertTrue(dialog instanceof ProgressDialog);
        List<String> cells = awaitCells(first, 3);
        assertEquals("[Cities of Military Glory 0/4, Ancient Towns of Russia 0/3, Russian Federation 0/3]",
                cells.toString());
        assertFalse(dialog.isShowing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
        // The stored version is the one the import reached.
        assertEquals(18, prefs.getInt(ASSET_VER, 0));

        // a row gone from the database stays gone: the second start imports nothing
        TheApp.getAppContext().getContentResolver().delete(SeriesUris.seriesUri, "_id=?", new String[]{"2"});
        // Clearing the recorded dialogs lets the null check below show that the second start
        // opened no progress dialog.
        ShadowDialog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Series 2 stays absent, so the import did not run again to restore it.
        assertEquals("[Cities of Military Glory 0/4, Russian Federation 0/3]", awaitCells(second, 2).toString());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void legacyInitFlagsSkipTheFirstDataFiles() {
        // an install from before PREF_ASSET_VER: its INIT flags say the first files are in
        PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext()).edit()
                .putBoolean("com.welvevik.coins.PREF_INIT", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(18, PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext()).getInt(ASSET_VER, 0));
        Cursor c = TheApp.getAppContext().getContentResolver().query(SeriesUris.seriesUri, null, null, null, null);
        // The series table stays empty: with the old flag set, the import added no series rows,
        // yet the version still advanced.
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void countersFollowOwnedCountsWithMintsOnAndOff() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitCells(controller.get(), 3);
        setCounts(1, 0, 1, 0);  // Belgorod, St Petersburg only: owned
        setCounts(2, 1, 0, 0);  // Kursk, both mints: only the common piece
        setCounts(5, 0, 1, 1);  // Kozelsk, both mints: both owned
        setCounts(7, 0, 0, 0);  // Ryazan: nothing
        controller.pause().resume();  // back from the coins screen
        // Waiting on the first cell's new value makes sure the reload after resume has finished
        // before all cells are compared.
        TestUtil.waitFor(() -> cells(controller.get()).get(0).endsWith("2/3"));
        // Totals depend on the coin rows as well as owned counts: the first series went from 0/4
        // to 2/3 after these updates.
        assertEquals("[Cities of Military Glory 2/3, Ancient Towns of Russia 2/3, Russian Federation 0/3]",
                cells(controller.get()).toString());

        PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext()).edit()
                .putBoolean("com.welvevik.coins.ui.PREF_USE_MD", false).commit();
        controller.pause().resume();
        // Waits on the second cell because the first cell's value does not change with this
        // preference.
        TestUtil.waitFor(() -> cells(controller.get()).get(1).endsWith("1/2"));
        assertEquals("[Cities of Military Glory 2/3, Ancient Towns of Russia 1/2, Russian Federation 0/2]",
                cells(controller.get()).toString());
    }
}
