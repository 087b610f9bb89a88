/*
 * Bridges billing events to one activity. Subclasses implement the four result callbacks, while
 * the package calls startBuyPageActivity to open the buy page from the activity and
 * postPurchaseStateChange to move a purchase-state change onto the handler's thread before
 * onPurchaseStateChanged runs.
 */
package com.welvevik.coins.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the billing results on behalf of one activity. Purchase-state changes are posted on
 * the activity's handler.
 */
public abstract class BillingObserver {
    private final Activity activity;
    private final Handler handler;

    public BillingObserver(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChanged(int purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

    public abstract void onPurchaseResponse(PurchaseInfo purchase, int responseCode);

    public abstract void onRestoreResponse(RestoreTransactionsRequest request, int responseCode);

    /**
     * Opens the Market's buy page from the activity.
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            // A cancelled intent is only logged, so the buy page does not open and no error
            // reaches the caller.
            pendingIntent.send(activity, 0, intent);
        } catch (PendingIntent.CanceledException e) {
            Log.e("BillingObserver", "error starting activity", e);
        }
    }

    void postPurchaseStateChange(int purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
        // Posting rather than calling directly means the callback runs later on the handler's
        // looper thread, not on the caller's.
        handler.post(new PurchaseStateRunnable(this, purchaseState, itemId, quantity, purchaseTime, developerPayload));
    }
}
