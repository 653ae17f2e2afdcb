/*
 * Stand-in for RuStore's availability check (RuStore billing SDK, not rebuilt): payments are
 * available through the stand-in client, which never takes a payment.
 */
package ru.rustore.sdk.billingclient.utils.pub;

import android.content.Context;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.core.tasks.Task;

public final class RuStoreBillingClientExtKt {
    private RuStoreBillingClientExtKt() {
    }

    public static Task<FeatureAvailabilityResult> checkPurchasesAvailability(RuStoreBillingClient.Companion companion, Context context) {
        // Always Available here, unlike RuStore, which answers Unavailable when the RuStore app is
        // missing or the user is not signed in.
        return Task.forResult(new FeatureAvailabilityResult.Available());
    }
}
