/*
 * Stand-in for GoogleApiAvailability of play-services-base (not served): the check itself is
 * the served GoogleApiAvailabilityLight's (is Google Play services installed on the device).
 * Only the members the app calls.
 */
package com.google.android.gms.common;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }
}
