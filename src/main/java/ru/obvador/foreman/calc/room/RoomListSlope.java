/*
 * Keeps a list of slope entries as TypP rows in the static arr_slope, each with a name, a length l
 * and a count kol, always signed "+". Adding or tapping a row opens RoomPer through one reused
 * Intent under request code ADD or EDIT, and onActivityResult adds the returned row or replaces
 * the one at Pos. After each change or deletion, room.Res() runs and Room.edited is set, and
 * onDestroy writes the list as JSON to MyCache.
 */
package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterPer;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypP;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;

public class RoomListSlope extends BaseActivity {

    private static final int ADD = 0;
    /**
     * Static, so rows stay in memory across instances of this activity while the process lives.
     */
    public static ArrayList<TypP> arr_slope = new ArrayList<>();
    Intent slope;
    ListView lvSimple;
    mListAdapterPer sAdapter;
    TextView empty;
    Room room;
    /**
     * Index of the last tapped row, saved across recreation so the EDIT result replaces the right
     * entry.
     */
    int Pos;
    Button min;
    private static final int EDIT = 7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        setTitle(String.format("%s (%s)", getString(R.string.title_slope), getString(R.string.unit_p_m)));
        min = findViewById(R.id.min);
        // This list has no subtract action, so the min button of the shared room_list layout is
        // hidden.
        min.setVisibility(View.GONE);
        room = new Room();
        // создаем адаптер
        slope = new Intent(this, RoomPer.class);
        if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos");
        // On a fresh start with no rows, the add screen opens at once; the savedInstanceState
        // check stops it reopening after recreation. slope must already be built here because add
        // uses it.
        if (savedInstanceState == null && arr_slope.size() == 0) add(null);
        sAdapter = new mListAdapterPer(this, arr_slope);
        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        empty = findViewById(R.id.empty);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Pos = position;
            // Only l, name and kol are sent, so only these fields can be edited.
            slope.putExtra("l", arr_slope.get(position).getA());
            slope.putExtra("name", arr_slope.get(position).getName());
            slope.putExtra("kol", arr_slope.get(position).getQuantity());
            slope.putExtra("title", String.format("%s (%s)", getString(R.string.title_slope), getString(R.string.unit_p_m)));
            startActivityIfNeeded(slope, EDIT);
        }
    };

    public void add(View view) {
        // Drops extras left by an edit so RoomPer opens empty.
        slope.replaceExtras(new Bundle());
        slope.putExtra("title", String.format("%s (%s)", getString(R.string.title_slope), getString(R.string.unit_p_m)));
        startActivityIfNeeded(slope, ADD);
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the case onContextItemSelected handles.
        menu.add(0, 1, 0, R.string.delete);
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                // Rows are removed without any size check.
                arr_slope.remove(acmi.position);
                room.Res();
                Room.edited = true;
                // With no rows left, the cache key is dropped; the title set here is then replaced
                // by the total title below.
                if (arr_slope.size() == 0) {
                    setTitle(getString(R.string.title_slope));
                    new MyCache().remove("arr_slope");
                }
                sAdapter.notifyDataSetChanged();
                if (sAdapter.getCount() != 0)
                    empty.setVisibility(View.GONE);
                else
                    empty.setVisibility(View.VISIBLE);
                // Total of the remaining rows from Converter.TotalR, in unit_p_m.
                setTitle(String.format("%s: %s %s", getString(R.string.title_slope),
                        DF.num(Converter.TotalR(arr_slope)), getString(R.string.unit_p_m)));
                return true;
        }
        return super.onContextItemSelected(item);
    }


    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // Built before the request code is checked. A missing extra gives 0 for l and kol and
            // null for name.
            TypP en = new TypP(
                    "+", intent.getStringExtra("name"),
                    intent.getFloatExtra("l", 0),
                    intent.getIntExtra("kol", 0));
            if (requestCode == ADD)
                arr_slope.add(en);
            // Replaces the row at Pos, the index saved from the last tap.
            if (requestCode == EDIT)
                arr_slope.set(Pos, en);

            room.Res();
            Room.edited = true;
            sAdapter.notifyDataSetChanged();
            // After ADD or EDIT at least one row exists, so the empty view is hidden.
            empty.setVisibility(View.GONE);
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
        if (item.getItemId() == R.id.calc)
            new CalcVar(this);
        // Returns false even after the calc item is handled.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Pos", Pos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the whole static list under the key arr_slope on every destroy, recreation
        // included.
        new MyCache().setString("arr_slope", new Gson().toJson(arr_slope));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Title shows Room.dop_slope when it is not 0; otherwise the title from onCreate stays.
        float dop = Room.dop_slope;
        if (dop != 0)
            setTitle(String.format("%s: %s %s", getString(R.string.title_slope),
                    DF.num(dop), getString(R.string.unit_p_m)));

        if (sAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
    }
}
