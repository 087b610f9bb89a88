/*
 * Asks the Market service to resend past transactions, tagging the request with a fresh nonce from
 * PurchaseSecurity. The response code later reaches the observer through ResponseDispatcher.
 */
package com.welvevik.coins.billing;

import android.os.Bundle;
import android.os.RemoteException;

public class RestoreTransactionsRequest extends BillingRequest {
    /**
     * Set in run and read on remote failure to drop the nonce.
     */
    long nonce;
    final BillingService service;

    public RestoreTransactionsRequest(BillingService context) {
        // Start id -1, so this request never decides when the service stops.
        super(context, -1);
        this.service = context;
    }

    @Override // com.welvevik.coins.billing.BillingRequest
    protected void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        PurchaseSecurity.removeNonce(this.nonce);
    }

    @Override // com.welvevik.coins.billing.BillingRequest
    protected long run() throws RemoteException {
        this.nonce = PurchaseSecurity.generateNonce();
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", this.nonce);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        logResponseCode("restoreTransactions", response);
        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }

    @Override // com.welvevik.coins.billing.BillingRequest
    protected void responseCodeReceived(int responseCode) {
        ResponseDispatcher.dispatchRestoreTransactions(service, this, responseCode);
    }
}
