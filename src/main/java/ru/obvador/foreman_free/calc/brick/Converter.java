/*
 * Turns the opening rows into one string for Cache and back. Each row writes position, name, a, b,
 * s and kol in that order and ends with the row separator, so the parser reads fields by index 0
 * to 5.
 */
package ru.obvador.foreman_free.calc.brick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.TextFieldUtils;

public class Converter {
    // Fields of an item are joined with "\uffeb", items with "\u00a6".
    public static String arr(ArrayList arr) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < arr.size(); i++) {
            TextFieldUtils.appendField((Map) arr.get(i), "position", str, "\uffeb");
            TextFieldUtils.appendField((Map) arr.get(i), "name", str, "\uffeb");
            TextFieldUtils.appendField((Map) arr.get(i), "a", str, "\uffeb");
            TextFieldUtils.appendField((Map) arr.get(i), "b", str, "\uffeb");
            TextFieldUtils.appendField((Map) arr.get(i), "s", str, "\uffeb");
            // kol is the last field, so it is followed by the row terminator instead of the field
            // separator.
            str.append(((Map) arr.get(i)).get("kol"));
            str.append("\u00a6");
        }
        return str.toString();
    }

    public static ArrayList arr(String str) {
        ArrayList<Map<String, String>> arr = new ArrayList<>();
        // An empty string gives an empty list.
        if (str.length() != 0) {
            // split drops trailing empty strings, so the terminator after the last row does not
            // make an extra row.
            String[] string1 = str.split("\u00a6");
            String[] string2;
            for (String value : string1) {
                // Limit -1 keeps empty trailing fields, so a blank name or kol still yields all
                // six entries.
                string2 = value.split("\uffeb", -1);
                HashMap<String, String> map;
                map = new HashMap<>();
                map.put("position", string2[0]);
                map.put("name", string2[1]);
                map.put("a", string2[2]);
                map.put("b", string2[3]);
                map.put("s", string2[4]);
                map.put("kol", string2[5]);
                arr.add(map);
            }
        }
        return arr;
    }
}
