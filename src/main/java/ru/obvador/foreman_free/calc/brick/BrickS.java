/*
 * Edits one opening: two sizes a and b, an optional name and a count. It starts blank when the
 * "kol" extra is empty and is prefilled from the extras otherwise. ok returns a, b, name and kol
 * as text plus s = a × b as a float with RESULT_OK. The count is held both in quantity and as text
 * in countView, and minus and plus keep them in step.
 */
package ru.obvador.foreman_free.calc.brick;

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

public class BrickS extends BaseActivity {
    public EditText firstEdit, nameEdit, secondEdit;
    public float firstValue, secondValue, area;
    public TextView countView;
    /**
     * Starts at 1, and minus never takes it below 1.
     */
    public int quantity = 1;

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        String aKey = savedInstanceState.getString("a");
        firstEdit.setText(aKey);

        String bKey = savedInstanceState.getString("b");
        secondEdit.setText(bKey);

        // "Kol" holds the count text and "kol" the int; the keys differ only by case.
        String countKey = savedInstanceState.getString("Kol");
        countView.setText(countKey);

        quantity = savedInstanceState.getInt("kol");

        String nameKey = savedInstanceState.getString("name");
        nameEdit.setText(nameKey);

    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        TextFieldUtils.saveText(firstEdit, outState, "a");
        TextFieldUtils.saveText(secondEdit, outState, "b");
        outState.putString("Kol", countView.getText().toString());
        TextFieldUtils.saveText(nameEdit, outState, "name");
        outState.putInt("kol", quantity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brick_s);
        firstEdit = (EditText) findViewById(R.id.a);
        secondEdit = (EditText) findViewById(R.id.b);
        nameEdit = (EditText) findViewById(R.id.zagolovok2);
        countView = (TextView) findViewById(R.id.Kol);

        countView.setText("1");
        TextFieldUtils.setCalcPaste(firstEdit, "m");
        secondEdit.setOnClickListener(new CalcPaste(secondEdit, "m"));

        // An empty kol means a new row; any other value means an edit, so the fields are prefilled
        // from the extras.
        if (!getIntent().getStringExtra("kol").isEmpty()) {
            firstEdit.setText(getIntent().getStringExtra("a"));
            secondEdit.setText(getIntent().getStringExtra("b"));
            countView.setText(getIntent().getStringExtra("kol"));
            // parseInt throws if the passed count text is not a whole number.
            quantity = Integer.parseInt(getIntent().getStringExtra("kol"));
            nameEdit.setText(getIntent().getStringExtra("name"));
        }
    }

    public void minus(View v) {
        if (quantity > 1) {
            quantity--;
            // Updates the label only when the count actually dropped.
            countView.setText(String.format("%s", quantity));
        }
    }

    public void plus(View v) {
        quantity++;
        countView.setText(String.format("%s", quantity));
    }

    public void ok(View v) {
        final Intent intent = new Intent();
        // If either size field fails the Ftr.et check, a toast asks for data and the screen stays
        // open.
        if (Ftr.et(firstEdit) || Ftr.et(secondEdit)) {
            ViewUtils.toastLong(this, R.string.input_data);
        } else {
            firstValue = TextFieldUtils.readFloat(firstEdit);
            secondValue = TextFieldUtils.readFloat(secondEdit);
            Float.parseFloat(countView.getText().toString());
            // s is a × b of a single opening, e.g. a 1.5 and b 2 give 3.0; the count is sent
            // separately in kol.
            area = firstValue * secondValue;
            intent.putExtra("s", area);
            TextFieldUtils.putText(firstEdit, intent, "a");
            TextFieldUtils.putText(secondEdit, intent, "b");
            // Sends the count as the label's text, which matches quantity.
            intent.putExtra("kol", countView.getText().toString());
            TextFieldUtils.putText(nameEdit, intent, "name");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(BrickS.this);
        return false;
    }
}
