/*
 * Manages the roof perimeter as "+" or "-" lengths (TypP) in the static arr_per_roof, and
 * otherwise follows the floor perimeter screen. The add and deduct buttons start RoomPer blank
 * with ADD or MIN, and a row tap sends its values with EDIT. Results are checked against
 * Room.per_roof before the list is changed, followed by room.Res() and Room.edited. Deletions use
 * the context menu, the list goes to MyCache as Gson JSON on destroy, and each resume logs whether
 * that cached string is empty.
 */
package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListPerRoof extends BaseActivity {
    /**
     * Request codes for RoomPer results; MIN is also the delete item id in the context menu.
     */
    private static final int MIN = 1;
    private static final int ADD = 0;
    private static final int EDIT = 7;
    /**
     * Static and held by the adapter itself, so edits here show after notifyDataSetChanged and
     * remain after the activity is gone.
     */
    public static ArrayList<TypP> arr_per_roof = new ArrayList<>();
    ListView lvSimple;
    mListAdapterPer sAdapter;
    Intent perimeter;
    Room room;
    /**
     * Position of the entry under edit, kept through onSaveInstanceState so that a later EDIT
     * result replaces the same entry.
     */
    int Pos;
    TextView empty;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        room = new Room();
        setTitle(getString(R.string.title_room_per_roof));
        perimeter = new Intent(this, RoomPer.class);
        if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos");
        sAdapter = new mListAdapterPer(this, arr_per_roof);
        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        empty = findViewById(R.id.empty);
    }

    public void add(View v) {
        // Drops the values of an earlier edit so that the new-entry form in RoomPer starts blank.
        perimeter.replaceExtras(new Bundle());
        perimeter.putExtra("title", getString(R.string.title_room_per_roof));
        startActivityIfNeeded(perimeter, ADD);
    }

    public void min(View v) {
        perimeter.replaceExtras(new Bundle());
        perimeter.putExtra("title", getString(R.string.title_room_per_roof));
        startActivityIfNeeded(perimeter, MIN);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> a, View v, int position,
                                long id) {
            Pos = position;
            // Every key this handler uses is overwritten on each tap, so no stale values from
            // another row reach RoomPer.
            perimeter.putExtra("l", arr_per_roof.get(position).getA());
            perimeter.putExtra("name", arr_per_roof.get(position).getName());
            perimeter.putExtra("kol", arr_per_roof.get(position).getQuantity());
            perimeter.putExtra("title", getString(R.string.title_room_per_roof));
            startActivityIfNeeded(perimeter, EDIT);
        }
    };

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // A single delete item whose id, MIN, is matched in onContextItemSelected.
        menu.add(0, MIN, 0, R.string.delete);
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == MIN) {
            // A "+" entry is kept while the deductions would reach the perimeter without it.
            if (arr_per_roof.get(acmi.position).getPos().equals("+") & Room.min_per_roof > 0
                    & Room.per_roof <= Partitions.DopPer(new ArrayList<>(arr_per_roof.subList(acmi.position, acmi.position + 1)))) {
                ViewUtils.toastLong(this, R.string.error_section);
                return true;
            }
            arr_per_roof.remove(acmi.position);
            // Unlike the floor screens, the empty check and cache removal come before room.Res(),
            // which is still called for every delete.
            if (arr_per_roof.size() == 0) {
                setTitle(getString(R.string.title_room_per_roof));
                new MyCache().remove("arr_per_roof");
            }
            room.Res();
            Room.edited = true;
            sAdapter.notifyDataSetChanged();
            if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
            else empty.setVisibility(View.VISIBLE);

            // Shows the remaining roof total from Converter.TotalR, replacing the plain title set
            // above when no entries remain.
            setTitle(String.format("%s: %s %s",getString(R.string.title_room_per_roof),
                    DF.num(Converter.TotalR(arr_per_roof)),
                    getString(R.string.unit_p_m)));

            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * As in the floor perimeter screen, sum and the stored length both come from "l".
     */
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Only RESULT_OK (-1) changes the list; a cancelled RoomPer returns without effect.
        if (res == -1) {
            double sum = data.getFloatExtra("l", 0) * data.getIntExtra("kol", 0);
            // Built as "+" only for ADD; both MIN and EDIT produce "-" here.
            TypP ss = new TypP(req == ADD ? "+" : "-",
                    data.getStringExtra("name"),
                    data.getFloatExtra("l", 0),
                    data.getIntExtra("kol", 0));

            if (req == ADD) {
                arr_per_roof.add(ss);
            }

            if (req == MIN) {
                // A deduction must be strictly less than Room.per_roof: with per_roof 8, a length
                // of 4 with kol 2 gives sum 8 and is refused.
                if (sum >= Room.per_roof) {
                    ViewUtils.toastLong(this, R.string.error_section);
                    return;
                }
                arr_per_roof.add(ss);
            }

            // An edited "+" entry stays "+". The roof perimeter is taken without the old value of
            // the entry: an added one must leave it above 0 and a deduction must stay below it,
            // and only while the roof perimeter is positive.
            if (req == EDIT) {
                // Copies just the entry at Pos so that DopPer or MinPer returns its old length
                // alone.
                ArrayList<TypP> old = new ArrayList<>(arr_per_roof.subList(Pos, Pos + 1));
                if (arr_per_roof.get(Pos).getPos().equals("+")) {
                    // Example: with per_roof 12 and an old entry of 5 * 2 = 10, a new sum of 1
                    // gives 12 - 10 + 1 = 3, which is above 0, so the change is accepted.
                    if ((Room.per_roof > 0) & (Room.per_roof - Partitions.DopPer(old) + sum <= 0)) {
                        ViewUtils.toastLong(this, R.string.error_section);
                        return;
                    }
                    ss = new TypP(
                            "+",
                            data.getStringExtra("name"),
                            data.getFloatExtra("l", 0),
                            data.getIntExtra("kol", 0));
                    arr_per_roof.set(Pos, ss);
                } else {
                    // Example: with per_roof 12 and an old deduction of 2, a new sum of 15 is at
                    // least 12 + 2, so the edit is refused with a toast.
                    if ((Room.per_roof > 0) & (sum >= Room.per_roof + Partitions.MinPer(old))) {
                        ViewUtils.toastLong(this, R.string.error_section);
                        return;
                    }
                    arr_per_roof.set(Pos, ss);
                }
            }
            // Only accepted ADD, MIN and EDIT results get here, each leaving at least one entry,
            // so the empty label is hidden without checking the count.
            room.Res();
            Room.edited = true;
            sAdapter.notifyDataSetChanged();
            empty.setVisibility(View.GONE);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.calc_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.calc)
            new CalcVar(this);
        // Returning false leaves the selection open to the normal menu handling after CalcVar is
        // built.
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
        Gson gson = new Gson();
        // The list is serialized under "arr_per_roof" on every destroy, so an empty list is
        // written as well.
        String json = gson.toJson(arr_per_roof);
        MyCache mc = new MyCache();
        mc.setString("arr_per_roof", json);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title total is shown only when Room.dop_per_roof - Room.min_per_roof is nonzero;
        // otherwise the onCreate title stays.
        if (Room.dop_per_roof - Room.min_per_roof != 0)
            setTitle(String.format("%s: %s %s",getString(R.string.title_room_per_roof),
                    DF.num(Room.dop_per_roof - Room.min_per_roof),
                    getString(R.string.unit_p_m)));
        // This line hides the empty label only; the delete handler is the one place that shows it
        // again.
        if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
        // Reads the cached "arr_per_roof" string from a new MyCache and logs whether it is empty.
        Log.d("dddd", "" + new MyCache().getString("arr_per_roof").isEmpty());
    }
}
