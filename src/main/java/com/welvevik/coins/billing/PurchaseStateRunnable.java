/*
 * Wraps one onPurchaseStateChanged call and its arguments, so the call can be handed to a thread
 * or handler and made later.
 */
package com.welvevik.coins.billing;

class PurchaseStateRunnable implements Runnable {
    final BillingObserver observer;
    final int id;
    final String orderId;
    final int status;
    final long timestamp;
    final String userEmail;

    PurchaseStateRunnable(BillingObserver observer, int id, String orderId, int status, long timestamp, String userEmail) {
        this.observer = observer;
        this.id = id;
        this.orderId = orderId;
        this.status = status;
        this.timestamp = timestamp;
        this.userEmail = userEmail;
    }

    /**
     * Calls the observer given at construction, which must not be null.
     */
    @Override // java.lang.Runnable
    public void run() {
        this.observer.onPurchaseStateChanged(this.id, this.orderId, this.status, this.timestamp, this.userEmail);
    }
}
