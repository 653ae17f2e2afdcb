/*
 * Binds to a remote payment-info service the same way the pay-token connection does, but the reply
 * is JSON that PayInfoSerializer turns into a payment-info object before it is passed to
 * onSuccess. A null reply, a parse failure, a remote failure code, an exception from the binder
 * call or a service disconnect is reported to onError.
 */
package ru.rustore.sdk.billingclient.connection

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import ru.rustore.sdk.billingclient.provider.PaymentInfoErrorListener
import ru.rustore.sdk.billingclient.provider.PaymentInfoSuccessListener
import ru.rustore.sdk.billingclient.serializer.PayInfoSerializer
import ru.rustore.sdk.billingclient.paymentinfo.PaymentInfoCallback
import ru.rustore.sdk.billingclient.paymentinfo.PaymentInfoProvider

internal class PaymentInfoServiceConnection(
    private val isTestEnvironment: Boolean,
    private val applicationId: String,
    private val payInfoSerializer: PayInfoSerializer,
    private val onSuccess: PaymentInfoSuccessListener,
    private val onError: PaymentInfoErrorListener,
) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        try {
            PaymentInfoProvider.PaymentInfoProviderStub.asInterface(binder)
                .getPaymentInfo(
                    applicationId,
                    isTestEnvironment,
                    object : PaymentInfoCallback() {
                        override fun onSuccess(json: String?) {
                            try {
                                // Both a null json and an exception thrown by toPaymentInfo end in
                                // onError, because the throw and the parse sit inside the same
                                // try.
                                val result = json?.let { payInfoSerializer.toPaymentInfo(it) }
                                    ?: throw IllegalStateException("Payment info not found")
                                onSuccess.invoke(result)
                            } catch (error: Throwable) {
                                onError.invoke(error)
                            }
                        }

                        override fun onFailure(code: String?, message: String?) {
                            try {
                                // The remote code and message are turned into an exception by
                                // RemoteExceptionFactory. If that or onError throws, onError is
                                // called again with the new throwable.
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
