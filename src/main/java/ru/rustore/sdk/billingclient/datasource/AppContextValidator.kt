/*
 * Takes a Context that, declared without val, is never kept as a field.
 */
package ru.rustore.sdk.billingclient.datasource

import android.content.Context

internal class AppContextValidator(context: Context)
