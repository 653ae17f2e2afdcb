/*
 * Stand-in for a RuStore purchase (RuStore billing SDK, not rebuilt). Only the members the app
 * calls.
 */
package ru.rustore.sdk.billingclient.model.purchase;

import java.util.Date;

public class Purchase {
    private final String purchaseId, developerPayload;
    private final PurchaseState purchaseState;
    private final Date purchaseTime;

    public Purchase(String purchaseId, PurchaseState purchaseState, Date purchaseTime, String developerPayload) {
        this.purchaseId = purchaseId;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public PurchaseState getPurchaseState() {
        return purchaseState;
    }

    public Date getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
