/*
 * Logs the banner ad's load outcome: a debug line when an ad arrives and a warning carrying the
 * error text when it fails.
 */
package com.welvevik.coins.ads;

import com.welvevik.coins.util.DebugLog;
import com.google.ads.AdListener;
import com.google.ads.AdView;

/**
 * Only logs the banner's load results.
 */
class BannerAdListener implements AdListener {

	public void onReceiveAd(AdView ad) {
		DebugLog.debug("Ads", "banner received");
	}

	public void onFailedToReceiveAd(AdView ad, String error) {
		DebugLog.warn("Ads", "banner failed: " + error);
	}

}
