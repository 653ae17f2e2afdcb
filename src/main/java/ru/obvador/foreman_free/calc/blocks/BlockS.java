/*
 * Collects two side lengths, a repeat count and a name, then returns them to the calling activity
 * as a result. The plus and minus buttons move the kol counter and its label together, and minus
 * never takes it below 1. ok checks both sides, multiplies them into s and returns s along with
 * the raw field texts. onCreate prefills every field from the launching intent when its kol extra
 * is non-empty. The save and restore callbacks carry the same fields across recreation, keeping
 * the label and the counter under separate keys.
 */
package ru.obvador.foreman_free.calc.blocks;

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

public class BlockS extends BaseActivity {
    public EditText a, b, name;
    /**
     * Starts at 1 and is kept in step with txt_kol by plus, minus, onCreate and
     * onRestoreInstanceState.
     */
    public int kol = 1;
    public TextView txt_kol;
    /**
     * Set only inside ok, just before the result is sent.
     */
    public float s_a, s_b, s;

    public void minus(View view) {
        // The pre-decrement changes kol before it is formatted, so the label shows the new value.
        // At 1 nothing happens, so the count stays at least 1.
        if (kol > 1) txt_kol.setText(String.format("%s", --kol));
    }

    public void plus(View view) {
        ++kol;
        txt_kol.setText(String.format("%s", kol));
    }

    public void ok(View view) {
        Intent block=new Intent();
        // If Ftr.et flags a or b, a toast is shown and the method returns without setting a
        // result, so the screen stays open.
        if (Ftr.et(a) || Ftr.et(b)) {
            ViewUtils.toastLong(this, R.string.msg1);
            return;
        }
        s_a = TextFieldUtils.toFloat(a);
        s_b = TextFieldUtils.toFloat(b);
        float kol_float = Float.parseFloat(txt_kol.getText().toString());
        // This is the area of one piece: a = 2.5 and b = 4 give s = 10.0. The count is not
        // multiplied in here; it is returned separately under kol.
        s = s_a * s_b;
        block.putExtra("s", s);
        TextFieldUtils.putField(a,block,"a");
        TextFieldUtils.putField(b,block,"b");
        // kol is returned as the label text rather than the int field, so the caller receives a
        // string such as "3".
        block.putExtra("kol", txt_kol.getText().toString());
        TextFieldUtils.putField(name,block,"name");
        // The result with its extras has to be set before finish, or the caller sees a cancelled
        // result.
        setResult(RESULT_OK, block);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.block_s);
        a = (EditText) findViewById(R.id.e_a);
        b = (EditText) findViewById(R.id.e_b);
        name=(EditText)findViewById(R.id.enamebase);
        txt_kol = (TextView) findViewById(R.id.txt_kol);
        // This is the default shown for a fresh entry, and it matches kol's initial value of 1.
        txt_kol.setText("1");
        TextFieldUtils.setUnit(a,"m");
        b.setOnClickListener(new CalcPaste(b, "m"));

        // An empty kol extra means a fresh entry. A non-empty one means an edit, so every field is
        // refilled from the extras.
        if (!getIntent().getStringExtra("kol").isEmpty()) {
            a.setText(getIntent().getStringExtra("a"));
            b.setText(getIntent().getStringExtra("b"));
            txt_kol.setText(getIntent().getStringExtra("kol"));
            // Keeps the counter in step with the label so later plus and minus steps start from
            // the passed value. The extra must hold an integer string, or parseInt throws.
            kol = Integer.parseInt(getIntent().getStringExtra("kol"));
            name.setText(getIntent().getStringExtra("name"));
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        a.setText(savedInstanceState.getString("a"));
        b.setText(savedInstanceState.getString("b"));
        // The label and the counter come from different keys, Kol and kol_vo, which must match the
        // keys written in onSaveInstanceState.
        txt_kol.setText(savedInstanceState.getString("Kol"));
        kol = savedInstanceState.getInt("kol_vo");
        name.setText(savedInstanceState.getString("name"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TextFieldUtils.putField(a,outState,"a");
        TextFieldUtils.putField(b,outState,"b");
        outState.putString("Kol", txt_kol.getText().toString());
        outState.putInt("kol_vo", kol);
        TextFieldUtils.putField(name,outState,"name");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        new CalcVar(this);
        // Any menu item opens CalcVar. Returning false leaves the selection marked as not handled.
        return false;
    }


}
