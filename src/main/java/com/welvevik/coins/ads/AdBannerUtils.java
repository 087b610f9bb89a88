/*
 * Builds a banner ad inside a given container and starts loading it, using the larger IAB size on
 * tablets. A static initialiser looks up View.setLayerType and LAYER_TYPE_SOFTWARE by reflection.
 * When both lookups succeed, each new banner is switched to a software layer; when either fails,
 * that step is skipped. Each request may carry the keyword array, chosen at random, and gets the
 * last known coarse location when one is available. That location is cached in a static field
 * between calls.
 */
package com.welvevik.coins.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.welvevik.coins.R;
import com.welvevik.coins.TheApp;
import com.welvevik.coins.util.DeviceUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.TreeSet;

public class AdBannerUtils {

	/**
	 * When no enabled provider matches, this keeps the value from an earlier call, so an older
	 * location can still be attached; a provider with no fix resets it to null.
	 */
	private static Location lastLocation = null;

	private static Method setLayerTypeMethod;
	private static Field layerTypeField;

	static {
		try {
			layerTypeField = View.class.getField("LAYER_TYPE_SOFTWARE");
			setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
		}
		catch (NoSuchFieldException e) {
		}
		catch (NoSuchMethodException e) {
		}
	}

	// Named "a" because AdMethodCache looks it up by that name
	public static AdView a(final Activity activity, final ViewGroup containerView) {
		// Stays null, and nothing is created or loaded, when either argument is null.
		AdView adView = null;
		if (activity != null && containerView != null) {
			AdSize adSize = AdSize.BANNER;
			if (DeviceUtils.isTablet(activity.getApplicationContext())) {
				adSize = AdSize.IAB_BANNER;
			}
			adView = new AdView(activity, adSize, "YOUR_ADMOB_PUBLISHER_ID");

			if (setLayerTypeMethod != null && layerTypeField != null) {
				try {
					setLayerTypeMethod.invoke(adView, layerTypeField.getInt(adView), null);
				}
				catch (IllegalArgumentException e) {
				}
				catch (IllegalAccessException e) {
				}
				catch (InvocationTargetException e) {
				}
			}

			containerView.addView(adView);
			AdRequest request = new AdRequest();
			// A fresh coin toss per request, so about half the requests carry keywords; the
			// TreeSet drops duplicates and sorts them.
			if (new Random().nextBoolean()) {
				String[] keywords = TheApp.getAppContext().getResources().getStringArray(R.array.array_ad_keywords);
				request.setKeywords(new TreeSet<String>(Arrays.asList(keywords)));
			}
			LocationManager locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);

				// true limits the choice to enabled providers; null means none fits the coarse
				// criteria.
				String provider = locationManager.getBestProvider(criteria, true);
				if (provider != null) {
					lastLocation = locationManager.getLastKnownLocation(provider);
				}
			}

			if (lastLocation != null) {
				request.setLocation(lastLocation);
			}
			adView.setAdListener(new BannerAdListener());
			adView.loadAd(request);
		}
		return adView;
	}

	public static void destroyBanner(AdView adView) {
		if (adView != null) {
			adView.destroy();
		}
	}

}
