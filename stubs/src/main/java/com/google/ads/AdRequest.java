package com.google.ads;

import android.location.Location;

import java.util.Set;

/**
 * Stand-in for the AdMob SDK's ad request: the targeting a banner load carries.
 */
public class AdRequest {
    Set<String> keywords;
    Location location;

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
