/*
 * Turns lists of measured rows into JSON, totals and printable text. Three row kinds run in
 * parallel: TypS (area s with sides a and b), TypP (length a) and TypV (volume v with sides a, b
 * and c). Each row is marked by pos "+" as an addition or "-" as a deduction and counts quantity
 * times. The gson_* methods turn a delimited string into JSON, the array* methods read that JSON
 * back into lists, and the Total*, min* and text builders work on those lists; pps_update reads
 * the same delimited format as key/value pairs and renames keys.
 */
package ru.obvador.foreman.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman.tools.filters.NF;

public class Converter {

    /**
     * Reads a JSON array into TypS rows; Gson returns null for an empty string, so the isEmpty
     * check after parsing hands callers an empty list instead.
     */
    public static ArrayList<TypS> arrayS(String json){
        Type type = new TypeToken<ArrayList<TypS>>() {}.getType();
        ArrayList<TypS> items = new Gson().fromJson (json, type);
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return items;
    }
    /**
     * Writes the rows through FooJsonSerializer, so each object carries the keys pos, name, a, b,
     * s and quantity in that order.
     */
    public static String json(ArrayList<TypS> items){
        return new GsonBuilder().registerTypeAdapter(TypS.class, new FooJsonSerializer()).create().toJson(items);
    }

    /**
     * Same as arrayS for TypP rows; empty input yields an empty list rather than Gson's null.
     */
    public static ArrayList<TypP> arrayP(String json){
        Type type = new TypeToken<ArrayList<TypP>>(){}.getType();
        ArrayList<TypP> items = new Gson().fromJson (json, type);
            if (json.isEmpty()) {
                return new ArrayList<>();
            }
        return items;
        }

    /**
     * TypV counterpart of arrayS with the same empty-string handling.
     */
    public static ArrayList<TypV> arrayV(String json) {
        Type type = new TypeToken<ArrayList<TypV>>() {}.getType();
        ArrayList<TypV> items = new Gson().fromJson(json, type);
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return items;
    }


    /**
     * Sums s * quantity over deduction rows only and returns it as a positive number; "+" rows and
     * any other pos value are skipped. Example: a "-" row with s = 1.5 and quantity 2 adds 3.0.
     */
    public static float min_S(ArrayList<TypS> items) {
        float sum = 0;
        if (items.size()==0) {
            sum=0;
            return sum;
        }
        else {
            for (TypS item : items){
                if (item.getPos().equals("-")) {
                    sum += item.getS()*item.getQuantity();
                }
            }
        }
        return sum;
    }
    /**
     * Builds one block per "+" row: the name on its own line when it is non-empty, then "a м. * b
     * м. = s кв.м. - quantity шт." with s formatted by NF.num. a and b are appended with Java's
     * default float text, so a = 2 prints as 2.0.
     */
    public static String dop_s_(ArrayList<TypS> items){
        StringBuilder sout = new StringBuilder();
        for (TypS item : items){
            if (item.getPos().equals("+")){
                if (!item.getName().equals("")){
                    sout.append(item.getName()).append("\n");
                }
                sout.append(item.getA()).append(" м. * ")
                        .append(item.getB()).append(" м. = ")
                        .append(NF.num(item.getS()))
                        .append(" кв.м. - ")
                        .append(item.getQuantity()).append(" шт.")
                        .append("\n");
            }
        }
        return sout.toString();
    }
    /**
     * Same layout as dop_s_, but for "-" rows.
     */
    public static String min_s_(ArrayList<TypS> items) {
        StringBuilder sout = new StringBuilder();
        for (TypS item : items) {
            if (item.getPos().equals("-")) {
                if (!item.getName().equals("")) {
                    sout.append(item.getName()).append("\n");
                }
                sout.append(item.getA()).append(" м. * ")
                        .append(item.getB()).append(" м. = ")
                        .append(NF.num(item.getS()))
                        .append(" кв.м. - ")
                        .append(item.getQuantity()).append(" шт.")
                        .append("\n");
            }
        }
        return sout.toString();
    }

    /**
     * Text for "+" length rows: an optional name line, then "a м. - quantity шт.".
     */
    public static String dop_per_(ArrayList<TypP> items){
        StringBuilder sout = new StringBuilder();
        for (TypP item : items){
            if (item.getPos().equals("+")){
                if (!item.getName().equals("")){
                    sout.append(item.getName()).append("\n");
                }
                sout.append(item.getA()).append(" м. - ")
                        .append(item.getQuantity()).append(" шт.")
                        .append("\n");
            }
        }
        return sout.toString();
    }
    public static String min_per_(ArrayList<TypP> items){
        StringBuilder sout = new StringBuilder();
        for (TypP item : items){
            if (item.getPos().equals("-")){
                if (!item.getName().equals("")){
                    sout.append(item.getName()).append("\n");
                }
                sout.append(item.getA()).append(" м. - ")
                        .append(item.getQuantity()).append(" шт.")
                        .append("\n");
            }
        }
        return sout.toString();
    }

    /**
     * Net area: each "+" row adds s * quantity and each "-" row subtracts it, while rows with any
     * other pos do not count. Example: "+" with s = 10 and quantity 1, plus "-" with s = 2 and
     * quantity 2, gives 10 - 4 = 6.
     */
    public static float TotalS(ArrayList<TypS> items) {
        float sum;
        if (items.size()==0) {
            sum = 0;
            return sum;
        }
        else {
            sum =0;
            for (TypS item : items){
                if (item.getPos().equals("+")){
                    sum += item.getS()*item.getQuantity();
                }
                if (item.getPos().equals("-")){
                    sum -= item.getS()*item.getQuantity();
                }
            }
        }
        return sum;
    }

    /**
     * TotalS of the items without the one at index: the total that an edited or deleted row is
     * checked against.
     */
    public static float TotalSWithout(ArrayList<TypS> items, int index) {
        // Works on a copy, so the caller's list keeps the row; an index outside the list throws
        // IndexOutOfBoundsException.
        ArrayList<TypS> rest = new ArrayList<>(items);
        rest.remove(index);
        return TotalS(rest);
    }

    /**
     * Net length, with the same sign rule as TotalS but using a.
     */
    public static float TotalR(ArrayList<TypP> items){
        float sum;
        if (items.size()==0) {
            sum = 0;
            return sum;
        }
        else {
            sum =0;
            for (TypP item : items){
                // Example: "+" with a = 5 and quantity 2, plus "-" with a = 1.5 and quantity 1,
                // gives 10 - 1.5 = 8.5.
                if (item.getPos().equals("+")){
                    sum += item.getA()*item.getQuantity();
                }
                if (item.getPos().equals("-")){
                    sum -= item.getA()*item.getQuantity();
                }
            }
        }
        return sum;
    }

    /**
     * Net volume with the same sign rule as TotalS, using v * quantity.
     */
    public static float TotalV(ArrayList<TypV> items){
        float sum;
        if (items.size()==0) {
            sum = 0;
            return sum;
        }
        else {
            sum =0;
            for (TypV item : items){
                if (item.getPos().equals("+")){
                    sum += item.getV()*item.getQuantity();
                }
                if (item.getPos().equals("-")){
                    sum -= item.getV()*item.getQuantity();
                }
            }
        }
        return sum;
    }

    /**
     * Text for "+" volume rows: an optional name line, then "a м. * b м. * c м. = v куб.м. -
     * quantity шт.", with v formatted by NF.v.
     */
    public static String dop_V(ArrayList<TypV> items){
        StringBuilder sout = new StringBuilder();
        for (TypV item : items){
            if (item.getPos().equals("+")){
                if (!item.getName().equals("")){
                    sout.append(item.getName()).append("\n");
                }
                sout.append(item.getA()).append(" м. * ")
                        .append(item.getB()).append(" м. * ")
                        .append(item.getC()).append(" м. = ")
                        .append(NF.v(item.getV()))
                        .append(" куб.м. - ")
                        .append(item.getQuantity()).append(" шт.")
                        .append("\n");
            }
        }
        return sout.toString();
    }
    public static String min_V(ArrayList<TypV> items){
        StringBuilder sout = new StringBuilder();
        for (TypV item : items){
            if (item.getPos().equals("-")){
                if (!item.getName().equals("")){
                    sout.append(item.getName()).append("\n");
                }
                sout.append(item.getA()).append(" м. * ")
                        .append(item.getB()).append(" м. * ")
                        .append(item.getC()).append(" м. = ")
                        .append(NF.v(item.getV()))
                        .append(" куб.м. - ")
                        .append(item.getQuantity()).append(" шт.")
                        .append("\n");
            }
        }
        return sout.toString();
    }
    /**
     * Sum of v * quantity over "-" rows only, returned as a positive number; it pairs with min_V
     * the way min_S pairs with min_s_.
     */
    public static float minV(ArrayList<TypV> items){
        float sum;
        if (items.size()==0) {
            sum = 0;
            return sum;
        }
        else {
            sum=0;
            for (TypV item: items){
                if (item.getPos().equals("-")){
                    sum += item.getV()*item.getQuantity();
                }
            }
        }
        return sum;
    }

    public static String gson_s(String sb){
        ArrayList<TypS> list = new ArrayList<>();
        if (sb.length()!=0) {
            String[] text = sb.split("¦");
            for (String aText : text) {
                String[] agson = aText.split("\uffeb");
                // Example: the fields "+", "Wall", "2", "3", "6", "1" become TypS("+", "Wall", 2,
                // 3, 6, 1); s is taken as written and is not computed from a and b.
                list.add(new TypS(agson[0],
                        agson[1],
                        Float.parseFloat(agson[2]),
                        Float.parseFloat(agson[3]),
                        Float.parseFloat(agson[4]),
                        Integer.parseInt(agson[5]))
                );
            }
        }
        return new Gson().toJson(list);
    }

    /**
     * Same record format with four fields: pos, name, a and quantity.
     */
    public static String gson_p(String sb){
        ArrayList<TypP> list = new ArrayList<>();
        if (sb.length()!=0) {
            String[] text = sb.split("¦");
            for (String aText : text) {
                String[] agson = aText.split("\uffeb");
                list.add(new TypP(agson[0],
                        agson[1],
                        Float.parseFloat(agson[2]),
                        Integer.parseInt(agson[3]))
                );
            }
        }
        return new Gson().toJson(list);
    }

    /**
     * Same record format with seven fields: pos, name, a, b, c, v and quantity.
     */
    public static String gson_v(String sb){
        ArrayList<TypV> list = new ArrayList<>();
        if (sb.length()!=0) {
            String[] text = sb.split("¦");
            for (String aText : text) {
                String[] agson = aText.split("\uffeb");
                list.add(new TypV(agson[0],
                        agson[1],
                        Float.parseFloat(agson[2]),
                        Float.parseFloat(agson[3]),
                        Float.parseFloat(agson[4]),
                        Float.parseFloat(agson[5]),
                        Integer.parseInt(agson[6]))
                );
            }
        }
        return new Gson().toJson(list);
    }

    public static String pps_update(String sb){

        Map<String,String> map = new HashMap<>();

        if (sb.length()!=0) {
            String[] text = sb.split("¦");
            for (String aText : text) {
                String[] agson = aText.split("\uffeb");
                // Each replace matches anywhere in the key and runs in the listed order, renaming
                // pps_* keys to their new names; a key that merely contains one of these patterns
                // is changed too. Example: "pps_cons_dowel" with value "5" becomes "dowel_cons":
                // "5".
                map.put(agson[0]
                            .replace("pps_pack_pps", "pps_pack")
                            .replace("pps_price_pos_pps", "pps_var_price")
                            .replace("pps_price_pps", "pps_price")
                            .replace("pps_q_layers_pps", "pps_q_layers")
                            .replace("pps_cons_dowel", "dowel_cons")
                            .replace("pps_price_dowel", "dowel_price")
                            .replace("pps_pack_dowel", "dowel_pack")
                            .replace("pps_price_pos_dowel", "dowel_var_price")
                            .replace("pps_cons_plaster", "plaster_cons")
                            .replace("pps_price_plaster", "plaster_price")
                            .replace("pps_l_grid", "grid_l")
                            .replace("pps_price_grid", "grid_price")
                            .replace("pps_cons_primer", "primer_cons")
                            .replace("pps_v_primer", "primer_v")
                            .replace("pps_q_layers_primer", "primer_q_layers")
                            .replace("pps_price_primer", "primer_price"),
                        agson[1]);
            }
        }
        return new Gson().toJson(map);
    }

    public static class FooJsonSerializer implements JsonSerializer<TypS> {

        @Override
        public JsonElement serialize(TypS src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();
            result.add("pos", context.serialize(src.getPos()));
            result.add("name", context.serialize(src.getName()));
            result.add("a", context.serialize(src.getA()));
            result.add("b", context.serialize(src.getB()));
            result.add("s", context.serialize(src.getS()));
            result.add("quantity", context.serialize(src.getQuantity()));

            return result;
        }
    }
}
