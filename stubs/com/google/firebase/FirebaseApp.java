/*
 * Stand-in for com.google.firebase.FirebaseApp (Firebase is not served): keeps the application
 * context for the other Firebase stand-ins. Only the members the app calls.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null && context != null) instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static FirebaseApp getInstance() {
        // Before initializeApp this returns null; the library throws IllegalStateException.
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
