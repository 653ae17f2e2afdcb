package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/** Stand-in for Google Sign-In's client: its intent opens the stand-in sign-in screen. */
public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        // Starts the local SignInActivity, never Google's own sign-in screen.
        return new Intent(context, SignInActivity.class);
    }
}
