/*
 * Builds series content URIs: the authority plus series_type, and that URI with a series id
 * appended.
 */
package com.welvevik.coins.provider;

import android.net.Uri;

public class SeriesUris {

    public static final Uri seriesUri = CoinsAuthority.authorityUri.buildUpon()
            .appendPath("series_type")
            .build();

    public static Uri seriesUriFor(String id) {
        return seriesUri.buildUpon().appendPath(id).build();
    }

}
