/*
 * Screen that collects two lengths, a count and a name, and hands them back to whatever activity
 * started it. ok multiplies the two lengths into "s" and returns that area, the raw texts and the
 * count as the activity result, in the same intent that launched the screen. onCreate fills the
 * fields only when the "kol" extra is non-empty. The count survives recreation through two bundle
 * keys whose names differ only in case.
 */
package ru.obvador.foreman_free.calc.roomII;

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

public class RoomSII extends BaseActivity {

    public EditText aEdit, bEdit, nameEdit;
    public TextView countView;

    /**
     * Number of identical pieces. It starts at 1, minus never takes it below 1, and countView
     * shows it as text.
     */
    public int count = 1;
    public float a, b, s;

    /**
     * Уменьшения значения
     */
    public void minus(View v) {
        if (count > 1) {
            countView.setText(String.format("%s", --count));
        }
    }

    /**
     * Возврат введённых данных
     */
    public void ok(View v) {
        // The single | runs both Ftr.et checks. If either is true, a toast appears and the screen
        // stays open without setting a result.
        if (Ftr.et(aEdit) | Ftr.et(bEdit)) {
            ViewUtils.toastLong(this, R.string.lenor);
        } else {
            a = TextFieldUtils.floatOf(aEdit);
            b = TextFieldUtils.floatOf(bEdit);
            // Area of one piece: for example 2.5 and 3 give 7.5. The count is not multiplied in
            // here; it travels separately as "kol".
            s = a * b;
            // The launching intent is reused as the result, so its incoming extras go back too.
            // "s", "a", "b", "kol" and "name" overwrite their earlier values.
            Intent intent = getIntent();
            intent.putExtra("s", s);
            TextFieldUtils.putTextExtra(aEdit, intent, "a");
            TextFieldUtils.putTextExtra(bEdit, intent, "b");
            // Sent as text, so the receiver has to parse it as an integer.
            intent.putExtra("kol", countView.getText().toString());
            TextFieldUtils.putTextExtra(nameEdit, intent, "name");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Срабатывает при жизненном цикле класса(старт)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131493040);
        setTitle(getIntent().getStringExtra("title"));

        aEdit = (EditText) findViewById(R.id.tv_rt_l_num);
        bEdit = (EditText) findViewById(R.id.tvRoomB);
        nameEdit = (EditText) findViewById(R.id.list_room_name);
        countView = (TextView) findViewById(R.id.tv_rt_s);

        TextFieldUtils.setCalcPaste(aEdit, "m");
        bEdit.setOnClickListener(new CalcPaste(bEdit, "m"));
        //Если не пустая переменная с количеством стен
        if (!getIntent().getStringExtra("kol").isEmpty()) {
            aEdit.setText(getIntent().getStringExtra("a"));
            bEdit.setText(getIntent().getStringExtra("b"));
            countView.setText(getIntent().getStringExtra("kol"));
            // The "kol" extra must be present, and if non-empty it must be integer text or this
            // parse throws. Keeping count equal to the shown value lets plus and minus continue
            // from it.
            count = Integer.parseInt(getIntent().getStringExtra("kol"));
            nameEdit.setText(getIntent().getStringExtra("name"));
        }
    }

    /**
     * Вызов опций меню
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.paste);
        return true;
    }

    /**
     * Обработчик меню опций
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, including the paste item with id 1, only constructs CalcVar with this
        // activity. Returning false leaves the event unconsumed.
        new CalcVar(this);
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so saved field texts replace anything prefilled from the
        // intent extras.
        aEdit.setText(savedInstanceState.getString("a"));
        bEdit.setText(savedInstanceState.getString("b"));
        // "Kol" holds the displayed text and "kol" the int counter. Bundle keys are
        // case-sensitive, so the two are stored and restored separately.
        countView.setText(savedInstanceState.getString("Kol"));
        count = savedInstanceState.getInt("kol");
        nameEdit.setText(savedInstanceState.getString("name"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TextFieldUtils.saveText(aEdit, outState, "a");
        TextFieldUtils.saveText(bEdit, outState, "b");
        outState.putString("Kol", countView.getText().toString());
        TextFieldUtils.saveText(nameEdit, outState, "name");
        outState.putInt("kol", count);
    }

    /**
     * Увеличение значения
     */
    public void plus(View v) {
        // There is no upper bound. The pre-increment makes the displayed value the new count.
        countView.setText(String.format("%s", ++count));
    }
}
