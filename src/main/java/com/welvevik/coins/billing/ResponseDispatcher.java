/*
 * Holds the single registered BillingObserver and forwards billing results to it. Each dispatch
 * method skips the call when no observer is registered. Purchase results go instead to a new
 * thread running PurchasePrefsRunnable, which persists them before notifying the observer.
 */
package com.welvevik.coins.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welvevik.coins.util.DebugLog;

public class ResponseDispatcher {
    /**
     * Written under the class lock, while the dispatch methods read it without locking.
     */
    static BillingObserver observer;

    public static synchronized void registerObserver(BillingObserver _observer) {
        observer = _observer;
    }

    /**
     * Clears the observer whatever argument is passed.
     */
    public static synchronized void unregisterObserver(BillingObserver _observer) {
        observer = null;
    }

    /**
     * Starts one thread per purchase. context and productId are not passed on, and orderId and
     * purchaseTime fill the runnable's notification id and request id.
     */
    public static void runPurchaseResponse(Context context, int responseCode, String orderId, String productId, long purchaseTime, String developerPayload) {
        Thread thread = new Thread(new PurchasePrefsRunnable(responseCode, orderId, purchaseTime, developerPayload));
        thread.start();
    }

    public static void dispatchPurchaseState(Context context, PurchaseInfo info, int purchaseState) {
        if (observer != null) {
            observer.onPurchaseResponse(info, purchaseState);
        }
    }

    public static void dispatchRestoreTransactions(Context context, RestoreTransactionsRequest request, int responseCode) {
        if (observer != null) {
            observer.onRestoreResponse(request, responseCode);
        }
    }

    /**
     * Without an observer, the buy page cannot be shown, so the intent is dropped with a warning.
     */
    public static void dispatchIntent(PendingIntent purchaseIntent, Intent fillIntent) {
        if (observer == null) {
            DebugLog.warn("ResponseHandler", "UI is not running");
        } else {
            observer.startBuyPageActivity(purchaseIntent, fillIntent);
        }
    }

    public static void dispatchBillingSupported(boolean supported) {
        if (observer != null) {
            observer.onBillingSupported(supported);
        }
    }
}
