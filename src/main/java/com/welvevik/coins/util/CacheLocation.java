/*
 * Resolves the external cache folder through the application context; the platform returns null
 * when external storage is unavailable.
 */
package com.welvevik.coins.util;

import com.welvevik.coins.TheApp;

import java.io.File;

/**
 * The app's cache folder on external storage, where backups and shared images are written.
 */
public final class CacheLocation {

    private CacheLocation() {
    }

    public static File getCacheDir() {
        return TheApp.getAppContext().getExternalCacheDir();
    }
}
