package ru.obvador.foreman_free.other.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class Money {
    public final String amount;

    public Money(BigDecimal amount) {
        // Stored as the decimal's string form, which the BigDecimal(String) constructor can read
        // back.
        this.amount = amount + "";
    }
    public Money(float amount){
        this.amount = amount + "";
    }
    public Money(String amount) {
        this.amount = amount;
    }

    public BigDecimal getBigDecimal(Locale locale) {

        // A non-numeric amount throws NumberFormatException here.
        BigDecimal bd = new BigDecimal(amount);

        // Scale follows the locale's currency; a locale with no country makes getInstance throw.
        int scale = Currency.getInstance(locale).getDefaultFractionDigits();

        return bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public String getNumberFormat(Locale locale) {
        BigDecimal bd = getBigDecimal(locale);
        // Formatting uses the default locale, not the one passed in; only the scale follows the
        // argument.
        DecimalFormat numberFormat = (DecimalFormat)NumberFormat.getCurrencyInstance();
        numberFormat.setNegativePrefix(numberFormat.getCurrency().getSymbol()+"-");
        numberFormat.setNegativeSuffix("");
        return numberFormat.format(bd);
    }

    public boolean isPositive(Locale locale) {
        BigDecimal bd = new BigDecimal(amount);

        int scale = Currency.getInstance(locale).getDefaultFractionDigits();

        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);

        // Zero counts as positive, and so does any amount that rounds to zero at the currency
        // scale.
        return bd.compareTo(BigDecimal.ZERO) >= 0;
    }
}
