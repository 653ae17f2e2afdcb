package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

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
}
