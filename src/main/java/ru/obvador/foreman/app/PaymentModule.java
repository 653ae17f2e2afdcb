/*
 * Holds a single RuStore billing client in a static field: install creates it from the
 * Application, and provideRuStorebillingClient hands it out, returning null until install has run.
 */
package ru.obvador.foreman.app;

import android.app.Application;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory;

public class PaymentModule {
    private static RuStoreBillingClient ruStoreBillingClient;

    public static void install(Application application) {
        ruStoreBillingClient = RuStoreBillingClientFactory.INSTANCE.create(
                application,
                "YOUR_CONSOLE_APPLICATION_ID",
                "yourappscheme",
                null,
                null,
                true
        );
    }

    public static RuStoreBillingClient provideRuStorebillingClient() {
        return ruStoreBillingClient;
    }


}
