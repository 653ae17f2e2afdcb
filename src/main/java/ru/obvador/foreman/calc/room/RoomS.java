/*
 * A form for one rectangular entry: two sizes a and b, a name picked from the room_list
 * suggestions, and a count of at least 1. The caller's "text_a" and "text_b" extras relabel the
 * two fields; RoomListWall passes length and height. ok computes the area of a single piece and
 * puts a, b, s, kol and name on the launching Intent, which goes back with RESULT_OK. For an edit,
 * the same extras prefill the form.
 */
package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomS extends BaseActivity{
    /**
     * A, B and S are set only in ok, just before the result is sent.
     */
    float A;
    float B;
    float S;
    TextView Kol;
    EditText a;
    EditText b;
    TextView text_l;
    TextView text_h;
    int kol_vo = 1;
    private SpinnerET name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(
                R.layout.room_s);
        if (getIntent().hasExtra("title"))
            setTitle(ViewUtils.fromHtml(getIntent().getStringExtra("title")));
        text_l = (TextView)findViewById(R.id.text_a);
        text_h = (TextView)findViewById(R.id.text_b);
        a = (EditText)findViewById(R.id.a);
        b = (EditText)findViewById(R.id.b);
        name = findViewById(R.id.name);
        Kol = (TextView)findViewById(R.id.kol_vo);
        a.setOnClickListener(new CalcPaste(a, "m"));
        b.setOnClickListener(new CalcPaste(b, "m"));
        ArrayAdapter<String> gt = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.room_list));
        name.setAdapter(gt);
        // Labels change only when the caller supplies them; otherwise the layout's own text stays.
        if (getIntent().hasExtra("text_a"))
            text_l.setText(getIntent().getStringExtra("text_a"));
        if (getIntent().hasExtra("text_b"))
            text_h.setText(getIntent().getStringExtra("text_b"));
        // Add and min launches omit "a" and "b", so both fields start empty.
        if (getIntent().hasExtra("a"))
            a.setText(DF.num(getIntent().getFloatExtra("a", 0f)));
        if (getIntent().hasExtra("b"))
            b.setText(DF.num(getIntent().getFloatExtra("b", 0f)));
        Bundle extras = getIntent().getExtras();
        // A launch with title, text_a and text_b (size 3) also enters this branch: the count gets
        // its default of 1 and the name is set from a missing "name".
        if (extras != null && !(extras.size() <= 1)) {
            kol_vo = extras.getInt("kol",1);
            Kol.setText(DF.num(kol_vo));
            name.setText(extras.getString("name"));
        }
    }

    public void ok(View v) {
        // Both sizes are required; if either fails Ftr.et, an error is shown and nothing is
        // returned.
        if (Ftr.et(a) || Ftr.et(b)) {
            ViewUtils.toastLong(this, R.string.error_no_value);
        } else {
            A = Ftr.getF(a);
            B = Ftr.getF(b);
            // S is one piece's area, not multiplied by kol_vo, so the caller must multiply. A=2.5
            // and B=2 give S of 5 after BigD.df; with kol 3 the caller computes 15.
            S = BigD.df(A*B);
            // The result reuses the launching Intent, so the title and labels go back as well;
            // only the keys written here carry the answer.
            Intent data = getIntent();
            data.putExtra("a", A);
            data.putExtra("b", B);
            data.putExtra("s", S);
            data.putExtra("kol", kol_vo);
            data.putExtra("name", name.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public void plus(View v) {
        kol_vo++;
        Kol.setText(String.format("%s", kol_vo));
    }

    public void minus(View v) {
        // The count never drops below 1.
        if (kol_vo > 1) {
            kol_vo--;
            Kol.setText(String.format("%s", kol_vo));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.calc) {
            new CalcVar(this);
        }
        return false;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Field text is saved raw, so a half-typed value survives recreation unchanged.
        outState.putString("a", a.getText().toString());
        outState.putString("b", b.getText().toString());
        outState.putString("Kol", Kol.getText().toString());
        outState.putString("name", name.getText().toString());
        outState.putInt("kol", kol_vo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        a.setText(savedInstanceState.getString("a"));
        b.setText(savedInstanceState.getString("b"));
        Kol.setText(savedInstanceState.getString("Kol"));
        kol_vo = savedInstanceState.getInt("kol");
        name.setText(savedInstanceState.getString("name"));

    }
}
