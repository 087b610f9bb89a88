/*
 * Boots the app the way the launcher would, checks the catalog screen and the About dialog, and
 * leaves the visible texts and a screenshot in the build output. The launch intent comes from the
 * package manager, so the test follows the manifest. TestUtil.waitFor idles the main looper while
 * background loads fill the grid. collectTexts walks the decor view tree depth first.
 */
package com.welvevik.coins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.welvevik.coins.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the manifest's launcher activity, waits for the catalog
 * grid, prints what the screen shows and saves it as target/start-screen.png.
 */
@RunWith(CoinsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsCatalogAndAbout() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welvevik.coins");
        // Resolving the class from the intent's component checks the manifest's launcher entry
        // itself, not merely that MainActivity can be started.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        assertEquals(MainActivity.class, launcher);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        GridView grid = (GridView) activity.findViewById(android.R.id.list);
        // Having children is not enough: the first cell's counter text is filled by a later load,
        // so the wait lasts until that text is non-empty.
        TestUtil.waitFor(() -> grid.getChildCount() > 0
                && !((TextView) grid.getChildAt(0).findViewById(R.id.counter)).getText().toString().isEmpty());

        View decor = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder(activity.getTitle());
        collectTexts(decor, shown);
        System.out.println("Screen: " + shown);

        // The bitmap takes the decor view's laid-out size; visible() above attaches the window,
        // and without it the width and height could be zero, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        assertTrue(png.length() > 0);

        shadowOf(activity).clickMenuItem(R.id.menu_about);
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog about = ShadowDialog.getLatestDialog();
        String version = ((TextView) about.findViewById(R.id.label_version)).getText().toString();
        System.out.println("About: " + version);
        // The label part comes from resources, so only the version text " 1.8" is fixed by this
        // assertion.
        assertEquals(activity.getString(R.string.label_version) + " 1.8", version);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so the printed line
        // lists only shown texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
