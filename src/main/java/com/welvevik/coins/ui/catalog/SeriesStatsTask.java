/*
 * Computes, off the UI thread, the number of collected and total coins per series and hands the
 * counts to the fragment's grid adapter. One query reads the mint flags and ownership flags of
 * every coin. A default shared preference decides whether a coin minted at both mints may count as
 * two items. Results are indexed by series id minus one, so the array length follows the adapter's
 * image list.
 */
package com.welvevik.coins.ui.catalog;

import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.welvevik.coins.TheApp;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.ui.adapter.CoinGridAdapter;
import com.welvevik.coins.api.TextHelper;

class SeriesStatsTask extends AsyncTask<Void, Void, Pair<Integer, Integer>[]> {

    final MainFragment owner;

    SeriesStatsTask(MainFragment owner) {
        this.owner = owner;
    }

    // Per series: number of collected coins (first) and total number of coins (second)
    @SuppressWarnings("unchecked")
    @Override
    protected Pair<Integer, Integer>[] doInBackground(Void... params) {
        // Series ids are expected to lie in 1..size, with id 1 stored in slot 0.
        int size = CoinGridAdapter.COIN_IMAGES.length;
        Pair<Integer, Integer>[] result = new Pair[size];
        int[] total = new int[size];
        int[] collected = new int[size];
        // Counts double-mint coins as two items unless the preference was explicitly turned off.
        final boolean doubleMint = PreferenceManager.getDefaultSharedPreferences(TheApp.getAppContext()).getBoolean(
            "com.welvevik.coins.ui.PREF_USE_MD", true);
        Cursor cursor = TheApp.getAppContext().getContentResolver().query(CoinUris.coinsUri, new String[] {
                "serie", "has_common", "has_mmd", "has_spmd",
                "spmd", "mmd" }, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("serie")) - 1;
                    boolean mintSP = cursor.getInt(cursor.getColumnIndex("spmd")) >= 1;
                    boolean mintMD = cursor.getInt(cursor.getColumnIndex("mmd")) >= 1;
                    boolean ownsSP = cursor.getInt(cursor.getColumnIndex("has_spmd")) >= 1;
                    boolean ownsMD = cursor.getInt(cursor.getColumnIndex("has_mmd")) >= 1;
                    boolean hasCommon = cursor.getInt(cursor.getColumnIndex("has_common")) >= 1;
                    total[id] = (total[id] + 1);
                    // With double-mint on, a coin struck at both mints counts as two items unless
                    // the user has only its common form. For example, owning the common coin and
                    // neither mint variant gives a total of 1, while owning just one variant gives
                    // a total of 2.
                    if (doubleMint && (mintSP && mintMD) && (ownsSP || ownsMD || !hasCommon)) {
                        total[id] = (total[id] + 1);
                    }
                    // Without double-mint, owning any form of the coin counts it once.
                    if (!doubleMint) {
                        if ((mintSP && ownsSP) || (mintMD && ownsMD) || hasCommon) {
                            collected[id] = (collected[id] + 1);
                        }
                    } else {
                        // An owned common coin counts once, plus once more only if both mint
                        // variants are also minted and owned. Without a common coin, each owned
                        // minted variant counts on its own, so owning one of two variants gives
                        // collected 1 of total 2.
                        if (hasCommon) {
                            collected[id] = (collected[id] + 1);
                            if (mintSP && ownsSP && mintMD && ownsMD) {
                                collected[id] = (collected[id] + 1);
                            }
                        } else {
                            if (mintSP && ownsSP) {
                                collected[id] = (collected[id] + 1);
                            }
                            if (mintMD && ownsMD) {
                                collected[id] = (collected[id] + 1);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Closes the cursor even when reading it throws.
            TextHelper.closeQuietly(cursor);
        }
        // A series with no coin rows gets the pair (0, 0).
        for (int i = 0; i < size; i++) {
            result[i] = Pair.create(collected[i], total[i]);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Pair<Integer, Integer>[] result) {
        applyStats(result);
    }

    protected void applyStats(Pair<Integer, Integer>[] result) {
        // Counts are passed on only when a result array exists.
        if (result != null) {
            owner.adapter.setCounts(result);
        }
    }

}
