/*
 * Runnable, posted to the UI thread, that starts restoreTransactions on the preferences activity's
 * billing service.
 */
package com.welvevik.coins.ui;

class RestorePurchasesRunnable implements Runnable {
    final PreferencesPurchaseObserver purchaseObserver;

    RestorePurchasesRunnable(PreferencesPurchaseObserver purchaseObserver) {
        this.purchaseObserver = purchaseObserver;
    }

    public void run() {
        purchaseObserver.activity.billingService.restoreTransactions();
    }
}
