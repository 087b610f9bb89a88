/*
 * Exercises the coins content provider and its database helper. The upgrade test writes an
 * old-schema coins.db by hand for versions 11, 13 and 15, then opens it through
 * CoinsDatabaseHelper and checks which upgrade steps changed the seeded rows. The CRUD test goes
 * only through the shared ContentResolver: typed insert uris, update counts and change
 * notifications, filtered and sorted queries, a committed batch, a batch that fails and rolls
 * back, deletes and MIME types. The last test checks that every entry point refuses an unmatched
 * uri.
 */
package com.welvevik.coins.catalog;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.welvevik.coins.CoinsTestRunner;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.provider.CoinsDatabaseHelper;
import com.welvevik.coins.provider.SeriesUris;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(CoinsTestRunner.class)
public class ProviderTest {

    /**
     * Coins table layout of the old schemas, shared by every seeded version; the ownership
     * counters and need_sync default to 0, so rows inserted without them start unowned and in
     * sync.
     */
    static final String COINS_COLUMNS = "_id INTEGER PRIMARY KEY, serie INTEGER NOT NULL, date TEXT NOT NULL,"
            + " serial TEXT NOT NULL, name TEXT NOT NULL, ainfo TEXT NOT NULL, rinfo TEXT NOT NULL,"
            + " material TEXT NOT NULL, price TEXT NOT NULL, diameter TEXT NOT NULL, circulation TEXT NOT NULL,"
            + " info TEXT NOT NULL, avers TEXT NOT NULL, spmd INTEGER NOT NULL, mmd INTEGER NOT NULL,"
            + " has_spmd INTEGER NOT NULL DEFAULT 0, has_mmd INTEGER NOT NULL DEFAULT 0,"
            + " has_common INTEGER NOT NULL DEFAULT 0, need_sync INTEGER NOT NULL DEFAULT 0";

    final ContentResolver resolver = TheApp.getAppContext().getContentResolver();

    /**
     * Fills every NOT NULL column of a coin with "x", 0 for spmd and 1 for mmd, so inserts pass
     * the constraints both in the raw database and through the provider.
     */
    static ContentValues coin(int id, int serie) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("serie", serie);
        for (String column : new String[]{"date", "serial", "name", "ainfo", "rinfo", "material", "price",
                "diameter", "circulation", "info", "avers"}) {
            v.put(column, "x");
        }
        v.put("spmd", 0);
        v.put("mmd", 1);
        return v;
    }

    /**
     * Returns the first column of the first row as text and assumes the query finds a row; integer
     * columns come back as decimal strings, which is why the expected table holds strings such as
     * "1".
     */
    String one(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    /** coins 74, 85, 65 and series 1 in the schema of the given version; then opened by the app. */
    @Test
    public void upgradeFromVersions11And13And15AppliesTheLaterSteps() {
        Context context = TheApp.getAppContext();
        // Each stored version runs only the upgrade steps above it: the version-11 database gets
        // spmd 1 on coin 74 and the new avers on coin 85, while 13 and 15 keep spmd 0 and old.jpg.
        // Coin 65 changes in all three. Series 1 gets visible 1 where the column is added and
        // keeps its stored 0 in version 15.
        String[][] expected = {
                // version, spmd of 74, avers of 85, avers of 65, visible of series 1
                {"11", "1", "5714-2011.jpg", "5714-2011.jpg", "1"},
                {"13", "0", "old.jpg", "5714-2011.jpg", "1"},
                {"15", "0", "old.jpg", "5714-2011.jpg", "0"}};
        for (String[] e : expected) {
            int version = Integer.parseInt(e[0]);
            // Removes the previous iteration's file and makes sure the database directory exists,
            // because the file is opened directly by path rather than through the helper.
            context.deleteDatabase("coins.db");
            context.getDatabasePath("coins.db").getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("coins.db"), null);
            // The visible column exists only in schemas from version 14 on, so versions 11 and 13
            // are seeded without it.
            old.execSQL("CREATE TABLE series (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, coinvalue TEXT NOT NULL"
                    + (version >= 14 ? ", visible INTEGER NOT NULL DEFAULT 1)" : ")"));
            old.execSQL(version >= 14 ? "INSERT INTO series VALUES (1, 'a', '10', 0)"
                    : "INSERT INTO series VALUES (1, 'a', '10')");
            old.execSQL("CREATE TABLE coins (" + COINS_COLUMNS + ")");
            for (int id : new int[]{74, 85, 65}) {
                ContentValues v = coin(id, 1);
                v.put("avers", "old.jpg");
                old.insert("coins", null, v);
            }
            // This is the user_version the helper compares with its own version, 16, to decide
            // which onUpgrade steps to run.
            old.setVersion(version);
            old.close();

            CoinsDatabaseHelper helper = new CoinsDatabaseHelper(context);
            // Opening the database is what triggers the upgrade from the seeded version.
            SQLiteDatabase db = helper.getReadableDatabase();
            assertEquals(16, db.getVersion());
            assertEquals("version " + version, e[1], one(db, "SELECT spmd FROM coins WHERE _id=74"));
            assertEquals("version " + version, e[2], one(db, "SELECT avers FROM coins WHERE _id=85"));
            assertEquals("version " + version, e[3], one(db, "SELECT avers FROM coins WHERE _id=65"));
            assertEquals("version " + version, e[4], one(db, "SELECT visible FROM series WHERE _id=1"));
            helper.close();
        }
    }

    @Test
    public void queryInsertUpdateDeleteBatchAndType() throws Exception {
        ContentValues series = new ContentValues();
        series.put("_id", 5);
        series.put("name", "Five");
        series.put("coinvalue", "10");
        // Insert answers with a typed item uri ending in the inserted id, e.g. series 5 gives
        // .../series_type/5 and coin 9 gives .../coins_type/9.
        assertEquals(Uri.parse("content://com.welvevik.coins/series_type/5"), resolver.insert(SeriesUris.seriesUri, series));
        assertEquals(Uri.parse("content://com.welvevik.coins/coins_type/9"), resolver.insert(CoinUris.coinsUri, coin(9, 5)));
        resolver.insert(CoinUris.coinsUri, coin(10, 5));

        ContentValues owned = new ContentValues();
        owned.put("has_mmd", 2);
        // No coin has _id 99, so nothing is updated and no notification is sent; the update of
        // coin 9 changes one row and notifies coinsUri.
        assertEquals(0, resolver.update(CoinUris.coinsUri, owned, "_id=?", new String[]{"99"}));
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());
        assertEquals(1, resolver.update(CoinUris.coinsUri, owned, "_id=?", new String[]{"9"}));
        assertEquals(CoinUris.coinsUri, shadowOf(resolver).getNotifiedUris().get(0).uri);

        // Sorting by _id DESC puts coin 10 first; the second row is coin 9, which now holds
        // has_mmd 2.
        Cursor c = resolver.query(CoinUris.coinsUri, new String[]{"_id", "has_mmd"}, "serie=?", new String[]{"5"}, "_id DESC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(10, c.getInt(0));
        c.moveToNext();
        assertEquals(2, c.getInt(1));
        c.close();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(CoinUris.coinsUri).withValues(coin(11, 5)).build());
        ops.add(ContentProviderOperation.newUpdate(SeriesUris.seriesUri).withSelection("_id = ?", new String[]{"5"})
                .withValue("visible", 0).build());
        // applyBatch returns one result per operation, here the coin insert and the series update.
        assertEquals(2, resolver.applyBatch("com.welvevik.coins", ops).length);
        c = resolver.query(SeriesUris.seriesUri, new String[]{"visible"}, "visible=?", new String[]{"0"}, null);
        assertEquals(1, c.getCount());
        c.close();

        // a failing operation rolls the whole batch back
        ops.clear();
        // The unfiltered delete would remove all three coins, but the following series insert
        // lacks the NOT NULL name and coinvalue and fails, so the whole batch is undone and coins
        // 9, 10 and 11 are still there to be deleted below.
        ops.add(ContentProviderOperation.newDelete(CoinUris.coinsUri).build());
        ops.add(ContentProviderOperation.newInsert(SeriesUris.seriesUri).withValue("_id", 6).build());
        try {
            resolver.applyBatch("com.welvevik.coins", ops);
            fail();
        } catch (RuntimeException expected) {
        }
        assertEquals(3, resolver.delete(CoinUris.coinsUri, "serie=?", new String[]{"5"}));
        // Series 5 is the only series row, so an unfiltered delete removes exactly one.
        assertEquals(1, resolver.delete(SeriesUris.seriesUri, null, null));

        assertEquals("vnd.android.cursor.dir/vnd.more.content.coins.series_type", resolver.getType(SeriesUris.seriesUri));
        assertEquals("vnd.android.cursor.dir/vnd.more.content.coins.coins_type", resolver.getType(CoinUris.coinsUri));
    }

    @Test
    public void unknownUriThrows() {
        // The "mints" path matches no table of the provider.
        Uri unknown = Uri.parse("content://com.welvevik.coins/mints");
        Runnable[] calls = {
                () -> resolver.query(unknown, null, null, null, null),
                () -> resolver.insert(unknown, new ContentValues()),
                () -> resolver.update(unknown, new ContentValues(), null, null),
                () -> resolver.delete(unknown, null, null),
                () -> resolver.getType(unknown)};
        // Each call must throw UnsupportedOperationException; any other exception escapes the
        // catch and fails the test.
        for (Runnable call : calls) {
            try {
                call.run();
                fail();
            } catch (UnsupportedOperationException expected) {
            }
        }
    }
}
