/*
 * Lets the user enter three dimensions, l, w and h, in millimetres and returns them to the caller
 * as string extras. onCreate raises the soft keyboard, gives all three fields the same filter and
 * unit, and prefills them from the launching intent. The confirm button checks the three fields,
 * copies them into the block_size intent made in onCreate, and finishes with RESULT_OK. Any menu
 * item opens CalcVar.
 */
package ru.obvador.foreman_free.calc.blocks;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.Ft;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.TextFieldUtils;

public class BlockSize extends BaseActivity {

    public EditText l, w, h;
    /**
     * Created once in onCreate and filled only when the confirm button passes validation.
     */
    public Intent block_size;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.size_block);
        // The keyboard appears as soon as the screen opens, so typing can start right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        block_size = new Intent();
        setTitle(R.string.size_title);

        l = (EditText) findViewById(R.id.e_l);
        w = (EditText) findViewById(R.id.e_w);
        h = (EditText) findViewById(R.id.e_h);
        l.setFilters(Ft.mm(7));
        w.setFilters(Ft.mm(7));
        h.setFilters(Ft.mm(7));
        TextFieldUtils.setUnit(l, "mm");
        TextFieldUtils.setUnit(w, "mm");
        TextFieldUtils.setUnit(h, "mm");
        // A missing extra gives null here, which TextView treats as empty text, so a fresh launch
        // shows blank fields.
        l.setText(getIntent().getStringExtra("l"));
        w.setText(getIntent().getStringExtra("w"));
        h.setText(getIntent().getStringExtra("h"));

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ozok:
                // One flagged field is enough to block the result. The toast explains the problem
                // and the screen stays open.
                if (Ftr.et(l) || Ftr.et(w) || Ftr.et(h)) {
                    ViewUtils.toastLong(this, R.string.msg1);
                    return;
                }
                TextFieldUtils.putField(l,block_size,"l");
                TextFieldUtils.putField(w,block_size,"w");
                TextFieldUtils.putField(h,block_size,"h");
                setResult(RESULT_OK, block_size);
                finish();
                break;
            default:
                break;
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
        // Handle item selection
        new CalcVar(this);
        // Returns false, so the selection is not marked as handled.
        return false;
    }
}
