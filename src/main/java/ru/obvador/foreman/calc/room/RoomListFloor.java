/*
 * Lets the user manage the floor rectangles, each marked "+" for an addition or "-" for a
 * deduction, held in the static arr_floor that the adapter shows directly. The add and deduct
 * buttons open RoomS blank with request code ADD or MIN, and tapping a row opens it filled in with
 * EDIT. onActivityResult checks the returned size against Room.s_floor, changes the list, then
 * calls room.Res() and sets Room.edited. The list is saved to MyCache as Gson JSON in onDestroy,
 * and its cache key is removed when the list becomes empty.
 */
package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONObject;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListFloor extends BaseActivity {
    /**
     * The request codes tell onActivityResult which action a RoomS result answers; MIN is also the
     * id of the delete item in the context menu.
     */
    private static final int MIN = 1;
    private static final int ADD = 0;
    private static final int EDIT = 7;
    /**
     * Being static, the list outlives this activity and is shared with the adapter, which holds
     * this same instance, so changing it and calling notifyDataSetChanged redraws the rows.
     */
    public static ArrayList<TypS> arr_floor = new ArrayList<>();
    ListView lvSimple;
    mListAdapterS sAdapter;
    Intent square;
    /**
     * Index of the row being edited; it is saved and restored on recreation so that an EDIT result
     * still updates the right row.
     */
    int Pos;
    TextView empty;
    Room room;
    JSONObject values;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.title_sections_floor));
        room = new Room();
        square = new Intent(this, RoomS.class);
        if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos");
        values = new JSONObject();
        sAdapter = new mListAdapterS(this, arr_floor);
        lvSimple = (ListView) findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        empty = (TextView) findViewById(R.id.empty);
    }

    public void add(View v) {
        // Clears extras left by an earlier row edit, so RoomS opens blank for a new entry instead
        // of showing the last edited values.
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_sections_floor));
        startActivityIfNeeded(square, ADD);
    }

    public void min(View v) {
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_sections_floor));
        startActivityIfNeeded(square, MIN);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> a, View v, int position,
                                long id) {
            Pos = position;
            // Extras are overwritten key by key instead of cleared, which works because this
            // handler sets every key that any path here puts on the intent.
            square.putExtra("a", arr_floor.get(position).getA());
            square.putExtra("b", arr_floor.get(position).getB());
            square.putExtra("name", arr_floor.get(position).getName());
            square.putExtra("kol", arr_floor.get(position).getQuantity());
            square.putExtra("title", getString(R.string.title_sections_floor));
            startActivityIfNeeded(square, EDIT);
        }
    };


    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // This is the only item, with id MIN, so onContextItemSelected handles deletion under that
        // id.
        menu.add(0, MIN, 0, R.string.delete);
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == MIN) {
            // A "+" row is kept while the deductions would reach the floor area without it.
            if (arr_floor.get(acmi.position).getPos().equals("+") & Room.min_floor > 0
                    & Room.s_floor <= Partitions.Dop(new ArrayList<>(arr_floor.subList(acmi.position, acmi.position + 1)))) {
                ViewUtils.toastLong(this, R.string.error_square_floor);
                return true;
            }
            // Like onActivityResult, a successful delete calls room.Res() and sets Room.edited.
            arr_floor.remove(acmi.position);
            room.Res();
            Room.edited = true;
            if (arr_floor.size() == 0) {
                setTitle(getString(R.string.title_sections_floor));
                // With no rows left, the saved JSON under "arr_floor" is removed from the cache
                // right away.
                new MyCache().remove("arr_floor");
            }
            sAdapter.notifyDataSetChanged();
            if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
            else empty.setVisibility(View.VISIBLE);

            // The title shows the remaining total from Converter.TotalS, with m² drawn as an HTML
            // superscript. It replaces the plain title set just above for an empty list.
            setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
                    getString(R.string.title_sections_floor),
                    DF.num(Converter.TotalS(arr_floor)),
                    getString(R.string.unit_m))));

            return true;
        }

        return super.onContextItemSelected(item);
    }

    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // -1 is Activity.RESULT_OK, so a cancelled RoomS leaves the list unchanged.
        if (res == -1) {
            // sum is the area of the returned entry, a * b * kol; for example, 2.5 * 2 * 2 gives
            // 10.
            double sum = data.getFloatExtra("a", 0) * data.getFloatExtra("b", 0) * data.getIntExtra("kol", 0);
            // The sign comes from the request code: ADD gives "+", while MIN and EDIT both give
            // "-"; an edited "+" row is rebuilt as "+" further down.
            TypS ss = new TypS(req == ADD ? "+" : "-",
                    data.getStringExtra("name"),
                    data.getFloatExtra("a", 0),
                    data.getFloatExtra("b", 0),
                    data.getFloatExtra("s", 0),
                    data.getIntExtra("kol", 0));

            if (req == ADD) {
                arr_floor.add(ss);
            }

            if (req == MIN) {
                // A deduction must be strictly smaller than Room.s_floor; with s_floor 10, the 10
                // from the example above is rejected and nothing is added.
                if (sum >= Room.s_floor) {
                    ViewUtils.toastLong(this, R.string.error_square_floor);
                    return;
                }
                arr_floor.add(ss);
            }
            // Editing keeps the entry's sign. The floor area is taken without the old value of the
            // entry: an added one must leave it above 0 and a deduction must stay below it. Both
            // checks are skipped while that area is 0.
            if (req == EDIT) {
                // A one-element copy of the row being replaced, so Dop or Min returns only its old
                // area.
                ArrayList<TypS> old = new ArrayList<>(arr_floor.subList(Pos, Pos + 1));
                if (arr_floor.get(Pos).getPos().equals("+")) {
                    // Example: with s_floor 20, an old row of 4 * 3 * 1 = 12 and a new sum of 5
                    // give 20 - 12 + 5 = 13, which is above 0, so the edit is accepted.
                    if ((Room.s_floor > 0) & (Room.s_floor - Partitions.Dop(old) + sum <= 0)) {
                        ViewUtils.toastLong(this, R.string.error_square_floor);
                        return;
                    }
                    ss = new TypS(
                            "+",
                            data.getStringExtra("name"),
                            data.getFloatExtra("a", 0),
                            data.getFloatExtra("b", 0),
                            data.getFloatExtra("s", 0),
                            data.getIntExtra("kol", 0));
                    arr_floor.set(Pos, ss);
                } else {
                    // Example: with s_floor 20 and an old deduction of 2 * 2 * 1 = 4, a new sum of
                    // 25 is at least 20 + 4, so a toast is shown and the row stays as it was.
                    if ((Room.s_floor > 0) & (sum >= Room.s_floor + Partitions.Min(old))) {
                        ViewUtils.toastLong(this, R.string.error_square_floor);
                        return;
                    }
                    arr_floor.set(Pos, ss);
                }
            }
            // Only accepted results reach this point, because rejected ones returned early. Each
            // accepted ADD, MIN or EDIT leaves at least one row, so the empty label is hidden.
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
        // Returning false lets normal menu processing continue after CalcVar is created.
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
        // The whole list, including an empty one, is stored as JSON under "arr_floor" each time
        // the activity is destroyed.
        Gson gson = new Gson();
        String json = gson.toJson(arr_floor);
        MyCache mc = new MyCache();
        mc.setString("arr_floor", json);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The total title appears only when Room.dop_floor - Room.min_floor is nonzero; otherwise
        // the plain title from onCreate remains.
        if (Room.dop_floor - Room.min_floor != 0) {
            setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
                    getString(R.string.title_sections_floor),
                    DF.num(Room.dop_floor - Room.min_floor),
                    getString(R.string.unit_m))));
        }
        // This only hides the empty label; it is made visible only by the delete handler.
        if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
    }
}
