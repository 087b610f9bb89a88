/*
 * Logs billing events for the preferences screen and asks PreferencesActivity to refresh its
 * purchase state after each one, except a successful purchase response. When billing is reported
 * supported, it sets the activity's purchased field to true. If isPurchased() then returns false,
 * it posts a RestorePurchasesRunnable to the UI thread to restore earlier transactions.
 */
package com.welvevik.coins.ui;

import android.os.Handler;
import android.util.Log;

import com.welvevik.coins.billing.BillingObserver;
import com.welvevik.coins.billing.PurchaseInfo;
import com.welvevik.coins.billing.RestoreTransactionsRequest;
import com.welvevik.coins.util.DebugLog;

class PreferencesPurchaseObserver extends BillingObserver {
    final PreferencesActivity activity;

    public PreferencesPurchaseObserver(PreferencesActivity activity, Handler handler) {
        super(activity, handler);

        this.activity = activity;
    }

    @Override
    public void onPurchaseStateChanged(int purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
        DebugLog.log("SettingsPurchaseObserver", "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
        activity.updatePurchaseState();
    }

    @Override
    public void onPurchaseResponse(final PurchaseInfo purchase, final int responseCode) {
        Log.d("SettingsPurchaseObserver", purchase.productId + ": " + responseCode);
        
        // Code 0 is logged as sent to the server; the state refresh is left to the later
        // onPurchaseStateChanged call.
        if (responseCode == 0) {
            DebugLog.log("SettingsPurchaseObserver", "purchase was successfully sent to server");
            DebugLog.log(purchase.productId, "sending purchase request");
            
        } else {
            // Code 1 is logged as a user cancel and any other code as a failure; both refresh the
            // purchase state.
            if (responseCode == 1) {
                DebugLog.log("SettingsPurchaseObserver", "user canceled purchase");
                DebugLog.log(purchase.productId, "dismissed purchase dialog");

            } else {
                DebugLog.log("SettingsPurchaseObserver", "purchase failed");
                DebugLog.log(purchase.productId, "request purchase returned " + responseCode);
            }

            activity.updatePurchaseState();
        }
     }

    @Override
    public void onRestoreResponse(final RestoreTransactionsRequest request, final int response) {
        // Only 0 counts as success, and the state is refreshed either way.
        boolean success = (response == 0);
        if (success) {
            Log.d("SettingsPurchaseObserver", "completed RestoreTransactions request");
        } else {
            Log.d("SettingsPurchaseObserver", "RestoreTransactions error: " + response);
        }

        activity.updatePurchaseState();
    }
    
    @Override
    public void onBillingSupported(boolean supported) {
        DebugLog.log("SettingsPurchaseObserver", "supported: " + supported);
        if (supported) {
            activity.purchased = true;
            // Checked after purchased is set to true, and a restore is posted only when
            // isPurchased() reports false.
            if (!activity.isPurchased()) {
                // restore previous purchases if not done yet
                activity.runOnUiThread(new RestorePurchasesRunnable(this));
            }
        } else {
            activity.purchased = false;
        }
        activity.updatePurchaseState();
    }
}
