/*
 * Asks CoinStatService to send the stored statistics, using an explicit intent with the upload
 * action and the application context. Every call starts the same upload, since track takes no
 * arguments.
 */
package com.welvevik.coins.util;

import android.content.Context;
import android.content.Intent;

import com.welvevik.coins.TheApp;
import com.welvevik.coins.service.CoinStatService;

/**
 * Starts the statistics upload; CoinStatService sends whatever is marked need_sync.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void track() {
        Context context = TheApp.getAppContext();
        Intent intent = new Intent(context, CoinStatService.class);
        intent.setAction("com.welvevik.coins.service.ACTION_UPLOAD_STAT");
        context.startService(intent);
    }
}
