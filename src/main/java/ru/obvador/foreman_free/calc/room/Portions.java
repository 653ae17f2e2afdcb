/*
 * Totals one numeric field over the rows of a list of string maps, keeping only rows whose
 * position is "+" or only those whose position is "-". For each matching row,
 * TextFieldUtils.accumulate receives the row, its "kol" key, the row's "s" or "l" value read as a
 * float, and the running total, and returns the new total. Dop and Min work on area rows; DopPer
 * and MinPer work on length rows.
 */
package ru.obvador.foreman_free.calc.room;

import java.util.ArrayList;
import java.util.Map;

import unnamed.TextFieldUtils;

public class Portions {
    /**
     * Starts at 0, so a list with no "+" rows returns 0.
     */
    public static float Dop(ArrayList<Map<String, String>> arrayList){
        float S=0;
        for (int i=0; i<arrayList.size(); i++){
            if (arrayList.get(i).get("position").equals("+")) {
                S=TextFieldUtils.accumulate(arrayList.get(i),"kol", TextFieldUtils.readFloat(arrayList.get(i),"s"),S);
            }
        }
        return S;
    }

    /**
     * Same total as Dop, over rows marked "-".
     */
    public static float Min(ArrayList<Map<String, String>> arrayList){
        float S=0;
        for (int i=0; i<arrayList.size(); i++){
            if (arrayList.get(i).get("position").equals("-")) {
                S=TextFieldUtils.accumulate(arrayList.get(i),"kol", TextFieldUtils.readFloat(arrayList.get(i),"s"),S);
            }
        }
        return S;
    }

    /**
     * Totals the "l" values of rows marked "+", together with their kol.
     */
    public static float DopPer(ArrayList<Map<String, String>> arrayList){
        float l=0;
        for (int i = 0; i< arrayList.size(); i++){
            if (arrayList.get(i).get("position").equals("+")) {
                l=TextFieldUtils.accumulate(arrayList.get(i),"kol", TextFieldUtils.readFloat(arrayList.get(i),"l"),l);
            }
        }
        return l;
    }

    /**
     * Same total as DopPer, over rows marked "-".
     */
    public static float MinPer(ArrayList<Map<String, String>> arrayList){
        float l=0;
        for (int i = 0; i< arrayList.size(); i++){
            if (arrayList.get(i).get("position").equals("-")) {
                l=TextFieldUtils.accumulate(arrayList.get(i),"kol", TextFieldUtils.readFloat(arrayList.get(i),"l"),l);
            }
        }
        return l;

    }
}
