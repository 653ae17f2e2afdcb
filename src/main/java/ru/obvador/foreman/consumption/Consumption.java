/*
 * Shows one material's group, unit and name and works out how much of it is needed as layer value
 * × area × stored consumption rate, recomputed on every edit of either field. The intent extras id
 * (a Base_cons row) and name_id (its Items_cons group) choose the data through DBConsumption,
 * which is opened in onCreate and closed in onDestroy.
 */
package ru.obvador.foreman.consumption;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;

public class Consumption extends BaseActivityDL implements TextWatcher {

    Context mContext;
    DBConsumption mDBConnector;
    TextView item, name, unit, result;
    EditText dis;
    EditText square;

    /**
     * id and name_id default to 0 when the intent lacks them; consumption and out are loaded once
     * in onCreate and reused by every recalculation.
     */
    long id, name_id;
    String out;
    float consumption, discharge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.consumption, null, true);
        frameLayout.addView(view);

        mContext = this;
        mDBConnector = new DBConsumption(this);

        item = findViewById(R.id.item);
        name = findViewById(R.id.name);
        unit = findViewById(R.id.measure);
        dis = findViewById(R.id.layer);
        square = findViewById(R.id.square);
        result = findViewById(R.id.result);

        // Starting the layer at 1 makes the first result equal to area × rate.
        dis.setText("1"); // По умолчанию

        id = getIntent().getLongExtra("id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);

        // Each selectITEM and select_name call runs its own query, and select_name expects the row
        // for id to exist.
        item.setText(mDBConnector.selectITEM(name_id).getItems());
        unit.setText(mDBConnector.selectITEM(name_id).getUnit());
        name.setText(mDBConnector.select_name(id).getName());
        consumption = mDBConnector.select_name(id).getCons(); // расход из базы
        out = mDBConnector.select_name(id).getOut_unit(); // единица измерения потрбеления

        dis.setFilters(Ft.mm(3));
        dis.addTextChangedListener(this);

        square.setOnClickListener(new CalcPaste(square, "m"));
        square.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The result is blanked when the check on either field is true. Otherwise, for example,
        // fields reading 2 and 10 with a rate of 1.5 give 2 × 10 × 1.5 = 30, shown with the output
        // unit.
        if (Ftr.et(square) || Ftr.et(dis)){
            discharge = 0;
            result.setText("");
        }else {
            discharge = Ftr.getF(dis) * Ftr.getF(square) * consumption;
            result.setText(String.format("\n%s: %s %s", getString(R.string.text_dis_mat), NF.fin(discharge), out));
        }
    }

    //Меню
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.open_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.calc) {
            new CalcVar(this);
        } else if (itemId == R.id.open_calc) {
            // The static JOURNAL flag is set before JournalName starts, and that screen receives
            // this class name plus both ids; NO_HISTORY keeps it off the back stack once the user
            // leaves it.
            BaseActivityDL.JOURNAL = 1;
            Intent intent = new Intent(this, JournalName.class);
            intent.putExtra("journal", this.getClass().getName());
            intent.putExtra("name_id", name_id);
            intent.putExtra("id", id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the connector may also start a backup, as described in DBConsumption.close.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) { // Сохраняем данные при смене ориентации
        super.onSaveInstanceState(outState);
        outState.putLong("name_id", name_id);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        name_id = savedInstanceState.getLong("name_id");
        id = savedInstanceState.getLong("id");
    }
}
