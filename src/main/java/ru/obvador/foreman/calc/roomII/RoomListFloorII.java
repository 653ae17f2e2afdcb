/*
 * Keeps the floor's list of area rows in the static arr_floor and edits it through the RoomS
 * screen. Each row is signed "+" for added area or "-" for a deduction. Tapping a row, or calling
 * add or min, starts RoomS with request code EDIT, ADD or MIN. onActivityResult builds a TypS from
 * the returned extras, checks it against RoomII.s_floor, and stores it. Each accepted change calls
 * Res on a RoomII and sets RoomII.edited. The list is written to MyCache as JSON in onDestroy, and
 * a context menu deletes a row or copies it into RoomListRoofII.arr_roof.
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
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.calc.room.Partitions;
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListFloorII extends BaseActivity {

    /**
     * Static, so the rows outlive this activity and are read by other classes through the class
     * name. Every change below is followed by notifyDataSetChanged on the adapter that was given
     * this list.
     */
    public static ArrayList<TypS> arr_floor = new ArrayList<>();

    ListView lvSimple;
    mListAdapterS sAdapter;

    RoomII room;

    TextView empty;
    /**
     * Index of the row last tapped or long-pressed. onActivityResult uses it for EDIT and
     * addToRoof reads it, so it is saved in onSaveInstanceState and restored in onCreate.
     */
    int Pos;
    /**
     * Request codes passed to startActivityIfNeeded; onActivityResult branches on them to choose
     * the sign and the size check.
     */
    private final static int ADD = 0, MIN = 1, EDIT = 2;
    /**
     * One Intent to RoomS is reused for every launch. add and min clear its extras first; an edit
     * only overwrites the keys it sets.
     */
    Intent square;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);

        setTitle(getString(R.string.title_sections_floor));

        room = new RoomII();
        // Must exist before add(null) below, which fills and starts this Intent.
        square = new Intent(this, RoomS.class);

        // On a first start with no floor rows, RoomS opens at once for ADD. After recreation only
        // Pos is restored, and nothing is relaunched.
        if (savedInstanceState == null) {
            // если пола нет
            if (arr_floor.size() == 0) add(null);
        } else Pos = savedInstanceState.getInt("Pos");

        sAdapter = new mListAdapterS(this, arr_floor);
        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        empty = findViewById(R.id.empty);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Remembered so the EDIT result replaces this same row.
            Pos = position;
            square.putExtra("a", arr_floor.get(position).getA());
            square.putExtra("b", arr_floor.get(position).getB());
            square.putExtra("name", arr_floor.get(position).getName());
            square.putExtra("kol", arr_floor.get(position).getQuantity());
            square.putExtra("title", getString(R.string.title_sections_floor));
            square.setAction("edit");
            startActivityIfNeeded(square, EDIT);
        }
    };

    public void add(View v) {
        // An empty Bundle drops a, b, name and kol left over from an earlier edit, so RoomS gets
        // only the title.
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_sections_floor));
        startActivityIfNeeded(square, ADD);
    }

    /**
     * Same launch as add, but the MIN code makes onActivityResult store the row as "-" and check
     * it against s_floor.
     */
    public void min(View v) {

        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_sections_floor));
        startActivityIfNeeded(square, MIN);
    }

    /**
     * Copies the row at Pos into the ceiling list. A "-" row is refused when there is no ceiling
     * area yet, or when its S times quantity reaches RoomII.s_roof. For example, with s_roof 20
     * and S 4, a quantity of 5 gives 20 and is refused, while 4 gives 16 and is accepted. "+" rows
     * are copied without a check.
     */
    public void addToRoof() {

        // A new TypS with the same fields, so the ceiling list holds its own object and not the
        // floor row.
        TypS items = new TypS(arr_floor.get(Pos).getPos(),
                arr_floor.get(Pos).getName(),
                arr_floor.get(Pos).getA(),
                arr_floor.get(Pos).getB(),
                arr_floor.get(Pos).getS(),
                arr_floor.get(Pos).getQuantity());

        if (arr_floor.get(Pos).getPos().equals("-")) {
            if (RoomII.s_roof == 0 || arr_floor.get(Pos).getS() * arr_floor.get(Pos).getQuantity() >= RoomII.s_roof) {
                Toast.makeText(this, R.string.error_square_roof, Toast.LENGTH_LONG).show();
                return;
            }
        }

        RoomListRoofII.arr_roof.add(items);

        MyCache my = new MyCache();
        // The ceiling list is stored at once under "arr_roof", whole, as JSON.
        my.setString("arr_roof", new Gson().toJson(RoomListRoofII.arr_roof));

        Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
        new RoomII().Res();
        RoomII.edited = true;

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // info.position is the long-pressed row; the menu label below depends on that row's sign.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Item id 1 deletes and id 2 copies to the ceiling; onContextItemSelected handles exactly
        // these two ids.
        menu.add(0, 1, 0, R.string.delete);
        if (arr_floor.get(info.position).getPos().equals("+")) menu.add(0, 2, 0, R.string.add_to_roof);
        else menu.add(0, 2, 0, R.string.min_to_roof);


    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == 1) {
            // A "+" row is kept while the deductions would reach the floor area without it.
            if (arr_floor.get(info.position).getPos().equals("+") & RoomII.min_floor > 0
                    & RoomII.s_floor <= Partitions.Dop(new ArrayList<>(arr_floor.subList(info.position, info.position + 1)))) {
                Toast.makeText(this, R.string.error_square_floor, Toast.LENGTH_LONG).show();
                return true;
            }
            // Reached only when the guard above lets the row go; Res and the edited flag follow,
            // as after every change.
            arr_floor.remove(info.position);
            room.Res();
            RoomII.edited = true;
            // With no rows left, the cached "arr_floor" entry is removed.
            if (arr_floor.size() == 0) {
                setTitle(getString(R.string.title_sections_floor));
                MyCache my = new MyCache();
                my.remove("arr_floor");
            }
            sAdapter.notifyDataSetChanged();
            // The "empty" label is shown only when the adapter has no rows left. The title is then
            // rebuilt from Converter.TotalS of the remaining rows.
            if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
            else empty.setVisibility(View.VISIBLE);

            // Заголовок
            setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
                            getString(R.string.title_sections_floor),
                            DF.num(Converter.TotalS(arr_floor)),
                            getString(R.string.unit_m))
            ));
            return true;
        }

        if (item.getItemId() == 2) {
            // addToRoof reads Pos, so it is set to the pressed row first.
            Pos = info.position;
            addToRoof();
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Area from the returned extras as a * b * kol; the "s" extra is stored but not used
            // here. For example, a 2, b 1.5 and kol 2 give 6, which is then compared with
            // RoomII.s_floor.
            double total = data.getFloatExtra("a", 0) * data.getFloatExtra("b", 0) * data.getIntExtra("kol", 0);

            TypS items;

            // Only ADD yields a "+" row; MIN and EDIT both build a "-" one here.
            if (requestCode == ADD)
                items = new TypS("+",
                        data.getStringExtra("name"),
                        data.getFloatExtra("a", 0),
                        data.getFloatExtra("b", 0),
                        data.getFloatExtra("s", 0),
                        data.getIntExtra("kol", 0));
            else items = new TypS("-",
                    data.getStringExtra("name"),
                    data.getFloatExtra("a", 0),
                    data.getFloatExtra("b", 0),
                    data.getFloatExtra("s", 0),
                    data.getIntExtra("kol", 0));

            if (requestCode == ADD) arr_floor.add(items);
            if (requestCode == MIN) {
                // A deduction must stay below the floor area. With s_floor 6, a total of 6 shows
                // the error toast and returns, so nothing is added and the finish check below is
                // skipped.
                if (total >= RoomII.s_floor) {
                    Toast.makeText(this, R.string.error_square_floor, Toast.LENGTH_LONG).show();
                    return;
                } else arr_floor.add(items);
            }
            if (requestCode == EDIT) {
                // The edited row keeps its original sign, not the one built above, which is "-"
                // for every code except ADD. The size checks take the floor area without the old
                // value of the row and apply only once a floor area exists: a "+" row must leave
                // it above 0, a "-" row must stay below it. The non-short-circuit & has no effect
                // here because both sides are plain comparisons.
                ArrayList<TypS> old = new ArrayList<>(arr_floor.subList(Pos, Pos + 1));
                if (arr_floor.get(Pos).getPos().equals("+")) {
                    // Worked case: with s_floor 10 and Dop(old) 4, a new total of 0 leaves 6 and
                    // is accepted. A result of 0 or below is refused.
                    if (RoomII.s_floor > 0 & RoomII.s_floor - Partitions.Dop(old) + total <= 0) {
                        Toast.makeText(this, R.string.error_square_floor, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_floor.set(Pos, new TypS("+",
                            data.getStringExtra("name"),
                            data.getFloatExtra("a", 0),
                            data.getFloatExtra("b", 0),
                            data.getFloatExtra("s", 0),
                            data.getIntExtra("kol", 0)));
                } else {
                    if (RoomII.s_floor > 0 & total >= RoomII.s_floor + Partitions.Min(old)) {
                        Toast.makeText(this, R.string.error_square_floor, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // items already carries "-", which matches the row's sign in this branch.
                    arr_floor.set(Pos, items);
                }
            }

            // Runs after any ADD, MIN or EDIT that passed its check.
            room.Res();
            RoomII.edited = true;
            sAdapter.notifyDataSetChanged();
            // убираем надпись если адаптер не пустой
            empty.setVisibility(View.GONE);
        }

        // Also runs for cancelled results, so backing out of the first ADD with no rows closes
        // this screen.
        if (sAdapter.getCount() == 0) finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one item; onOptionsItemSelected opens CalcVar for any selected item without
        // checking its id, and returns false.
        menu.add(0, 1, 0, R.string.calculator);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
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
        // Written on every destroy, under the same key that a deletion of the last row clears.
        my.setString("arr_floor", new Gson().toJson(arr_floor));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title shows RoomII.dop_floor minus min_floor, and is set only when that difference
        // is non-zero; otherwise it keeps its current text.
        if ((RoomII.dop_floor - RoomII.min_floor) != 0) setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
                getString(R.string.title_sections_floor),
                DF.num(RoomII.dop_floor - RoomII.min_floor),
                getString(R.string.unit_m))
        ));

        if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
    }
}
