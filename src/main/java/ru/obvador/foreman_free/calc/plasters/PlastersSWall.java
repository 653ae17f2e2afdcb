/*
 * Form for one wall or deduction row: two sides, a name and a count changed by plus and minus. ok
 * multiplies the sides into an area for one item and returns it, with the raw texts and the count,
 * to the caller. A non-empty "kol" extra pre-fills the form for editing. count and countView's
 * text are kept equal and both go into the saved state.
 */
package ru.obvador.foreman_free.calc.plasters;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcPaste;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.TextFieldUtils;

public class PlastersSWall extends BaseActivity {

    public EditText widthInput, lengthInput, nameInput;
    public TextView countView;
    public float width, length, area;
    /**
     * Starts at 1, and minus never takes it below 1, so the caller can parse it as a positive
     * integer.
     */
    public int count = 1;

    /**
     * Both sides are required. The returned "s" is the area of one item, and the count is sent
     * separately: 2.5 by 3 gives s = 7.5 with kol "2".
     */
    public void ok(View view) {
        Intent intent = new Intent();
        if (!Ftr.et(widthInput) && !Ftr.et(lengthInput)) {
            width = TextFieldUtils.toFloat(widthInput);
            length = TextFieldUtils.toFloat(lengthInput);
            float kol = Float.parseFloat(countView.getText().toString());
            intent.putExtra("s", area = width * length);
            TextFieldUtils.textToIntent(widthInput, intent, "a");
            TextFieldUtils.textToIntent(lengthInput, intent, "b");
            // The count goes back as text; PlastersListWall parses it with Integer.parseInt.
            intent.putExtra("kol", countView.getText().toString());
            TextFieldUtils.textToIntent(nameInput, intent, "name");
            // Results
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ViewUtils.toastLong(this, R.string.pust);
        }
    }

    public void minus(View view) {
        if (count > 1) {
            countView.setText(String.format("%s", --count));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_wall);
        setTitle(getString(R.string.sten));
        widthInput = findViewById(R.id.side_a);
        lengthInput = findViewById(R.id.side_b);
        nameInput = findViewById(R.id.nam);
        countView = findViewById(R.id.kol_vo);
// Вставка из калькулятора
        TextFieldUtils.attachCalcPaste(widthInput, "m");
        lengthInput.setOnClickListener(new CalcPaste(lengthInput, "m"));
        // An empty "kol" marks a new row, as sent by PlastersListWall.add and min. Otherwise every
        // field is copied from the intent.
        if (!getIntent().getStringExtra("kol").isEmpty()) {
            widthInput.setText(getIntent().getStringExtra("a"));
            lengthInput.setText(getIntent().getStringExtra("b"));
            countView.setText(getIntent().getStringExtra("kol"));
            // Keeps the counter in step with the text just shown, so plus and minus continue from
            // the edited count.
            count = Integer.parseInt(getIntent().getStringExtra("kol"));
            nameInput.setText(getIntent().getStringExtra("name"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_count, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        widthInput.setText(savedInstanceState.getString("a"));
        lengthInput.setText(savedInstanceState.getString("b"));
        // The shown text is kept under "Kol" and the counter under "kol_vo", and both are restored
        // so they stay equal.
        countView.setText(savedInstanceState.getString("Kol"));
        count = savedInstanceState.getInt("kol_vo");
        nameInput.setText(savedInstanceState.getString("name"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TextFieldUtils.textToBundle(widthInput, outState, "a");
        TextFieldUtils.textToBundle(lengthInput, outState, "b");
        outState.putString("Kol", countView.getText().toString());
        outState.putInt("kol_vo", count);
        TextFieldUtils.textToBundle(nameInput, outState, "name");
    }

    public void plus(View view) {
        countView.setText(String.format("%s", ++count));
    }
}
