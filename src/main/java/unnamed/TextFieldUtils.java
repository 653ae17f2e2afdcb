package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import ru.obvador.foreman.tools.calc_utils.CalcPaste;

/**
 * Helpers of the free-tree screens for the text of their fields.
 */
public class TextFieldUtils {

    /** Puts the field's text into the intent under key. */
    public static void textToIntent(EditText field, Intent intent, String key) {
        intent.putExtra(key, field.getText().toString());
    }

    /** Puts the field's text into the saved state under key. */
    public static void textToBundle(EditText field, Bundle outState, String key) {
        outState.putString(key, field.getText().toString());
    }

    /** Filters the field by kind ("m" two decimals, "v" three) and pastes the calculator result on a tap. */
    public static void applyInputFilter(EditText field, String kind) {
        field.setOnClickListener(new CalcPaste(field, kind));
    }

    /** The field's text as a number. */
    public static float getFloat(EditText field) {
        return Float.parseFloat(field.getText().toString());
    }
}
