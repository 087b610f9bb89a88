package com.google.ads;

/**
 * Stand-in for the AdMob SDK's banner listener.
 */
public interface AdListener {

    void onReceiveAd(AdView ad);

    void onFailedToReceiveAd(AdView ad, String error);
}
