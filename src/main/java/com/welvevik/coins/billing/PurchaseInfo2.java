/*
 * Immutable value holding one order's fields, as PurchaseSecurity.verifyPurchase reads them from
 * verified signed data.
 */
package com.welvevik.coins.billing;

/**
 * One purchase from verified signed data.
 */
class PurchaseInfo2 {
    final int purchaseState;
    /**
     * notificationId and developerPayload are null, and orderId is empty, when the signed order
     * leaves them out.
     */
    final String notificationId;
    final String productId;
    final String orderId;
    final long purchaseTime;
    final String developerPayload;

    PurchaseInfo2(int purchaseState, String notificationId, String productId, String orderId, long purchaseTime, String developerPayload) {
        this.purchaseState = purchaseState;
        this.notificationId = notificationId;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }
}
