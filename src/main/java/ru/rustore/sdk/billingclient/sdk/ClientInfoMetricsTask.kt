/*
 * Builds an "sdkInfo" metrics event from the metrics component's extras plus a "without_rustore"
 * flag, then passes it to the metrics dispatcher and returns whatever the dispatcher returns. It
 * takes no arguments, so it can be handed to an executor as a plain task.
 */
package ru.rustore.sdk.billingclient.sdk

import ru.rustore.sdk.billingclient.di.BillingComponent
import ru.rustore.sdk.billingclient.info.AppInfo
import ru.rustore.sdk.billingclient.metrics.MetricsEventModel
import ru.rustore.sdk.billingclient.state.RuStoreState
import ru.rustore.sdk.core.util.RuStoreUtils

// Sends the SDK info event, marking whether RuStore is installed on the device.
internal class ClientInfoMetricsTask(
    private val billingComponent: BillingComponent,
) : () -> Any? {

    override fun invoke(): Any? {
        val metricsComponent = billingComponent.metricsComponent()
        val metricsEventModel = MetricsEventModel(
            name = "sdkInfo",
            buildMap {
                // Extras go in first, so the "without_rustore" entry replaces any extra with the
                // same key.
                putAll(metricsComponent.extras)
                val ruStoreExists = metricsComponent.appInfoRepository.appInfo.ifRuStoreExists()
                // The flag is inverted: it is "true" when RuStore is not installed.
                put("without_rustore", (!ruStoreExists).toString())
            },
        )
        return metricsComponent.dispatcher.dispatch(metricsEventModel)
    }

    private fun AppInfo.ifRuStoreExists(): Boolean {
        // The installed check passes through RuStoreState and back to a Boolean, so the result
        // always equals isRuStoreInstalled(context).
        val checkStateRuStoreApp = if (RuStoreUtils.isRuStoreInstalled(context)) {
            RuStoreState.Exists
        } else {
            RuStoreState.NotExists
        }
        return when (checkStateRuStoreApp) {
            RuStoreState.Exists -> true
            RuStoreState.NotExists -> false
        }
    }
}
