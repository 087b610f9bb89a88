/*
 * Builds coin content URIs: the authority plus coins_type, and that URI with a coin id appended.
 */
package com.welvevik.coins.provider;

import android.net.Uri;

public class CoinUris {

    public static final Uri coinsUri = CoinsAuthority.authorityUri.buildUpon()
            .appendPath("coins_type")
            .build();

    public static Uri coinUriFor(String id) {
        return coinsUri.buildUpon().appendPath(id).build();
    }

}
