/*
 * Tests the coins list of a series, its filter dialog and the owned-counts dialog. openSeries
 * walks from the launcher grid into CoinsActivity and keeps both controllers in static fields,
 * which later steps use to pause, resume or destroy the screens. Rows are read by building fresh
 * adapter views, and counts are written and read straight through the provider. Because loads and
 * refreshes are asynchronous, each change is followed by await before anything is checked.
 */
package com.welvevik.coins.coins;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvevik.coins.CoinsTestRunner;
import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.ui.CoinsActivity;
import com.welvevik.coins.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static com.welvevik.coins.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coins of a series, the filter dialog and the owned counts dialog (catalog data from
 * assets/data: series 1 holds Belgorod spmd only, Kursk both mints, Velikiye Luki mmd only, price 25).
 */
@RunWith(CoinsTestRunner.class)
public class CoinsListTest {

    /** Idles the main looper, moving the clock on so posted delays (the 300 ms first load) run. */
    static void await(BooleanSupplier condition) {
        // waitFor keeps calling this lambda, and each call first moves the main looper clock on by
        // 100 ms; a load posted with a 300 ms delay therefore runs by the third poll.
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Static so that tests and helpers can reach the screens opened by the last openSeries call;
     * each call overwrites both fields.
     */
    static ActivityController<MainActivity> main;
    static ActivityController<CoinsActivity> controller;

    /** Launcher, catalog grid, tap the series at the given grid position. */
    static CoinsActivity openSeries(int position) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = (GridView) main.get().findViewById(android.R.id.list);
        // The catalog grid loads asynchronously and is ready once its three series cells are
        // there.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // A null view with the adapter's item id is enough to fire the grid's item-click listener
        // for that position.
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CoinsActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CoinsActivity.class, intent).setup();
        CoinsActivity activity = controller.get();
        // Waits until the list fragment holds at least one coin, so callers can read rows right
        // away.
        await(() -> list(activity).getListAdapter().getCount() > 0);
        return activity;
    }

    static ListFragment list(CoinsActivity activity) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_pane_one);
    }

    static View row(CoinsActivity activity, int position) {
        ListFragment f = list(activity);
        // Builds a new row view with no convertView, so it always reflects the adapter's current
        // cursor.
        return f.getListAdapter().getView(position, null, f.getListView());
    }

    static List<String> names(CoinsActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(activity).getListAdapter().getCount(); i++) {
            names.add(((TextView) row(activity, i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int badge(View row, int id) {
        // The badge colour is told apart by the drawable resource its background was created from.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Writes the three counters through the provider and resets need_sync to 0, without going
     * through the dialog; callers then await the row because the list refreshes asynchronously.
     */
    static void setCounts(int coinId, int spmd, int mmd, int common) {
        ContentValues cv = new ContentValues();
        cv.put("has_spmd", spmd);
        cv.put("has_mmd", mmd);
        cv.put("has_common", common);
        cv.put("need_sync", 0);
        TheApp.getAppContext().getContentResolver().update(CoinUris.coinsUri, cv, "_id=?", new String[]{"" + coinId});
    }

    /**
     * Returns {has_spmd, has_mmd, has_common, need_sync} of one coin and assumes the coin exists.
     */
    static int[] stored(int coinId) {
        Cursor c = TheApp.getAppContext().getContentResolver().query(CoinUris.coinsUri,
                new String[]{"has_spmd", "has_mmd", "has_common", "need_sync"}, "_id=?", new String[]{"" + coinId}, null);
        c.moveToFirst();
        int[] r = {c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3)};
        c.close();
        return r;
    }

    /** Taps the counters of the row at position and returns the counts dialog. */
    static Dialog openCounts(CoinsActivity activity, int position) {
        // Tapping the counters area (l1) shows a dialog fragment tagged "dialog", whose
        // transaction needs an idle pass before the lookup.
        row(activity, position).findViewById(R.id.l1).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(f.getDialog().isShowing());
        return f.getDialog();
    }

    static void click(Dialog dialog, int id, int times) {
        for (int i = 0; i < times; i++) {
            dialog.findViewById(id).performClick();
        }
    }

    static void noStats() {
        // Commits PREF_SEND_STAT as false before the counts-dialog tests.
        PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext()).edit()
                .putBoolean("com.welvevik.coins.ui.PREF_SEND_STAT", false).commit();
    }

    @Test
    public void seriesTapListsCoinsInSortOrderWithBadgesYearAndGold() {
        CoinsActivity activity = openSeries(0);
        assertEquals("Cities of Military Glory", activity.getTitle().toString());
        // default sort: date (serial) descending
        assertEquals(Arrays.asList("Velikiye Luki", "Kursk", "Belgorod"), names(activity));

        View luki = row(activity, 0);
        // Velikiye Luki shows the year 2012.
        assertEquals("2012", text(luki, R.id.year));
        // Index 2 is the right-hand drawable: Velikiye Luki has one beside its name, Kursk none.
        assertNotNull(((TextView) luki.findViewById(R.id.text)).getCompoundDrawables()[2]);
        // A coin minted only at mmd hides the spmd counter, and its zero mmd count gets the gray
        // badge.
        assertEquals(View.GONE, luki.findViewById(R.id.l1spmd).getVisibility());
        assertEquals(View.VISIBLE, luki.findViewById(R.id.l1mmd).getVisibility());
        assertEquals(R.drawable.badge_gray, badge(luki, R.id.mmdcntr));

        // Kursk (coin 2) gets spmd 2 and mmd 1; the badges then show green for 2 and yellow for 1,
        // while a 0 stays gray.
        setCounts(2, 2, 1, 0);
        await(() -> "2".equals(text(row(activity, 1), R.id.spmdcntr)));
        View kursk = row(activity, 1);
        assertNull(((TextView) kursk.findViewById(R.id.text)).getCompoundDrawables()[2]);
        assertEquals(R.drawable.badge_green, badge(kursk, R.id.spmdcntr));
        assertEquals(R.drawable.badge_yellow, badge(kursk, R.id.mmdcntr));
        assertEquals("2011", text(kursk, R.id.year));
    }

    @Test
    public void sortPreferenceAndSeriesWithoutYear() {
        CoinsActivity activity = openSeries(1);
        // Default order of series 1; the loop then switches the sort preference and expects a new
        // first row each time.
        assertEquals(Arrays.asList("Kozelsk", "Staraya Russa"), names(activity));
        for (String[] sort : new String[][]{{"coins_sort_date_asc", "Staraya Russa"}, {"coins_sort_name", "Kozelsk"}}) {
            PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext()).edit()
                    .putString("com.welvevik.coins.ui.PREF_SORT_TYPE", sort[0]).commit();
            // back from the settings screen: onResume reloads with the new order
            controller.pause().resume();
            await(() -> sort[1].equals(names(activity).get(0)));
        }

        // series 8 (7..14) shows no year, its thumbnail comes from the avers file
        CoinsActivity federation = openSeries(2);
        View first = row(federation, 0);
        assertEquals("Republic of North Ossetia", text(first, R.id.text));     // still by name
        assertEquals(View.GONE, first.findViewById(R.id.year).getVisibility());
    }

    static void assertFilterShown(CoinsActivity activity, List<String> names, int icon) {
        // Waits for the expected names first, then checks the filter item's icon, which is only
        // valid once the chosen filter has been applied.
        await(() -> names.equals(names(activity)));
        assertEquals(icon, shadowOf(shadowOf(activity).getOptionsMenu()
                .findItem(R.id.menu_coins_show_options).getIcon()).getCreatedFromResId());
    }

    @Test
    public void filterDialogStoresChoiceReloadsListAndSetsIcon() {
        // One-element array holding the current screen, which each step replaces when it reopens
        // the series.
        CoinsActivity[] activity = {openSeries(0)};
        setCounts(1, 1, 0, 0);      // Belgorod: having
        setCounts(2, 0, 2, 0);      // Kursk: exchange, and missing its spmd
        // Each step: the row tapped in the dialog, its radio button, the int stored in
        // SHOW_OPT_PREF, the menu icon and the names expected. Having (1) keeps Kursk and
        // Belgorod, exchange (2) keeps only Kursk with mmd 2, not having (3) keeps Velikiye Luki
        // with nothing and Kursk missing its spmd.
        Object[][] steps = {
                {R.id.l_opt_show_having, R.id.rb_opt_show_having, 1, R.drawable.ic_filter_having, Arrays.asList("Kursk", "Belgorod")},
                {R.id.l_opt_show_exchange, R.id.rb_opt_show_exchange, 2, R.drawable.ic_filter_exchange, Arrays.asList("Kursk")},
                {R.id.l_opt_show_all, R.id.rb_opt_show_all, 0, R.drawable.ic_filter_all, Arrays.asList("Velikiye Luki", "Kursk", "Belgorod")},
                {R.id.l_opt_show_nothaving, R.id.rb_opt_show_nothaving, 3, R.drawable.ic_filter_nothaving, Arrays.asList("Velikiye Luki", "Kursk")}};
        // Nothing is stored at first, so the dialog opens with "all" checked; after that it must
        // show the choice made in the step before.
        int checked = R.id.rb_opt_show_all;
        for (Object[] step : steps) {
            shadowOf(activity[0]).clickMenuItem(R.id.menu_coins_show_options);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(((RadioButton) dialog.findViewById(checked)).isChecked());
            dialog.findViewById((Integer) step[0]).performClick();
            // Tapping a row both stores the choice and closes the dialog.
            assertFalse(dialog.isShowing());
            assertEquals(step[2], PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext())
                    .getInt("com.welvevik.coins.SHOW_OPT_PREF", -1));
            assertFilterShown(activity[0], (List<String>) step[4], (Integer) step[3]);
            // Back, then the same series again: the stored filter holds, with its icon
            controller.pause().stop().destroy();
            activity[0] = openSeries(0);
            assertFilterShown(activity[0], (List<String>) step[4], (Integer) step[3]);
            checked = (Integer) step[1];
        }
        // another series opens with the stored "not having" filter
        assertFilterShown(openSeries(1), Arrays.asList("Kozelsk", "Staraya Russa"), R.drawable.ic_filter_nothaving);
    }

    @Test
    public void countsDialogSavesNormalizedCountsAndNeedSync() {
        noStats();
        CoinsActivity activity = openSeries(0);
        // Kursk starts with common 1 and no mint counts.
        setCounts(2, 0, 0, 1);
        await(() -> "1".equals(text(row(activity, 1), R.id.commoncntr)));
        Dialog dialog = openCounts(activity, 1);        // Kursk, both mints
        assertEquals("Kursk", shadowOf(dialog).getTitle().toString());
        assertEquals("1", text(dialog.getWindow().getDecorView(), R.id.coin_common_cntr));
        // spmd goes 0 to 2, mmd stays 0 because it cannot go below 0, and common goes 1 to 2;
        // saving stores {2, 0, 2, 1}, with need_sync set because the counts changed.
        click(dialog, R.id.coin_spmd_btn_right, 2);
        click(dialog, R.id.coin_mmd_btn_left, 1);       // never below 0
        click(dialog, R.id.coin_common_btn_right, 1);
        assertEquals("0", text(dialog.getWindow().getDecorView(), R.id.coin_mmd_cntr));
        ((android.widget.CheckBox) dialog.findViewById(R.id.coin_post_vk_cb)).setChecked(false);
        click(dialog, R.id.btn_ok, 1);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.toString(new int[]{2, 0, 2, 1}), Arrays.toString(stored(2)));
        await(() -> "2".equals(text(row(activity, 1), R.id.spmdcntr)));
        // back on the catalog, the grid counter of the series follows
        main.pause().resume();
        GridView grid = (GridView) main.get().findViewById(android.R.id.list);
        await(() -> "1/4".equals(text(grid.getAdapter().getView(0, null, grid), R.id.counter)));

        // Cancel stores nothing
        dialog = openCounts(activity, 1);
        // The spmd increment is dropped by Cancel, so the stored values stay {2, 0, 2, 1}.
        click(dialog, R.id.coin_spmd_btn_right, 1);
        click(dialog, R.id.btn_cancel, 1);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.toString(new int[]{2, 0, 2, 1}), Arrays.toString(stored(2)));
    }

    @Test
    public void countsDialogRules() {
        noStats();
        CoinsActivity activity = openSeries(0);
        // unchanged Save leaves need_sync alone
        Dialog dialog = openCounts(activity, 2);        // Belgorod, spmd only: common row hidden
        assertEquals(View.GONE, dialog.findViewById(R.id.coin_common_item).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.coin_mmd_item).getVisibility());
        click(dialog, R.id.btn_ok, 1);
        // Saving without a change keeps need_sync at 0.
        assertEquals(Arrays.toString(new int[]{0, 0, 0, 0}), Arrays.toString(stored(1)));

        // use-mints off: one row with the total; a one-mint coin gets it all, a shortfall comes off the mints
        PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext()).edit()
                .putBoolean("com.welvevik.coins.ui.PREF_USE_MD", false).putBoolean("post_vk", false).commit();
        // With PREF_USE_MD off only the common row is shown, holding the total of the three
        // counters.
        dialog = openCounts(activity, 2);
        assertEquals(View.GONE, dialog.findViewById(R.id.coin_spmd_item).getVisibility());
        // Belgorod, minted only at spmd, goes from total 0 to 1; the unit is stored as has_spmd 1
        // with common 0 and need_sync 1.
        click(dialog, R.id.coin_common_btn_right, 1);
        click(dialog, R.id.btn_ok, 1);
        assertEquals(Arrays.toString(new int[]{1, 0, 0, 1}), Arrays.toString(stored(1)));

        // Kursk gets spmd 2, mmd 1 and common 1, so its total shows 2 + 1 + 1 = 4.
        setCounts(2, 2, 1, 1);
        await(() -> "4".equals(text(row(activity, 1), R.id.commoncntr)));
        dialog = openCounts(activity, 1);
        assertEquals("4", text(dialog.getWindow().getDecorView(), R.id.coin_common_cntr));
        // Lowering the total from 4 to 1 stores spmd 1, mmd 0, common 0: each counter loses one.
        click(dialog, R.id.coin_common_btn_left, 3);
        click(dialog, R.id.btn_ok, 1);
        assertEquals(Arrays.toString(new int[]{1, 0, 0, 1}), Arrays.toString(stored(2)));
    }
}
