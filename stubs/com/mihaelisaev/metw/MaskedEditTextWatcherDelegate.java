/*
 * Stand-in for the masked text watcher's delegate (com.mihaelisaev.metw, not served): gives the
 * mask for the country code typed, '#' standing for a digit, or null for none.
 */
package com.mihaelisaev.metw;

public interface MaskedEditTextWatcherDelegate {
    String maskForCountryCode(String countryCode);
}
