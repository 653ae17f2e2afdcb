/*
 * Reports a caught exception to Firebase Crashlytics as a recorded exception plus a "class:
 * message" log line, and prints its stack trace; every construction initializes Firebase first.
 */
package ru.obvador.foreman.tools;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.obvador.foreman.app.ForemanApp;

public class MyCrash {
    public MyCrash() {
        FirebaseApp.initializeApp(ForemanApp.ctx);
        FirebaseCrashlytics.getInstance();
    }

    public void setCrash(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        FirebaseCrashlytics.getInstance().log(e.getClass().getName() + ": " + e.getMessage());
        e.printStackTrace();
    }
}
