/*
 * Serialises a SpannableString to a JSON string and back. The JSON has the shape {"text": …,
 * "spans": [{"color", "start", "end"}, …]}. Only ForegroundColorSpan ranges are written, so other
 * span types are lost on a round trip. On reading, each span is reapplied with
 * SPAN_EXCLUSIVE_EXCLUSIVE, whatever flags it had before.
 */
package ru.obvador.foreman.tools.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String spannableString2JsonString(SpannableString spannableString) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("text", spannableString.toString());

        JSONArray spansArray = new JSONArray();

        // Querying from 0 to length() collects every foreground-colour span in the text.
        ForegroundColorSpan[] colorSpans = spannableString.getSpans(0, spannableString.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan colorSpan : colorSpans) {
            int color = colorSpan.getForegroundColor();
            int start = spannableString.getSpanStart(colorSpan);
            int end = spannableString.getSpanEnd(colorSpan);

            JSONObject spanObject = new JSONObject();
            // The colour is stored as its packed ARGB int; for example, opaque red is stored as
            // -65536.
            spanObject.put("color", color);
            spanObject.put("start", start);
            spanObject.put("end", end);

            spansArray.put(spanObject);
        }

        jsonObject.put("spans", spansArray);

        return jsonObject.toString();
    }

    /**
     * Both the "text" and "spans" keys must be present, or getString and getJSONArray throw
     * JSONException. A start or end outside the text length makes setSpan throw
     * IndexOutOfBoundsException.
     */
    public static SpannableString jsonString2SpannableString(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        SpannableString spannableString = new SpannableString(jsonObject.getString("text"));

        JSONArray spansArray = jsonObject.getJSONArray("spans");
        for (int i = 0; i < spansArray.length(); i++) {
            JSONObject spanObject = spansArray.getJSONObject(i);
            int color = spanObject.getInt("color");
            int start = spanObject.getInt("start");
            int end = spanObject.getInt("end");

            // Применяем цвет к соответствующему диапазону в SpannableString
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

}
