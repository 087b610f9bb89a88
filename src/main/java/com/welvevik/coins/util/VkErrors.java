/*
 * Classifies VK API error codes with plain comparisons; needsRelogin is the only check, and the
 * class keeps no state.
 */
package com.welvevik.coins.util;

/**
 * Sorts VK error codes for the share tasks.
 */
public final class VkErrors {

    private VkErrors() {
    }

    /**
     * True for 5, VK's "user authorization failed", which a fresh token may cure.
     */
    public static boolean needsRelogin(int code) {
        return code == 5;
    }
}
