package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/** Stand-in for Google Sign-In's account: see GoogleSignIn. */
public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        // With a null email this throws; the library returns null.
        return new Account(email, "com.google");
    }
}
