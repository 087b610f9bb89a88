/*
 * Sends notification ids back to the Market service as confirmed. It carries the start id of the
 * intent that produced them, so the service can stop once it has run.
 */
package com.welvevik.coins.billing;

import android.os.Bundle;
import android.os.RemoteException;

class ConfirmNotificationsRequest extends BillingRequest {
    final BillingService service;
    final String[] notifyIds;

    public ConfirmNotificationsRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        this.service = service;
        this.notifyIds = notifyIds;
    }

    @Override // com.welvevik.coins.billing.BillingRequest
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", this.notifyIds);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        logResponseCode("confirmNotifications", response);
        // The returned id lets the later response code be matched in requestsById; it is
        // NO_REQUEST_ID when the bundle has none.
        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }
}
