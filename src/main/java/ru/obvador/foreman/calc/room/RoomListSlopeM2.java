/*
 * Keeps a list of slope areas as TypS rows in the static arr_slope_m2, edited on the same RoomS
 * screen as the roof list but with adding only. New or tapped rows go through one reused Intent
 * under request code ADD or EDIT. onActivityResult turns the returned extras into a "+" row and
 * adds it or puts it at Pos. After each change or deletion, room.Res() runs and Room.edited is
 * set, and onDestroy writes the list as JSON to MyCache.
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

public class RoomListSlopeM2 extends BaseActivity {

    private static final int ADD = 0;
    /**
     * Static, so rows outlive this activity; the adapter wraps this same list and is refreshed by
     * notifyDataSetChanged.
     */
    public static ArrayList<TypS> arr_slope_m2 = new ArrayList<>();
    Intent square;
    ListView lvSimple;
    mListAdapterS sAdapter;
    TextView empty;
    Room room;
    /**
     * Index of the last tapped row, saved across recreation for the EDIT result.
     */
    int Pos;
    private static final int EDIT = 7;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        // fromHtml renders the sup tag, so the unit shows with a superscript 2.
        setTitle(ViewUtils.fromHtml(String.format("%s (%s<sup><small>2</small></sup>)", getString(R.string.title_slope), getString(R.string.unit_m))));
        room = new Room();
        square = new Intent(this, RoomS.class);
        if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos");

        // On a fresh start with an empty list, the add screen opens at once; after recreation it
        // does not.
        if (savedInstanceState == null && arr_slope_m2.size() == 0)
            add(null);

        sAdapter = new mListAdapterS(this, arr_slope_m2);
        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        // No subtract action here, so the shared layout's min button is hidden.
        findViewById(R.id.min).setVisibility(View.GONE);
        empty = findViewById(R.id.empty);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Pos = position;
            // Sends all four row fields on every tap, overwriting extras from an earlier edit, so
            // RoomS opens prefilled.
            square.putExtra("a", arr_slope_m2.get(position).getA());
            square.putExtra("b", arr_slope_m2.get(position).getB());
            square.putExtra("name", arr_slope_m2.get(position).getName());
            square.putExtra("kol", arr_slope_m2.get(position).getQuantity());
            square.putExtra("title", String.format("%s (%s<sup><small>2</small></sup>)", getString(R.string.title_slope), getString(R.string.unit_m)));
            startActivityIfNeeded(square, EDIT);
        }
    };

    public void add(View view) {
        // Drops extras left by an edit so RoomS opens empty.
        square.replaceExtras(new Bundle());
        square.putExtra("title", String.format("%s (%s<sup><small>2</small></sup>)", getString(R.string.title_slope), getString(R.string.unit_m)));
        startActivityIfNeeded(square, ADD);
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
                arr_slope_m2.remove(acmi.position);
                room.Res();
                Room.edited = true;
                // Removes the cache key when the last row goes; the title set here is replaced by
                // the total title below.
                if (arr_slope_m2.size() == 0) {
                    setTitle(ViewUtils.fromHtml(String.format("%s (%s<sup><small>2</small></sup>)",
                            getString(R.string.title_slope), getString(R.string.unit_m))));
                    new MyCache().remove("arr_slope_m2");
                }
                sAdapter.notifyDataSetChanged();
                if (sAdapter.getCount() != 0)
                    empty.setVisibility(View.GONE);
                else
                    empty.setVisibility(View.VISIBLE);
                // Total of the remaining rows from Converter.TotalS.
                setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>", getString(R.string.title_slope),
                        DF.num(Converter.TotalS(arr_slope_m2)), getString(R.string.unit_m))));
                return true;
        }
        return super.onContextItemSelected(item);
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            TypS en;
            // Slope rows are only ever added, so ADD and EDIT results are both "+".
            en = new TypS(
                    "+",
                    intent.getStringExtra("name"), intent.getFloatExtra("a", 0),
                    intent.getFloatExtra("b", 0), intent.getFloatExtra("s", 0),
                    intent.getIntExtra("kol", 0));
            // Added rows are not checked against any Room value.
            if (requestCode == ADD)
                arr_slope_m2.add(en);
            // Only rows marked "+" are replaced on EDIT.
            if (requestCode == EDIT && arr_slope_m2.get(Pos).getPos().equals("+"))
                arr_slope_m2.set(Pos, en);
            // Runs even when an EDIT was skipped because the row at Pos was not "+", so
            // Room.edited is set either way.
            room.Res();
            Room.edited = true;
            sAdapter.notifyDataSetChanged();
            // After an add or edit the list is not empty, so the empty view is hidden.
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
        // Saves the whole static list under the key arr_slope_m2 on every destroy, recreation
        // included.
        new MyCache().setString("arr_slope_m2", new Gson().toJson(arr_slope_m2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title here comes from Room.s_slope, while deletion titles use Converter.TotalS over
        // the list; at 0 the onCreate title stays.
        float dop = Room.s_slope;
        if (dop != 0)
            setTitle(ViewUtils.fromHtml(String.format("%s: %s %s<sup><small>2</small></sup>",
                    getString(R.string.title_slope), DF.num(dop), getString(R.string.unit_m))));

        // Hidden here when rows exist, never shown.
        if (sAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
    }
}
