/*
 * Shows the subscription screen and runs purchases through the RuStore billing client. The button
 * label comes from PrefsUtil.sub_state(), and a tap first checks that purchases are available on
 * this device. If they are, the screen starts two requests without waiting for either: one
 * reconciles existing purchases by deleting unpaid ones and confirming paid ones, and the other
 * buys "premium_m", so their callbacks can arrive in either order. A successful payment is
 * confirmed, stored as the "Sub" flag in default preferences and shown on the button, and going
 * back returns RESULT_OK with the launching intent.
 */
package ru.obvador.foreman.app;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;
import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.billingclient.utils.pub.RuStoreBillingClientExtKt;
import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;

public class SubAct extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so one client is shared by every instance of this screen and is obtained when the
     * class loads, before any onCreate runs.
     */
    private static final RuStoreBillingClient billingClient = PaymentModule.provideRuStorebillingClient();
    SharedPreferences prefs;
    Button sub;

    @Override
    protected void onCreate(Bundle saved_state) {
        super.onCreate(saved_state);
        setContentView(R.layout.sub_act);
        setTitle(R.string.title_sub);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sub = findViewById(R.id.sub_button);
        // The label is read once here; while the screen stays open, only handlePaymentResult
        // changes it.
        sub.setText(getString(PrefsUtil.sub_state() ? R.string.active : R.string.subscribe));
        sub.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
          // Only the subscribe button leads to the billing flow; clicks from any other view are
          // ignored.
          if(v.getId() == R.id.sub_button)
            checkPurchaseAvailiability();
    }

    public void checkPurchaseAvailiability() {
        // An Unavailable answer still arrives in the success listener; the failure listener only
        // sees the check itself throwing.
        RuStoreBillingClientExtKt.checkPurchasesAvailability(RuStoreBillingClient.Companion, this)
        .addOnSuccessListener(result -> {
          if (result instanceof FeatureAvailabilityResult.Available) {
              getPurchases();

              // This starts right after getPurchases without waiting for it, so cleanup of old
              // purchases and the new payment run at the same time.
              purchaseProduct("premium_m");
            Log.w("RuStoreBillingClient", "Success calling checkPurchaseAvailiability - Available: " + result);
          } else {
            // Any result that is not Available is cast to Unavailable so its cause can be logged
            // and its message toasted.
            RuStoreException cause = ((FeatureAvailabilityResult.Unavailable) result).getCause();
            Log.w("RuStoreBillingClient", "Success calling checkPurchaseAvailiability - Unavailable: " + cause);
              ViewUtils.toastLong(this,"Error: " + cause.getMessage());
          }

         }
        )
        .addOnFailureListener(throwable ->
          { Log.e("RuStoreBillingClient",
            "Error calling checkPurchaseAvailiability: " + throwable);
            ViewUtils.toastLong(this,"Error calling checkPurchaseAvailiability: " + throwable);
          })
        ;
    }

    public void purchaseProduct(String productId)
    {

        // The order id is null and the quantity is 1; the payload string is stored with the
        // purchase and later printed by getPurchases through getDeveloperPayload.
        billingClient.getPurchases().purchaseProduct(productId,null, 1, "your_developer_payload")
                .addOnSuccessListener(this::handlePaymentResult)
                .addOnFailureListener(throwable ->
                        Log.e("RuStoreBillingClient", "Error calling purchaseProduct cause: " + throwable));
    }

    public void getPurchases() {
        billingClient.getPurchases().getPurchases()
                .addOnSuccessListener(purchases -> {
                    // Only the first purchase in the list decides the bought toast, and only when
                    // its state name is exactly "CONFIRMED".
                    if(purchases.size() != 0 )
                    {
                        if(purchases.get(0).getPurchaseState().name().equals("CONFIRMED"))
                            ViewUtils.toastLong(this,"Куплено " + purchases.get(0).getPurchaseTime());
                    }
                    // The per-purchase cleanup uses List.forEach, so below API 24 only the
                    // first-purchase toast runs and nothing is deleted or confirmed.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        purchases.forEach( purchase -> {
                        String purchaseId = purchase.getPurchaseId();
                        // Purchases without an id are skipped, because both delete and confirm
                        // need one.
                        if (purchaseId != null) {
                            Log.w("HOHOHO",purchase.getDeveloperPayload());
                            if (purchase.getPurchaseState() != null) {
                                // CREATED and INVOICE_CREATED mean the purchase was never paid, so
                                // it is deleted; PAID ones are confirmed; any other state, such as
                                // CONFIRMED, is left alone.
                                if (purchase.getPurchaseState() == PurchaseState.CREATED || purchase.getPurchaseState() == PurchaseState.INVOICE_CREATED) {
                                    deletePurchase(purchaseId);
                                } else if (purchase.getPurchaseState() == PurchaseState.PAID) {
                                    confirmPurchase(purchaseId);
                                }
                            } else {
                                Log.e("HOHOHO","PurchaseState is null");
                            }
                        }
                        });
                    }})
                .addOnFailureListener(throwable ->
                        Log.e("RuStoreBillingClient", "Error calling getPurchases cause: " + throwable));
    }

    private void handlePaymentResult(PaymentResult result) {
        if(result instanceof PaymentResult.Success)
        {
            Logger.L("handlePaymentResult Success " + ((PaymentResult.Success) result).getSubscriptionToken());
            // The flag and the label change right after confirmation is requested, not in its
            // success callback, so they are set even if confirmPurchase later fails.
            confirmPurchase(((PaymentResult.Success) result).getPurchaseId());
            prefs.edit().putBoolean("Sub", true).apply();
            sub.setText(getString(R.string.active));

        }
        else if (result instanceof  PaymentResult.Failure)
        {
           // On failure the button and the stored flag keep their previous values.
           Logger.L("handlePaymentResult Failure");
        }
    }

    /**
     * Used both after a new payment and for PAID purchases found by getPurchases; on success it
     * only shows a toast.
     */
    public void confirmPurchase(String purchaseID) {
        billingClient.getPurchases().confirmPurchase(purchaseID)
                .addOnSuccessListener(result -> Toast.makeText(this, "Purchase confirmed", Toast.LENGTH_LONG).show())
                .addOnFailureListener(throwable -> Log.e("RuStoreBillingClient", "Error calling confirmPurchase cause: " + throwable));
    }

    /**
     * Used for purchases left in CREATED or INVOICE_CREATED; on success it only logs.
     */
    public void deletePurchase(String purchaseID) {
        billingClient.getPurchases().deletePurchase(purchaseID)
                .addOnSuccessListener(result -> {
                    Logger.L("Del");
                })
                .addOnFailureListener(throwable -> Log.e("RuStoreBillingClient", "Error calling deletePurchase cause: " + throwable));
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Hands RESULT_OK and the intent that started this screen back to the caller; the explicit
        // finish() then closes the screen with that result.
        setResult(RESULT_OK, getIntent());
        Logger.L("update");
        finish();
    }
}
