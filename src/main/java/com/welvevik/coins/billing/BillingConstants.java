/*
 * Holds the value used when a billing response carries no request id.
 */
package com.welvevik.coins.billing;

public class BillingConstants {
    public static long NO_REQUEST_ID = -1;
}
