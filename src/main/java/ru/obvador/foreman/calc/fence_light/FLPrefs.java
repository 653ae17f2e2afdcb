/*
 * Builds a settings form at run time from a JSON object passed by the caller, then writes the
 * edited values back into that same object and returns it. onCreate fills the fields map, keyed by
 * JSON key, with one CheckBox or EditText for each labelled entry. onBackPressed walks that map,
 * so only keys shown on screen can change, and all other keys go back untouched.
 */
package ru.obvador.foreman.calc.fence_light;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.filters.Ftr;

/**
 * Settings of a fence calculation. It receives the settings as the "json" extra and lists one
 * field for each number or flag that has a label (string "fence_pref_" + key); Back hands the
 * edited JSON back under the same extra. An empty field keeps its old value.
 */
public class FLPrefs extends BaseActivity {
    JSONObject json;
    /**
     * Keeps insertion order, so the fields are read back in the order they were added to the
     * layout.
     */
    final Map<String, View> fields = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fence_prefs);
        LinearLayout list = findViewById(R.id.prefs_list);
        try {
            json = new JSONObject(getIntent().getStringExtra("json"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getIdentifier returns 0 when no string named fence_pref_ plus the key exists;
                // such keys get no field.
                int label = getResources().getIdentifier("fence_pref_" + key, "string", getPackageName());
                Object value = json.get(key);
                if (label == 0) continue;
                if (value instanceof Boolean) {
                    CheckBox check = new CheckBox(this);
                    check.setText(label);
                    check.setChecked((Boolean) value);
                    list.addView(check);
                    fields.put(key, check);
                } else if (value instanceof Number) {
                    TextView name = new TextView(this);
                    name.setText(label);
                    EditText edit = new EditText(this);
                    edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // Integers show as plain digits, e.g. "2"; any other number shows as a double,
                    // e.g. "900.0".
                    edit.setText(value instanceof Integer ? String.valueOf(value)
                            : String.valueOf(((Number) value).doubleValue()));
                    list.addView(name);
                    list.addView(edit);
                    fields.put(key, edit);
                }
            }
        } catch (JSONException e) {
            // If the extra cannot be parsed, the screen closes without setResult, so the caller
            // gets the default canceled result.
            new MyCrash().setCrash(e);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            for (Map.Entry<String, View> field : fields.entrySet()) {
                String key = field.getKey();
                if (field.getValue() instanceof CheckBox) {
                    json.put(key, ((CheckBox) field.getValue()).isChecked());
                } else {
                    // For an Integer key the int cast below truncates, so "2.7" is stored as 2.
                    EditText edit = (EditText) field.getValue();
                    if (edit.length() == 0) continue;
                    // Whole-number settings (modes, rows, sizes) stay whole numbers for Gson.
                    if (json.get(key) instanceof Integer) json.put(key, (int) Ftr.getD(edit));
                    else json.put(key, Ftr.getD(edit));
                }
            }
            // Returns the launching intent itself with the extra replaced, so any other extras it
            // carried go back unchanged.
            setResult(RESULT_OK, getIntent().putExtra("json", json.toString()));
        } catch (JSONException | NumberFormatException e) {
            new MyCrash().setCrash(e);
        }
        // Always finishes, even after a failed parse; in that case no result was set.
        finish();
    }
}
