/*
 * Shows a static list of floor rows and lets the user add, edit, delete or copy them. Each row is
 * a map of name, a, b, s, kol and a position of "+" or "-". RoomSII is started for a result with
 * code 0 (plus), 1 (minus) or 7 (edit the row at selectedPosition). onActivityResult builds the
 * new map, checks minus rows against RoomII.s_floor, then calls Res() and sets RoomII.edited. The
 * context menu deletes a row or copies it into RoomListRoofII.arr_roof.
 */
package ru.obvador.foreman_free.calc.roomII;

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
import ru.obvador.foreman_free.calc.room.Converter;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.utils.ViewUtils;

import unnamed.TextFieldUtils;

public class RoomListFloorII extends BaseActivity {

    /**
     * Static, so the rows outlive this activity and every instance sees them; the adapter reads
     * this list directly, so each change must be followed by adapter.notifyDataSetChanged().
     */
    public static ArrayList arr_floor = new ArrayList();
    public RoomII roomCalc;
    public Intent intent;
    public SimpleAdapter adapter;
    public ListView listView;
    public TextView emptyView;
    public Map item;
    /**
     * Index of the row being edited or copied; it is set before the code 7 launch so
     * onActivityResult knows which row to replace.
     */
    public int selectedPosition;

    /**
     * Fills the shared intent with the tapped row's values and opens it for editing; the title
     * follows the row's sign, and on return the row keeps that sign.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> a, View v, int pos, long id) {

            selectedPosition = pos;
            intent.putExtra("a", ((Map) arr_floor.get(pos)).get("a").toString());
            intent.putExtra("b", ((Map) arr_floor.get(pos)).get("b").toString());
            intent.putExtra("kol", ((Map) arr_floor.get(pos)).get("kol").toString());
            intent.putExtra("name", ((Map) arr_floor.get(pos)).get("name").toString());

            if (((Map) arr_floor.get(pos)).get("position").equals("+")) {
                intent.putExtra("title", getResources().getString(R.string.plus_calc_floor));
            } else {
                intent.putExtra("title", getResources().getString(R.string.min_calc_floor));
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
     * Copies the row at selectedPosition into RoomListRoofII.arr_roof, keeping its sign.
     */
    public void addFloorToRoof() {
        item = new HashMap();
        item.put("name", ((Map) arr_floor.get(selectedPosition)).get("name").toString());
        item.put("a", ((Map) arr_floor.get(selectedPosition)).get("a").toString());
        item.put("b", ((Map) arr_floor.get(selectedPosition)).get("b").toString());
        // s is recomputed from a and b rather than copied: a = 2.5 and b = 4 give DF.num applied
        // to 10.0.
        item.put("s", DF.num(TextFieldUtils.getFloat((Map) arr_floor.get(selectedPosition), "a") * Float.parseFloat(((Map) arr_floor.get(selectedPosition)).get("b").toString())));
        item.put("kol", ((Map) arr_floor.get(selectedPosition)).get("kol").toString());
        if (((Map) arr_floor.get(selectedPosition)).get("position").equals("+")) {
            item.put("position", "+");
        } else {
            // A minus row is refused when s_roof is 0 or when the row's stored s times kol reaches
            // s_roof: s 3 and kol 2 give 6, refused for s_roof 6 and accepted for 7; kol must
            // parse as an int.
            if ((RoomII.s_roof == 0) | (TextFieldUtils.getFloat((Map) arr_floor.get(selectedPosition), "s") * Integer.parseInt(((Map) arr_floor.get(selectedPosition)).get("kol").toString()) >= RoomII.s_roof)) {
                Toast.makeText(this, R.string.roof_error, Toast.LENGTH_LONG).show();
                return;
            } else {
                item.put("position", "-");
            }
        }

        // Appends the copy and writes the whole roof list to Cache under "arr_roof" before
        // reporting success.
        RoomListRoofII.arr_roof.add(item);
        Cache.setString("arr_roof", Converter.arr(RoomListRoofII.arr_roof));
        Toast.makeText(this, R.string.floor_done, Toast.LENGTH_LONG).show();
        // Res() runs on a fresh RoomII instance, not on roomCalc.
        new RoomII().Res();
        RoomII.edited = true;
    }

    /**
     * Only title and kol are reset, so other extras left on the shared intent by an earlier edit
     * stay on it.
     */
    public void add(View v) {
        intent.putExtra("title", getResources().getString(R.string.plus_calc_floor));
        intent.putExtra("kol", "");
        startActivityForResult(intent, 0);
    }

    /**
     * The "-" sign comes from request code 1 in onActivityResult, not from the title passed here.
     */
    public void min(View v) {
        intent.putExtra("title", getResources().getString(R.string.plus_calc_floor));
        intent.putExtra("kol", "");
        startActivityForResult(intent, 1);
    }

    /**
     * Only RESULT_OK changes the list; the new map takes name, a, b, s and kol from the returned
     * intent, with s defaulting to 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            item = new HashMap();

            item.put("name", data.getStringExtra("name"));
            item.put("a", data.getStringExtra("a"));
            item.put("b", data.getStringExtra("b"));
            item.put("s", DF.num(data.getFloatExtra("s", 0)));
            item.put("kol", data.getStringExtra("kol"));

            if (requestCode == 0) {
                item.put("position", "+");
                arr_floor.add(item);
            }

            if (requestCode == 1) {
                // Refused when s times kol reaches RoomII.s_floor: s 2.5 and kol 4 give 10,
                // refused for s_floor 10 and accepted for 12. The early return skips Res() and the
                // empty-list check.
                if (data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol")) >= RoomII.s_floor) {
                    Toast.makeText(this, R.string.floor_error, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    item.put("position", "-");
                    arr_floor.add(item);
                }
            }

            if (requestCode == 7) {
                // On edit the row keeps its old sign; a minus row is rechecked against s_floor,
                // but only while s_floor is above 0.
                if (((Map) arr_floor.get(selectedPosition)).get("position").equals("+")) {
                    item.put("position", "+");
                    arr_floor.set(selectedPosition, item);
                } else {
                    if ((RoomII.s_floor > 0) & (data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol")) >= RoomII.s_floor)) {
                        Toast.makeText(this, R.string.floor_error, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        item.put("position", "-");
                        arr_floor.set(selectedPosition, item);
                    }
                }
            }
            roomCalc.Res();
            RoomII.edited = true;
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        // Runs on cancel too: cancelling the first entry opened from onCreate leaves the list
        // empty and closes the screen.
        if (adapter.getCount() == 0) {
            finish();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.add(0, 1, 0, R.string.delete);
        if (((Map) arr_floor.get(info.position)).get("position").equals("+")) {
            menu.add(0, 2, 0, R.string.add_floor);
        } else {
            menu.add(0, 2, 0, R.string.addd_floor);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == 1) {

            arr_floor.remove(acmi.position);
            // Deleting the last row resets the title and drops the cached copy.
            if (arr_floor.size() == 0) {
                setTitle(getResources().getString(R.string.plus_calc_floor));
                Cache.remove("arr_floor");
            }

            roomCalc.Res();
            RoomII.edited = true;
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            // Rebuilds the title total: "+" rows go through addProduct and "-" rows through
            // subtractProduct, each with the row's s and kol; rows with any other position add
            // nothing.
            float res = 0;
            float s;
            arr_floor.size();
            for (int i = 0; i < arr_floor.size(); i++) {
                if (((Map) arr_floor.get(i)).get("position").equals("+")) {
                    s = TextFieldUtils.getFloat((Map) arr_floor.get(i), "s");
                    res = TextFieldUtils.addProduct((Map) arr_floor.get(i), "kol", s, res);
                }
                if (((Map) arr_floor.get(i)).get("position").equals("-")) {
                    s = TextFieldUtils.getFloat((Map) arr_floor.get(i), "s");
                    res = TextFieldUtils.subtractProduct((Map) arr_floor.get(i), "kol", s, res);
                }
            }
            setTitle(ViewUtils.fromHtml(getResources().getString(R.string.header_floor_list, DF.num(res))));

            return true;

        } else if (item.getItemId() == 2) {

            selectedPosition = acmi.position;
            addFloorToRoof();
            return true;
        }
        {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setTitle(getResources().getString(R.string.plus_calc_floor));

        roomCalc = new RoomII();
        intent = new Intent(this, RoomSII.class);

        // On a fresh start with no rows the add screen opens at once; a restored or non-empty list
        // does not trigger it. The single & evaluates both sides.
        if ((savedInstanceState == null) & (arr_floor.size() == 0)) {
            add(null);
        }

        String[] from = {"position", "name", "a", "b", "s", "kol"};
        int[] to = {R.id.pos, R.id.text1, R.id.first, R.id.last, R.id.s, R.id.kol};

        adapter = new SimpleAdapter(this, arr_floor, R.layout.item_floor, from, to);

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header total is RoomII.dop_floor minus RoomII.min_floor; when that is 0 the title
        // set earlier stays.
        if (RoomII.dop_floor - RoomII.min_floor != 0)
            setTitle(ViewUtils.fromHtml(getResources().getString(R.string.header_floor_list, DF.num(RoomII.dop_floor - RoomII.min_floor))));
        if (adapter.getCount() != 0)
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes the list to Cache on every destroy, including configuration changes.
        Cache.setString("arr_floor", Converter.arr(arr_floor));
    }
}
