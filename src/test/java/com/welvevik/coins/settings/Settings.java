/*
 * Holds the steps the settings tests share. open() clears BillingService's static marketService
 * and launches MainActivity. It waits for the catalog grid's three items, follows the Settings
 * menu intent into PreferencesActivity, and waits until billing has answered. The static main
 * keeps that MainActivity for tests that go on into the catalog. find() and rows() read the
 * preference tree and its list; click() and confirm() tap and then drain the main looper so that
 * posted work has run. counts() and setCounts() read and write the coin columns through the
 * content provider.
 */
package com.welvevik.coins.settings;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.billing.BillingService;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.ui.MainActivity;
import com.welvevik.coins.ui.PreferencesActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static com.welvevik.coins.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the settings tests: the way in from the launcher, rows, dialogs, the counts. */
final class Settings {
    /**
     * Set by every open(); tests later use it to reach the catalog grid of that same launch.
     */
    static MainActivity main;

    /**
     * The store the tests seed options into before open() and read back after taps on the screen.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext());
    }

    /** Waits, moving the clock on so posted delays (the catalog's 300 ms first load) run. */
    static void await(BooleanSupplier condition) {
        // Each poll moves the main looper on by 100 ms before testing, so a condition behind a 300
        // ms delay holds by about the third poll; waitFor decides how long polling goes on.
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Launcher, catalog imported, menu Settings: the screen once billing has answered. */
    static ActivityController<PreferencesActivity> open() throws Exception {
        // The Market binding is static and would outlive the previous test's application.
        java.lang.reflect.Field market = BillingService.class.getDeclaredField("marketService");
        market.setAccessible(true);
        // The field is static, so null is set with a null target; the next bind then starts from
        // nothing.
        market.set(null, null);
        // setup() runs MainActivity through create, start and resume, which starts the catalog
        // load.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(android.R.id.list);
        // Three grid items mean the catalog import has finished and the menu can be used.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the start, so the same intent is used to build
        // PreferencesActivity by hand.
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PreferencesActivity> controller =
                Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
        PreferencesActivity activity = controller.get();
        // The wait ends when either the premium row still shows or the Dropbox rows are enabled;
        // both follow a billing answer.
        await(() -> find(activity, "Unlock premium features") != null || dropboxEnabled(activity));
        return controller;
    }

    /** A category always answers isEnabled() false; its rows tell whether it is enabled. */
    static boolean dropboxEnabled(PreferencesActivity activity) {
        // The category's first row stands for the whole category, since the group itself always
        // reports false.
        return ((PreferenceGroup) find(activity, "Dropbox")).getPreference(0).isEnabled();
    }

    /** The category or row with this title (the screen holds categories of rows). */
    static Preference find(PreferencesActivity activity, String title) {
        PreferenceGroup root = activity.getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            // Every top-level entry is cast to a group, so the root must hold only categories.
            PreferenceGroup category = (PreferenceGroup) root.getPreference(i);
            // Starting j at -1 tests the category itself before its rows. Titles go through
            // String.valueOf, so a missing title compares as "null".
            for (int j = -1; j < category.getPreferenceCount(); j++) {
                Preference p = j < 0 ? category : category.getPreference(j);
                if (title.equals(String.valueOf(p.getTitle()))) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Titles of the rows the screen's list shows, categories included. */
    static List<String> rows(PreferencesActivity activity) {
        // Idling first lets pending changes reach the list before its rows are read.
        shadowOf(getMainLooper()).idle();
        ListView list = activity.getListView();
        List<String> rows = new ArrayList<String>();
        // The adapter holds what the list shows, including the category headers, so the positions
        // match the taps click() makes.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(((Preference) list.getItemAtPosition(i)).getTitle()));
        }
        return rows;
    }

    /** Taps the row with this title, as a person does. */
    static void click(PreferencesActivity activity, String title) {
        // The position is the title's index in rows(); if titles repeat, the first one is used.
        shadowOf(activity.getListView()).performItemClick(rows(activity).indexOf(title));
        // Idling after the tap lets dialogs and preference changes from the click finish before
        // the caller looks.
        shadowOf(getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // Returns the latest AlertDialog shown anywhere, so callers must open the dialog they mean
        // just before calling.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the looper runs the button's handler before the caller goes on.
        shadowOf(getMainLooper()).idle();
    }

    static void awaitToast(String text) {
        // Needs an exact match of the latest toast, so an older toast with other text does not end
        // the wait.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Every coin as the backup writes it: "id;has_spmd;has_mmd;has_common". */
    static List<String> counts() {
        List<String> lines = new ArrayList<String>();
        // Ordering by _id makes lists taken at two moments comparable with equals.
        Cursor c = TheApp.getAppContext().getContentResolver().query(CoinUris.coinsUri,
                new String[]{"_id", "has_spmd", "has_mmd", "has_common"}, null, null, "_id");
        while (c.moveToNext()) {
            // For example, coin 1 with counts 2, 0 and 1 gives "1;2;0;1".
            lines.add(c.getInt(0) + ";" + c.getInt(1) + ";" + c.getInt(2) + ";" + c.getInt(3));
        }
        c.close();
        return lines;
    }

    static void setCounts(int id, int spmd, int mmd, int common) {
        ContentValues v = new ContentValues();
        v.put("has_spmd", spmd);
        v.put("has_mmd", mmd);
        v.put("has_common", common);
        // Only the row with that _id is changed, and an id with no row changes nothing.
        TheApp.getAppContext().getContentResolver().update(CoinUris.coinsUri, v, "_id=?",
                new String[]{String.valueOf(id)});
    }
}
