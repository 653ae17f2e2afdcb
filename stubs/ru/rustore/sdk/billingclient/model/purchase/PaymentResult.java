/*
 * Stand-in for the result of a RuStore payment (RuStore billing SDK, not rebuilt).
 */
package ru.rustore.sdk.billingclient.model.purchase;

public abstract class PaymentResult {

    public static final class Success extends PaymentResult {
        private final String purchaseId, subscriptionToken;

        public Success(String purchaseId, String subscriptionToken) {
            this.purchaseId = purchaseId;
            this.subscriptionToken = subscriptionToken;
        }

        public String getPurchaseId() {
            return purchaseId;
        }

        public String getSubscriptionToken() {
            return subscriptionToken;
        }
    }

    /**
     * Empty here, unlike RuStore's, which carries purchase IDs and error code.
     */
    public static final class Failure extends PaymentResult {
    }
}
