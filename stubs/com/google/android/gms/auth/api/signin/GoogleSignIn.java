package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In (play-services-auth, a sign-in service that can't be had here):
 * the account that the stand-in sign-in screen returns is remembered on this device.
 */
public class GoogleSignIn {
    static final String PREFS = "google_sign_in", EMAIL = "email";

    /**
     * The options are ignored here, while the play-services client uses them to set what sign-in
     * requests, such as scopes.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** The account of a finished sign-in screen; a cancelled one fails. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EMAIL);
        if (email == null)
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        return Tasks.forResult(new GoogleSignInAccount(email));
    }

    /** The account last signed in on this device, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }
}
