/*
 * Stand-in for RuStore's purchases (a billing service, not rebuilt): there is no payment, so a
 * purchase ends in PaymentResult.Failure and the list of purchases stays empty. Only a test's own
 * call of setPaidForTest makes the next purchases succeed.
 */
package ru.rustore.sdk.billingclient.usecase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.tasks.Task;

public class PurchasesUseCase {
    private static boolean paid;
    private final List<Purchase> purchases = new ArrayList<>();

    /** For tests only. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    /**
     * Only purchases made through this one object show here, unlike the SDK, which fetches the
     * account's purchases from the store.
     */
    public Task<List<Purchase>> getPurchases() {
        return Task.forResult(new ArrayList<>(purchases));
    }

    /**
     * orderId and quantity are ignored, and no payment sheet is shown, unlike the SDK.
     */
    public Task<PaymentResult> purchaseProduct(String productId, String orderId, Integer quantity, String developerPayload) {
        if (!paid) return Task.forResult(new PaymentResult.Failure());
        String id = productId + "." + (purchases.size() + 1);
        purchases.add(new Purchase(id, PurchaseState.PAID, new Date(), developerPayload));
        return Task.forResult(new PaymentResult.Success(id, id));
    }

    public Task<Void> confirmPurchase(String purchaseId) {
        for (int i = 0; i < purchases.size(); i++)
            if (purchases.get(i).getPurchaseId().equals(purchaseId)) {
                Purchase p = purchases.get(i);
                purchases.set(i, new Purchase(purchaseId, PurchaseState.CONFIRMED, p.getPurchaseTime(), p.getDeveloperPayload()));
                return Task.forResult(null);
            }
        return Task.forError(new RuStoreException("no purchase " + purchaseId));
    }

    public Task<Void> deletePurchase(String purchaseId) {
        for (Purchase p : purchases)
            if (p.getPurchaseId().equals(purchaseId)) {
                purchases.remove(p);
                return Task.forResult(null);
            }
        return Task.forError(new RuStoreException("no purchase " + purchaseId));
    }
}
