/*
 * An Android service that talks to the Market billing service over the IMarketBillingService
 * binder and handles its broadcasts. Intents reach handleCommand2 through onStart. Confirm and
 * get-information actions send requests, purchase-state changes are verified and dispatched, and
 * response codes complete entries in the static requestsById map. The static pendingRequests queue
 * is drained by runPendingRequests while connected; otherwise it binds, and onServiceConnected
 * drains the queue again. The service unbinds and stops when the queue is empty after an intent.
 */
package com.welvevik.coins.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.welvevik.coins.util.DebugLog;
import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {
    /**
     * Null until onServiceConnected and again after a disconnect; the request classes call it
     * directly.
     */
    static IMarketBillingService marketService;
    static LinkedList pendingRequests = new LinkedList();
    /**
     * Maps a Long request id to its BillingRequest; an entry is removed when its response code
     * arrives.
     */
    static HashMap requestsById = new HashMap();

    /**
     * Attaches the given context as base context; an instance built with new has no base, so
     * Context calls such as bindService need this first.
     */
    public void setBaseContext(Context context) {
        attachBaseContext(context);
    }

    /**
     * A null result from verification means nothing is dispatched or confirmed. Every purchase is
     * dispatched, but only those with a notification id are confirmed, in one request: three
     * purchases with two ids send one confirm holding two ids.
     */
    private void handlePurchaseStateChanged(int startId, String notifyData, String notifySignature) {
        ArrayList<PurchaseInfo2> purchases = PurchaseSecurity.verifyPurchase(notifyData, notifySignature);
        if (purchases != null) {
            ArrayList<String> notifyIds = new ArrayList<>();
            Iterator<PurchaseInfo2> it = purchases.iterator();
            while (it.hasNext()) {
                PurchaseInfo2 info = it.next();
                if (info.notificationId != null) {
                    notifyIds.add(info.notificationId);
                }
                ResponseDispatcher.runPurchaseResponse(this, info.purchaseState, info.orderId, info.productId, info.purchaseTime, info.developerPayload);
            }
            if (!notifyIds.isEmpty()) {
                sendConfirmNotifications(startId, (String[]) notifyIds.toArray(new String[notifyIds.size()]));
            }
        }
    }

    /**
     * Notifies the request registered under this id, then removes the entry whether or not one was
     * found.
     */
    private void completeRequest(long requestId, int responseCode) {
        BillingRequest request = (BillingRequest) requestsById.get(Long.valueOf(requestId));
        if (request != null) {
            Log.d("BillingService", request.getClass().getSimpleName() + ": " + responseCode);
            request.responseCodeReceived(responseCode);
        }
        requestsById.remove(Long.valueOf(requestId));
    }

    private boolean sendConfirmNotifications(int startId, String[] notifyIds) {
        return new ConfirmNotificationsRequest(this, startId, notifyIds).runRequest();
    }

    private boolean sendGetPurchaseInformation(int startId, String[] notifyIds) {
        return new GetPurchaseInformationRequest(this, startId, notifyIds).runRequest();
    }

    @Override // android.app.Service
    public void onStart(Intent intent, int startId) {
        handleCommand2(intent, startId);
    }

    /**
     * A null intent is ignored entirely, including the stop check below; unknown actions fall
     * through to that check.
     */
    public void handleCommand2(Intent intent, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            DebugLog.debug("BillingService", "handleCommand() action: " + action);
            if ("com.market.billing.dungeons.CONFIRM_NOTIFICATION".equals(action)) {
                String[] notifyIds = intent.getStringArrayExtra("notification_id");
                sendConfirmNotifications(startId, notifyIds);
            } else if ("com.market.billing.dungeons.GET_PURCHASE_INFORMATION".equals(action)) {
                String notifyId = intent.getStringExtra("notification_id");
                sendGetPurchaseInformation(startId, new String[]{notifyId});
            } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                String signedData = intent.getStringExtra("inapp_signed_data");
                String signature = intent.getStringExtra("inapp_signature");
                handlePurchaseStateChanged(startId, signedData, signature);
            } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
                long requestId = intent.getLongExtra("request_id", -1L);
                // A missing response code defaults to 6.
                int responseCode = intent.getIntExtra("response_code", 6);
                completeRequest(requestId, responseCode);
            }
            // When nothing is queued, the binding is released and stopSelf() stops the whole
            // service, whatever start id is involved.
            if (pendingRequests.isEmpty()) {
                Log.d("BillingService", "No Pending requests: stop service");
                unbindMarketService();
                stopSelf();
            }
        }
    }

    /**
     * Returns whether the bind call was accepted; a false return or a SecurityException is logged
     * and reported as false.
     */
    final boolean bindMarketService() {
        try {
            DebugLog.debug("BillingService", "binding to Market billing service");
            // Flag 1 is Context.BIND_AUTO_CREATE. Once connected, onServiceConnected drains the
            // queue.
            // Explicit, as bindService requires since Android 5: the billing service is the Market
            // app's (package com.android.vending).
            if (bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this, 1)) {
                return true;
            }
            Log.e("BillingService", "Could not bind to service.");
            return false;
        } catch (SecurityException e) {
            Log.e("BillingService", "Security exception: " + e);
            return false;
        }
    }

    /**
     * unbindService throws IllegalArgumentException when this connection is not bound; swallowing
     * it lets repeated calls do nothing.
     */
    public void unbindMarketService() {
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override // android.app.Service
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("BillingService", "Billing service connected");
        marketService = IMarketBillingService.Stub.asInterface(service);
        runPendingRequests();
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName name) {
        Log.w("BillingService", "Billing service disconnected");
        // Clears the binder so it is not used after the connection is lost.
        marketService = null;
    }

    /**
     * Each of these helpers builds a request and runs it at once, returning runRequest's result.
     */
    public boolean checkBillingSupported() {
        CheckBillingSupportedRequest request = new CheckBillingSupportedRequest(this);
        return request.runRequest();
    }

    public boolean sendPurchaseStateRequest(String productId, String developerPayload) {
        PurchaseInfo purchaseStateRequest = new PurchaseInfo(this, productId, developerPayload);
        return purchaseStateRequest.runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactionsRequest(this).runRequest();
    }

    /**
     * Runs queued requests from the head while runIfConnected succeeds and tracks the highest
     * start id run. When the queue empties and some start id was 0 or more, stopSelf(maxStartId)
     * stops the service only if no later start arrived; for example, ids -1, 3 and 5 give
     * stopSelf(5). A request that cannot run stays at the head, the loop ends, and binding is
     * attempted.
     */
    private void runPendingRequests() {
        int maxStartId = -1;
        while (true) {
            BillingRequest request = (BillingRequest) pendingRequests.peek();
            if (request == null) {
                DebugLog.debug("BillingService", "maxStartId: " + maxStartId);
                if (maxStartId >= 0) {
                    DebugLog.debug("BillingService", "stopping service, startId: " + maxStartId);
                    stopSelf(maxStartId);
                    return;
                }
                return;
            } else if (request.runIfConnected()) {
                pendingRequests.remove();
                if (maxStartId < request.getStartId()) {
                    maxStartId = request.getStartId();
                }
            } else {
                break;
            }
        }
        // Not connected to the Market service yet: bind and run the queue once connected
        bindMarketService();
    }
}
