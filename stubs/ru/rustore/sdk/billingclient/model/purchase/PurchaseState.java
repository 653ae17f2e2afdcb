/*
 * Stand-in for RuStore's purchase states (RuStore billing SDK, not rebuilt).
 */
package ru.rustore.sdk.billingclient.model.purchase;

public enum PurchaseState {
    CREATED, INVOICE_CREATED, CONFIRMED, PAID, CANCELLED, CONSUMED, CLOSED, PAUSED, TERMINATED
}
