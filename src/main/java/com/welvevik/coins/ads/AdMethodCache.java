/*
 * Lazily creates one shared instance that looks up AdBannerUtils.a(Activity, ViewGroup) by
 * reflection once. getMethod then returns that Method, or null if the lookup failed.
 */
package com.welvevik.coins.ads;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class AdMethodCache {
	private static volatile AdMethodCache instance;

	private AdMethodCache() {
		try {
			method = AdBannerUtils.class.getMethod("a", Activity.class, ViewGroup.class);
		}
		catch (SecurityException e) {
			e.printStackTrace();
			method = null;
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
			method = null;
		}
	}

	public static synchronized AdMethodCache getInstance() {
		if (instance == null) {
			instance = new AdMethodCache();
		}

		return instance;
	}

	/**
	 * Null when the reflective lookup threw.
	 */
	private Method method;

	public Method getMethod() {
		return method;
	}

}
