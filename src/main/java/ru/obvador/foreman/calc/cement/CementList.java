package ru.obvador.foreman_free.calc.cement;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.CementListItemClickListener;
import unnamed.TextFieldUtils;

/**
 * List of concrete volumes, where each row adds ("+") or subtracts ("-") a volume times its count.
 * The running total goes into Solution.cementVolume and Concrete.volume.
 */
public class CementList extends BaseActivity {

    public Map item;
    /**
     * This list is static, so it outlives the activity and is shared by every instance. onDestroy
     * stores it in Cache under "arr_cem", and onResume reloads it only while it is empty.
     */
    public static ArrayList arr_cem = new ArrayList<>();
    public SimpleAdapter adapter;
    public Intent intent;
    public int editIndex;
    public ListView listView;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_cont);
        setTitle(getString(R.string.cement_volume));
        intent = new Intent(this, CementVol.class);

        String[] from = new String[]{"position", "name", "l", "w", "h", "v", "kol"};
        int[] to = new int[]{R.id.tvPositionIndicator, R.id.et_name, R.id.et_length, R.id.et_width,
                R.id.et_height, R.id.tvResultSum, R.id.tvResultAmount}; // поля в разметке

        adapter = new SimpleAdapter(this, arr_cem, R.layout.mixes_list, from, to);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);

        emptyView = (TextView) findViewById(R.id.tvEmpty);
        // On a fresh launch with no rows, the volume entry screen opens straight away. If the user
        // backs out of it, onActivityResult finds the adapter empty and finishes.
        if (savedInstanceState == null && arr_cem.size() == 0) {
            add(null);
        }
    }

    public AdapterView.OnItemClickListener itemClickListener = new CementListItemClickListener(this);

    /**
     * An empty "kol" tells CementVol to open blank. Request code 0 means add a "+" row, 1 means a
     * "-" row, and 2 means edit the row at editIndex.
     */
    public void add(View view) {
        intent.putExtra("kol", "");
        startActivityForResult(intent, 0);
    }

    public void min(View view) {
        intent.putExtra("kol", "");
        startActivityForResult(intent, 1);
    }

    /**
     * Sums v×kol for "+" rows and takes it away for "-" rows, in list order. For example, rows
     * +(2.5, kol 2) and −(1, kol 1) give 4.0. Rows with any other position are skipped.
     */
    public static float computeTotalVolume(ArrayList arrayList) {
        float volume = 0;
        arrayList.size();
        for (int i = 0; i < arrayList.size(); i++) {

            if (((Map) arrayList.get(i)).get("position").equals("+")) {
                float count =
                        TextFieldUtils.getFloat((Map) arrayList.get(i), "v");
                volume = TextFieldUtils.addValue((Map) arrayList.get(i), "kol", count, volume);
            }
            if (((Map) arrayList.get(i)).get("position").equals("-")) {
                float count =
                        TextFieldUtils.getFloat((Map) arrayList.get(i), "v");
                volume = TextFieldUtils.subtractValue((Map) arrayList.get(i), "kol", count, volume);
            }
        }
        return volume;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            item = new HashMap<>();
            item.put("name", data.getStringExtra("name"));
            item.put("l", data.getStringExtra("l"));
            item.put("w", data.getStringExtra("w"));
            item.put("h", data.getStringExtra("h"));
            item.put("v", DF.num(data.getFloatExtra("v", 0)));
            item.put("kol", data.getStringExtra("kol"));
            if (requestCode == 0) {
                item.put("position", "+");
                arr_cem.add(item);

            }
            if (requestCode == 1) {
                // A subtraction is rejected if it would bring the total to zero or below. The
                // check uses the total before this row is added.
                if (data.getFloatExtra("v", 0) * Integer.parseInt(data.getStringExtra("kol")) >= computeTotalVolume(arr_cem)) {
                    Toast.makeText(this, R.string.error_subtraction, Toast.LENGTH_LONG).show();
                    return;
                }
                item.put("position", "-");
                arr_cem.add(item);
            }
            if (requestCode == 2) {
                if (((Map) arr_cem.get(editIndex)).get("position").equals("+")) {
                    item.put("position", "+");
                    arr_cem.set(editIndex, item);
                } else {
                    // When a "-" row is edited, the total still contains that row's old value. So
                    // the check compares the new amount against a total that has not had the old
                    // subtraction taken back.
                    if (data.getFloatExtra("v", 0) * Integer.parseInt(data.getStringExtra("kol")) >= computeTotalVolume(arr_cem)) {
                        Toast.makeText(this, R.string.error_subtraction, Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.put("position", "-");
                    arr_cem.set(editIndex, item);
                }
            }
            Solution.cementVolume = computeTotalVolume(arr_cem);
            Concrete.volume = computeTotalVolume(arr_cem);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        // Runs even when the result was not RESULT_OK. A cancelled first entry leaves the list
        // empty, and the screen closes.
        if (adapter.getCount() == 0) finish();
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
            arr_cem.remove(acmi.position);
            // With the last row removed, the cached copy is cleared, so onResume will not reload
            // old rows.
            if (arr_cem.size() == 0)
                Cache.remove("arr_cem");
            Solution.cementVolume = computeTotalVolume(arr_cem);
            Concrete.volume = computeTotalVolume(arr_cem);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) {
                emptyView.setVisibility(View.GONE);
            } else
                emptyView.setVisibility(View.VISIBLE);
            setTitle(ViewUtils.fromHtml(getString(R.string.cement_total_volume, DF.num(computeTotalVolume(arr_cem)))));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc_variable, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        return false;
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // The list is restored from Cache only while the static list is empty. This keeps rows
        // from being added twice on each resume.
        if (arr_cem.size() == 0) {
            String str = Cache.getString("arr_cem");
            ArrayList arrayList = Converter.arr(str);
            arr_cem.addAll(arrayList);
            Solution.cementVolume = computeTotalVolume(arr_cem);
            Concrete.volume = computeTotalVolume(arr_cem);
        }
        setTitle(ViewUtils.fromHtml(getString(R.string.cement_total_volume, DF.num(computeTotalVolume(arr_cem)))));
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Cache.setString("arr_cem", Converter.arr(arr_cem));
    }
}
