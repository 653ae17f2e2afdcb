/*
 * Serves as the ServiceConnection for binding to a remote pay-token service. Once bound, it wraps
 * the binder as a PayTokenProvider and asks it for a token for the stored application id and
 * environment flag. The token reaches onSuccess. A null token, a remote failure, an exception
 * during the call, or a disconnect all end up in onError.
 */
package ru.rustore.sdk.billingclient.connection

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import ru.rustore.sdk.billingclient.provider.PayTokenErrorListener
import ru.rustore.sdk.billingclient.provider.PayTokenSuccessListener
import ru.rustore.sdk.billingclient.paytoken.PayTokenCallback
import ru.rustore.sdk.billingclient.paytoken.PayTokenProvider

internal class PayTokenServiceConnection(
    private val isTestEnvironment: Boolean,
    private val applicationId: String,
    private val onSuccess: PayTokenSuccessListener,
    private val onError: PayTokenErrorListener,
) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        try {
            PayTokenProvider.PayTokenProviderStub.asInterface(binder)
                .getPayToken(
                    applicationId,
                    isTestEnvironment,
                    object : PayTokenCallback() {
                        override fun onSuccess(token: String?) {
                            try {
                                // A null token is turned into an exception so it is reported
                                // through onError instead of reaching onSuccess. An exception
                                // thrown by onSuccess itself is also caught and passed to onError.
                                val result = token
                                    ?: throw IllegalStateException("Pay token not found")
                                onSuccess.invoke(result)
                            } catch (error: Throwable) {
                                onError.invoke(error)
                            }
                        }

                        override fun onFailure(code: String?, message: String?) {
                            try {
                                onError.invoke(RemoteExceptionFactory.create(code, message))
                            } catch (error: Throwable) {
                                onError.invoke(error)
                            }
                        }
                    }
                )
        } catch (error: Throwable) {
            onError.invoke(error)
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        onError.invoke(RuntimeException("onServiceDisconnected"))
    }
}
