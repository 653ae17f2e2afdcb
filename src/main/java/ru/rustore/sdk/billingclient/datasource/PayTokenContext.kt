/*
 * Groups an Android Context with an AppPayTokenProvider so both pass around as one value.
 */
package ru.rustore.sdk.billingclient.datasource

import android.content.Context
import ru.rustore.sdk.billingclient.provider.AppPayTokenProvider

internal class PayTokenContext(
    val context: Context,
    val ruStoreAppPayTokenProvider: AppPayTokenProvider,
)
