/*
 * Small Android helpers for turning HTML into plain text and for closing cursors.
 */
package com.welvevik.coins.api;

import android.database.Cursor;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

public class TextHelper {

    private static final SpannableString EMPTY_TEXT = new SpannableString("");

    /**
     * Converts HTML to its displayed text with Html.fromHtml and trims it; null input or a null
     * result gives an empty string, never null.
     */
    public static String stripHtml(String html) {

        if (html == null) {
            return "";
        }

        Spanned spanned = Html.fromHtml(html);
        if (spanned == null) {
            return "";
        }

        return spanned.toString().trim();
    }

    /**
     * Null or already closed cursors are left alone.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

}
