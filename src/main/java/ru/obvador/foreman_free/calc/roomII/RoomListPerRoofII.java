/*
 * Shows a static list of rows keyed name, l and kol and lets the user add, edit and delete them
 * through RoomPer started for a result. Code 0 appends a row and code 7 replaces the row at
 * selectedPosition, both marked "+". Each accepted result calls Res() on roomCalc and sets
 * RoomII.edited. A delete recomputes the header total from the remaining rows, and the list goes
 * to Cache via Converter.arr_per on destroy.
 */
package ru.obvador.foreman_free.calc.roomII;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.calc.room.Converter;
import ru.obvador.foreman_free.calc.room.RoomPer;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.TextFieldUtils;

public class RoomListPerRoofII extends BaseActivity {

    /**
     * Static, so rows persist across instances; the adapter is bound to this list and must be
     * notified after every change.
     */
    public static ArrayList arr_per_roof = new ArrayList();
    public RoomII roomCalc;
    public Intent intent;
    public SimpleAdapter adapter;
    public ListView listView;
    public TextView emptyView;
    public Map item;
    public int selectedPosition;
    public Button button;

    /**
     * Loads l, kol and name of the tapped row into the shared intent and opens it with code 7;
     * rows not marked "+" get the per_roof_minus title.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> a, View v, int pos, long id) {

            selectedPosition = pos;
            intent.putExtra("l", ((Map) arr_per_roof.get(pos)).get("l").toString());
            intent.putExtra("kol", ((Map) arr_per_roof.get(pos)).get("kol").toString());
            intent.putExtra("name", ((Map) arr_per_roof.get(pos)).get("name").toString());

            if (((Map) arr_per_roof.get(pos)).get("position").equals("+")) {
                intent.putExtra("title", getResources().getString(R.string.per_roof_plus));
            } else {
                intent.putExtra("title", getResources().getString(R.string.per_roof_minus));
            }

            startActivityForResult(intent, 7);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.plus, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new CalcVar(this);
        return false;
    }

    /**
     * Only title and kol are overwritten; name and l from a previous edit remain on the reused
     * intent.
     */
    public void add(View v) {
        intent.putExtra("title", getResources().getString(R.string.per_roof_plus));
        intent.putExtra("kol", "");
        startActivityForResult(intent, 0);
    }

    /**
     * A replaced row is always stored as "+", whatever its earlier sign.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            item = new HashMap();

            item.put("name", data.getStringExtra("name"));
            item.put("l", data.getStringExtra("l"));
            item.put("kol", data.getStringExtra("kol"));

            if (requestCode == 0) {
                item.put("position", "+");
                arr_per_roof.add(item);
            }

            if (requestCode == 7) {
                item.put("position", "+");
                arr_per_roof.set(selectedPosition, item);
            }
            roomCalc.Res();
            RoomII.edited = true;
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        // Reached on cancel as well, so leaving the first entry without saving, with no rows,
        // finishes the screen.
        if (adapter.getCount() == 0) {
            finish();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The context menu offers only delete, id 1.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == 1) {

            arr_per_roof.remove(acmi.position);
            roomCalc.Res();
            RoomII.edited = true;
            // When the last row goes, the title is reset and the "arr_per_roof" key is removed
            // from Cache.
            if (arr_per_roof.size() == 0) {
                setTitle(getResources().getString(R.string.per_roof_plus));
                Cache.remove("arr_per_roof");
            }

            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            // The new total folds each "+" row's l and kol through addProduct; rows with another
            // sign are skipped, and no rows leaves res at 0.
            float res = 0;
            arr_per_roof.size();
            for (int i = 0; i < arr_per_roof.size(); i++) {
                if (((Map) arr_per_roof.get(i)).get("position").equals("+")) {
                    float l = TextFieldUtils.getFloat((Map) arr_per_roof.get(i), "l");
                    res = TextFieldUtils.addProduct((Map) arr_per_roof.get(i), "kol", l, res);
                }
            }
            setTitle(ViewUtils.fromHtml(getResources().getString(R.string.header_per_roof, DF.num(res))));

            return true;

        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The main layout's btn_add is hidden here.
        button = (Button) findViewById(R.id.btn_add);
        button.setVisibility(View.GONE);

        roomCalc = new RoomII();
        intent = new Intent(this, RoomPer.class);

        // A fresh start with an empty list opens the entry screen right away; both sides of the
        // single & are evaluated.
        if ((savedInstanceState == null) & (arr_per_roof.size() == 0)) {
            add(null);
        }

        String[] from = {"position", "name", "l", "kol"};
        int[] to = {R.id.pos, R.id.text1, R.id.text2, R.id.kol};

        adapter = new SimpleAdapter(this, arr_per_roof, R.layout.item, from, to);

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Header total is RoomII.dop_per_roof minus RoomII.min_per_roof; when it is 0 the title is
        // left unchanged.
        if (RoomII.dop_per_roof - RoomII.min_per_roof != 0)
            setTitle(ViewUtils.fromHtml(getResources().getString(R.string.header_per_roof, DF.num(RoomII.dop_per_roof - RoomII.min_per_roof))));
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, configuration changes included.
        Cache.setString("arr_per_roof", Converter.arr_per(arr_per_roof));
    }
}
