/*
 * Extends the application's startup so that a bind with the billing action and the vending package
 * reaches a MarketBillingService created inside the test process. onCreate first runs the real
 * startup. It then builds and creates the service, takes the binder from its onBind, and registers
 * it with the shadow application for that intent and component name.
 */
package com.welvevik.coins;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.MarketBillingService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application under test (Robolectric picks this Test-prefixed class by itself). It plays the
 * device's Market app: the billing stand-in (stubs/src/server/java) answers a bind under the
 * Market's package, com.android.vending.
 */
public class TestTheApp extends TheApp {

    @Override
    public void onCreate() {
        super.onCreate();
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        IBinder binder = Robolectric.buildService(MarketBillingService.class, bind).create().get().onBind(bind);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", MarketBillingService.class.getName()), binder);
    }
}
