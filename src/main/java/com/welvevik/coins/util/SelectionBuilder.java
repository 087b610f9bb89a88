/*
 * Builds one table's query, update or delete from chained table and where calls followed by a
 * terminal call. Clauses collect in a StringBuilder and their arguments in a list in the same
 * order, so each ? lines up with its value. The terminal calls do not reset the builder, so
 * reusing an instance keeps its earlier clauses.
 */
package com.welvevik.coins.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects a table and its where clauses for CoinProvider; clauses are joined with AND and their
 * arguments stay parameters.
 */
public class SelectionBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final ArrayList<String> selectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * An empty clause adds nothing.
     */
    public SelectionBuilder where(String clause, String[] args) {
        if (TextUtils.isEmpty(clause)) {
            return this;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        // The parentheses stop an OR inside one clause from mixing with the AND between clauses:
        // where("a=? OR b=?") then where("c=?") gives (a=? OR b=?) AND (c=?).
        selection.append("(").append(clause).append(")");
        if (args != null) {
            selectionArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    private String getSelection() {
        // Null rather than an empty string means no where clause, so the operation covers every
        // row of the table.
        return selection.length() > 0 ? selection.toString() : null;
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
        return db.query(table, projection, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }
}
