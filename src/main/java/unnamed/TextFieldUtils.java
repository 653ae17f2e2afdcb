package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import ru.obvador.foreman.tools.calc_utils.CalcPaste;

/**
 * Helpers the free-tree classes call on their text fields (written from those callers).
 */
public class TextFieldUtils {

    /**
     * Filters the field by unit type ("m", "v", "mm", ...) and pastes a calculator result on click.
     */
    public static void setCalcPaste(EditText field, String type) {
        field.setOnClickListener(new CalcPaste(field, type));
    }

    public static void attachUnit(EditText field, String type) {
        setCalcPaste(field, type);
    }

    public static void setupInput(EditText field, String type) {
        setCalcPaste(field, type);
    }

    /**
     * The field's number; callers check that it is not empty first.
     */
    public static float toFloat(EditText field) {
        return Float.parseFloat(field.getText().toString());
    }

    public static float floatOf(EditText field) {
        return toFloat(field);
    }

    public static float getFloat(EditText field) {
        return toFloat(field);
    }

    public static float parseFloat(EditText field) {
        return toFloat(field);
    }

    /**
     * Puts the field's text into the intent under the key.
     */
    public static void putToIntent(EditText field, Intent intent, String key) {
        intent.putExtra(key, field.getText().toString());
    }

    public static void putTextExtra(EditText field, Intent intent, String key) {
        putToIntent(field, intent, key);
    }

    /**
     * Keeps the field's text in the saved state under the key.
     */
    public static void putToBundle(EditText field, Bundle state, String key) {
        state.putString(key, field.getText().toString());
    }

    public static void saveText(EditText field, Bundle state, String key) {
        putToBundle(field, state, key);
    }
}
