/*
 * Keeps a shared list of wall-opening rows and shows it in a list, with the net area kept in
 * Brick.blockArea. Each row is a map of strings: position "+" or "-", name, a, b, s and kol. Rows
 * come back from the BrickS editor through onActivityResult: request code 0 adds a "+" row, 1 adds
 * a "-" row and 2 replaces the clicked row. The static list outlives the activity, because
 * onDestroy stores it in Cache through Converter and onResume reloads it only when it is empty.
 */
package ru.obvador.foreman_free.calc.brick;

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

import unnamed.BrickItemClickListener;
import unnamed.TextFieldUtils;

public class BrickList extends BaseActivity {
    /**
     * Static so rows survive this activity being finished and recreated; the SimpleAdapter wraps
     * this same list, so every change must be followed by notifyDataSetChanged.
     */
    public static ArrayList arr_brick = new ArrayList();
    /**
     * Index of the row that a request-code-2 result replaces.
     */
    public int selectedPosition;
    public TextView emptyView;
    public Intent addIntent;
    public ListView listView;
    public SimpleAdapter adapter;
    /**
     * Built fresh for each returned result, so rows already in the list are never shared or
     * mutated.
     */
    public Map currentItem;
    public AdapterView.OnItemClickListener itemClickListener = new BrickItemClickListener(this);

    /**
     * Adds each "+" row's area and takes off each "-" row's area through TextFieldUtils; rows with
     * any other position add nothing, and an empty list gives 0.
     */
    public static float Square(ArrayList arr) {
        int i;
        arr.size();
        float sum = 0;
        for (i = 0; i < arr.size(); i++) {
            if (((Map) arr.get(i)).get("position").equals("+")) {
                float s = TextFieldUtils.floatOf((Map) arr.get(i), "s");
                sum = TextFieldUtils.addArea((Map) arr.get(i), "kol", s, sum);
            }
            if (((Map) arr.get(i)).get("position").equals("-")) {
                float s = TextFieldUtils.floatOf((Map) arr.get(i), "s");
                sum = TextFieldUtils.subtractArea((Map) arr.get(i), "kol", s, sum);
            }
        }
        return sum;
    }

    /**
     * An empty "kol" extra makes BrickS open with blank fields, and request code 0 marks the
     * result as an added "+" row.
     */
    public void add(View view) {
        addIntent.putExtra("kol", "");
        startActivityForResult(addIntent, 0);
    }

    /**
     * Same blank editor as add, but request code 1 makes the result a "-" row that is checked
     * against the net area.
     */
    public void min(View view) {
        addIntent.putExtra("kol", "");
        startActivityForResult(addIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result skips straight to the empty-list check, so cancelling the editor that
        // onCreate opens on an empty list closes this screen too.
        if (resultCode == RESULT_OK) {
            currentItem = new HashMap<>();
            currentItem.put("name", data.getStringExtra("name"));
            currentItem.put("a", data.getStringExtra("a"));
            currentItem.put("b", data.getStringExtra("b"));
            // s arrives as a float and is stored as text through DF.num, so every map value is a
            // string.
            currentItem.put("s", DF.num(data.getFloatExtra("s", 0f)));
            currentItem.put("kol", data.getStringExtra("kol"));
            if (requestCode == 0) {
                currentItem.put("position", "+");
                arr_brick.add(currentItem);
            }
            if (requestCode == 1) {
                // A subtraction whose s × kol equals or exceeds the current net is refused, e.g. a
                // net of 6 and an opening with s 2 and kol 3 gives 6 >= 6, so it is rejected.
                if (data.getFloatExtra("s", 0f) * Integer.parseInt(data.getStringExtra("kol")) >= Square(arr_brick)) {
                    Toast.makeText(this, R.string.error_stena, Toast.LENGTH_LONG).show();
                    // Returning here skips the blockArea update and the empty-list check.
                    return;
                } else {
                    currentItem.put("position", "-");
                    arr_brick.add(currentItem);
                }
            }
            // Request 2 is an edit of the row at selectedPosition. A "+" row stays "+" and takes
            // no area check. A "-" row is checked against the net area before the edit replaces
            // it, with the old value of that row left out of the net.
            if (requestCode == 2) {
                if (((Map) arr_brick.get(selectedPosition)).get("position").equals("+")) {
                    currentItem.put("position", "+");
                    arr_brick.set(selectedPosition, currentItem);
                } else if (data.getFloatExtra("s", 0f) * Integer.parseInt(data.getStringExtra("kol")) >= squareWithout(arr_brick, selectedPosition)) {
                    Toast.makeText(this, R.string.error_stena, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    currentItem.put("position", "-");
                    arr_brick.set(selectedPosition, currentItem);
                }
            }
            // Publishes the new net area to Brick and flags it as edited.
            Brick.blockArea = Square(arr_brick);
            Brick.edited = true;
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        // Runs for any result code, so an empty list closes the screen.
        if (adapter.getCount() == 0) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is read only when the in-memory list is empty, so rows already in memory take
        // precedence over the stored copy.
        if (arr_brick.size() == 0) {
            arr_brick.addAll(Converter.arr(Cache.getString("arr_brick")));
            Brick.blockArea = Square(arr_brick);
        }
        // Recomputes the title from the list on every resume, so it reflects rows added or edited
        // while away.
        setTitle(ViewUtils.fromHtml(getString(R.string.stena_area, DF.num(Square(arr_brick)))));
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the only id that onContextItemSelected handles.
        menu.add(0, 1, 0, R.string.delete);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                arr_brick.remove(info.position);
                // When the last row goes, the cache key is removed, so onResume finds nothing to
                // reload.
                if (arr_brick.size() == 0) Cache.remove("arr_brick");
                Brick.blockArea = Square(arr_brick);
                Brick.edited = true;
                adapter.notifyDataSetChanged();
                if (adapter.getCount() != 0) {
                    emptyView.setVisibility(View.GONE);
                } else emptyView.setVisibility(View.VISIBLE);
                setTitle(ViewUtils.fromHtml(getString(R.string.stena_area, DF.num(Square(arr_brick)))));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Serialises the whole list on every destroy, including recreation after rotation.
        Cache.setString("arr_brick", Converter.arr(arr_brick));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        setTitle(R.string.vichet_otverstii);
        addIntent = new Intent(this, BrickS.class);
        listView = (ListView) findViewById(R.id.list);
        // On a fresh start with no rows, opens the editor for a "+" row at once.
        if (savedInstanceState == null && arr_brick.size() == 0) {
            add(null);
        }
        // Pairs with arrform by index: position shows in R.id.sign, name in zagolovok2, and a, b,
        // s, kol in Value1 to Value4.
        int[] arrViews = {R.id.sign,
                R.id.zagolovok2,
                R.id.Value1,
                R.id.Value2,
                R.id.Value3,
                R.id.Value4
        };

        String[] arrform = {"position",
                "name",
                "a",
                "b",
                "s",
                "kol"
        };
        adapter = new SimpleAdapter(this, arr_brick, R.layout.holder_brick, arrform, arrViews);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty_view);
    }

    /**
     * Works on a copy so the shared list is untouched, giving the net area with the row at
     * position left out.
     */
    private static float squareWithout(ArrayList arr, int position) {
        ArrayList rest = new ArrayList(arr);
        rest.remove(position);
        return Square(rest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item opens CalcVar, and false leaves the selection to other handlers.
        new CalcVar(BrickList.this);
        return false;
    }

}
