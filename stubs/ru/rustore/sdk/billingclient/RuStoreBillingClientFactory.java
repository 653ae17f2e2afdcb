/*
 * Stand-in for the RuStore billing client factory (a billing service, not rebuilt): the client
 * it makes answers unpaid (PurchasesUseCase). The theme and logger arguments are not used.
 */
package ru.rustore.sdk.billingclient;

import android.content.Context;

import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;

public final class RuStoreBillingClientFactory {
    public static final RuStoreBillingClientFactory INSTANCE = new RuStoreBillingClientFactory();

    private RuStoreBillingClientFactory() {
    }

    /**
     * consoleApplicationId and deeplinkScheme are ignored too, unlike the SDK, which binds the
     * client to them.
     */
    public RuStoreBillingClient create(Context context, String consoleApplicationId, String deeplinkScheme,
                                       Object themeProvider, Object externalPaymentLoggerFactory,
                                       boolean debugLogs) {
        PurchasesUseCase purchases = new PurchasesUseCase();
        return () -> purchases;
    }
}
