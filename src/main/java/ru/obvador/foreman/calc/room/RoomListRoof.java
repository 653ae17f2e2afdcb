/*
 * Keeps the roof list as TypS rows in the static arr_roof, each marked "+" or "-". Row taps and
 * the add and min buttons open RoomS through one reused Intent under request code ADD, MIN or
 * EDIT. onActivityResult turns the returned extras into a row, and results that fail checks
 * against Room.s_roof are refused with a toast. After every accepted change or deletion,
 * room.Res() runs and Room.edited is set. The list stays in the static field while the process
 * lives and is written as JSON to MyCache in onDestroy.
 */
package ru.obvador.foreman.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class RoomListRoof extends BaseActivity {

    /**
     * Request codes for startActivityIfNeeded, which onActivityResult routes on; ADD also gives
     * new rows the "+" sign, while MIN and EDIT give "-".
     */
    private static final int ADD = 0, MIN = 1;
    /**
     * Static, so rows outlive this activity. The adapter wraps this same list, so each change here
     * needs notifyDataSetChanged.
     */
    public static ArrayList<TypS> arr_roof = new ArrayList<>();
    /**
     * One Intent to RoomS is reused for add, subtract and edit, and its extras carry the row being
     * edited.
     */
    Intent square;
    ListView lvSimple;
    mListAdapterS sAdapter;
    TextView empty;
    Room room;
    /**
     * Index of the row last tapped; the EDIT result is written back to this index.
     */
    int Pos;
    /**
     * Kept distinct from ADD and MIN so an edit result is never taken for a new row.
     */
    private static final int EDIT = 7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.title_sections_roof));
        room = new Room();
        // создаем адаптер
        square = new Intent(this, RoomS.class);
        // Restores Pos so an EDIT result that arrives after the activity is recreated still lands
        // on the tapped row.
        if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos");
        sAdapter = new mListAdapterS(this, arr_roof);
        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        // A long press on a row opens the menu from onCreateContextMenu, whose only item deletes
        // that row.
        registerForContextMenu(lvSimple);
        empty = findViewById(R.id.empty);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Pos = position;
            // All four row fields are put again on every tap, overwriting the extras of an earlier
            // edit, so RoomS opens prefilled with this row.
            square.putExtra("a", arr_roof.get(position).getA());
            square.putExtra("b", arr_roof.get(position).getB());
            square.putExtra("name", arr_roof.get(position).getName());
            square.putExtra("kol", arr_roof.get(position).getQuantity());
            square.putExtra("title", getString(R.string.title_sections_roof));
            startActivityIfNeeded(square, EDIT);
        }
    };

    public void add(View view) {
        // Drops extras left by an edit so RoomS opens empty; the title is the only extra sent.
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_sections_roof));
        startActivityIfNeeded(square, ADD);
    }

    public void min(View view) {
        // Same as add, but the MIN code makes the result a "-" row that is checked against
        // Room.s_roof.
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_sections_roof));
        startActivityIfNeeded(square, MIN);
    }


    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the case onContextItemSelected switches on.
        menu.add(0, 1, 0, R.string.delete);
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                // A "+" row is kept while the deductions would reach the ceiling area without it.
                if (arr_roof.get(acmi.position).getPos().equals("+") & Room.min_roof > 0
                        & Room.s_roof <= Partitions.Dop(new ArrayList<>(arr_roof.subList(acmi.position, acmi.position + 1)))) {
                    // On refusal the list, Room and the cache stay as they were.
                    ViewUtils.toastLong(this, R.string.error_square_roof);
                    return true;
                }
                // Deletion runs the same follow-up as an accepted result: room.Res() and the
                // Room.edited flag.
                arr_roof.remove(acmi.position);
                room.Res();
                Room.edited = true;
                // When the last row goes, its cache key is removed as well; onDestroy later writes
                // the now empty list again.
                if (arr_roof.size() == 0) {
                    setTitle(getString(R.string.title_sections_roof));
                    new MyCache().remove("arr_roof");
                }
                sAdapter.notifyDataSetChanged();
                if (sAdapter.getCount() != 0)
                    empty.setVisibility(View.GONE);
                else
                    empty.setVisibility(View.VISIBLE);
                // Sets the title to the total of the remaining rows from Converter.TotalS, with
                // fromHtml rendering the superscript. This also runs on an empty list and replaces
                // the title set just above.
                setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>", getString(R.string.title_sections_roof),
                        DF.num(Converter.TotalS(arr_roof)), getString(R.string.unit_m))));
                return true;
        }
        return super.onContextItemSelected(item);
    }


    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, such as a cancel, changes nothing.
        if (resultCode == RESULT_OK) {
            TypS en;
            // Area of the returned piece comes from a, b and kol, not from the "s" extra. For
            // example, a = 2, b = 3 and kol = 2 give S = 12; missing extras default to 0, giving S
            // = 0.
            double S = intent.getFloatExtra("a", 0) * intent.getFloatExtra("b", 0) * intent.getIntExtra("kol", 0);


            // Only ADD yields "+"; EDIT fixes the sign below for rows that were "+".
            en = new TypS(
                    (requestCode == ADD) ? "+" : "-", intent.getStringExtra("name"),
                    intent.getFloatExtra("a", 0),
                    intent.getFloatExtra("b", 0),
                    intent.getFloatExtra("s", 0),
                    intent.getIntExtra("kol", 0));

            // Added rows are not checked against Room.s_roof.
            if (requestCode == ADD)
                arr_roof.add(en);
            if (requestCode == MIN) {
                // A subtracted piece as large as Room.s_roof or larger is refused with a toast
                // and nothing is added.
                if (S >= Room.s_roof) {
                    // With S = 12 and Room.s_roof = 10, the method returns here, skipping
                    // room.Res() and the refresh.
                    ViewUtils.toastLong(this, R.string.error_square_roof);
                    return;
                } else
                    arr_roof.add(en);
            }

            if (requestCode == EDIT) {
                // Unlike MIN, the size checks here take Room.s_roof without the old value of the
                // row and only apply while Room.s_roof is positive; when it is 0 any edit is
                // accepted.
                ArrayList<TypS> old = new ArrayList<>(arr_roof.subList(Pos, Pos + 1));
                // Rows that were added with "+" are replaced by a new "+" row, because en carries
                // "-" for EDIT and would turn the sign over. They must leave the area above 0.
                if (arr_roof.get(Pos).getPos().equals("+")) {
                    // For example, Room.s_roof = 20, Partitions.Dop(old) = 12 and S = 5 give 20 -
                    // 12 + 5 = 13, which is above 0, so the edit is kept. With Dop(old) = 20 and S
                    // = 0 the sum is 0 and the edit is refused.
                    if (Room.s_roof > 0 & Room.s_roof - Partitions.Dop(old) + S <= 0) {
                        ViewUtils.toastLong(this, R.string.error_square_roof);
                        return;
                    }
                    arr_roof.set(Pos, new TypS(
                            "+", intent.getStringExtra("name"),
                            intent.getFloatExtra("a", 0),
                            intent.getFloatExtra("b", 0),
                            intent.getFloatExtra("s", 0),
                            intent.getIntExtra("kol", 0)));
                } else {
                    // For example, Room.s_roof = 10, Partitions.Min(old) = 4 and S = 14 give 14 >=
                    // 14, so the edit is refused; S = 13 would pass.
                    if (Room.s_roof > 0 & S >= Room.s_roof + Partitions.Min(old)) {
                        ViewUtils.toastLong(this, R.string.error_square_roof);
                        return;
                    }
                    arr_roof.set(Pos, en);
                }
            }
            // Reached only for results that were not refused above.
            room.Res();
            Room.edited = true;
            sAdapter.notifyDataSetChanged();
            // After ADD, MIN or EDIT the list holds at least one row, so the empty view is hidden.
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
        // Saves the whole static list under the key arr_roof on every destroy, recreation
        // included.
        new MyCache().setString("arr_roof", new Gson().toJson(arr_roof));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Net of Room.dop_roof minus Room.min_roof, for example 25 - 5 = 20. At 0 the title from
        // onCreate stays.
        float dop = Room.dop_roof - Room.min_roof;
        if (dop != 0)
            setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
                    getString(R.string.title_sections_roof), DF.num(dop), getString(R.string.unit_m))));

        // Hidden here when rows exist, never shown.
        if (sAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
    }
}
