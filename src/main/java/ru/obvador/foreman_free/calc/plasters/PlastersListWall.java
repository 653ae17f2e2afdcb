/*
 * Keeps the static list of wall rows that Plasters and PlastersText read. Each row is a map with
 * name, sides "a" and "b", area "s", count "kol" and "position": "+" for a wall, "-" for a
 * deduction. Rows come back from PlastersSWall with request code 0 for a wall, 1 for a deduction
 * and 2 for replacing the row at position. After each accepted change the new net total goes to
 * Plasters.totalArea and Plasters.edited is set. The list is copied to Cache in onDestroy and
 * reloaded from there by onResume when it is found empty.
 */
package ru.obvador.foreman_free.calc.plasters;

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
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.converter.Converter;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.TextFieldUtils;
import unnamed.WallItemClickListener;

public class PlastersListWall extends BaseActivityAd {

    /**
     * Shared with Plasters, which clears and refills this same object; it is never reassigned.
     */
    static public ArrayList arr_plasters = new ArrayList<>();
    public SimpleAdapter adapter;
    public ListView listView;
    public Intent editIntent;
    public Map item;
    /**
     * Index of the row being edited; request code 2 replaces the row at this index.
     */
    public int position;
    public TextView emptyView;

    /**
     * Walks the rows and hands each row's "s" value and "kol" entry to TextFieldUtils.addArea for
     * "+" rows or subtractArea for "-" rows. Rows with any other position are skipped, and an
     * empty list gives 0.
     */
    public static float totalArea(ArrayList<Map<String, Object>> arr) {
        int size = arr.size();
        float sum = 0;
        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i).get("position").equals("+")) {
                float s = TextFieldUtils.floatFromMap(arr.get(i), "s");
                sum = TextFieldUtils.addArea(arr.get(i), "kol", s, sum);
            }
            if (arr.get(i).get("position").equals("-")) {
                float s = TextFieldUtils.floatFromMap(arr.get(i), "s");
                sum = TextFieldUtils.subtractArea(arr.get(i), "kol", s, sum);
            }
        }
        return sum;
    }

    public void add(View view) {
        // An empty "kol" tells PlastersSWall to open a blank form. Request code 0 marks the result
        // as a wall.
        editIntent.putExtra("kol", "");
        startActivityForResult(editIntent, 0);
    }

    public void min(View view) {
        // Same blank form, but request code 1 makes the returned row a deduction.
        editIntent.putExtra("kol", "");
        startActivityForResult(editIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A new map each time, so replacing a row never changes a map that another list still
            // holds.
            item = new HashMap<>();
            item.put("name", data.getStringExtra("name"));
            item.put("a", data.getStringExtra("a"));
            item.put("b", data.getStringExtra("b"));
            // The area is stored as text formatted by DF.num, like the other values the adapter
            // shows.
            item.put("s", DF.num(data.getFloatExtra("s", 0)));
            item.put("kol", data.getStringExtra("kol"));
// Новая запись +
            if (requestCode == 0) {
                item.put("position", "+");
                arr_plasters.add(item);
            }
// Новая запись -
            if (requestCode == 1) {
// Вычитаемая площадь дверей не должна привышать несущую стену
                if ((data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol")))
                        >= totalArea(arr_plasters)) {
                    Toast.makeText(this, R.string.max_s, Toast.LENGTH_LONG).show();
                    // Returning here also skips the empty-list check at the end.
                    return;
                }
                item.put("position", "-");
                arr_plasters.add(item);
            }
// Обновить запись
            if (requestCode == 2) {
                // An edit keeps the row's sign: a wall stays a wall and a deduction stays a
                // deduction.
                if (((Map) arr_plasters.get(position)).get("position").equals("+")) {
                    item.put("position", "+");
                    arr_plasters.set(position, item);
                } else {
// Вычитаемая площадь дверей не должна привышать несущую стену
                    ArrayList rest = new ArrayList(arr_plasters);
                    rest.remove(position);
                    if ((data.getFloatExtra("s", 0)
                            * Integer.parseInt(data.getStringExtra("kol"))) >= totalArea(rest)) {
                        Toast.makeText(this, R.string.max_s, Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.put("position", "-");
                    arr_plasters.set(position, item);
                }
            }
            Plasters.totalArea = totalArea(arr_plasters);
            Plasters.edited = true;
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        // Проверяем массив на пустоту
        if (adapter.getCount() == 0)
            finish();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)
                item.getMenuInfo();
// Удалить запись
        if (item.getItemId() == 1) {
            // Once the last row is removed the cache copy is dropped, so onResume does not restore
            // the deleted rows. A wall is kept while the deductions left would be as large as
            // the walls left.
            ArrayList rest = new ArrayList(arr_plasters);
            rest.remove(acmi.position);
            if (((Map) arr_plasters.get(acmi.position)).get("position").equals("+")
                    && rest.size() > 0 && totalArea(rest) <= 0) {
                Toast.makeText(this, R.string.max_s, Toast.LENGTH_LONG).show();
                return true;
            }
            arr_plasters.remove(acmi.position);
            if (arr_plasters.size() == 0) Cache.remove("arr_plasters");
            Plasters.totalArea = totalArea(arr_plasters);
            Plasters.edited = true;
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);
            // Вывод суммы

            setTitle(ViewUtils.fromHtml(getString(R.string.a6, DF.num(totalArea(arr_plasters)))));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_plaster);
        setTitle(getString(R.string.sten));
        editIntent = new Intent(this, PlastersSWall.class);
        // A first launch with no rows opens the wall form at once, with request code 0.
        if (savedInstanceState == null) {
            if (arr_plasters.size() == 0) add(null);
        }
// Настраиваем адаптер
        String[] from = {"position", "name", "a", "b", "s", "kol"};
        int[] to = {R.id.image, R.id.nam, R.id.a, R.id.b, R.id.s, R.id.kol};
        // The adapter wraps the static list itself, so changes to arr_plasters appear after
        // notifyDataSetChanged.
        adapter = new SimpleAdapter(this, arr_plasters, R.layout.list_wall, from,
                to);
// Listview
        listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = findViewById(R.id.empty);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, "Удалить запись");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_count, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves a serialized copy for Plasters.onRestoreInstanceState and for this onResume to
        // reload if the static list is later found empty.
        Cache.setString("arr_plasters", Converter.arr(arr_plasters));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        return false;
    }

    public AdapterView.OnItemClickListener itemClickListener = new WallItemClickListener(this);

    @Override
    public void onResume() {
        super.onResume();
        // An empty list may mean it was lost, so it is refilled from Cache and Plasters.totalArea
        // is updated to match.
        if (arr_plasters.size() == 0) {
            arr_plasters.addAll(Converter.arr(Cache.getString("arr_plasters")));
            Plasters.totalArea = totalArea(arr_plasters);
        }
        setTitle(ViewUtils.fromHtml(getString(R.string.a6, DF.num(totalArea(arr_plasters)))));
        // Only hides the empty view here; it is shown again only in onContextItemSelected, when
        // the last row is removed.
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
    }

}
