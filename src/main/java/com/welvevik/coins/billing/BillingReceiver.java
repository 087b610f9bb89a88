/*
 * Forwards every billing broadcast it gets to BillingService as a start command carrying the same
 * extras, renaming IN_APP_NOTIFY to the purchase-information action first.
 */
package com.welvevik.coins.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the Market's billing broadcasts to BillingService. IN_APP_NOTIFY becomes a request for
 * the purchase information of the notification.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            action = "com.market.billing.dungeons.GET_PURCHASE_INFORMATION";
        }
        Intent service = new Intent(action);
        // setClass makes the intent explicit, so only BillingService receives it, whatever the
        // action string is.
        service.setClass(context, BillingService.class);
        // Extras are copied only when present, so the service intent may carry none.
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        context.startService(service);
    }
}
