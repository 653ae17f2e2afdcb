/*
 * Static helpers around an EditText. All the unit setup names install one CalcPaste click
 * listener. The number readers go either through Ftr.getF or straight through Float.parseFloat.
 * The putText overloads copy the field's text, as a String, into ContentValues, an Intent or a
 * Bundle under the given key. The aliases share these bodies, so a change to setSuffix or putText
 * reaches every alias.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.filters.Ftr;

/**
 * Field helpers that the classes taken from the free tree call: input set up by unit type, and a
 * field's value read or handed on under a key.
 */
public class TextFieldUtils {

    /**
     * Sets the filters of the unit type ("m", "v", "mm", "cm", "fin") and pasting a calculator
     * result on click, as CalcPaste does for the other calculators.
     */
    public static void setSuffix(EditText editText, String type) {
        // Only a click listener is set here, and it replaces any listener the field had. The type
        // string goes to CalcPaste unchanged.
        editText.setOnClickListener(new CalcPaste(editText, type));
    }

    public static void setUnit(EditText editText, String type) {
        setSuffix(editText, type);
    }

    public static void applyFilter(EditText editText, String type) {
        setSuffix(editText, type);
    }

    public static void applyInputFilter(EditText editText, String type) {
        setSuffix(editText, type);
    }

    /**
     * The field's number; an empty field, "0" or "0." reads as 0.
     */
    public static float getFloat(EditText editText) {
        return Ftr.getF(editText);
    }

    public static float getFloatValue(EditText editText) {
        return Ftr.getF(editText);
    }

    public static void putText(EditText editText, ContentValues values, String key) {
        // The text is read at the moment of the call, so later edits of the field do not reach the
        // stored value.
        values.put(key, editText.getText().toString());
    }

    public static void putText(EditText editText, Intent intent, String key) {
        intent.putExtra(key, editText.getText().toString());
    }

    public static void putText(EditText editText, Bundle bundle, String key) {
        bundle.putString(key, editText.getText().toString());
    }

    public static void textToIntent(EditText editText, Intent intent, String key) {
        putText(editText, intent, key);
    }

    public static void textToBundle(EditText editText, Bundle bundle, String key) {
        putText(editText, bundle, key);
    }

    public static void attachUnit(EditText editText, String type) {
        setSuffix(editText, type);
    }

    public static void setupInput(EditText editText, String type) {
        setSuffix(editText, type);
    }

    /**
     * The field's number as typed; callers check that it is not empty first.
     */
    public static float parseFloat(EditText editText) {
        // Throws NumberFormatException on empty or non-numeric text such as "" or "1,5"; "1.5"
        // reads as 1.5f.
        return Float.parseFloat(editText.getText().toString());
    }

    public static void saveText(EditText editText, Bundle bundle, String key) {
        putText(editText, bundle, key);
    }
}
