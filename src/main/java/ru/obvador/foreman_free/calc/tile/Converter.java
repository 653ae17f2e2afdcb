package ru.obvador.foreman_free.calc.tile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.TextFieldUtils;

public class Converter {
    public static String arr(ArrayList<Map<String, String>> arr) {

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < arr.size(); i ++) {

            TextFieldUtils.appendField(arr.get(i), "position", stringBuilder, "\uffeb");
            TextFieldUtils.appendField(arr.get(i), "name", stringBuilder, "\uffeb");
            TextFieldUtils.appendField(arr.get(i), "a", stringBuilder, "\uffeb");
            TextFieldUtils.appendField(arr.get(i), "b", stringBuilder, "\uffeb");
            TextFieldUtils.appendField(arr.get(i), "s", stringBuilder, "\uffeb");
            // kol is appended with no field separator after it, and StringBuilder writes a null
            // value as the text "null".
            stringBuilder.append(arr.get(i).get("kol"));
            stringBuilder.append("¦");
        }

        return stringBuilder.toString();
    }

    public static ArrayList<Map<String, String>> arr(String string) {
        ArrayList<Map<String, String>> result = new ArrayList<>();
        if (string.length() != 0) {

            // String.split drops trailing empty strings, so the "¦" that closes the last row
            // yields no empty extra row.
            String[] serialize = string.split("¦");

            for (String aSerialize : serialize) {

                // Expects six fields per row; a row with fewer throws
                // ArrayIndexOutOfBoundsException. The limit of -1 keeps trailing empty fields, so
                // an empty "kol" still parses.
                String[] raw = aSerialize.split("\uffeb", -1);
                Map<String, String> m = new HashMap<>();
                m.put("position", raw[0]);
                m.put("name", raw[1]);
                m.put("a", raw[2]);
                m.put("b", raw[3]);
                m.put("s", raw[4]);
                m.put("kol", raw[5]);
                result.add(m);
            }
        }
        return result;
    }
}
