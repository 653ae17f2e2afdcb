/*
 * Edits the area rows of a plaster calculation, kept in the static arr_plasters that Plasters also
 * reads. Rows come from RoomS: ADD appends a "+" wall, MIN appends a "-" deduction, and EDIT
 * replaces the row at Pos. Each accepted change recomputes Plasters.S with Converter.TotalS and
 * sets Plasters.edited. Checks keep deductions from reaching the wall total. onDestroy writes the
 * list to MyCache as JSON so Plasters can rebuild it after recreation.
 */
package ru.obvador.foreman.calc.plasters;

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

public class PlastersListWall extends BaseActivity {
    Intent square;
    ListView lvSimple;
    mListAdapterS sAdapter;
    int Pos;
    TextView empty;

    /**
     * Shared with Plasters and PlastersText; no copy is taken, so every change here is visible
     * there at once.
     */
    public static ArrayList<TypS> arr_plasters = new ArrayList<>();

    /**
     * onActivityResult compares requestCode against 0, 1 and 2, matching these values.
     */
    private static final int ADD = 0, MIN = 1, EDIT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the edited row's position so an EDIT result after recreation replaces the right
        // row.
        if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos", 0);
        setContentView(R.layout.room_list);

        setTitle(getString(R.string.title_square));

        square = new Intent(this, RoomS.class);

        // Opening with no rows goes straight to RoomS to enter the first wall.
        if (savedInstanceState == null && arr_plasters.size() == 0)
            add(null);

        sAdapter = new mListAdapterS(this, arr_plasters);
        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);

        registerForContextMenu(lvSimple);

        empty = findViewById(R.id.empty);
    }

    public void add(View v) {
        // Clears extras left by a previous edit so RoomS opens blank for a new row.
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_square));
        startActivityIfNeeded(square, ADD);
    }

    public void min(View v) {
        square.replaceExtras(new Bundle());

        square.putExtra("title", getString(R.string.title_square));
        startActivityIfNeeded(square, MIN);
    }

    /**
     * Sends the tapped row's values to RoomS and remembers its position for the EDIT result.
     */
    AdapterView.OnItemClickListener itemListener = (parent, view, position, id) -> {
        Pos = position;
        square.putExtra("a", arr_plasters.get(position).getA());
        square.putExtra("b", arr_plasters.get(position).getB());
        square.putExtra("name", arr_plasters.get(position).getName());
        square.putExtra("kol", arr_plasters.get(position).getQuantity());
        square.putExtra("title", getString(R.string.title_square));
        startActivityIfNeeded(square, EDIT);
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the one onContextItemSelected handles as delete.
        menu.add(0, 1, 0, "Удалить запись");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 1) {
            // A wall is kept while the deductions left would be as large as the walls left.
            if (arr_plasters.get(acmi.position).getPos().equals("+") && arr_plasters.size() > 1
                    && Converter.TotalSWithout(arr_plasters, acmi.position) <= 0) {
                Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                return true;
            }
            arr_plasters.remove(acmi.position);
            // With no rows left, the cached copy in MyCache is removed.
            if (arr_plasters.size() == 0) {
                MyCache mc = new MyCache();
                mc.remove("arr_plasters");
            }
            Plasters.S = Converter.TotalS(arr_plasters);
            Plasters.edited = true;
            sAdapter.notifyDataSetChanged();
            if (sAdapter.getCount() != 0)
                empty.setVisibility(View.GONE);
            else empty.setVisibility(View.VISIBLE);
            setTitle(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square),
                    DF.num(Converter.TotalS(arr_plasters)), getString(R.string.unit_html_m2))));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {

            // Area of the returned rectangle times its count, e.g. 2 × 1.5 × 3 = 9 m²; the
            // deduction checks use it.
            double min = intent.getFloatExtra("a", 0) * intent.getFloatExtra("b", 0)
                    * intent.getIntExtra("kol", 0);

            // Code 0 makes a "+" row and any other code a "-" row; for EDIT this item is used only
            // when the edited row is a deduction.
            TypS item = new TypS(requestCode == 0 ? "+" : "-", intent.getStringExtra("name"),
                    intent.getFloatExtra("a", 0), intent.getFloatExtra("b", 0),
                    intent.getFloatExtra("s", 0), intent.getIntExtra("kol", 0));

            if (requestCode == 0) {
                arr_plasters.add(item);
            }

            if (requestCode == 1) {
                // A deduction must be smaller than the current total. With a total of 20 m², a 9
                // m² deduction is added, while a 25 m² one is refused and the list is left
                // unchanged.
                if (min >= Converter.TotalS(arr_plasters)) {
                    Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                    return;
                }
                arr_plasters.add(item);
            }

            if (requestCode == 2) {
                if (arr_plasters.get(Pos).getPos().equals("+")) {
                    // A "+" row is replaced only if the total stays above zero.
                    ArrayList<TypS> t = new ArrayList<>(arr_plasters);
                    t.set(Pos, new TypS("+", intent.getStringExtra("name"),
                            intent.getFloatExtra("a", 0), intent.getFloatExtra("b", 0),
                            intent.getFloatExtra("s", 0), intent.getIntExtra("kol", 0)));
                    if (Converter.TotalS(t) <= 0) {
                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_plasters.set(Pos, t.get(Pos));
                } else {
                    // The check compares against the total without the row being
                    // replaced.
                    if (min >= Converter.TotalSWithout(arr_plasters, Pos)) {
                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_plasters.set(Pos, item);
                }
            }
            // Every accepted change updates the shared total and tells Plasters the calculation is
            // now unsaved.
            Plasters.S = Converter.TotalS(arr_plasters);
            Plasters.edited = true;
            sAdapter.notifyDataSetChanged();
            empty.setVisibility(View.GONE);
        }

        // Runs for cancelled results too, so cancelling the first add on an empty list closes this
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
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.calc_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens CalcVar.
        new CalcVar(this);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyCache mc = new MyCache();
        // Persists the rows under "arr_plasters" for Plasters.onRestoreInstanceState to reload.
        mc.setString("arr_plasters", new Gson().toJson(arr_plasters));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title shows the current total area, formatted with DF.
        setTitle(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square),
                DF.num(Converter.TotalS(arr_plasters)), getString(R.string.unit_html_m2))));

        if (sAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
    }
}
