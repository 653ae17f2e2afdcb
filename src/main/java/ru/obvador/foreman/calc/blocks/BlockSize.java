/*
 * Asks for three block sizes in millimetres and returns them to the calling activity. The fields
 * start with the "l", "w" and "h" string extras of the starting intent. On OK the text is parsed
 * to floats and sent back as "L", "W" and "H" with RESULT_OK.
 */
package ru.obvador.foreman.calc.blocks;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class BlockSize extends BaseActivity {
    EditText L, W, H;
    Intent resultIntent;
    float length, width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brick_size);
        // Opens the soft keyboard as soon as the screen shows, since every field needs input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        resultIntent = new Intent();

        setTitle(R.string.title_brick_size);

        L = findViewById(R.id.l_brick);
        W = findViewById(R.id.w_brick);
        H = findViewById(R.id.h_brick);

        // Each field gets the same Ft.mm(7) input filter.
        L.setFilters(Ft.mm(7));
        W.setFilters(Ft.mm(7));
        H.setFilters(Ft.mm(7));

        // Tapping a field attaches a CalcPaste for it with the "mm" unit.
        L.setOnClickListener(new CalcPaste(L, "mm"));
        W.setOnClickListener(new CalcPaste(W ,"mm"));
        H.setOnClickListener(new CalcPaste(H, "mm"));

        L.setText(getIntent().getStringExtra("l"));
        W.setText(getIntent().getStringExtra("w"));
        H.setText(getIntent().getStringExtra("h"));
    }

    public void onClick(View v) {
        if (v.getId() == R.id.Ok) {
            // When Ftr.et flags any one of the three fields, only a toast is shown and the screen
            // stays open with no result set.
            if (Ftr.et(L) || Ftr.et(W) || Ftr.et(H))
                ViewUtils.toastLong(this, R.string.error_no_value);
            else {
                length = Float.parseFloat(L.getText().toString());
                width = Float.parseFloat(W.getText().toString());
                height = Float.parseFloat(H.getText().toString());
                // The keys are upper case, unlike the lower-case keys read in onCreate.
                resultIntent.putExtra("L", length);
                resultIntent.putExtra("W", width);
                resultIntent.putExtra("H", height);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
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
        // Every options item opens CalcVar.
        new CalcVar(this);
        return false;
    }

}
