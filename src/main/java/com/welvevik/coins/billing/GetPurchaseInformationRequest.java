/*
 * Asks the Market for the purchase data behind the notify ids of a notification, attaching a fresh
 * nonce that PurchaseSecurity checks when the signed data comes back.
 */
package com.welvevik.coins.billing;

import android.os.Bundle;
import android.os.RemoteException;

class GetPurchaseInformationRequest extends BillingRequest {
    /**
     * Kept so that a failed remote call can withdraw this nonce from PurchaseSecurity's known set.
     */
    long nonce;
    final BillingService service;
    final String[] notifyIds;

    public GetPurchaseInformationRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        this.service = service;
        this.notifyIds = notifyIds;
    }

    @Override // com.welvevik.coins.billing.BillingRequest
    protected void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        // run has already registered the nonce, so it is withdrawn when the remote call fails.
        PurchaseSecurity.removeNonce(this.nonce);
    }

    @Override // com.welvevik.coins.billing.BillingRequest
    protected long run() throws RemoteException {
        // The signed data Market sends back must carry this nonce to be accepted.
        this.nonce = PurchaseSecurity.generateNonce();
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", this.nonce);
        request.putStringArray("NOTIFY_IDS", this.notifyIds);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        logResponseCode("getPurchaseInformation", response);
        // A response with no REQUEST_ID gives NO_REQUEST_ID.
        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }
}
