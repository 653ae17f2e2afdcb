/*
 * Converts a paylib purchase into the SDK's own purchase model. It copies most fields by name,
 * translates the product type and purchase state enums, and builds a subscription token from the
 * invoice id and a caller-supplied timestamp.
 */
package ru.rustore.sdk.billingclient.mapper

import com.sdkit.paylib.paylibpayment.api.network.entity.products.ProductType
import com.sdkit.paylib.paylibpayment.api.network.entity.purchases.Purchase
import com.sdkit.paylib.paylibpayment.api.network.entity.purchases.PurchaseState

fun Purchase.toPurchase(createdAt: Long) = ru.rustore.sdk.billingclient.model.purchase.Purchase(
    purchaseId = purchaseId,
    productId = productId,
    productType = when (productType) {
        ProductType.NON_CONSUMABLE -> ru.rustore.sdk.billingclient.model.product.ProductType.NON_CONSUMABLE
        ProductType.CONSUMABLE -> ru.rustore.sdk.billingclient.model.product.ProductType.CONSUMABLE
        ProductType.SUBSCRIPTION -> ru.rustore.sdk.billingclient.model.product.ProductType.SUBSCRIPTION
        // APPLICATION has no SDK product type, so it yields null just like a missing type.
        ProductType.APPLICATION -> null
        null -> null
    },
    invoiceId = invoiceId,
    description = description,
    language = language,
    purchaseTime = purchaseTime,
    orderId = orderId,
    amountLabel = amountLabel,
    price = amount,
    currency = currency,
    quantity = quantity,
    purchaseState = when (purchaseState) {
        // Each paylib state maps to the SDK state of the same name, and a null state stays null.
        PurchaseState.CONFIRMED -> ru.rustore.sdk.billingclient.model.purchase.PurchaseState.CONFIRMED
        PurchaseState.CREATED -> ru.rustore.sdk.billingclient.model.purchase.PurchaseState.CREATED
        PurchaseState.PAID -> ru.rustore.sdk.billingclient.model.purchase.PurchaseState.PAID
        PurchaseState.INVOICE_CREATED -> ru.rustore.sdk.billingclient.model.purchase.PurchaseState.INVOICE_CREATED
        PurchaseState.CANCELLED -> ru.rustore.sdk.billingclient.model.purchase.PurchaseState.CANCELLED
        PurchaseState.CONSUMED -> ru.rustore.sdk.billingclient.model.purchase.PurchaseState.CONSUMED
        PurchaseState.CLOSED -> ru.rustore.sdk.billingclient.model.purchase.PurchaseState.CLOSED
        PurchaseState.TERMINATED -> ru.rustore.sdk.billingclient.model.purchase.PurchaseState.TERMINATED
        PurchaseState.PAUSED -> ru.rustore.sdk.billingclient.model.purchase.PurchaseState.PAUSED
        null -> null
    },
    developerPayload = developerPayload,
    subscriptionToken = invoiceId?.let { "$it.$createdAt" }
)
