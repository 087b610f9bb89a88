/*
 * Checks the local backup through the Settings helpers. save() taps Save, checks the confirmation
 * text, confirms, and takes the backup file from the "Saved to" toast, so the test never builds
 * the path itself. The tests change coin counts through the content provider, then save or
 * restore, and compare the provider's rows in counts() form with the file's lines. Restore is
 * checked three ways: with the file missing, as a full round trip, and with a file holding one
 * malformed line, which must leave every count as it was.
 */
package com.welvevik.coins.settings;

import com.welvevik.coins.CoinsTestRunner;
import com.welvevik.coins.ui.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static com.welvevik.coins.settings.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Save writes coins.data at the external storage root, Restore reads it back. The
 * app resolves that path once per class load, so the tests take it from the screen's own texts.
 */
@RunWith(CoinsTestRunner.class)
public class LocalBackupTest {

    /** Settings, Save, confirm: returns the backup file the toast names. */
    static File save(PreferencesActivity activity) {
        click(activity, "Save");
        // The message must frame a path that ends in the backup file name; it is passed to
        // assertTrue so that a failure prints it.
        String message = shadowOf(dialog()).getMessage().toString();
        assertTrue(message, message.startsWith("Save your collection to ") && message.endsWith("/coins.data?"));
        // Clearing earlier toasts lets the wait below end only on the toast this save produces,
        // not at once on an older one.
        ShadowToast.reset();
        confirm();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Saved to "));
        // Cutting off the fixed prefix leaves the path alone, e.g. "Saved to /x/coins.data" gives
        // /x/coins.data.
        return new File(toast.substring("Saved to ".length()));
    }

    @Test
    public void saveWritesOneLinePerCoinAndToastsThePath() throws Exception {
        PreferencesActivity activity = open().get();
        setCounts(1, 2, 0, 1);
        File backup = save(activity);
        List<String> lines = Files.readAllLines(backup.toPath());
        // Equality with counts() shows that the file holds every coin in _id order, one line each,
        // not only the changed coin.
        assertEquals(counts(), lines);
        assertTrue(lines.contains("1;2;0;1"));
    }

    @Test
    public void restoreNeedsTheFileThenPutsItsCountsBackAndAMalformedFileChangesNothing() throws Exception {
        PreferencesActivity activity = open().get();
        File backup = save(activity);
        // With the file deleted, the tap on Restore shows the not-found toast at once, and no
        // dialog is needed.
        assertTrue(backup.delete());
        click(activity, "Restore");
        assertEquals("File " + backup + " not found", ShadowToast.getTextOfLatestToast());

        setCounts(3, 1, 1, 1);
        // The second save writes the same file, so backup still names it for the restores below.
        List<String> saved = Files.readAllLines(save(activity).toPath());
        // Both of these changes come after the save, so the restore must undo them: coin 3 goes
        // back to 3;1;1;1 and coin 4 to whatever it held when saved.
        setCounts(3, 0, 0, 0);
        setCounts(4, 2, 2, 2);
        click(activity, "Restore");
        assertEquals("Restore your collection from " + backup + "? The current counts will be replaced.",
                shadowOf(dialog()).getMessage().toString());
        confirm();
        awaitToast("Collection restored");
        assertEquals(saved, counts());

        // one bad line fails the whole restore before any update
        Files.write(backup.toPath(), Arrays.asList("3;0;0;0", "4;x;0;0"));
        // After the reset, the latest toast can only come from this restore.
        ShadowToast.reset();
        click(activity, "Restore");
        confirm();
        awaitToast("Error");
        // Coin 3's line is valid, yet the counts still equal the saved list, so nothing was
        // written before the bad line was met.
        assertEquals(saved, counts());
    }
}
