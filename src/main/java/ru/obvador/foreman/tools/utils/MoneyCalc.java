/*
 * Keeps an amount as decimal text and does money arithmetic on it with BigDecimal against a second
 * operand held in ratio. getBigDecimal, getNumberFormat and isPositive round to the default
 * fraction digits of the locale's currency. The four arithmetic helpers use ratio, which only the
 * two-argument constructor changes from 1.
 */
package ru.obvador.foreman.tools.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class MoneyCalc {
    /**
     * Parsed again by every method, so text that is not a number makes each of them throw
     * NumberFormatException.
     */
    public final String amount;
    /**
     * The second operand: another amount (getSum), a rate in percent (getPercentage) or the
     * factor of an estimate section, 1.15 a markup of 15 %, 0.8 a discount of 20 %
     * (getPercentageRatio, getAverage).
     */
    private BigDecimal ratio = BigDecimal.ONE;

    public MoneyCalc(BigDecimal amount, BigDecimal ratio) {
        this(amount);
        this.ratio = ratio;
    }

    public MoneyCalc(BigDecimal amount) {
        // Stored as the decimal's string form, which the BigDecimal(String) constructor can read
        // back.
        this.amount = amount + "";
    }
    /**
     * A float's string form may use an exponent, as in "1.0E10", which BigDecimal(String) also
     * reads.
     */
    public MoneyCalc(float amount){
        this.amount = amount + "";
    }
    public MoneyCalc(String amount) {
        this.amount = amount;
    }

    public BigDecimal getBigDecimal(Locale locale) {

        // A non-numeric amount throws NumberFormatException here.
        BigDecimal bd = new BigDecimal(amount);

        // Scale follows the locale's currency; a locale with no country makes getInstance throw.
        int scale = Currency.getInstance(locale).getDefaultFractionDigits();

        // Half-up rounding: with a currency of two fraction digits, "12.345" gives 12.35 and
        // "-0.004" gives 0.00.
        return bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public String getNumberFormat(Locale locale) {
        BigDecimal bd = getBigDecimal(locale);
        // Formatting and scale both follow the locale passed in.
        DecimalFormat numberFormat = (DecimalFormat)NumberFormat.getCurrencyInstance(locale);
        // Negatives are written with the currency symbol, then a minus, then the number and no
        // suffix; positives keep the locale's own layout.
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

    /** What the ratio adds to the amount (negative for a discount), to the kopeck. */
    public BigDecimal getPercentageRatio() {
        // Amount 1000 with ratio 1.15 gives 150.00, and with ratio 0.8 gives -200.00.
        return new BigDecimal(amount).multiply(ratio).subtract(new BigDecimal(amount))
                .setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /** The amount per unit of the ratio (a price at a currency rate), to the kopeck. */
    public BigDecimal getAverage() {
        // Amount 100 with ratio 3 gives 33.33; a zero ratio throws ArithmeticException.
        return new BigDecimal(amount).divide(ratio, 2, BigDecimal.ROUND_HALF_UP);
    }

    /** The two amounts added. */
    public BigDecimal getSum() {
        // Not rounded: the result's scale is the larger of the two operands' scales.
        return new BigDecimal(amount).add(ratio);
    }

    /** The rate in percent of the amount (VAT 20 of 1000 is 200), to the kopeck. */
    public BigDecimal getPercentage() {
        return new BigDecimal(amount).multiply(ratio).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP);
    }
}
