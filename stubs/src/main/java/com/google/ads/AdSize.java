package com.google.ads;

/**
 * Stand-in for the AdMob SDK's banner size (com.google.ads, not served by the registries).
 * Width and height in dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize IAB_BANNER = new AdSize(468, 60);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
