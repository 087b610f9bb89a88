/*
 * Creates and upgrades the coins.db SQLite file at schema version 16 for CoinProvider. A fresh
 * install runs onCreate, which builds the series and coins tables in their current shape. An
 * existing file with a lower version runs onUpgrade instead, which applies the data and column
 * changes needed since that version.
 */
package com.welvevik.coins.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CoinsDatabaseHelper extends SQLiteOpenHelper {

    public CoinsDatabaseHelper(Context context) {
        super(context, "coins.db", null, 16);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables declare _id with ON CONFLICT REPLACE, so inserting an existing _id deletes
        // the old row and stores the new one.
        db.execSQL("CREATE TABLE series (" +
                "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE," +
                "name TEXT NOT NULL, " +
                "coinvalue TEXT NOT NULL, " +
                "visible INTEGER NOT NULL DEFAULT 1" +
                ")");

        db.execSQL("CREATE TABLE coins (" +
                "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE," +
                "serie INTEGER NOT NULL," +
                "date TEXT NOT NULL," +
                "serial TEXT NOT NULL," +
                "name TEXT NOT NULL," +
                "ainfo TEXT NOT NULL," +
                "rinfo TEXT NOT NULL," +
                "material TEXT NOT NULL," +
                "price TEXT NOT NULL," +
                "diameter TEXT NOT NULL," +
                "circulation TEXT NOT NULL," +
                "info TEXT NOT NULL," +
                "avers TEXT NOT NULL," +
                "spmd INTEGER NOT NULL," +
                "mmd INTEGER NOT NULL," +
                "has_spmd INTEGER NOT NULL DEFAULT 0," +
                "has_mmd INTEGER NOT NULL DEFAULT 0," +
                "has_common INTEGER NOT NULL DEFAULT 0," +
                "need_sync INTEGER NOT NULL DEFAULT 0" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are keyed on the old version and are not exclusive, so they add up: from 12, the
        // steps for below 13, below 14 and below 16 all run, while this step runs only when
        // upgrading from exactly 11.
        if (oldVersion == 11) {
            try {
                db.execSQL(
                        "UPDATE coins SET spmd=1 WHERE _id=74");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 13) {
            try {
                final String name = "5714-2011.jpg";
                db.execSQL("UPDATE coins SET avers='" + name + "'"
                        + " WHERE _id=85");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 14) {
            try {
                // Adds the visible column that onCreate already defines, with the same default of
                // 1 for existing rows.
                db.execSQL(
                        "ALTER TABLE series ADD visible"
                                + " INTEGER NOT NULL DEFAULT 1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 16) {
            try {
                final String name = "5714-2011.jpg";
                db.execSQL("UPDATE coins SET avers='" + name + "'"
                        + " WHERE _id=65");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
