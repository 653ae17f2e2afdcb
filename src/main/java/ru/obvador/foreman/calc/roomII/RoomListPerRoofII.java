/*
 * Keeps the ceiling's perimeter sections (TypP rows with length "l" and count "kol") in the static
 * arr_per_roof and edits them through RoomPer. Row taps send EDIT, and add or min send ADD or MIN.
 * onActivityResult then builds a "+" or "-" row and checks it against RoomII.per_roof before
 * storing it. Each accepted change calls Res on a RoomII and sets RoomII.edited. The list is saved
 * to MyCache as JSON in onDestroy, and a context menu deletes rows.
 */
package ru.obvador.foreman.calc.roomII;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterPer;
import ru.obvador.foreman.calc.room.Partitions;
import ru.obvador.foreman.calc.room.RoomPer;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypP;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;

public class RoomListPerRoofII extends BaseActivity {
    /**
     * Static list kept across recreation and reachable by other classes; the adapter is given this
     * same list.
     */
    public static ArrayList<TypP> arr_per_roof = new ArrayList<>();

    ListView lvSimple;
    mListAdapterPer sAdapter;
    RoomII room;

    TextView empty;
    /**
     * Row index used when an EDIT result arrives, saved in onSaveInstanceState.
     */
    int Pos;
    /**
     * Request codes; onActivityResult tells add, deduct and edit apart by these values.
     */
    private final static int ADD = 0, MIN = 1, EDIT = 7;
    /**
     * One Intent to RoomPer is reused; add and min wipe its extras before launching.
     */
    Intent perimeter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);

        room = new RoomII();

        setTitle(getString(R.string.title_room_per_roof));

        perimeter = new Intent(this, RoomPer.class);
        // Restores the row being edited if the activity was recreated while RoomPer was open.
        if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos");

        // A first start with no sections opens RoomPer for ADD at once.
        if (savedInstanceState == null) {
            // если потолка нет
            if (arr_per_roof.size() == 0) add(null);
        }
        sAdapter = new mListAdapterPer(this, arr_per_roof);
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
            perimeter.putExtra("l", arr_per_roof.get(position).getA());
            perimeter.putExtra("name", arr_per_roof.get(position).getName());
            perimeter.putExtra("kol", arr_per_roof.get(position).getQuantity());
            perimeter.putExtra("title", getString(R.string.title_room_per_roof));
            // Launched with startActivityForResult and code EDIT; the result still arrives in
            // onActivityResult under that code.
            startActivityForResult(perimeter, EDIT);
        }
    };

    public void add(View v) {
        // Clears l, name and kol from a previous edit so the form starts empty.
        perimeter.replaceExtras(new Bundle());
        perimeter.putExtra("title", getString(R.string.title_room_per_roof));
        startActivityIfNeeded(perimeter, ADD);
    }

    /**
     * Same launch as add, with MIN so the section is stored as "-" after the per_roof check.
     */
    public void min(View v) {
        perimeter.replaceExtras(new Bundle());
        perimeter.putExtra("title", getString(R.string.title_room_per_roof));
        startActivityIfNeeded(perimeter, MIN);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only item id 1 exists, matching the single branch in onContextItemSelected.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 1) {
            // A "+" row is kept while the deductions would reach the perimeter without it.
            if (arr_per_roof.get(info.position).getPos().equals("+") & RoomII.min_per_roof > 0
                    & RoomII.per_roof <= Partitions.DopPer(new ArrayList<>(arr_per_roof.subList(info.position, info.position + 1)))) {
                Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                return true;
            }
            // Runs only when the guard did not keep the row; Res and the edited flag follow.
            arr_per_roof.remove(info.position);
            room.Res();
            RoomII.edited = true;
            // With no sections left, the cached "arr_per_roof" entry is removed.
            if (arr_per_roof.size() == 0) {
                setTitle(getString(R.string.title_room_per_roof));
                MyCache my = new MyCache();
                my.remove("arr_per_roof");
            }
            sAdapter.notifyDataSetChanged();
            // The label and the title are refreshed after removal, the title from Converter.TotalR
            // of what remains.
            if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
            else empty.setVisibility(View.VISIBLE);

            // Заголовок
            setTitle(String.format("%s: %s %s",
                    getString(R.string.title_room_per_roof),
                    DF.num(Converter.TotalR(arr_per_roof)),
                    getString(R.string.unit_p_m)
            ));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // Product of the length "l" and kol, checked against RoomII.per_roof for "-"
            // sections.
            double total = data.getFloatExtra("l", 0) * data.getIntExtra("kol", 0);

            // Only ADD produces "+"; MIN and EDIT produce "-" here.
            TypP items = new TypP(
                    requestCode == ADD ? "+":"-",
                    data.getStringExtra("name"),
                    data.getFloatExtra("l", 0),
                    data.getIntExtra("kol", 0));

            if (requestCode == ADD) arr_per_roof.add(items);
            if (requestCode == MIN) {
                // With per_roof 9, l 3 and kol 3 give 9, which is refused and returns before the
                // finish check; kol 2 gives 6 and is accepted.
                if (total >= RoomII.per_roof) {
                    Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                    return;
                }   else arr_per_roof.add(items);
            }

            if (requestCode == EDIT) {
                // The limits take the ceiling perimeter without the old value of the row and
                // apply only when a ceiling perimeter exists.
                ArrayList<TypP> old = new ArrayList<>(arr_per_roof.subList(Pos, Pos + 1));
                if (arr_per_roof.get(Pos).getPos().equals("+")) {
                    // Worked case: per_roof 6 with DopPer(old) 6 and a new total of 0 gives 0,
                    // which is refused. A total of 1 gives 1 and is accepted.
                    if (RoomII.per_roof > 0 & RoomII.per_roof - Partitions.DopPer(old) + total <= 0) {
                        Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                        return;
                    }
                // A "+" row stays "+" after editing because its replacement is built here with
                // that sign.
                arr_per_roof.set(Pos, new TypP("+",
                        data.getStringExtra("name"),
                        data.getFloatExtra("l", 0),
                        data.getIntExtra("kol", 0)));
                } else {
                    // Worked case: with per_roof 10 and MinPer(old) 3, a total of 13 is refused
                    // and 12 is accepted.
                    if (RoomII.per_roof > 0 & total >= RoomII.per_roof + Partitions.MinPer(old)) {
                        Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_per_roof.set(Pos, items);
                }
            }

            // Follows every accepted ADD, MIN or EDIT.
            room.Res();
            RoomII.edited = true;

            sAdapter.notifyDataSetChanged();
            // убираем надпись если адаптер не пустой
            empty.setVisibility(View.GONE);
        }

        // если адаптер пустой
        if (sAdapter.getCount() == 0) finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // calc_menu provides the R.id.calc item that onOptionsItemSelected matches.
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the calc item opens CalcVar; the method returns false in every case.
        if (item.getItemId() == R.id.calc){
            new CalcVar(this);
        }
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
        MyCache my = new MyCache();
        // The whole list is stored as JSON under "arr_per_roof" on each destroy, including after
        // finish when nothing is left.
        my.setString("arr_per_roof", new Gson().toJson(arr_per_roof));
    }

    @Override
    protected void onResume() {
        // The title below uses RoomII.dop_per_roof minus min_per_roof, and is set only when that
        // difference is non-zero.
        super.onResume();
        // Заголовок
        if ((RoomII.dop_per_roof - RoomII.min_per_roof) != 0 ) setTitle(String.format("%s: %s %s",
                getString(R.string.title_room_per_roof),
                DF.num(RoomII.dop_per_roof -RoomII.min_per_roof),
                getString(R.string.unit_p_m)
        ));
        // The empty label is hidden when rows exist; nothing here makes it visible.
        if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
    }
}
