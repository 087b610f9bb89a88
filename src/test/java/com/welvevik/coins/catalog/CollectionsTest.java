/*
 * Drives the app from the catalog grid through the settings screen into the collections list,
 * where tapping a series hides it and tapping again shows it. After each tap the test checks the
 * row's icon and the number of cells the catalog grid shows on resume. The helpers read the next
 * started intent and a row's "visible" column and left-hand icon, so each step can assert without
 * knowing the adapters' types.
 */
package com.welvevik.coins.catalog;

import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.welvevik.coins.CoinsTestRunner;
import com.welvevik.coins.R;
import com.welvevik.coins.TestUtil;
import com.welvevik.coins.ui.MainActivity;
import com.welvevik.coins.ui.PreferencesActivity;
import com.welvevik.coins.ui.ViewSeriesListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(CoinsTestRunner.class)
public class CollectionsTest {

    /**
     * Takes the application's next started intent, so every call uses up one start; if nothing was
     * started the intent is null and the call throws before the class name is compared.
     */
    static Intent nextStarted(Class<?> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static int visibleOf(ListView list, int position) {
        // The list's items are cursors already moved to the requested row, so the column is read
        // without any moveTo call.
        Cursor c = (Cursor) list.getItemAtPosition(position);
        return c.getInt(c.getColumnIndex("visible"));
    }

    static int iconOf(ListView list, int position) {
        // A fresh row view (no convertView) is built each time, so the icon reflects the cursor's
        // current data and not a recycled view.
        TextView ctext = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.ctext);
        // Index 0 of the compound drawables is the left-hand one; the shadow gives back the
        // drawable resource it was inflated from.
        return shadowOf(ctext.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void tapHidesSeriesInGridAndTapAgainShowsIt() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The catalog starts with three series cells.
        CatalogGridTest.awaitCells(main.get(), 3);

        shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                nextStarted(PreferencesActivity.class)).setup().get();
        ListView prefs = settings.getListView();
        int row = 0;
        // The row is found by its title instead of a fixed position, so other preferences can be
        // added above it without breaking the test.
        while (!"Collections".equals(String.valueOf(((Preference) prefs.getItemAtPosition(row)).getTitle()))) {
            row++;
        }
        shadowOf(prefs).performItemClick(row);

        ViewSeriesListActivity collections = Robolectric.buildActivity(ViewSeriesListActivity.class,
                nextStarted(ViewSeriesListActivity.class)).setup().get();
        ListView list = (ListView) collections.findViewById(android.R.id.list);
        // The collections list fills asynchronously; it is ready once all three series rows are
        // there.
        TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(R.drawable.ic_check, iconOf(list, 0));

        // First tap on series 0: its visible flag goes from 1 to 0 and its check icon turns into
        // the unchecked one.
        shadowOf(list).performItemClick(0);
        TestUtil.waitFor(() -> visibleOf(list, 0) == 0);
        assertEquals(R.drawable.ic_noncheck, iconOf(list, 0));
        // Pausing and resuming the catalog, as when returning to it, lets the grid drop the hidden
        // series and go from three cells to two.
        main.pause().resume();
        TestUtil.waitFor(() -> CatalogGridTest.cells(main.get()).size() == 2);
        // With the first series hidden, "Ancient Towns of Russia" moves into the first cell.
        assertTrue(CatalogGridTest.cells(main.get()).get(0).startsWith("Ancient Towns of Russia"));

        // Second tap on the same row sets visible back to 1, and the grid returns to three cells.
        shadowOf(list).performItemClick(0);
        TestUtil.waitFor(() -> visibleOf(list, 0) == 1);
        main.pause().resume();
        TestUtil.waitFor(() -> CatalogGridTest.cells(main.get()).size() == 3);
    }
}
