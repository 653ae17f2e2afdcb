/*
 * Lets coroutines read the user profile for the package name given at construction. getOrThrow
 * rethrows a failed provider result to the caller.
 */
package ru.rustore.sdk.billingclient.datasource

import ru.rustore.sdk.core.util.toSuspendResult
import ru.rustore.sdk.user.profile.UserProfileProvider
import ru.rustore.sdk.user.profile.model.UserProfile

internal class UserProfileFetcher(
    private val userProfileProvider: UserProfileProvider,
    private val packageName: String,
) {
    suspend fun fetchUserProfile(): UserProfile =
        userProfileProvider.getUserProfile(packageName).toSuspendResult().getOrThrow()
}
