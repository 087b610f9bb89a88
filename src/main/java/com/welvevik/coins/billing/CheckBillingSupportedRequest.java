/*
 * Asks the Market service whether in-app billing is supported and hands the answer straight to the
 * registered observer, so no request id is tracked.
 */
package com.welvevik.coins.billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.welvevik.coins.util.DebugLog;

class CheckBillingSupportedRequest extends BillingRequest {
    final BillingService service;

    public CheckBillingSupportedRequest(BillingService context) {
        // Start id -1 never raises maxStartId in runPendingRequests, so running this request never
        // stops the service.
        super(context, -1);
        this.service = context;
    }

    @Override // com.welvevik.coins.billing.BillingRequest
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        // Any response code other than 0 is reported as unsupported.
        int responseCode = response.getInt("RESPONSE_CODE");
        DebugLog.debug("BillingService", "CheckBillingSupported response code: " + responseCode);
        ResponseDispatcher.dispatchBillingSupported(responseCode == 0);
        return BillingConstants.NO_REQUEST_ID;
    }
}
