/*
 * Serves two SQLite tables, series and coins, to content resolvers. A request URI is matched to a
 * table, a SelectionBuilder is scoped to that table and the caller's selection, and the builder
 * runs the query, update or delete against the database from CoinsDatabaseHelper. The helper is
 * created in onCreate, so every other method depends on that having run. Batches run inside one
 * transaction, and only update notifies observers.
 */
package com.welvevik.coins.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.welvevik.coins.util.SelectionBuilder;

import java.util.ArrayList;

public class CoinProvider extends ContentProvider {

    private CoinsDatabaseHelper dbHelper;

    /**
     * Built once when the class loads: path series_type maps to 100, coins_type maps to 200, and
     * any other path matches nothing.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI("com.welvevik.coins", "series_type", 100);
        matcher.addURI("com.welvevik.coins", "coins_type", 200);

        return matcher;
    }

    /**
     * Does the match itself and returns a builder scoped to the matching table, throwing
     * UnsupportedOperationException for any URI outside the two table paths.
     */
    private SelectionBuilder selectorForUri(Uri uri) {
        SelectionBuilder selector = new SelectionBuilder();

        int match = uriMatcher.match(uri);
        switch (match) {
            case 100:
                selector = selector.table("series");
                break;
            case 200:
                selector = selector.table("coins");
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return selector;
    }

    /**
     * Makes the same table choice as selectorForUri but takes a match code the caller already
     * computed; the URI is used only in the error message.
     */
    private SelectionBuilder selectorForMatch(Uri uri, int match) {
        SelectionBuilder selector = new SelectionBuilder();

        switch (match) {
            case 100:
                selector = selector.table("series");
                break;
            case 200:
                selector = selector.table("coins");
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return selector;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Each operation calls back into this provider, whose methods get the same helper database
        // and so run inside this transaction; if any operation throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the whole batch.
        db.beginTransaction();
        try {
            int num = operations.size();
            ContentProviderResult[] results = new ContentProviderResult[num];

            for (int i = 0; i < num; i++) {
                ContentProviderOperation opt = operations.get(i);

                // Passing the results filled so far lets an operation use back-references to
                // results at indexes below i.
                ContentProviderResult res = opt.apply(this, results, i);
                results[i] = res;
            }

            db.setTransactionSuccessful();
            return results;
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        SelectionBuilder selector = selectorForUri(uri);
        selector = selector.where(selection, selectionArgs);
        return selector.delete(db);
    }

    @Override
    public String getType(Uri uri) {
        String type;
        final int match = uriMatcher.match(uri);
        switch (match) {
            case 100:
                type = "vnd.android.cursor.dir/vnd.more.content.coins.series_type";
                break;
            case 200:
                type = "vnd.android.cursor.dir/vnd.more.content.coins.coins_type";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri uriRet;
        final int match = uriMatcher.match(uri);
        switch (match) {
            case 100: {
                // insertOrThrow raises SQLException on failure, and the table's ON CONFLICT
                // REPLACE key makes a repeated _id replace the existing row rather than fail.
                db.insertOrThrow("series", null, values);
                // The returned URI uses the _id from the caller's values, not the row id that
                // insertOrThrow returns.
                uriRet = SeriesUris.seriesUriFor(values.getAsString("_id"));
                break;
            }
            case 200: {
                db.insertOrThrow("coins", null, values);
                uriRet = CoinUris.coinUriFor(values.getAsString("_id"));
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return uriRet;
    }

    @Override
    public boolean onCreate() {

        Context context = getContext();
        dbHelper = new CoinsDatabaseHelper(context);

        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sort) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        int match = uriMatcher.match(uri);
        SelectionBuilder selector = selectorForMatch(uri, match);
        selector = selector.where(selection, selectionArgs);
        return selector.query(db, projection, sort);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        SelectionBuilder selector = selectorForUri(uri);
        selector = selector.where(selection, selectionArgs);

        int count = selector.update(db, values);
        // Observers of the request URI are told only when at least one row changed; an update
        // matching no rows returns 0 and sends nothing.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
