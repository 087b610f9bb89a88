/*
 * Checks that saving in the counts dialog starts CoinStatService and that the service sends the
 * changed coins to StatServer. save() opens a row's dialog through VkPostTest.openCounts, presses
 * counters and then Save. runStartedServices() drains the started-service queue and runs each
 * CoinStatService intent in place, since Robolectric does not run services by itself. needSync()
 * reads a coin's need_sync column to show which coins still wait to be sent. The send-statistics
 * preference is turned off to check that Save then starts nothing.
 */
package com.welvevik.coins.stats;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.welvevik.coins.CoinsTestRunner;
import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.server.StatServer;
import com.welvevik.coins.service.CoinStatService;
import com.welvevik.coins.ui.CoinsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.welvevik.coins.vk.VkPostTest.openCounts;
import static com.welvevik.coins.vk.VkPostTest.openSeries;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Save in the counts dialog starts CoinStatService, which sends the need_sync coins to the
 * statistics stand-in (stubs: StatServer on apps.example:80).
 */
@RunWith(CoinsTestRunner.class)
public class StatsUploadTest {

    /** Presses the given counter buttons, then Save. */
    static void save(CoinsActivity coins, int row, int... buttons) {
        // Row positions follow VkPostTest.row: 0, 1 and 2 are ids 3, 2 and 1.
        Dialog dialog = openCounts(coins, row);
        for (int button : buttons) {
            dialog.findViewById(button).performClick();
        }
        // btn_ok is the dialog's Save, which stores the counts and starts the service.
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /** Runs the statistics services started so far, as the system would, and counts them. */
    static int runStartedServices() {
        int count = 0;
        Intent intent;
        // The loop runs until the queue is empty, so each call sees only services started since
        // the last call; starts of other services are dropped without being run or counted.
        while ((intent = shadowOf((Application) TheApp.getAppContext()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && CoinStatService.class.getName().equals(intent.getComponent().getClassName())) {
                // Every CoinStatService start must carry the upload action.
                assertEquals("com.welvevik.coins.service.ACTION_UPLOAD_STAT", intent.getAction());
                // handleIntent calls the service's handler directly, so the upload has finished
                // before the count goes up.
                Robolectric.buildIntentService(CoinStatService.class, intent).create().handleIntent();
                count++;
            }
        }
        return count;
    }

    static int needSync(int coinId) {
        Cursor c = TheApp.getAppContext().getContentResolver().query(CoinUris.coinsUri,
                new String[]{"need_sync"}, "_id=?", new String[]{"" + coinId}, null);
        // Column 0 is need_sync, the only column asked for; 1 means the coin still waits to be
        // sent.
        c.moveToFirst();
        int value = c.getInt(0);
        c.close();
        return value;
    }

    @Test
    public void saveSendsChangedCoinsAndClearsNeedSync() throws Exception {
        StatServer stats = new StatServer().start();
        try {
            CoinsActivity coins = openSeries();
            save(coins, 1, R.id.coin_spmd_btn_right, R.id.coin_common_btn_right);    // Kursk, id 2
            save(coins, 0, R.id.coin_mmd_btn_right);                                 // Velikiye Luki, id 3
            // Two saves start two runs but only one upload reaches the server, and it holds the
            // coins of both saves, so one run sent nothing.
            assertEquals(2, runStartedServices());
            assertEquals(1, stats.uploads().size());
            // Each entry is the coin id plus one letter per changed kind, e.g. coin 2 with spmd
            // and common pressed gives "2c,2s".
            assertEquals("2c,2s,3m", stats.uploads().get(0).coinIds);
            assertEquals(0.0, stats.uploads().get(0).lat, 0);
            assertEquals(0.0, stats.uploads().get(0).lng, 0);
            // Both coins are cleared once the server has taken the upload.
            assertEquals(0, needSync(2) + needSync(3));

            // a later Save is sent as well: the client's one connection was given back
            save(coins, 2, R.id.coin_spmd_btn_right);                                // Belgorod, id 1
            // The new save starts exactly one run, and its upload is the second entry on the
            // server.
            assertEquals(1, runStartedServices());
            assertEquals("1s", stats.uploads().get(1).coinIds);
        } finally {
            stats.stop();
        }
    }

    @Test
    public void serverDownKeepsNeedSyncAndPrefOffStartsNothing() {
        // No StatServer runs in this test, so the upload fails and coin 3 keeps need_sync at 1.
        CoinsActivity coins = openSeries();
        save(coins, 0, R.id.coin_mmd_btn_right);
        assertEquals(1, runStartedServices());
        assertEquals(1, needSync(3));

        // Turning the preference off stops Save from starting the service, though the coin is
        // still marked.
        PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext()).edit()
                .putBoolean("com.welvevik.coins.ui.PREF_SEND_STAT", false).commit();
        save(coins, 1, R.id.coin_spmd_btn_right);
        assertEquals(1, needSync(2));
        assertEquals(0, runStartedServices());
    }
}
