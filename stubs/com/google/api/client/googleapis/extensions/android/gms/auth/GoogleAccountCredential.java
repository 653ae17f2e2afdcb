package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.util.Collection;

/**
 * Stand-in for the Google API client's Android credential (google-api-client-android; it gets
 * OAuth tokens from a sign-in service that can't be had here): it names the signed-in account
 * whose folder the Drive stand-in uses.
 */
public class GoogleAccountCredential {
    private final Context context;
    private Account account;

    private GoogleAccountCredential(Context context) {
        this.context = context;
    }

    /**
     * Scopes are ignored; the library's credential asks for OAuth tokens with them, which this
     * stub never fetches.
     */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context);
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        this.account = account;
        return this;
    }

    public String getSelectedAccountName() {
        return account == null ? null : account.name;
    }

    public Context getContext() {
        return context;
    }
}
