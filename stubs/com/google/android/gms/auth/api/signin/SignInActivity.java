package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google's sign-in screen: signs in at once with the device's Google account, or
 * with a local account where the device has none, remembers it as the last signed-in account
 * and returns it to the caller.
 */
public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        // Unlike the library's sign-in, nothing is asked of the user, and with no Google account
        // on the device it still succeeds as local.
        String email = accounts.length > 0 ? accounts[0].name : "local";
        getSharedPreferences(GoogleSignIn.PREFS, MODE_PRIVATE).edit().putString(GoogleSignIn.EMAIL, email).apply();
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EMAIL, email));
        finish();
    }
}
