/*
 * Sends REQUEST_PURCHASE for one item, opens the returned buy page through ResponseDispatcher and
 * returns the request id under which BillingRequest files it. When the response code for that id
 * arrives, responseCodeReceived passes this request and the code to ResponseDispatcher.
 */
package com.welvevik.coins.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * The purchase request for one product. The Market answers with the intent of its buy page and,
 * later, with the response code of the purchase.
 */
public class PurchaseInfo extends BillingRequest {
    final BillingService service;
    public final String productId;
    final String developerPayload;

    public PurchaseInfo(BillingService service, String productId, String developerPayload) {
        // Start id -1, so running this request never stops the service.
        super(service, -1);
        this.service = service;
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

    @Override // com.welvevik.coins.billing.BillingRequest
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", this.productId);
        // The payload key is sent only when a payload was given; null leaves it out of the bundle.
        if (this.developerPayload != null) {
            request.putString("DEVELOPER_PAYLOAD", this.developerPayload);
        }
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        PendingIntent purchaseIntent = response.getParcelable("PURCHASE_INTENT");
        // Without a buy-page intent nothing is shown, and the request reports NO_REQUEST_ID
        // instead of the response's id.
        if (purchaseIntent == null) {
            Log.e("BillingService", "Error with requestPurchase");
            return BillingConstants.NO_REQUEST_ID;
        }
        // A blank Intent is passed as the fill-in, and the buy page opens before the request id is
        // returned.
        ResponseDispatcher.dispatchIntent(purchaseIntent, new Intent());
        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }

    @Override // com.welvevik.coins.billing.BillingRequest
    protected void responseCodeReceived(int responseCode) {
        ResponseDispatcher.dispatchPurchaseState(service, this, responseCode);
    }
}
