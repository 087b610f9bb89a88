package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Market (Google Play) app's billing service, bound with the action
 * com.android.vending.billing.MarketBillingService.BIND. It sells nothing: billing is supported,
 * there is nothing to restore, and the buy page closes unpaid (RESPONSE_CODE 1, user canceled).
 * It holds no purchases, so it never sends PURCHASE_STATE_CHANGED or IN_APP_NOTIFY.
 */
public class MarketBillingService extends Service {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_DEVELOPER_ERROR = 5;

    private static final AtomicLong lastRequestId = new AtomicLong();

    @Override
    public IBinder onBind(Intent intent) {
        return new IMarketBillingService.Stub() {
            @Override
            public Bundle sendBillingRequest(Bundle request) {
                return answer(request);
            }
        };
    }

    private Bundle answer(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        Bundle response = new Bundle();
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            response.putInt("RESPONSE_CODE", RESULT_OK);
            return response;
        }
        if (!"REQUEST_PURCHASE".equals(method) && !"RESTORE_TRANSACTIONS".equals(method)
                && !"CONFIRM_NOTIFICATIONS".equals(method) && !"GET_PURCHASE_INFORMATION".equals(method)) {
            response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return response;
        }
        long requestId = lastRequestId.incrementAndGet();
        response.putInt("RESPONSE_CODE", RESULT_OK);
        response.putLong("REQUEST_ID", requestId);
        if ("REQUEST_PURCHASE".equals(method)) {
            // The buy page: sending it ends the request unpaid.
            response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(this, (int) requestId,
                    responseCode(packageName, requestId, RESULT_USER_CANCELED), PendingIntent.FLAG_IMMUTABLE));
        } else {
            // No purchases to report: the request just completes.
            sendBroadcast(responseCode(packageName, requestId, RESULT_OK));
        }
        return response;
    }

    private static Intent responseCode(String packageName, long requestId, int code) {
        Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
        intent.setPackage(packageName);
        intent.putExtra("request_id", requestId);
        intent.putExtra("response_code", code);
        return intent;
    }
}
