/*
 * Stand-in for the RuStore billing client (a billing service, not rebuilt). Only the members the
 * app calls.
 */
package ru.rustore.sdk.billingclient;

import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;

public interface RuStoreBillingClient {
    Companion Companion = new Companion();

    PurchasesUseCase getPurchases();

    final class Companion {
    }
}
