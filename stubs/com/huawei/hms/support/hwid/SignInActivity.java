package com.huawei.hms.support.hwid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for Huawei's sign-in screen: signs in at once with the device's Huawei ID, or with a
 * local account where the device has none, and returns it with a new access token.
 */
public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.huawei.hwid");
        String name = accounts.length > 0 ? accounts[0].name : "local";
        setResult(RESULT_OK, new Intent().putExtra("unionId", name).putExtra("displayName", name)
                .putExtra("accessToken", UUID.randomUUID().toString()));
        finish();
    }
}
