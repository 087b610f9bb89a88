/*
 * Holds the base content URI that CoinUris and SeriesUris extend with their paths.
 */
package com.welvevik.coins.provider;

import android.net.Uri;

public class CoinsAuthority {

    static final Uri authorityUri = Uri.parse("content://com.welvevik.coins");

}
