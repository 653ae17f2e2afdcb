/*
 * Turns lists of measurement rows into delimited strings and back, and builds totals and text
 * summaries from them. arr and arr_per each come as a pair, one parsing and one serializing. arr
 * works on six-field area rows (position, name, a, b, s, kol), and arr_per works on four-field
 * rows (position, name, l, kol). The summary methods pick rows by a position of "-" or "+".
 * min_sum adds s times kol over the "-" rows, and the other four list the chosen rows as lines
 * with unit suffixes.
 */
package ru.obvador.foreman_free.converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.TextFieldUtils;

public class Converter {
    // records are separated by "¦", fields of a record by "\uffeb"
    public static ArrayList<Map<String, String>> arr(String text) {
        ArrayList<Map<String, String>> area = new ArrayList<>();
        if (text.length() != 0) {
            String[] aru = text.split("¦");
            for (String val:aru) {
                // The -1 limit keeps trailing empty fields, so a record ending in an empty kol
                // still yields six array slots.
                String[] ar = val.split("\uffeb", -1);
                HashMap<String, String> stroka = new HashMap<>();
                // For example, "-", "Door", "0.9", "2", "1.8", "1" joined by the field separator
                // becomes position "-", name "Door", a "0.9", b "2", s "1.8", kol "1".
                stroka.put("position", ar[0]);
                stroka.put("name", ar[1]);
                stroka.put("a", ar[2]);
                stroka.put("b", ar[3]);
                stroka.put("s", ar[4]);
                stroka.put("kol", ar[5]);
                area.add(stroka);
            }
        }
        return area;
    }
    /**
     * Parses the same way as arr but reads four fields, with l in place of a, b and s.
     */
    public static ArrayList<Map<String, String>> arr_per(String text) {
        ArrayList<Map<String, String>> area = new ArrayList<>();
        if (text.length() != 0) {
            String[] aru = text.split("¦");
            for (String val:aru) {
                String[] ar = val.split("\uffeb", -1);
                HashMap<String, String> stroka = new HashMap<>();
                stroka.put("position", ar[0]);
                stroka.put("name", ar[1]);
                stroka.put("l", ar[2]);
                stroka.put("kol", ar[3]);
                area.add(stroka);
            }
        }
        return area;
    }


    /**
     * Writes each map back in the order arr reads it, ending every record with "¦", so arr applied
     * to the result gives the same fields again. A missing key is written as "null".
     */
    public static String arr(ArrayList<Map<String,String>> area) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < area.size(); i++) {
            text.append(area.get(i).get("position")).append("\uffeb")
                    .append(area.get(i).get("name")).append("\uffeb")
                    .append(area.get(i).get("a")).append("\uffeb")
                    .append(area.get(i).get("b")).append("\uffeb")
                    .append(area.get(i).get("s")).append("\uffeb")
                    .append(area.get(i).get("kol"))
                    .append("¦");
        }
        return text.toString();
    }

    /**
     * Writes the four-field form that arr_per parses, with "¦" after every record.
     */
    public static String arr_per(ArrayList<Map<String,String>> area) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < area.size(); i++) {
            text.append(area.get(i).get("position")).append("\uffeb")
                    .append(area.get(i).get("name")).append("\uffeb")
                    .append(area.get(i).get("l")).append("\uffeb")
                    .append(area.get(i).get("kol"))
                    .append("¦");
        }
        return text.toString();
    }

    /**
     * Only "-" rows count. A "-" row with s 1.8 and kol 2 adds 3.6, while "+" rows add nothing,
     * and an empty list gives 0.
     */
    public static float min_sum(ArrayList<Map<String, String>> area) {
        float sum_min = 0;
        for (int i = 0; i < area.size(); i++)
            if (area.get(i).get("position").equals("-")) sum_min += TextFieldUtils.getFloat(area.get(i), "s") *
                    TextFieldUtils.getFloat(area.get(i), "kol");
        return sum_min;
    }
    /**
     * For each "-" row it writes the name on its own line when non-empty, then one line of the
     * form a * b = s - kol with unit suffixes.
     */
    public static String min_s(ArrayList<Map<String, String>> area) {
        StringBuilder sum = new StringBuilder();
        for (int i = 0; i < area.size(); i++) {
            if (area.get(i).get("position").equals("-")) {
                if (!area.get(i).get("name").equals("")) sum.append(area.get(i).get("name")).append("\n");
                sum.append(area.get(i).get("a")).append(" м. * ");
                sum.append(area.get(i).get("b")).append(" м. = ");
                sum.append(area.get(i).get("s")).append(" кв.м. - ");
                sum.append(area.get(i).get("kol")).append(" шт.").append("\n");
            }
        }
        return sum.toString();
    }
    /**
     * Same layout as min_s, but for "+" rows.
     */
    public static String dop_s(ArrayList<Map<String, String>> area) {
        StringBuilder sum = new StringBuilder();
        for (int i = 0; i < area.size(); i++) {
            if (area.get(i).get("position").equals("+")) {
                if (!area.get(i).get("name").equals("")) sum.append(area.get(i).get("name")).append("\n");
                sum.append(area.get(i).get("a")).append(" м. * ");
                sum.append(area.get(i).get("b")).append(" м. = ");
                sum.append(area.get(i).get("s")).append(" кв.м. - ");
                sum.append(area.get(i).get("kol")).append(" шт.").append("\n");
            }
        }
        return sum.toString();
    }
    /**
     * The one-dimensional version of min_s: for each "-" row it writes an optional name line and
     * then a line with l and kol.
     */
    public static String min_per(ArrayList<Map<String, String>> area) {
        StringBuilder sum = new StringBuilder();
        for (int i = 0; i < area.size(); i++) {
            if (area.get(i).get("position").equals("-")) {
                if (!area.get(i).get("name").equals("")) sum.append(area.get(i).get("name")).append("\n");
                sum.append(area.get(i).get("l")).append(" м. - ");
                sum.append(area.get(i).get("kol")).append(" шт.").append("\n");
            }
        }
        return sum.toString();
    }
    /**
     * Same as min_per, but for "+" rows.
     */
    public static String dop_per(ArrayList<Map<String, String>> area) {
        StringBuilder sum = new StringBuilder();
        for (int i = 0; i < area.size(); i++) {
            if (area.get(i).get("position").equals("+")) {
                if (!area.get(i).get("name").equals("")) sum.append(area.get(i).get("name")).append("\n");
                sum.append(area.get(i).get("l")).append(" м. - ");
                sum.append(area.get(i).get("kol")).append(" шт.").append("\n");
            }
        }
        return sum.toString();
    }
}
