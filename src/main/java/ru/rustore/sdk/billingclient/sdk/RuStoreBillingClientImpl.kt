/*
 * Implements the public billing client. The constructor first initializes the shared
 * BillingComponent, then schedules the client-info metrics task on the component's metrics
 * executor. Next it builds the deeplink from the scheme, creates the payment SDK with it, and
 * wraps the SDK's interactors in product and purchase use cases. Later, onNewIntent uses the same
 * deeplink to spot returning payment intents.
 */
package ru.rustore.sdk.billingclient.sdk

import android.content.Context
import android.content.Intent
import com.sdkit.paylib.paylibsdk.client.PaylibSdk
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.deeplink.DeeplinkBuilder
import ru.rustore.sdk.billingclient.di.BillingComponent
import ru.rustore.sdk.billingclient.metrics.MetricsRegistry
import ru.rustore.sdk.billingclient.provider.BillingClientThemeProvider
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLoggerFactory
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase

internal class RuStoreBillingClientImpl(
    context: Context,
    consoleApplicationId: String,
    deeplinkScheme: String,
    themeProvider: BillingClientThemeProvider?,
    externalPaymentLoggerFactory: ExternalPaymentLoggerFactory?,
    debugLoggingEnabled: Boolean,
    sdkInfo: Map<String, Any>?,
) : RuStoreBillingClient {

    private val paylibSdk: PaylibSdk
    private val deeplink: String
    private val productsUseCase: ProductsUseCase
    private val purchasesUseCase: PurchasesUseCase

    init {
        val billingComponent = BillingComponent.getInstance()
        // This must run before the metrics task is scheduled, because the task reads the
        // component's metrics component when it runs.
        billingComponent.initialize(context, sdkInfo)
        MetricsRegistry.execute(billingComponent.metricsExecutor(), ClientInfoMetricsTask(billingComponent))

        // The deeplink is built before the SDK because both the factory and onNewIntent depend on
        // it.
        deeplink = DeeplinkBuilder.build(deeplinkScheme)

        paylibSdk = PaylibSdkFactory.createPaylibSdk(
            context.applicationContext,
            consoleApplicationId,
            deeplink,
            themeProvider,
            externalPaymentLoggerFactory,
            debugLoggingEnabled,
        )

        productsUseCase = ProductsUseCase(paylibSdk.productsInteractor())
        purchasesUseCase = PurchasesUseCase(
            paylibSdk.purchasesInteractor(),
            paylibSdk.paylibNativeRouter()
        )
    }

    override fun onNewIntent(intent: Intent?) {
        // The method returns without calling finishPaylib when the intent is null, has no data, or
        // its URI does not contain the deeplink as a substring. For example, an intent opened for
        // an unrelated URI is ignored.
        paylibSdk.paylibNativeDeeplinkRouter().finishPaylib(
            intent?.data?.toString()?.takeIf { it.contains(deeplink) } ?: return
        )
    }

    /**
     * Both getters return the use-case instances built once in init, so repeated calls share the
     * same objects.
     */
    override val products: ProductsUseCase
        get() = productsUseCase

    override val purchases: PurchasesUseCase
        get() = purchasesUseCase
}
