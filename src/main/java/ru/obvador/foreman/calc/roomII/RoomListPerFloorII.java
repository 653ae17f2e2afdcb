/*
 * Keeps the floor's perimeter sections (TypP rows of length "l" and count "kol") in the static
 * arr_per_floor and edits them through the RoomPer screen. Rows are signed "+" when added with ADD
 * and "-" when added with MIN. Results come back to onActivityResult, which checks "-" rows and
 * edits against RoomII.per_floor before storing them. Each accepted change calls Res on a RoomII
 * and sets RoomII.edited. The list is saved to MyCache as JSON in onDestroy, and the context menu
 * offers only deletion.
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

public class RoomListPerFloorII extends BaseActivity {

    /**
     * Static list, shared through the class name and kept across recreation of the activity; the
     * adapter below is given this same list.
     */
    public static ArrayList<TypP> arr_per_floor = new ArrayList<>();

    ListView lvSimple;
    mListAdapterPer sAdapter;
    RoomII room;

    TextView empty;
    /**
     * Row index for EDIT results, saved in onSaveInstanceState so it survives recreation while
     * RoomPer is open.
     */
    int Pos;
    /**
     * Request codes matched in onActivityResult; EDIT uses 7 here.
     */
    private final static int ADD = 0, MIN = 1, EDIT = 7;
    /**
     * Single Intent to RoomPer reused for every launch; add and min reset its extras, and a row
     * tap overwrites l, name, kol and title.
     */
    Intent perimeter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);

        room = new RoomII();

        setTitle(getString(R.string.title_room_per_floor));

        perimeter = new Intent(this, RoomPer.class);
        // The restore uses a default of 0, so a missing key selects the first row.
        if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos", 0);

        // Opens RoomPer for ADD at once on a first start when there are no sections yet.
        if (savedInstanceState == null) {
            // если пола нет
            if (arr_per_floor.size() == 0) add(null);
        }
        sAdapter = new mListAdapterPer(this, arr_per_floor);
        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        empty = findViewById(R.id.empty);

    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Kept so the EDIT result replaces this row.
            Pos = position;
            perimeter.putExtra("l", arr_per_floor.get(position).getA());
            perimeter.putExtra("name", arr_per_floor.get(position).getName());
            perimeter.putExtra("kol", arr_per_floor.get(position).getQuantity());
            perimeter.putExtra("title", getString(R.string.title_room_per_floor));
            startActivityIfNeeded(perimeter, EDIT);
        }
    };

    public void add(View v) {
        // Clears extras from a previous edit so RoomPer opens blank apart from the title.
        perimeter.replaceExtras(new Bundle());
        perimeter.putExtra("title", getString(R.string.title_room_per_floor));
        startActivityIfNeeded(perimeter, ADD);
    }

    /**
     * Same as add, but the MIN code later stores a "-" section checked against per_floor.
     */
    public void min(View v) {
        perimeter.replaceExtras(new Bundle());
        perimeter.putExtra("title", getString(R.string.title_room_per_floor));
        startActivityIfNeeded(perimeter, MIN);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only item id 1 (delete) is offered, which is the only id onContextItemSelected handles.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 1) {
            // A "+" row is kept while the deductions would reach the perimeter without it.
            if (arr_per_floor.get(info.position).getPos().equals("+") & RoomII.min_per_floor > 0
                    & RoomII.per_floor <= Partitions.DopPer(new ArrayList<>(arr_per_floor.subList(info.position, info.position + 1)))) {
                Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                return true;
            }
            // Removal happens only after the guard above, and is followed by Res and the edited
            // flag.
            arr_per_floor.remove(info.position);
            room.Res();
            RoomII.edited = true;
            // The cached entry is dropped once the list is empty.
            if (arr_per_floor.size() == 0) {
                setTitle(getString(R.string.title_room_per_floor));
                MyCache my = new MyCache();
                my.remove("arr_per_floor");
            }
            sAdapter.notifyDataSetChanged();
            // The "empty" label and the title are refreshed from the list as it is now, the title
            // using Converter.TotalR of the remaining rows.
            if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
            else empty.setVisibility(View.VISIBLE);

            // Заголовок
            setTitle(String.format("%s: %s %s",
                    getString(R.string.title_room_per_floor),
                    DF.num(Converter.TotalR(arr_per_floor)),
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
            // Product of the length "l" and kol, compared against RoomII.per_floor for "-"
            // sections.
            double total = data.getFloatExtra("l", 0) * data.getIntExtra("kol", 0);

            // ADD gives "+"; MIN and EDIT give "-". The "+" branch of EDIT builds its own row
            // instead.
            TypP items = new TypP(
                    requestCode == ADD ? "+":"-",
                    data.getStringExtra("name"),
                    data.getFloatExtra("l", 0),
                    data.getIntExtra("kol", 0));

            if (requestCode == ADD) arr_per_floor.add(items);
            if (requestCode == MIN) {
                // A deduction must be shorter than the floor perimeter. With per_floor 12, l 3 and
                // kol 4 give 12, so the error toast shows and the method returns before the finish
                // check.
                if (total >= RoomII.per_floor) {
                    Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                    return;
                } else arr_per_floor.add(items);
            }
            if (requestCode == EDIT) {
                // These limits take the floor perimeter without the old value of the row and are
                // enforced only when a floor perimeter already exists.
                ArrayList<TypP> old = new ArrayList<>(arr_per_floor.subList(Pos, Pos + 1));
                if (arr_per_floor.get(Pos).getPos().equals("+")) {
                    // Worked case: with per_floor 8 and DopPer(old) 5, a new total of 0 leaves 3
                    // and is accepted. A result of 0 or below is refused.
                    if (RoomII.per_floor > 0 & RoomII.per_floor - Partitions.DopPer(old) + total <= 0) {
                        Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Keeps the row "+" because the edited row was "+".
                    arr_per_floor.set(Pos, new TypP("+",
                            data.getStringExtra("name"),
                            data.getFloatExtra("l", 0),
                            data.getIntExtra("kol", 0)));
                } else {
                    // Worked case: with per_floor 10 and MinPer(old) 2, a total of 12 is refused
                    // and 11.9 is accepted.
                    if (RoomII.per_floor > 0 & total >= RoomII.per_floor + Partitions.MinPer(old)) {
                        Toast.makeText(this, R.string.error_section, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_per_floor.set(Pos, items);
                }
            }

            // Reached only for results that passed their checks.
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
        // calc_menu supplies the item whose id R.id.calc is matched in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only R.id.calc opens CalcVar; the method returns false in every case.
        if (item.getItemId() == R.id.calc) {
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
        // Saves the whole list under "arr_per_floor" each time the activity is destroyed.
        my.setString("arr_per_floor", new Gson().toJson(arr_per_floor));
    }

    @Override
    protected void onResume() {
        // The title below shows RoomII.dop_per_floor minus min_per_floor, and only when that
        // difference is non-zero.
        super.onResume();
        // Заголовок
        if ((RoomII.dop_per_floor - RoomII.min_per_floor) != 0 ) setTitle(String.format("%s: %s %s",
                getString(R.string.title_room_per_floor),
                DF.num(RoomII.dop_per_floor -RoomII.min_per_floor),
                getString(R.string.unit_p_m)
        ));
        // The empty label is only hidden here, never shown.
        if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
    }
}
