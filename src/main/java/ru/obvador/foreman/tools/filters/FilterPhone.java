package ru.obvador.foreman.tools.filters;

import android.widget.EditText;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mihaelisaev.metw.MaskedEditTextWatcher;
import com.mihaelisaev.metw.MaskedEditTextWatcherDelegate;

public class FilterPhone{

    /**
     * The mask comes from the region's example number for the typed country code, with every digit
     * turned into '#'.
     */
    public static MaskedEditTextWatcher f(EditText editText){
        return new MaskedEditTextWatcher(editText, new MaskedEditTextWatcherDelegate() {
            @Override
            public String maskForCountryCode(String countryCode) {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                try{
                    // Fails quickly on non-numeric codes; the NumberFormatException is caught
                    // below and gives no mask.
                    Double.parseDouble(countryCode);
                    int parCode = Integer.parseInt(countryCode);
                    String countryIsoCode = phoneNumberUtil.getRegionCodeForCountryCode(parCode);
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.getExampleNumber(countryIsoCode);
                    if (phoneNumber == null)
                        return null;
                    String countryCodeStr = "+"+phoneNumberUtil.getCountryCodeForRegion(countryIsoCode);
                    String maskWithNonFormatSymbols = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                    // Removes a leading "8 " trunk prefix and any country code from the national
                    // format, then puts "+code " in front.
                    String mask = maskWithNonFormatSymbols.replace("8 ","").replace(countryCodeStr,"");
                    return countryCodeStr + " " + mask.replaceAll("\\d", "#");
                }catch (NumberFormatException nfe){
                    return null;
                }
            }
        });
    }
}
