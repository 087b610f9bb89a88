/*
 * Imports bundled catalog data from asset text files into the content provider in the background,
 * then refreshes the owning fragment. On the UI thread a progress dialog is shown first. The
 * worker step queues insert and update operations for every data level above the fragment's stored
 * version and applies them in one batch. It then records the new version in preferences and, when
 * no purchase flag is stored, tries to restore purchases through BillingService. Back on the UI
 * thread the fragment's loader is started and the dialog dismissed. The owner's storedVersion,
 * prefs, progressDialog and billingService fields are shared with MainFragment and are read or
 * written here.
 */
package com.welvevik.coins.ui.catalog;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.welvevik.coins.TheApp;
import com.welvevik.coins.billing.BillingService;
import com.welvevik.coins.provider.CoinUris;
import com.welvevik.coins.provider.SeriesUris;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

class DataImportTask extends AsyncTask<Void, Void, Void> {
    /**
     * Its prefs and progressDialog must already exist when the task is executed, because
     * onPreExecute shows the dialog and the worker writes prefs.
     */
    final MainFragment owner;

    DataImportTask(MainFragment owner) {
        this.owner = owner;
    }

    // Applies the asset files newer than the stored data version
    protected Void importData(Void... params) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Each block runs for every level above the stored version, in ascending order. For
        // example, a stored version of 16 runs only the two last blocks: coins16 inserts, then
        // coins17 inserts, then coins_upd17 updates. Series files are read before the coin files
        // of the same level.
        if (owner.storedVersion < 1) {
            readInserts("data/series.txt", false, ops);
            readInserts("data/coins.txt", true, ops);
        }
        if (owner.storedVersion < 2) {
            readInserts("data/series2.txt", false, ops);
            readInserts("data/coins2.txt", true, ops);
        }
        if (owner.storedVersion < 3) {
            readInserts("data/coins3.txt", true, ops);
        }
        if (owner.storedVersion < 4) {
            readInserts("data/coins4.txt", true, ops);
        }
        if (owner.storedVersion < 5) {
            readInserts("data/series3.txt", false, ops);
            readInserts("data/coins5.txt", true, ops);
        }
        if (owner.storedVersion < 6) {
            // These updates are queued before this level's inserts, so when the batch runs they
            // can only match rows stored earlier, not rows added from coins6.
            readUpdates("data/coins_upd6.txt", ops);
            readInserts("data/coins6.txt", true, ops);
        }
        if (owner.storedVersion < 7) {
            readInserts("data/series4.txt", false, ops);
            readInserts("data/coins7.txt", true, ops);
        }
        if (owner.storedVersion < 8) {
            readInserts("data/coins8.txt", true, ops);
        }
        if (owner.storedVersion < 9) {
            readInserts("data/coins9.txt", true, ops);
        }
        if (owner.storedVersion < 10) {
            readInserts("data/coins10.txt", true, ops);
        }
        if (owner.storedVersion < 11) {
            readInserts("data/coins11.txt", true, ops);
        }
        if (owner.storedVersion < 12) {
            readInserts("data/coins12.txt", true, ops);
        }
        if (owner.storedVersion < 13) {
            readUpdates("data/coins_upd13.txt", ops);
        }
        if (owner.storedVersion < 14) {
            readInserts("data/coins13.txt", true, ops);
            readUpdates("data/coins_upd14.txt", ops);
        }
        if (owner.storedVersion < 15) {
            readInserts("data/coins14.txt", true, ops);
            readUpdates("data/coins_upd15.txt", ops);
        }
        if (owner.storedVersion < 16) {
            readInserts("data/coins15.txt", true, ops);
            readUpdates("data/coins_upd16.txt", ops);
        }
        if (owner.storedVersion < 17) {
            readInserts("data/coins16.txt", true, ops);
        }
        if (owner.storedVersion < 18) {
            readInserts("data/coins17.txt", true, ops);
            readUpdates("data/coins_upd17.txt", ops);
        }
        // Everything goes in one batch. A failed batch is only logged and stores no version, so the
        // next start imports again.
        try {
            TheApp.getAppContext().getContentResolver().applyBatch("com.welvevik.coins", ops);
            // Setting the in-memory version as well stops another run in this process from
            // queueing the same files again.
            owner.storedVersion = MainFragment.dbVersion;
            // All four init flags and the asset version are written in one edit; commit() writes
            // synchronously, which is acceptable here because this runs off the UI thread.
            owner.prefs.edit().putBoolean(MainFragment.prefInit, true).putBoolean(MainFragment.prefInit2, true)
                    .putBoolean(MainFragment.prefInit3, true).putBoolean(MainFragment.prefInit4, true)
                    .putInt(MainFragment.prefAssetVer, MainFragment.dbVersion).commit();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        // Runs whether or not the batch succeeded.
        if (!owner.prefs.getBoolean("com.welvevik.coins.PURCHASED", false)) {
            owner.billingService = new BillingService();
            owner.billingService.setBaseContext(owner.getActivity());
            if (owner.billingService.checkBillingSupported()) {
                owner.billingService.restoreTransactions();
            }
        }

        return null;
    }

    /**
     * Each line has the form id;column;value and becomes an update that sets that single column on
     * the coin with that id. For example, 12;price;300 sets price to "300" on coin 12.
     */
    private void readUpdates(String res, ArrayList<ContentProviderOperation> ops) {
        InputStream in = null;
        try {
            in = TheApp.getAppContext().getAssets().open(res);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8196);
            String line;
            while ((line = reader.readLine()) != null) {
                String[] items = line.split(";");
                ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(CoinUris.coinsUri);
                op.withSelection("_id = ?", new String[] { items[0] });
                op.withValue(items[1], items[2]);
                ops.add(op.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ;
                }
            }
        }
    }

    /**
     * Each line, split on semicolons, becomes one insert into the coins or the series table,
     * depending on the coins flag.
     */
    private void readInserts(String res, boolean coins, ArrayList<ContentProviderOperation> ops) {
        InputStream in = null;
        try {
            in = TheApp.getAppContext().getAssets().open(res);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8196);
            String line;
            while ((line = reader.readLine()) != null) {
                // String.split drops trailing empty fields, so a line that ends in empty fields
                // yields fewer items, and the indexed reads in the value mappers then throw.
                String[] items = line.split(";");
                ContentProviderOperation.Builder op = ContentProviderOperation
                        .newInsert(coins ? CoinUris.coinsUri : SeriesUris.seriesUri);
                ContentValues values;
                if (coins)
                    values = coinValues(items);
                else
                    values = seriesValues(items);
                op.withValues(values);
                ops.add(op.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ;
                }
            }
        }

    }

    /**
     * Maps a 15-field coin line by position. _id and serie are parsed as integers and throw
     * NumberFormatException on non-numeric text, and the other fields are stored as strings, apart
     * from the two mint flags.
     */
    private ContentValues coinValues(String[] items) {
        ContentValues values = new ContentValues();
        values.put("_id", Integer.parseInt(items[0]));
        values.put("serie", Integer.parseInt(items[1]));
        values.put("date", items[2]);
        values.put("serial", items[3]);
        values.put("name", items[4]);
        values.put("material", items[5]);
        values.put("diameter", items[6]);
        values.put("circulation", items[7]);
        values.put("ainfo", items[8]);
        values.put("rinfo", items[9]);
        values.put("info", items[10]);
        values.put("avers", items[11]);
        // The mint flags become 1 only for a literal "+" and 0 for any other text.
        values.put("spmd", (items[12].equals("+") ? 1 : 0));
        values.put("mmd", (items[13].equals("+") ? 1 : 0));
        values.put("price", items[14]);

        return values;
    }

    /**
     * Maps a three-field series line: a numeric id, a name and a coin value.
     */
    private ContentValues seriesValues(String[] items) {
        ContentValues values = new ContentValues();
        values.put("_id", Integer.parseInt(items[0]));
        values.put("name", items[1]);
        values.put("coinvalue", items[2]);

        return values;
    }

    /**
     * Starts loader 0 with the fragment as its callbacks, so the list reads the imported rows. Any
     * exception from dismissing the dialog is swallowed.
     */
    protected void finishImport(Void result) {
        owner.startLoader(0, null, owner);

        try {
            owner.progressDialog.dismiss();
        } catch (Exception ee) {
            ;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on the UI thread before the background import begins.
        owner.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs on a worker thread, so the import's file reading and batch work stay off the UI
        // thread.
        return importData(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishImport(result);
    }
}
