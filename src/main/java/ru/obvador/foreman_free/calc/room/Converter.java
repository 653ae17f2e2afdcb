package ru.obvador.foreman_free.calc.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.TextFieldUtils;

public class Converter {

    /**
     * Writes each area row's fields in the fixed order position, name, a, b, s, kol, which
     * arr(String) reads back by index.
     */
    public static String arr(ArrayList<Map<String, String>> arrayList_o){
        StringBuilder ar = new StringBuilder();
        for (int i=0; i<arrayList_o.size(); i++){
            TextFieldUtils.appendField(arrayList_o.get(i),"position",ar,"\uFFEB");
            TextFieldUtils.appendField(arrayList_o.get(i),"name",ar,"\uFFEB");
            TextFieldUtils.appendField(arrayList_o.get(i),"a",ar,"\uFFEB");
            TextFieldUtils.appendField(arrayList_o.get(i),"b",ar,"\uFFEB");
            TextFieldUtils.appendField(arrayList_o.get(i),"s",ar,"\uFFEB");
            ar.append(arrayList_o.get(i).get("kol"));
            ar.append("\u00A6");
        }
        return ar.toString();
    }

    public static ArrayList<Map<String, String>> arr(String arrString){
        ArrayList<Map<String, String>> arr = new ArrayList<>();
        if (arrString.length()!=0){
            String[] arraySplit = arrString.split("\u00A6"), elementSplit;
            for (String str : arraySplit){
                elementSplit = str.split("\uFFEB");
                Map<String, String> map = new HashMap<>();
                map.put("position",elementSplit[0]);
                map.put("name",elementSplit[1]);
                map.put("a",elementSplit[2]);
                map.put("b",elementSplit[3]);
                map.put("s",elementSplit[4]);
                map.put("kol",elementSplit[5]);
                arr.add(map);
            }
        }
        return arr;
    }

    /**
     * Same layout as arr, but for length rows with four fields: position, name, l, kol.
     */
    public static String arr_per(ArrayList<Map<String, String>> arrayList_o){
        StringBuilder ar = new StringBuilder();
        for (int i=0; i<arrayList_o.size(); i++){
            TextFieldUtils.appendField(arrayList_o.get(i),"position",ar,"\uFFEB");
            TextFieldUtils.appendField(arrayList_o.get(i),"name",ar,"\uFFEB");
            TextFieldUtils.appendField(arrayList_o.get(i),"l",ar,"\uFFEB");
            ar.append(arrayList_o.get(i).get("kol"));
            ar.append("\u00A6");
        }
        return ar.toString();
    }

    /**
     * Reverse of arr_per; each record must yield at least four parts, and an empty string gives an
     * empty list.
     */
    public static ArrayList<Map<String, String>> arr_per(String arrString){
        ArrayList<Map<String, String>> arr = new ArrayList<>();
        if (arrString.length()!=0){
            String[] arraySplit = arrString.split("\u00A6"), elementSplit;
            for (String str : arraySplit){
                elementSplit = str.split("\uFFEB");
                Map<String, String> map = new HashMap<>();
                map.put("position",elementSplit[0]);
                map.put("name",elementSplit[1]);
                map.put("l",elementSplit[2]);
                map.put("kol",elementSplit[3]);
                arr.add(map);
            }
        }
        return arr;
    }

    /**
     * Builds readable text for the rows marked "+" in a length list, one block per row.
     */
    public static String dop_per(ArrayList<Map<String, String>> arrayList_o){
        StringBuilder ar = new StringBuilder();
        for (int i=0; i<arrayList_o.size(); i++){
            if ((arrayList_o.get(i)).get("position").equals("+")) {
                // A name line is written only when the name is not empty, so unnamed rows start
                // directly with their length.
                if (!(arrayList_o.get(i)).get("name").equals("")){
                    TextFieldUtils.appendField((arrayList_o.get(i)),"name",ar,"\n");
                }

                TextFieldUtils.appendField((arrayList_o.get(i)),"l",ar," м. - ");
                ar.append((arrayList_o.get(i)).get("kol"));
                ar.append(" шт.");
                ar.append("\n");
            }
        }
        return ar.toString();
    }

    /**
     * Same text as dop_per, but for rows marked "-".
     */
    public static String min_per(ArrayList<Map<String, String>> arrayList_o){
        StringBuilder ar = new StringBuilder();
        for (int i=0; i<arrayList_o.size(); i++){
            if ((arrayList_o.get(i)).get("position").equals("-")) {
                if (!(arrayList_o.get(i)).get("name").equals("")){
                    TextFieldUtils.appendField((arrayList_o.get(i)),"name",ar,"\n");
                }

                TextFieldUtils.appendField((arrayList_o.get(i)),"l",ar," м. - ");
                ar.append((arrayList_o.get(i)).get("kol"));
                ar.append(" шт.");
                ar.append("\n");
            }
        }
        return ar.toString();
    }

    /**
     * Builds readable text for area rows marked "+", showing a times b equals s followed by kol,
     * with unit suffixes.
     */
    public static String dop_s_wall(ArrayList<Map<String, String>> arrayList_o){
        StringBuilder ar = new StringBuilder();
        for (int i=0; i<arrayList_o.size(); i++) {
            if ((arrayList_o.get(i)).get("position").equals("+")) {
                if (!(arrayList_o.get(i)).get("name").equals("")) {
                    TextFieldUtils.appendField((arrayList_o.get(i)),"name",ar,"\n");
                }

                TextFieldUtils.appendField((arrayList_o.get(i)),"a",ar," м. * ");
                TextFieldUtils.appendField((arrayList_o.get(i)),"b",ar," м. = ");
                TextFieldUtils.appendField((arrayList_o.get(i)),"s",ar," кв.м. - ");
                ar.append((arrayList_o.get(i)).get("kol"));
                ar.append(" шт.");
                ar.append("\n");
            }
        }
        return ar.toString();
    }

    /**
     * Same text as dop_s_wall, but for rows marked "-".
     */
    public static String min_s_wall(ArrayList<Map<String, String>> arrayList_o){
        StringBuilder ar = new StringBuilder();
        for (int i=0; i<arrayList_o.size(); i++){
            if ((arrayList_o.get(i)).get("position").equals("-")) {
                if (!(arrayList_o.get(i)).get("name").equals("")) {
                    TextFieldUtils.appendField((arrayList_o.get(i)),"name",ar,"\n");
                }

                TextFieldUtils.appendField((arrayList_o.get(i)),"a",ar," м. * ");
                TextFieldUtils.appendField((arrayList_o.get(i)),"b",ar," м. = ");
                TextFieldUtils.appendField((arrayList_o.get(i)),"s",ar," кв.м. - ");
                ar.append((arrayList_o.get(i)).get("kol"));
                ar.append(" шт.");
                ar.append("\n");
            }
        }
        return ar.toString();
    }
}
