/*
 * Stores the application context in a static field during onCreate and then initialises debug
 * logging; getAppContext returns null until onCreate has run.
 */
package com.welvevik.coins;

import android.app.Application;
import android.content.Context;

import com.welvevik.coins.util.DebugLog;

public class TheApp extends Application {

	private static Context appContext = null;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		DebugLog.init();
	}
}
