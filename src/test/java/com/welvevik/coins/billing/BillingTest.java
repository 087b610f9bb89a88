/*
 * Drives the settings screen's billing flow against the MarketBillingService that TestTheApp
 * binds. BillingService keeps its connection and request maps in static fields, so reset clears
 * them before each test and close ends the activity afterwards. Robolectric only records service
 * starts, so runBillingServiceStarts replays the recorded BillingService starts, and the tests
 * repeat it inside TestUtil.waitFor until the answers arrive. Preferences are found by title, and
 * the outcome is read from the PURCHASED key.
 */
package com.welvevik.coins.billing;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import com.welvevik.coins.CoinsTestRunner;
import com.welvevik.coins.R;
import com.welvevik.coins.TestUtil;
import com.welvevik.coins.ui.PreferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen's billing check and purchase request against the Market
 * stand-in, the Market's broadcasts through BillingReceiver, and a purchase set by the test.
 */
@RunWith(CoinsTestRunner.class)
public class BillingTest {
    /**
     * Used only by the unbind test, which makes every bind with this action fail.
     */
    static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<PreferencesActivity> controller;

    @Before
    public void reset() {
        // The billing state is static and would outlive the previous test's application.
        BillingService.marketService = null;
        BillingService.pendingRequests.clear();
        BillingService.requestsById.clear();
    }

    @After
    public void close() {
        if (controller != null) {
            // Runs the rest of the activity lifecycle so that whatever the settings screen set up
            // is released before the next test.
            controller.pause().stop().destroy();
        }
    }

    PreferencesActivity openSettings() {
        controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        PreferencesActivity activity = controller.get();
        // Ready means the unlock entry exists and the dialog shown during the billing check has
        // closed.
        TestUtil.waitFor(() -> find(activity, R.string.label_unlock_premium_features) != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** The Dropbox category always says disabled; its account entry follows the category. */
    static boolean dropboxEnabled(PreferencesActivity activity) {
        return find(activity, R.string.label_pref_dropbox_login).isEnabled();
    }

    static Preference find(PreferencesActivity activity, int title) {
        return find(activity.getPreferenceScreen(), activity.getString(title));
    }

    /**
     * Depth-first search by title through nested groups; it returns the first match, or null when
     * no preference at any level has that title.
     */
    static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (title.equals(String.valueOf(p.getTitle()))) {
                return p;
            }
            // A group that contains the title somewhere below it is searched a second time to
            // return the match; a group without it is passed over.
            if (p instanceof PreferenceGroup && find((PreferenceGroup) p, title) != null) {
                return find((PreferenceGroup) p, title);
            }
        }
        return null;
    }

    /** Plays the system's part: runs the BillingService starts that BillingReceiver asked for. */
    int runBillingServiceStarts() {
        int started = 0;
        Intent intent;
        // Drains every recorded start. Starts of other services are removed from the queue and
        // dropped, so the count covers BillingService only.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && BillingService.class.getName().equals(intent.getComponent().getClassName())) {
                // Each start runs on a new service instance, with start ids counting up from 1.
                Robolectric.buildService(BillingService.class, intent).create().startCommand(0, ++started);
            }
        }
        return started;
    }

    boolean purchaseStored() {
        // Uses contains, not getBoolean, so any stored value, even false, counts as a stored
        // purchase.
        return PreferenceManager.getDefaultSharedPreferences(app).contains("com.welvevik.coins.PURCHASED");
    }

    @Test
    public void settingsCheckBillingAndTapUnlockEndsUnpaid() {
        PreferencesActivity activity = openSettings();
        Preference unlock = find(activity, R.string.label_unlock_premium_features);
        assertTrue("billing supported", unlock.isEnabled());
        assertEquals(activity.getString(R.string.label_unlock_premium_features_summary), unlock.getSummary());
        assertFalse(dropboxEnabled(activity));
        // The restore asked for on the first check completes with nothing restored.
        TestUtil.waitFor(() -> runBillingServiceStarts() > 0);

        // Clearing the logs ensures the observer's first line below belongs to this purchase
        // request.
        ShadowLog.clear();
        unlock.getOnPreferenceClickListener().onPreferenceClick(unlock);
        TestUtil.waitFor(() -> runBillingServiceStarts() > 0);
        TestUtil.waitFor(() -> !ShadowLog.getLogsForTag("SettingsPurchaseObserver").isEmpty());
        assertEquals("com.welvevik.coins.premium: 1", ShadowLog.getLogsForTag("SettingsPurchaseObserver").get(0).msg);
        assertTrue(BillingService.requestsById.isEmpty());
        assertNotNull(find(activity, R.string.label_unlock_premium_features));
        assertFalse(dropboxEnabled(activity));
        assertFalse(purchaseStored());
    }

    @Test
    public void purchaseStateWithBadSignatureIsIgnored() {
        String signedData = "{\"nonce\":" + PurchaseSecurity.generateNonce() + ",\"orders\":[{\"notificationId\":\"n1\","
                + "\"orderId\":\"o1\",\"productId\":\"com.welvevik.coins.premium\",\"purchaseTime\":1,\"purchaseState\":0}]}";
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", "c2lnbmF0dXJl"));
        TestUtil.waitFor(() -> runBillingServiceStarts() > 0);
        assertTrue("nothing confirmed", BillingService.pendingRequests.isEmpty() && BillingService.requestsById.isEmpty());
        // A condition that is already true still idles the main looper once, so posted work
        // finishes before the flag is read.
        TestUtil.waitFor(() -> true);
        assertFalse(purchaseStored());
    }

    @Test
    public void purchaseSetByTestUnlocksDropbox() {
        PreferencesActivity activity = openSettings();
        // The test's own call: the store path a verified purchase takes.
        ResponseDispatcher.runPurchaseResponse(app, 0, "order-1", "com.welvevik.coins.premium", 1L, null);
        // The entry disappearing shows that the open screen reacted to the stored purchase without
        // being reopened.
        TestUtil.waitFor(() -> find(activity, R.string.label_unlock_premium_features) == null);
        assertTrue(dropboxEnabled(activity));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("com.welvevik.coins.PURCHASED", false));
    }

    @Test
    public void settingsDoNotHangWhenMarketCannotBeBound() {
        shadowOf(app).declareActionUnbindable(BIND);
        PreferencesActivity activity = openSettings();
        Preference unlock = find(activity, R.string.label_unlock_premium_features);
        // openSettings still returns: the screen settles with the unlock entry disabled and the
        // unavailable summary instead of waiting for a connection.
        assertFalse(unlock.isEnabled());
        assertEquals(activity.getString(R.string.label_unlock_premium_features_unavailable), unlock.getSummary());
        assertFalse(dropboxEnabled(activity));
        assertNull(BillingService.marketService);
    }
}
