/*
 * Reports the coins whose need_sync flag is set, together with a coarse location, to a remote
 * endpoint in one HTTP GET, then clears the flag. On the upload action it reads the coins table
 * through the content provider and encodes each flagged coin's holdings as id-plus-letter tokens.
 * The tokens and the location are sent as query parameters. Rows are cleared only after a 200
 * reply, so a failed upload leaves them flagged for a later run.
 */
package com.welvevik.coins.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.welvevik.coins.TheApp;
import com.welvevik.coins.net.HttpClientHolder;
import com.welvevik.coins.util.DebugLog;
import com.welvevik.coins.api.TextHelper;
import com.welvevik.coins.provider.CoinUris;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class CoinStatService extends IntentService {

    private final static String STATAPI_URL = "http://apps.example/coins/api/addcoins.php";

    public CoinStatService() {
        super(CoinStatService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        // Any other action is ignored; IntentService runs this on a worker thread, one intent at a
        // time.
        if (!action.equals("com.welvevik.coins.service.ACTION_UPLOAD_STAT")) {
            return;
        }

        Location currentLocation = null;
        {
            LocationManager locManager =
                    (LocationManager)TheApp.getAppContext().getSystemService(
                            Context.LOCATION_SERVICE);
            if (locManager != null) {
                Criteria crit = new Criteria();
                // Asks for coarse accuracy from enabled providers only; getBestProvider returns
                // null when none qualifies, which leaves the location null.
                crit.setAccuracy(Criteria.ACCURACY_COARSE);

                String best = locManager.getBestProvider(crit, true);
                if (best != null) {
                    // Only a cached fix is read and no new one is requested, so this can also be
                    // null.
                    currentLocation = locManager.getLastKnownLocation(best);
                }
            }
        }

        ArrayList<String> ids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Asks the provider for rows whose need_sync is 1, fetching only the flag columns
            // needed to build tokens.
            cursor = TheApp.getAppContext().getContentResolver().query(CoinUris.coinsUri,
                    new String[] {
                            "_id", "has_spmd", "has_mmd", "has_common"
                    }, "need_sync=?",
                    new String[] {
                        String.valueOf(1)
                    }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        int hasSpmd = cursor.getInt(cursor.getColumnIndex("has_spmd"));
                        int hasMmd = cursor.getInt(cursor.getColumnIndex("has_mmd"));
                        int hasCommon = cursor.getInt(cursor.getColumnIndex("has_common"));
                        // Each set flag adds one token; for example, coin 42 with has_common and
                        // has_mmd set gives 42c and 42m.
                        if (hasCommon == 1) {
                            ids.add(id + "c");
                        }
                        if (hasSpmd == 1) {
                            ids.add(id + "s");
                        }
                        if (hasMmd == 1) {
                            ids.add(id + "m");
                        }
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // A failure while reading keeps whatever tokens were collected before it, and the
            // cursor is closed in every case.
            e.printStackTrace();
        } finally {
            TextHelper.closeQuietly(cursor);
        }

        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }

        // With no tokens, no request is sent and no flags are cleared.
        if (sb.length() != 0) {
            StringBuilder request = new StringBuilder(STATAPI_URL);
            // For tokens 42c and 42m and no location, this appends
            // ?coin_ids=42c,42m&lat=0.0&lng=0.0.
            request.append('?').append("coin_ids").append('=').append(sb);
            request.append('&').append("lat").append('=')
                    .append(currentLocation == null ? 0.0 : currentLocation.getLatitude());
            request.append('&').append("lng").append('=')
                    .append(currentLocation == null ? 0.0 : currentLocation.getLongitude());

            HttpGet httpget = new HttpGet(request.toString());
            DebugLog.log("stat request = " + request.toString());
            try {
                HttpResponse response = HttpClientHolder.getClient().execute(httpget);
                // Consuming the entity releases the connection back to the shared client before
                // the status is checked.
                EntityUtils.consume(response.getEntity());
                // Only a success marks the coins as sent; otherwise they are sent again next time.
                if (response.getStatusLine().getStatusCode() != 200) {
                    return;
                }
            } catch (Exception e) {
                // A network or client error returns early, so the rows stay flagged.
                e.printStackTrace();
                return;
            }

            ContentValues values = new ContentValues();
            values.put("need_sync", Integer.valueOf(0));
            // Clears the flag on every row still flagged, through the provider's update, which
            // notifies observers of the coins URI when rows changed.
            TheApp.getAppContext().getContentResolver()
                    .update(CoinUris.coinsUri, values, "need_sync=?",
                            new String[] {
                                String.valueOf(1)
                            });
        }
    }

}
