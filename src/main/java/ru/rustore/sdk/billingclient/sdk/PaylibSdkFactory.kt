/*
 * Creates the payment SDK client by calling PaylibSdkClient.installDefault once with adapters
 * built from the billing client's settings. Package info, service config, deeplink routing,
 * theming, the console application id, logging and metrics settings are each wrapped in a small
 * config or adapter object that the payment SDK consumes. The caller keeps the returned PaylibSdk
 * and later takes its interactors and routers from it.
 */
package ru.rustore.sdk.billingclient.sdk

import android.content.Context
import com.sdkit.paylib.paylibsdk.client.PaylibSdk
import com.sdkit.paylib.paylibsdk.client.PaylibSdkClient
import ru.rustore.sdk.billingclient.config.ConsoleApplicationConfig
import ru.rustore.sdk.billingclient.config.PackageContextInfo
import ru.rustore.sdk.billingclient.config.PackageInfoSource
import ru.rustore.sdk.billingclient.config.PaylibConfig
import ru.rustore.sdk.billingclient.metrics.MetricsSettings
import ru.rustore.sdk.billingclient.provider.BillingClientThemeProvider
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLoggerFactory
import ru.rustore.sdk.billingclient.logger.ExternalLoggerAdapter
import ru.rustore.sdk.billingclient.deeplink.DeeplinkRouter
import ru.rustore.sdk.billingclient.theme.ThemeProviderAdapter

internal object PaylibSdkFactory {

    fun createPaylibSdk(
        context: Context,
        consoleApplicationId: String,
        deeplink: String,
        themeProvider: BillingClientThemeProvider?,
        externalPaymentLoggerFactory: ExternalPaymentLoggerFactory?,
        debugLoggingEnabled: Boolean,
    ): PaylibSdk {
        // Every provider receives the application context, not the passed one. The SDK therefore
        // never holds a short-lived context such as an Activity. Only context.packageName is read
        // from the original context.
        return PaylibSdkClient.installDefault(
            context = context.applicationContext,
            packageInfoProvider = PackageContextInfo(
                PackageInfoSource(),
                context.applicationContext,
                context.packageName
            ),
            serviceInfoProvider = PaylibConfig(),
            deeplinkProvider = DeeplinkRouter(context.applicationContext, deeplink),
            themeViewModelFactory = ThemeProviderAdapter(themeProvider),
            consoleApplicationId = ConsoleApplicationConfig(consoleApplicationId),
            externalPaymentLogger = externalPaymentLoggerFactory?.let { ExternalLoggerAdapter(it) },
            paylibMetricsSettings = MetricsSettings(),
            isDebug = debugLoggingEnabled,
        )
    }
}
