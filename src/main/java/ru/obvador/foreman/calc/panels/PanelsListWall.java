/*
 * Edits the list of areas behind the panel calculation: "+" rows add area and "-" rows deduct it,
 * each entered through RoomS and kept in the static arr_panels that Panels also reads. Every
 * accepted add, deduction, edit or delete recomputes Panels.S with Converter.TotalS and sets
 * Panels.edited, so Panels treats its calculation as unsaved. The list is written as JSON to
 * MyCache in onDestroy for Panels to restore after recreation.
 */
package ru.obvador.foreman.calc.panels;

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
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class PanelsListWall extends BaseActivity {

    ListView lvSimple;
    Intent square;
    mListAdapterS sAdapter;
    /**
     * Shared with Panels, which clears it on a fresh start, fills it on load and stores it as JSON
     * when saving.
     */
    public static ArrayList<TypS> arr_panels = new ArrayList<>();

    TextView empty;
    /**
     * Row being edited, kept across recreation so the EDIT result replaces the right row.
     */
    int Pos;
    private static final int ADD = 0;
    private static final int MIN = 1;
    private static final int EDIT = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos", 0);
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.title_square));

        square = new Intent(this, RoomS.class);

        // An empty list on first open goes straight to adding an area; if that is cancelled,
        // onActivityResult finds no rows and closes the screen.
        if (savedInstanceState == null && arr_panels.size() == 0) {
            add(null);
        }

        sAdapter = new mListAdapterS(this, arr_panels);

        lvSimple = findViewById(R.id.list);

        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        empty = findViewById(R.id.empty);
    }

    public void add(View v) {
        // Extras are replaced so no values left from an edited row prefill the form.
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_square));
        startActivityIfNeeded(square, ADD);
    }

    public void min(View v) {
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_square));
        startActivityIfNeeded(square, MIN);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the one onContextItemSelected checks for.
        menu.add(Menu.NONE, 1, 0, "Удалить запись");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        if (item.getItemId() == 1) {
            // A wall is kept while the deductions left would be as large as the walls left.
            if (arr_panels.get(acmi.position).getPos().equals("+") && arr_panels.size() > 1
                    && Converter.TotalSWithout(arr_panels, acmi.position) <= 0) {
                Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                return true;
            }
            arr_panels.remove(acmi.position);

            // With no rows left, the cached copy is dropped as well.
            if (arr_panels.size() == 0)
                new MyCache().remove("arr_panels");

            Panels.S = Converter.TotalS(arr_panels);
            Panels.edited = true;
            sAdapter.notifyDataSetChanged();
            if (sAdapter.getCount() != 0)
                empty.setVisibility(View.GONE);
            else
                empty.setVisibility(View.VISIBLE);

            setTitle(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), DF.num(Converter.TotalS(arr_panels)), getString(R.string.unit_html_m2))));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Pos = position;
            // Prefills RoomS with the row; replaceExtras is not needed here because each key that
            // add and min set is overwritten.
            square.putExtra("a", arr_panels.get(position).getA());
            square.putExtra("b", arr_panels.get(position).getB());
            square.putExtra("name", arr_panels.get(position).getName());
            square.putExtra("kol", arr_panels.get(position).getQuantity());
            square.putExtra("title", getString(R.string.title_square));
            startActivityIfNeeded(square, EDIT);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // Area of the returned entry as a × b × kol: 3 by 2.5 with kol 2 gives 15. Every check
            // below compares this value.
            double summ = data.getFloatExtra("a", 0) * data.getFloatExtra("b", 0) * data.getIntExtra("kol", 0);
            // Any code other than ADD gives a "-" row, so an EDIT of a "+" row builds its own "+"
            // row further down.
            TypS panels = new TypS(requestCode == ADD ? "+" : "-", data.getStringExtra("name"),
                    data.getFloatExtra("a", 0), data.getFloatExtra("b", 0), data.getFloatExtra("s", 0), data.getIntExtra("kol", 0));
            if (requestCode == ADD)
                arr_panels.add(panels);

            if (requestCode == MIN)
                if (summ >= Converter.TotalS(arr_panels)) {
                    Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                    return;
                } else
                    arr_panels.add(panels);

            if (requestCode == EDIT) {
                if (arr_panels.get(Pos).getPos().equals("+")) {
                    // A "+" row is replaced only if the total stays above zero.
                    if (Converter.TotalSWithout(arr_panels, Pos) + summ <= 0) {
                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_panels.set(Pos, new TypS("+", data.getStringExtra("name"), data.getFloatExtra("a", 0),
                            data.getFloatExtra("b", 0), data.getFloatExtra("s", 0), data.getIntExtra("kol", 0)));
                } else if (summ >= Converter.TotalSWithout(arr_panels, Pos)) {
                    Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    arr_panels.set(Pos, panels);
                }
            }
            // Reached only when the change was accepted; each refusal returns above and leaves
            // Panels.S and edited as they were.
            Panels.S = Converter.TotalS(arr_panels);
            Panels.edited = true;
            sAdapter.notifyDataSetChanged();
            empty.setVisibility(View.GONE);
        }
        // Runs for cancelled results too, so cancelling the first add on an empty list closes the
        // screen.
        if (sAdapter.getCount() == 0)
            finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Pos", Pos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item of this menu opens the calculator.
        new CalcVar(this);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyCache mCache = new MyCache();
        // Written on every destroy so Panels can rebuild the list from MyCache in
        // onRestoreInstanceState.
        mCache.setString("arr_panels", new Gson().toJson(arr_panels));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), DF.num(Converter.TotalS(arr_panels)), getString(R.string.unit_html_m2))));
        // The empty view is only hidden here; showing it again is left to the delete handler.
        if (sAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
    }


}
