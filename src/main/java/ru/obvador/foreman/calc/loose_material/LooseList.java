/*
 * Edits the shared list of volume entries behind the loose-material calculation. Each entry comes
 * back from CementVol as dimensions, a per-item volume and a count, and is stored as "+" (added)
 * or "-" (deducted) according to the request code. Loose reads the static arr_loose directly.
 * After every accepted change, the net volume and area are pushed into Loose's static fields and
 * Loose.edited is set, so Loose recalculates and marks itself unsaved on resume. Any change that
 * would drop the net volume to zero or below is refused with a toast. The list is cached as JSON
 * in MyCache when this screen is destroyed.
 */
package ru.obvador.foreman.calc.loose_material;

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
import ru.obvador.foreman.calc.adapters.mListAdapterV;
import ru.obvador.foreman.calc.cement.CementVol;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypV;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class LooseList extends BaseActivity {
    /**
     * Shared with Loose, which clears, fills and reads it; this activity and Loose both work on
     * this same list.
     */
    public static ArrayList<TypV> arr_loose = new ArrayList<>();

    mListAdapterV sAdapter;
    Intent volumeIntent;
    ListView lvSimple;
    /**
     * Index of the row being edited; it is kept across recreation because the edit result can
     * arrive after this activity is rebuilt.
     */
    int Pos;
    /**
     * ADD produces a "+" entry; MIN and EDIT results are checked against the total before being
     * accepted.
     */
    private static final int MIN = 1;
    private static final int ADD = 0;
    private static final int EDIT = 2;
    TextView empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos", 0);
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.title_menu_vol));
        volumeIntent = new Intent(this, CementVol.class);
        sAdapter = new mListAdapterV(this, arr_loose);
        lvSimple = findViewById(R.id.list);
        lvSimple.setAdapter(sAdapter);
        lvSimple.setOnItemClickListener(itemListener);
        registerForContextMenu(lvSimple);
        empty = findViewById(R.id.empty);
        // An empty list on first launch goes straight to entering the first volume; if that is
        // cancelled, onActivityResult finishes the screen.
        if (savedInstanceState == null) if (arr_loose.size() == 0) add(null);
    }

    public void add(View v) {
        // Extras from an earlier edit are cleared so the volume screen opens blank.
        volumeIntent.replaceExtras(new Bundle());
        startActivityIfNeeded(volumeIntent, ADD);
    }

    public void min(View v) {
        volumeIntent.replaceExtras(new Bundle());
        startActivityIfNeeded(volumeIntent, MIN);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 1) {
            // A "+" entry is kept while the deductions left would be as large as the entries left.
            ArrayList<TypV> rest = new ArrayList<>(arr_loose);
            rest.remove(acmi.position);
            // Example: with +5 and −3, deleting +5 leaves only −3, whose total is −3, so it is
            // refused. A "+" that is the only row may be deleted, since nothing is left.
            if (arr_loose.get(acmi.position).getPos().equals("+") && rest.size() > 0
                    && Converter.TotalV(rest) <= 0) {
                Toast.makeText(this, R.string.error_cem, Toast.LENGTH_LONG).show();
                return true;
            }
            arr_loose.remove(acmi.position);
            // With the list empty, the cached copy is dropped so a restore does not bring the rows
            // back.
            if(arr_loose.size() == 0) new MyCache().remove("arr_loose");
            Loose.volume = Converter.TotalV(arr_loose);
            Loose.area = LooseList.TotalS(arr_loose);
            Loose.edited = true;
            sAdapter.notifyDataSetChanged();
            if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
            else empty.setVisibility(View.VISIBLE);
            setTitle(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s<sup><small>3</small></sup>",
                    getString(R.string.volume), DF.num(Converter.TotalV(arr_loose)),
                    getString(R.string.unit_m))));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Pos = i;
            // The edit screen is prefilled from the tapped row; the sign is decided later from the
            // existing row, not from the result.
            volumeIntent.putExtra("l", LooseList.arr_loose.get(i).getA());
            volumeIntent.putExtra("w", LooseList.arr_loose.get(i).getB());
            volumeIntent.putExtra("h", LooseList.arr_loose.get(i).getC());
            volumeIntent.putExtra("name", LooseList.arr_loose.get(i).getName());
            volumeIntent.putExtra("kol", LooseList.arr_loose.get(i).getQuantity());
            startActivityIfNeeded(volumeIntent, EDIT);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Total volume of the returned entry: per-item volume times count, for example 0.5 × 4
            // = 2.
            double vv = data.getFloatExtra("v",0)*data.getIntExtra("kol",0);
            TypV typV = new TypV(requestCode == ADD ? "+" : "-",
                    data.getStringExtra("name"), data.getFloatExtra("l", 0),
                    data.getFloatExtra("w", 0), data.getFloatExtra("h", 0),
                    data.getFloatExtra("v", 0), data.getIntExtra("kol",0));
            if (requestCode == ADD) arr_loose.add(typV);
            if (requestCode == MIN) {
                // A deduction must stay below the current net volume: with a total of 10, a
                // deduction of 3 × 4 = 12 is refused.
                if (vv >= Converter.TotalV(arr_loose)) {
                    Toast.makeText(this, R.string.error_cem, Toast.LENGTH_LONG).show();
                    return;
                } else arr_loose.add(typV);
            }
            if (requestCode == EDIT) {
                // An edited entry keeps its original sign. An edited "+" entry must leave the total
                // above zero; an edited "-" entry is compared against the total without its old
                // value.
                if (arr_loose.get(Pos).getPos().equals("+")) {
                    ArrayList<TypV> t = new ArrayList<>(arr_loose);
                    t.set(Pos, new TypV("+", data.getStringExtra("name"),
                            data.getFloatExtra("l", 0), data.getFloatExtra("w", 0),
                            data.getFloatExtra("h", 0), data.getFloatExtra("v", 0),
                            data.getIntExtra("kol", 0)));
                    if (Converter.TotalV(t) <= 0) {
                        Toast.makeText(this, R.string.error_cem, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_loose.set(Pos, t.get(Pos));
                } else {
                    ArrayList<TypV> rest = new ArrayList<>(arr_loose);
                    rest.remove(Pos);
                    // Example: with +10 and an old −2 being edited, the rest totals 10, so a new
                    // deduction of 10 or more is refused and 9 is accepted.
                    if (vv >= Converter.TotalV(rest)) {
                        Toast.makeText(this, R.string.error_cem, Toast.LENGTH_LONG).show();
                        return;
                    } else arr_loose.set(Pos, typV);
                }
            }
            Loose.volume = Converter.TotalV(arr_loose);
            Loose.area = LooseList.TotalS(arr_loose);
            Loose.edited = true;
            sAdapter.notifyDataSetChanged();
            empty.setVisibility(View.GONE);
        }
        // Runs for cancelled results too, so cancelling the first entry on an empty list closes
        // the screen.
        if (sAdapter.getCount() == 0) finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Pos", Pos);
    }

    /**
     * Net area: length times width times count, added for "+" rows and subtracted for "-" rows.
     * Example: +2×3×1 and −1×1×2 give 6 − 2 = 4.
     */
    public static float TotalS(ArrayList<TypV> arr_b) {
        if (arr_b.size() == 0) return 0;
        float total = 0;
        for (TypV typV : arr_b) {
            if (typV.getPos().equals("+")) total += typV.getA() * typV.getB() * typV.getQuantity();
            if (typV.getPos().equals("-")) total -= typV.getA() * typV.getB() * typV.getQuantity();
        }
        return total;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.calculator);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This JSON copy is what Loose reloads when its static list is empty after recreation.
        new MyCache().setString("arr_loose", new Gson().toJson(arr_loose));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(ViewUtils.fromHtml(String.format("%1$s: %2$s %3$s<sup><small>3</small></sup>",
                getString(R.string.volume), DF.num(Converter.TotalV(arr_loose)),
                getString(R.string.unit_m))));
        if (sAdapter.getCount() != 0) empty.setVisibility(View.GONE);
    }
}
