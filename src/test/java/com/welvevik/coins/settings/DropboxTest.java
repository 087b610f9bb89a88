/*
 * Tests the premium Dropbox section of the settings screen against a stub whose folder is a fresh
 * temporary directory in every test. Each test first sets the purchase flag and logs in through
 * linked(), which resumes the screen so it shows as linked. The tests then cover the rows shown,
 * uploading a named backup, cancelling an upload that is held back, restoring a chosen file and
 * logging out. Most steps go through the Settings helpers and then check the stub folder, the
 * token preferences or toasts.
 */
package com.welvevik.coins.settings;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.welvevik.coins.CoinsTestRunner;
import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.ui.PreferencesActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.welvevik.coins.settings.Settings.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Dropbox section (premium) against the SDK stand-in, whose folder is a fresh
 * temporary one per test. The purchase is set by each test itself.
 */
@RunWith(CoinsTestRunner.class)
public class DropboxTest {
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    @Before
    public void useFreshServerFolder() {
        // Runs before each test and before any screen opens, so uploads and listings use only this
        // test's temporary folder.
        System.setProperty("dropbox.stub.dir", server.getRoot().getPath());
    }

    static List<String> dropboxRows(PreferencesActivity activity) {
        List<String> rows = rows(activity);
        // The Dropbox rows are the ones between the "Dropbox" and "Statistics" headers; both
        // titles must be present.
        return rows.subList(rows.indexOf("Dropbox") + 1, rows.indexOf("Statistics"));
    }

    static SharedPreferences tokens() {
        // The login tokens live in their own private "db_prefs" file, apart from the default
        // preferences.
        return TheApp.getAppContext().getSharedPreferences("db_prefs", 0);
    }

    /** Purchase set by the test, settings, log in; back on the screen (onResume) it is linked. */
    static PreferencesActivity linked() throws Exception {
        // Without the purchase flag the section is disabled, as the first test checks.
        prefs().edit().putBoolean("com.welvevik.coins.PURCHASED", true).commit();
        ActivityController<PreferencesActivity> controller = open();
        PreferencesActivity activity = controller.get();
        assertTrue(dropboxEnabled(activity));
        click(activity, "Log in to Dropbox");
        // The login result is picked up on resume, which turns the section into its linked rows.
        controller.pause().resume();
        return activity;
    }

    @Test
    public void sectionNeedsThePurchaseThenLoginLinksAndStoresTheTokens() throws Exception {
        PreferencesActivity unpaid = open().get();
        assertFalse(dropboxEnabled(unpaid));

        PreferencesActivity activity = linked();
        assertEquals(Arrays.asList("Save to Dropbox", "Restore from Dropbox", "Log out of Dropbox"), dropboxRows(activity));
        assertNotNull(tokens().getString("com.welvevik.coins.PREF_DB_KEY", null));
        assertNotNull(tokens().getString("com.welvevik.coins.PREF_DB_SECRET", null));
    }

    @Test
    public void saveUploadsTheNamedBackupAndAnEmptyNameStartsNothing() throws Exception {
        PreferencesActivity activity = linked();
        setCounts(2, 1, 1, 0);
        click(activity, "Save to Dropbox");
        EditText name = (EditText) dialog().findViewById(R.id.filename_edit);
        // The suggested backup name is today's date as yyyy-MM-dd with ".data" appended.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".data";
        assertEquals(today, name.getText().toString());
        confirm();
        awaitToast("Saved to Dropbox");
        // The uploaded file holds exactly the lines counts() gives for the current collection.
        assertEquals(counts(), Files.readAllLines(new File(server.getRoot(), today).toPath()));

        click(activity, "Save to Dropbox");
        // With an empty name, confirming must neither show a toast nor add a second file to the
        // folder.
        name.setText("");
        int toasts = ShadowToast.shownToastCount();
        confirm();
        await(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertArrayEquals(new String[]{today}, server.getRoot().list());
    }

    @Test
    public void cancelBeforeTheUploadRequestExistsDoesNotCrash() throws Exception {
        PreferencesActivity activity = linked();
        List<Runnable> held = new ArrayList<Runnable>();
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Catches exceptions thrown on any thread; the previous handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Background tasks are queued in held instead of run, so the test chooses when each one
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            click(activity, "Save to Dropbox");
            confirm();
            // Runs the first queued task, after which the upload's dialog is shown.
            held.remove(0).run();
            shadowOf(getMainLooper()).idle();
            // The upload's dialog is up and its background work has not started: tap Cancel.
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            // Waits for every UploadCancelThread to end, so the cancel has fully run before the
            // upload task starts.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getSimpleName().equals("UploadCancelThread")) {
                    thread.join();
                }
            }
            // Starts the upload only after the cancel; it must still finish and show its toast,
            // with nothing recorded in crashes.
            held.remove(0).run();
            awaitToast("Saved to Dropbox");
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void restoreListsTheFolderAndRestoresTheChosenFile() throws Exception {
        PreferencesActivity activity = linked();
        click(activity, "Restore from Dropbox");
        awaitToast("No files in Dropbox");

        List<String> backup = counts();
        // Keeps the first line's text up to the first ';' and replaces the rest with 3;2;1, so the
        // restore visibly changes the counts.
        backup.set(0, backup.get(0).split(";")[0] + ";3;2;1");
        Files.write(new File(server.getRoot(), "2020-01-01.data").toPath(), backup);
        click(activity, "Restore from Dropbox");
        // The file list is filled asynchronously, and the chooser must show the single file
        // written to the folder.
        await(() -> dialog() != null && dialog().getListView() != null && dialog().getListView().getCount() == 1);
        assertEquals("2020-01-01.data", dialog().getListView().getItemAtPosition(0));
        shadowOf(dialog()).clickOnItem(0);
        awaitToast("Collection restored");
        assertEquals(backup, counts());
    }

    @Test
    public void logoutAsksThenClearsTheTokens() throws Exception {
        PreferencesActivity activity = linked();
        click(activity, "Log out of Dropbox");
        assertEquals("Log out of your Dropbox account?", shadowOf(dialog()).getMessage().toString());
        confirm();
        // Confirming the logout removes every entry of db_prefs, and the section goes back to its
        // single login row.
        assertTrue(tokens().getAll().isEmpty());
        assertEquals(Arrays.asList("Log in to Dropbox"), dropboxRows(activity));
    }
}
