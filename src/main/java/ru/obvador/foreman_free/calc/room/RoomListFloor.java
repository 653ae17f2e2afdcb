/*
 * Keeps an editable list of floor-area rows, each marked + or -, and shows them through a
 * SimpleAdapter bound directly to the static arr_floor list. Rows are created or replaced in
 * onActivityResult from the extras RoomS returns, and the request code chooses add (2), subtract
 * (5) or edit (7). Rows are deleted through the context menu. Each accepted change calls
 * room.Res() and then notifyDataSetChanged. Subtractions are checked against Room.s_floor before
 * they are stored, and the list is written to Cache under "arr_floor" in onDestroy.
 */
package ru.obvador.foreman_free.calc.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

import unnamed.RoomFloorItemClickListener;
import unnamed.TextFieldUtils;

public class RoomListFloor extends BaseActivity {
    /**
     * Static, so the rows outlive this activity instance; each element is a Map with keys
     * position, name, a, b, s and kol.
     */
    public static ArrayList arr_floor = new ArrayList<>();
    /**
     * A fresh map is built on each onActivityResult, so rows already held in arr_floor are never
     * modified in place.
     */
    public Map item;
    public SimpleAdapter adapter;
    public ListView listView;
    public TextView emptyView;
    public Room room;
    /**
     * Must hold the edited row's index when a result with request code 7 arrives; this class only
     * reads it.
     */
    public int editIndex;
    /**
     * One Intent is reused for every launch of RoomS, so extras put on it earlier stay unless they
     * are overwritten.
     */
    public Intent intent;
    public AdapterView.OnItemClickListener itemClickListener = new RoomFloorItemClickListener(this);

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.calc_list);
        setTitle(getString(R.string.add_room_floor));
        room = new Room();
        intent = new Intent(this, RoomS.class);
        // Формируем массив данных
        String[] from = new String[]{"position", "name", "a", "b", "s", "kol"};
        // Массив ID ресурсов, куда будут помещаться данные
        int[] to = new int[]{R.id.img_plus_minus, R.id.textColor, R.id.a, R.id.b, R.id.s, R.id.kol};
        // The adapter reads arr_floor itself, not a copy, so each change to the list needs
        // notifyDataSetChanged before the rows redraw.
        adapter = new SimpleAdapter(this, arr_floor, R.layout.calc_item_dop_to, from, to);
        // находим список
        listView = (ListView) findViewById(R.id.listView);
        // присваиваем адаптер списку
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // регистрируем для списка контекстное меню
        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.empty_list_item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the value onContextItemSelected tests for delete.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmiuser = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        if (item.getItemId() == 1) { // удалить 
            // acmiuser.position is the pressed row's adapter index, which matches arr_floor
            // because the adapter is backed by that list.
            arr_floor.remove(acmiuser.position);
            room.Res();
            if (arr_floor.size() == 0) {
                setTitle(getString(R.string.add_room_floor));
                // The cached key is dropped only when no rows remain, but onDestroy still writes
                // the current list back under the same key.
                Cache.remove("arr_floor");
            }
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
            else emptyView.setVisibility(View.VISIBLE);
            // Recomputes the title from the remaining rows: + rows go through addProduct and -
            // rows through subtractProduct, each with the row's parsed s value and its kol key;
            // other position values are skipped, and with no rows the sum stays 0.
            float value, sum = 0;
            for (int i = 0; i < arr_floor.size(); i++) {
                if (((Map) arr_floor.get(i)).get("position").equals("+")) {
                    value = TextFieldUtils.getFloat((Map) arr_floor.get(i), "s");
                    sum = TextFieldUtils.addProduct(((Map) arr_floor.get(i)), "kol", value, sum);
                }
                if (((Map) arr_floor.get(i)).get("position").equals("-")) {
                    value = TextFieldUtils.getFloat((Map) arr_floor.get(i), "s");
                    sum = TextFieldUtils.subtractProduct(((Map) arr_floor.get(i)), "kol", value, sum);
                }
            }
            setTitle(ViewUtils.fromHtml(getString(2131755791, DF.num(sum))));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    public void add(View view) {
        // kol is cleared so a value left on the reused intent is not carried over; request code 2
        // marks the result as an added row.
        intent.putExtra("kol", "");
        intent.putExtra("title", getString(R.string.add_room_floor));
        startActivityForResult(intent, 2);
    }

    public void min(View view) {
        intent.putExtra("kol", "");
        intent.putExtra("title", getString(R.string.add_room_floor));
        // Request code 5 makes onActivityResult treat the result as a subtracted row.
        startActivityForResult(intent, 5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the list untouched.
        if (resultCode == RESULT_OK) {
            item = new HashMap<>();
            item.put("name", data.getStringExtra("name"));
            item.put("a", data.getStringExtra("a"));
            item.put("b", data.getStringExtra("b"));
            // s arrives as a float extra that defaults to 0 and is stored after formatting by
            // DF.num.
            item.put("s", DF.num(data.getFloatExtra("s", 0)));
            item.put("kol", data.getStringExtra("kol"));
            if (requestCode == 2) {
                item.put("position", "+");
                arr_floor.add(item);
            }
            if (requestCode == 5) {
                // Rejected when s times kol reaches Room.s_floor: s 4.5 and kol 2 give 9, which is
                // refused when s_floor is 9 and accepted when it is 10. Integer.parseInt throws
                // NumberFormatException if kol is not a whole number.
                if (data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol")) >=
                        Room.s_floor) {
                    Toast.makeText(this, R.string.err_min_floor, Toast.LENGTH_LONG).show();
                    return;
                }
                item.put("position", "-");
                arr_floor.add(item);
            }
            if (requestCode == 7) {
                // An edit keeps the sign of the row it replaces, and only a - row is checked
                // against the floor area.
                if (((Map) arr_floor.get(editIndex)).get("position").equals("+")) {
                    item.put("position", "+");
                    arr_floor.set(editIndex, item);
                } else {
                    // Unlike a new subtraction, the bound applies only when s_floor is positive.
                    // Both operands of the non-short-circuit & are evaluated. The old value of
                    // the edited row is given back to the floor area first.
                    if (Room.s_floor > 0 &
                            (data.getFloatExtra("s", 0) * Integer.parseInt
                                    (data.getStringExtra("kol")) >= Room.s_floor
                                    + Portions.Min(new ArrayList(arr_floor.subList(editIndex, editIndex + 1))))) {
                        Toast.makeText(this, R.string.err_min_floor, Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.put("position", "-");
                    arr_floor.set(editIndex, item);
                }
            }
            // Reached for any RESULT_OK that was not rejected, including request codes other than
            // 2, 5 and 7, which add no row.
            room.Res();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, whatever its id, constructs a CalcVar with this activity; returning
        // false lets normal menu handling continue.
        new CalcVar(this);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Cache.setString("arr_floor", Converter.arr(arr_floor));
    }

    @Override
    public void onResume() {
        super.onResume();
        // When dop_floor minus min_floor is zero, the title set earlier is left unchanged.
        if (Room.dop_floor - Room.min_floor != 0) setTitle(ViewUtils.fromHtml(getString(2131755791,
                DF.num(Room.dop_floor - Room.min_floor))));
        // The empty view is only hidden here; its starting visibility comes from the layout.
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
    }
}
