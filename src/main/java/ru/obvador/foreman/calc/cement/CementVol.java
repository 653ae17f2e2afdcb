/*
 * Edits one volume row: length, width, height, an optional name and a count of identical pieces.
 * When the launching intent carries "kol", the fields start from its extras; otherwise they start
 * blank with a count of 1. The plus and minus handlers change the count. ok returns the three
 * sizes, their product as "v", the count and the name with RESULT_OK. Field text and count are
 * saved and restored across recreation.
 */
package ru.obvador.foreman.calc.cement;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.ViewUtils;

import unnamed.TextFieldUtils;

public class CementVol extends BaseActivity {

    /**
     * The count never drops below 1, because minus stops there; plus has no upper limit.
     */
    public int count = 1;
    public TextView countView;
    public float length, width, height;
    public EditText editLength, editWidth, editHeight, editName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volume);
        setTitle(getString(R.string.cement_volume));

        editLength = (EditText) findViewById(R.id.et_length);
        editWidth = (EditText) findViewById(R.id.et_width);
        editHeight = (EditText) findViewById(R.id.et_height);
        editName = (EditText) findViewById(R.id.et_name);
        countView = (TextView) findViewById(R.id.tvCount);

        TextFieldUtils.setUnit(editLength, "m");
        TextFieldUtils.setUnit(editWidth, "m");
        // Unlike length and width, height gets no unit, and a tap on it is handled by a CalcPaste
        // listener.
        editHeight.setOnClickListener(new CalcPaste(editHeight, "v"));

        // The callers send no "kol" for a new row. Its presence means editing a row.
        if (getIntent().hasExtra("kol")) {
            editLength.setText(DF.num(getIntent().getFloatExtra("l", 0)));
            editWidth.setText(DF.num(getIntent().getFloatExtra("w", 0)));
            editHeight.setText(DF.num(getIntent().getFloatExtra("h", 0)));
            count = getIntent().getIntExtra("kol", 1);
            // The count and its label are set together, so the shown number matches what ok
            // returns.
            countView.setText(String.format("%s", count));
            editName.setText(getIntent().getStringExtra("name"));
        }
    }

    public void plus(View v) {
        count++;
        countView.setText(String.format("%s", count));
    }

    public void minus(View v) {
        if (count > 1) {
            count--;
            countView.setText(String.format("%s", count));
        }
    }

    public void ok(View v) {
        Intent intent = new Intent();
        // When the condition holds for any of the three size fields, a message is shown and the
        // screen stays open without a result.
        if (Ftr.et(editLength) || Ftr.et(editWidth) || Ftr.et(editHeight)) {
            ViewUtils.toastLong(this, R.string.msg_fill_fields);
        } else {
            // The sizes are kept in fields as well as sent.
            length = TextFieldUtils.getFloatValue(editLength);
            width = TextFieldUtils.getFloatValue(editWidth);
            height = TextFieldUtils.getFloatValue(editHeight);
            TextFieldUtils.putText(editName, intent, "name");
            intent.putExtra("l", length);
            intent.putExtra("w", width);
            intent.putExtra("h", height);
            // The volume and sizes are sent as floats, and the list rows keep them so a row can
            // be edited again.
            intent.putExtra("v", length * width * height);
            // "v" covers one piece only. For example, 2 × 3 × 0.5 sends v 3.0, and with kol 4 the
            // list weighs the row as 12 in its subtraction check.
            intent.putExtra("kol", count);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TextFieldUtils.putText(editLength, outState, "l");
        TextFieldUtils.putText(editWidth, outState, "w");
        TextFieldUtils.putText(editHeight, outState, "h");
        // The count is stored twice, as the label text under "Kol" and as the int under "kol"; the
        // two keys differ only in case.
        outState.putString("Kol", countView.getText().toString());
        TextFieldUtils.putText(editName, outState, "name");
        outState.putInt("kol", count);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the restored text replaces any values onCreate loaded from
        // the launching intent.
        super.onRestoreInstanceState(savedInstanceState);
        editLength.setText(savedInstanceState.getString("l"));
        editWidth.setText(savedInstanceState.getString("w"));
        editHeight.setText(savedInstanceState.getString("h"));
        countView.setText(savedInstanceState.getString("Kol"));
        count = savedInstanceState.getInt("kol");
        editName.setText(savedInstanceState.getString("name"));
    }
}
