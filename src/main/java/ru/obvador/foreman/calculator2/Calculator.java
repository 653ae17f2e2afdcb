/*
 * Evaluates a typed arithmetic expression with BigDecimal and keeps a capped history of
 * expressions and answers in the default shared preferences. calculate strips the thousands
 * separators, runs a recursive-descent Parser over the text and formats the value to at most 12
 * significant digits. It then appends the pair to the history and writes the whole list back as
 * one JSON string. One shared instance, created on first use, owns the history, which is read from
 * the preferences only once, in the constructor.
 */
package ru.obvador.foreman.calculator2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * The built-in calculator: evaluates an expression of numbers, + - × / ^ %, brackets and a
 * leading minus, and keeps the history of results (stored as JSON in the preferences).
 */
public class Calculator {
    private static final String KEY_HISTORY = "calculator_history";
    private static final int MAX_HISTORY = 50;
    private static Calculator calculator;

    private final SharedPreferences prefs;
    private final List<Result> resultList = new ArrayList<>();

    private Calculator(Context context) {
        // Built from the application context, so the shared instance holds no activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        try {
            JSONArray a = new JSONArray(prefs.getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < a.length(); i++) resultList.add(new Result(a.getJSONObject(i)));
        } catch (JSONException e) {
            // A stored history that fails to parse is discarded entirely, not kept in part.
            resultList.clear();
        }
    }

    public static synchronized Calculator getCalculator(Context context) {
        if (calculator == null) calculator = new Calculator(context);
        return calculator;
    }

    public List<Result> getResultList() {
        // Returns the list itself, so later calculations and clearHistory show up in it.
        return resultList;
    }

    /** Evaluates the expression, adds it with its answer to the history and returns the answer. */
    public String calculate(String expression) throws ArithmeticException {
        String exp = ExpSeparatorHandler.removeSep(expression);
        String answer = format(new Parser(exp).parse());
        resultList.add(new Result(exp, answer));
        while (resultList.size() > MAX_HISTORY) resultList.remove(0);
        save();
        return answer;
    }

    public void clearHistory() {
        resultList.clear();
        save();
    }

    private void save() {
        JSONArray a = new JSONArray();
        try {
            for (Result r : resultList) a.put(r.toJSON());
        } catch (JSONException ignored) {
        }
        prefs.edit().putString(KEY_HISTORY, a.toString()).apply();
    }

    static String format(BigDecimal value) {
        // Rounds to 12 significant digits, then drops trailing zeros. So 1/3, which the parser
        // gives as 0.3333333333333333, shows as 0.333333333333, and 2.50 shows as 2.5. A negative
        // scale, such as 1200 gets after stripping (1.2E+3), is reset to 0 before printing, giving
        // 1200.
        BigDecimal v = value.round(new MathContext(12)).stripTrailingZeros();
        return v.scale() < 0 ? v.setScale(0).toPlainString() : v.toPlainString();
    }

    /** Recursive descent: sum = product {(+|-) product}, product = power {(×|/) power}, ... */
    static class Parser {
        private final String s;
        private int pos;

        Parser(String s) {
            // Accepts the display symbols × ÷ − and a decimal comma by mapping them to * / - and a
            // point before parsing.
            this.s = s.replace('×', '*').replace('÷', '/').replace(',', '.').replace('−', '-');
        }

        BigDecimal parse() {
            BigDecimal v = sum();
            // Text left over after a full sum, like the ')' in "2)", is an error rather than
            // ignored.
            if (pos < s.length()) throw new ArithmeticException("unexpected '" + s.charAt(pos) + "'");
            return v;
        }

        private boolean eat(char c) {
            if (pos < s.length() && s.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private BigDecimal sum() {
            BigDecimal v = product();
            while (true) {
                if (eat('+')) v = v.add(product());
                else if (eat('-')) v = v.subtract(product());
                else return v;
            }
        }

        private BigDecimal product() {
            BigDecimal v = power();
            while (true) {
                if (eat('*')) v = v.multiply(power());
                else if (eat('/')) {
                    BigDecimal d = power();
                    if (d.signum() == 0) throw new ArithmeticException("division by zero");
                    // Division is rounded to 16 significant digits (DECIMAL64), so 1/3 does not
                    // throw as an exact divide would.
                    v = v.divide(d, MathContext.DECIMAL64);
                } else return v;
            }
        }

        private BigDecimal power() {
            BigDecimal v = unary();
            if (eat('^')) {
                // The power is right-associative because the exponent is a whole power(): 2^3^2 is
                // 2^9 = 512. The base comes from unary(), so -2^2 is (-2)^2 = 4. The result is
                // computed in double.
                double r = Math.pow(v.doubleValue(), power().doubleValue());
                if (Double.isNaN(r) || Double.isInfinite(r)) throw new ArithmeticException("no result");
                v = new BigDecimal(r);
            }
            return v;
        }

        private BigDecimal unary() {
            if (eat('-')) return unary().negate();
            if (eat('+')) return unary();
            BigDecimal v;
            if (eat('(')) {
                v = sum();
                if (!eat(')')) throw new ArithmeticException("missing ')'");
            } else {
                int start = pos;
                while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) pos++;
                if (start == pos) throw new ArithmeticException("number expected");
                try {
                    v = new BigDecimal(s.substring(start, pos));
                } catch (NumberFormatException e) {
                    throw new ArithmeticException("bad number");
                }
            }
            // a percent sign takes the hundredth part
            while (eat('%')) v = v.movePointLeft(2);
            return v;
        }
    }
}
