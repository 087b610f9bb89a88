package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the Market (Google Play) in-app billing interface, version 1 of its API. The only
 * implementation is MarketBillingService's in-process binder; there is no remote Market here.
 */
public interface IMarketBillingService {

    int RESULT_BILLING_UNAVAILABLE = 3;

    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {

        /**
         * Any other binder, or none (Robolectric hands a null binder for a service it does not
         * run), means no Market: every request is then answered "billing unavailable", so the
         * caller does not bind again and again.
         */
        public static IMarketBillingService asInterface(IBinder obj) {
            if (obj instanceof IMarketBillingService) {
                return (IMarketBillingService) obj;
            }
            return new IMarketBillingService() {
                @Override
                public Bundle sendBillingRequest(Bundle request) {
                    Bundle response = new Bundle();
                    response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                    return response;
                }
            };
        }
    }
}
