/*
 * Collects a brick's length, width and height, prefilled from the l, w and h extras. ok sends them
 * back as text under the same keys. The reply Intent is made once in onCreate and filled only on a
 * complete entry.
 */
package ru.obvador.foreman_free.calc.brick;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.Ft;

import unnamed.TextFieldUtils;

public class BrickSize extends BaseActivity {

    /**
     * Length, width and height fields, bound to R.id.Dlina, shirina and height.
     */
    public EditText et1, et2, et3;
    public Intent data;

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                // If any field is empty, the screen closes without setResult, so the caller gets
                // the default cancelled result and no sizes.
                if (et1.getText().length() == 0 || et2.getText().length() == 0 || et3.getText().length() == 0) {
                    finish();
                } else {
                    TextFieldUtils.putText(et1, data, "l");
                    TextFieldUtils.putText(et2, data, "w");
                    TextFieldUtils.putText(et3, data, "h");
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brick_size);
        // Reply Intent that onClick fills only when all three fields have text.
        data = new Intent();
        setTitle(R.string.razmeri_kirpicha);
        et1 = (EditText) findViewById(R.id.Dlina);
        et2 = (EditText) findViewById(R.id.shirina);
        et3 = (EditText) findViewById(R.id.height);

        et1.setFilters(Ft.mm(7));
        et2.setFilters(Ft.mm(7));
        et3.setFilters(Ft.mm(7));
        TextFieldUtils.setCalcPaste(et1, "mm");
        TextFieldUtils.setCalcPaste(et2, "mm");
        TextFieldUtils.setCalcPaste(et3, "mm");

        // Missing extras give null and leave the fields empty.
        et1.setText(getIntent().getStringExtra("l"));
        et2.setText(getIntent().getStringExtra("w"));
        et3.setText(getIntent().getStringExtra("h"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(BrickSize.this);
        return false;
    }
}
