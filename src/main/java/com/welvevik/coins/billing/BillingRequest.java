/*
 * Base for billing requests: subclasses build a bundle with makeRequestBundle, send it in run and
 * return the request id. runRequest runs the request now or queues it behind a bind, and
 * runIfConnected files requests that have an id, so a later response code can be routed back
 * through responseCodeReceived. A remote failure clears the shared market service, so the next
 * request binds again.
 */
package com.welvevik.coins.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * One request to the Market billing service. It runs at once while the service is connected,
 * otherwise it waits in BillingService.pendingRequests until the binding is up.
 */
abstract class BillingRequest {
    private final BillingService billingService;
    private final int startId;
    /**
     * Set by run; a negative value means no later response is expected, and the request is not
     * filed by id.
     */
    protected long requestId;

    public BillingRequest(BillingService service, int startId) {
        this.billingService = service;
        this.startId = startId;
    }

    public int getStartId() {
        return startId;
    }

    public boolean runRequest() {
        if (runIfConnected()) {
            return true;
        }
        // Queued only when the bind went through; onServiceConnected runs the queue.
        if (billingService.bindMarketService()) {
            BillingService.pendingRequests.add(this);
            return true;
        }
        // False when neither running nor binding worked, so the request is neither run nor queued.
        return false;
    }

    public boolean runIfConnected() {
        if (BillingService.marketService != null) {
            try {
                requestId = run();
                // Requests answered later by a RESPONSE_CODE broadcast are kept under their id.
                if (requestId >= 0) {
                    BillingService.requestsById.put(Long.valueOf(requestId), this);
                }
                return true;
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        }
        return false;
    }

    protected void onRemoteException(RemoteException e) {
        Log.w("BillingService", "remote billing service crashed");
        // Clearing the shared connection makes the next runIfConnected return false and the next
        // runRequest bind again.
        BillingService.marketService = null;
    }

    protected abstract long run() throws RemoteException;

    /**
     * Empty by default; subclasses that act on the later response code override it.
     */
    protected void responseCodeReceived(int responseCode) {
    }

    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", billingService.getPackageName());
        return request;
    }

    protected void logResponseCode(String method, Bundle response) {
        Log.d("BillingService", method + " received " + response.getInt("RESPONSE_CODE"));
    }
}
