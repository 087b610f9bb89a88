/*
 * Tests the settings screen opened through Settings.open(). They check which rows it lists and how
 * the sort summary follows the choice. They check that turning the three display options off hides
 * the matching views in the coin list, the counts dialog and the details screen. They also check
 * that logging out of VKontakte removes its section, that the promo dialog hides installed apps
 * and starts a store or web intent, and that a connectivity broadcast makes billing ask again
 * while the screen is resumed. Each test sets preferences, the session or the package manager
 * before open(), so the screen is built from them.
 */
package com.welvevik.coins.settings;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.GridView;

import com.welvevik.coins.CoinsTestRunner;
import com.welvevik.coins.R;
import com.welvevik.coins.api.Session;
import com.welvevik.coins.api.SessionStore;
import com.welvevik.coins.ui.CoinDetailsActivity;
import com.welvevik.coins.ui.CoinsActivity;
import com.welvevik.coins.ui.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.welvevik.coins.settings.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, its UI options, VK logout, promo, network. */
@RunWith(CoinsTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void screenShowsItsSectionsAndTheSortSummaryFollowsTheChoice() throws Exception {
        // Without a session there is no VKontakte section, so the expected list starts with
        // Options.
        SessionStore.clearSession();
        // The stored value is a key, but the summary shows its label, "By name".
        prefs().edit().putString("com.welvevik.coins.ui.PREF_SORT_TYPE", "coins_sort_name").commit();
        PreferencesActivity activity = open().get();
        assertEquals(Arrays.asList("Options", "Collections", "Use mints", "Show year", "Show VKontakte",
                "Sort coins", "More apps by Welvevik", "Unlock premium features", "Backup", "Save", "Restore",
                "Dropbox", "Log in to Dropbox", "Statistics", "Send statistics"), rows(activity));
        assertEquals("By name", find(activity, "Sort coins").getSummary());

        click(activity, "Sort coins");
        // Item 1 of the sort choice changes both the summary label and the stored key, which
        // differ from each other.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(getMainLooper()).idle();
        assertEquals("Oldest first", find(activity, "Sort coins").getSummary());
        assertEquals("coins_sort_date_asc", prefs().getString("com.welvevik.coins.ui.PREF_SORT_TYPE", null));
    }

    @Test
    public void uiOptionsOffHideYearMintsAndVk() throws Exception {
        PreferencesActivity activity = open().get();
        // Each tap flips one option; the test relies on all three starting on and checks only the
        // year key in the store.
        for (String option : new String[]{"Use mints", "Show year", "Show VKontakte"}) {
            click(activity, option);
        }
        assertFalse(prefs().getBoolean("com.welvevik.coins.ui.PREF_UI_YEAR", true));

        // main is the MainActivity launched by this test's open(), so its catalog is already
        // loaded.
        GridView grid = (GridView) main.findViewById(android.R.id.list);
        // Position 0 with its item id opens the first series; the started intent is then built
        // into CoinsActivity by hand.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        CoinsActivity coins = Robolectric.buildActivity(CoinsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListFragment list = (ListFragment) coins.getSupportFragmentManager().findFragmentById(R.id.fragment_pane_one);
        await(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        // The row view is built straight from the adapter, so it reflects the options as they
        // stand now. With mints off, both mint count views are gone and only l1common stays.
        View row = list.getListAdapter().getView(1, null, list.getListView());
        assertEquals(View.GONE, row.findViewById(R.id.year).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.l1spmd).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.l1mmd).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.l1common).getVisibility());

        row.findViewById(R.id.l1).performClick();
        shadowOf(getMainLooper()).idle();
        // The counts dialog is a DialogFragment found by its "dialog" tag.
        Dialog counts = ((DialogFragment) coins.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(View.GONE, counts.findViewById(R.id.coin_spmd_item).getVisibility());
        assertEquals(View.VISIBLE, counts.findViewById(R.id.coin_common_item).getVisibility());
        assertEquals(View.GONE, counts.findViewById(R.id.coin_post_vk_bg).getVisibility());
        // Cancel closes the dialog without saving the counts.
        counts.findViewById(R.id.btn_cancel).performClick();

        row.findViewById(R.id.image).performClick();
        CoinDetailsActivity details = Robolectric.buildActivity(CoinDetailsActivity.class,
                shadowOf(coins).getNextStartedActivity()).setup().get();
        // With VKontakte off, the details screen hides the search button that leads into the VK
        // post flow.
        assertEquals(View.GONE, details.findViewById(R.id.searchButton).getVisibility());
    }

    @Test
    public void vkLogoutClearsTheSessionAndRemovesTheSection() throws Exception {
        // A stored session puts a VKontakte section first. Its logout summary is built from
        // user_id, so 42 gives "id42".
        SessionStore.saveSession(new Session("access_token=t1&expires_in=0&user_id=42"), "cookie");
        PreferencesActivity activity = open().get();
        assertEquals(Arrays.asList("VKontakte", "Log out of VKontakte", "Options"), rows(activity).subList(0, 3));
        assertEquals("id42", find(activity, "Log out of VKontakte").getSummary());

        click(activity, "Log out of VKontakte");
        assertEquals("Log out of your VKontakte account?", shadowOf(dialog()).getMessage().toString());
        confirm();
        assertFalse(SessionStore.isLoggedIn());
        // find() returning null shows the category is gone from the tree, not just hidden.
        assertNull(find(activity, "VKontakte"));
        assertEquals("Options", rows(activity).get(0));
    }

    /**
     * Names one activity in the package, which is enough for the package manager to resolve an
     * intent to it.
     */
    static ResolveInfo handler(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".View";
        return info;
    }

    @Test
    public void promoHidesInstalledAppsAndOpensTheStoreOrTheWebPage() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo money = new PackageInfo();
        money.packageName = "com.welvevik.money";
        // An installed package hides its own promo entry, while the other entries stay visible.
        pm.installPackage(money);
        PreferencesActivity activity = open().get();

        click(activity, "More apps by Welvevik");
        Dialog promo = dialog();
        assertEquals(View.VISIBLE, promo.findViewById(R.id.com_welvevik_reader).getVisibility());
        assertEquals(View.GONE, promo.findViewById(R.id.com_welvevik_money).getVisibility());
        assertEquals(View.VISIBLE, promo.findViewById(R.id.com_go_food).getVisibility());

        // only activities that exist can be started; no store app handles market://
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only this web intent has a handler for the app behind promo_app3, so tapping it must
        // start the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.go.food"));
        pm.addResolveInfoForIntent(web, handler("com.example.browser"));
        promo.findViewById(R.id.promo_app3).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welvevik.reader"));
        // Once the market URI has a handler, promo_app1 starts the store intent instead of the web
        // one.
        pm.addResolveInfoForIntent(store, handler("com.android.vending"));
        promo.findViewById(R.id.promo_app1).performClick();
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void networkBackWhileTheScreenShowsAsksBillingAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the Market cannot be reached when the screen opens
        shadowOf(app).setThrowInBindService(new SecurityException("offline"));
        // The bind throws, so billing fails and the premium row shows the unavailable summary.
        ActivityController<PreferencesActivity> controller = open();
        PreferencesActivity activity = controller.get();
        assertEquals("In-app purchases are not available", find(activity, "Unlock premium features").getSummary());

        // Clearing the throw lets the next bind succeed; the broadcast below is what makes the
        // screen try again.
        shadowOf(app).setThrowInBindService(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The row turns enabled only after billing has answered this time.
        await(() -> find(activity, "Unlock premium features").isEnabled());
        assertEquals("Backup to Dropbox", find(activity, "Unlock premium features").getSummary());

        controller.pause();
        // Pausing the screen unregisters its connectivity receiver, so no receiver remains for
        // that action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }
}
