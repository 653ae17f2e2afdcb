/*
 * Lets coroutines read store version info, with a failed provider result turned into null by
 * getOrNull rather than thrown.
 */
package ru.rustore.sdk.billingclient.datasource

import ru.rustore.sdk.core.util.toSuspendResult
import ru.rustore.sdk.store.versionprovider.StoreVersionProvider
import ru.vk.store.sdk.lib.storeversion.aidl.model.StoreVersionInfo

internal class StoreVersionFetcher(
    private val storeVersionProvider: StoreVersionProvider
) {
    suspend fun fetchStoreVersionInfo(): StoreVersionInfo? =
        storeVersionProvider.getStoreVersionInfo().toSuspendResult().getOrNull()
}
