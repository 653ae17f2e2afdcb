/*
 * Keeps an editable list of perimeter rows for the floor, each a length l with a count kol and a +
 * or - mark, bound through a SimpleAdapter to the static arr_per_floor list. The RoomPer screen
 * supplies the rows, and onActivityResult adds them for request code 4, subtracts them for code 6,
 * or replaces the row at editIndex for code 7. A subtracted row is refused when l times kol
 * reaches Room.per_floor. Each stored change calls room.Res() before notifying the adapter, and
 * onDestroy serializes the list into Cache under "arr_per_floor".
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

import unnamed.RoomPerFloorItemClickListener;
import unnamed.TextFieldUtils;

public class RoomListPerFloor extends BaseActivity {
    /**
     * Static, so the rows survive this activity instance; each element is a Map with keys
     * position, name, l and kol.
     */
    public static ArrayList arr_per_floor = new ArrayList<>();
    public Map item;
    public SimpleAdapter adapter;
    public ListView listView;
    public TextView emptyView;
    public Room room;
    /**
     * Read only for request code 7 results; it must already hold the edited row's index when that
     * result arrives.
     */
    public int editIndex;
    /**
     * Reused for every launch of RoomPer, so extras put on it earlier remain unless overwritten.
     */
    public Intent intent;
    public AdapterView.OnItemClickListener itemClickListener = new RoomPerFloorItemClickListener(this);

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Unlike the floor-area list, no title is set here; onResume or a delete supplies it.
        setContentView(R.layout.calc_list);
        room = new Room();
        intent = new Intent(this, RoomPer.class);
        // Формируем массив данных
        String[] from = new String[]{"position", "name", "l", "kol"};
        // Массив ID ресурсов, куда будут помещаться данные
        int[] to = new int[]{R.id.img_plus_minus, R.id.textColor, R.id.calc_text_top, R.id.kol};
        // Backed directly by arr_per_floor, so each mutation of the list must be followed by
        // notifyDataSetChanged.
        adapter = new SimpleAdapter(this, arr_per_floor, R.layout.calc_item_dop_per, from, to);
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
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmiuser = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        if (item.getItemId() == 1) { // удалить 
            // The adapter index equals the list index because the adapter reads arr_per_floor
            // itself.
            arr_per_floor.remove(acmiuser.position); //удаляем строку в массиве
            room.Res();
            if (arr_per_floor.size()==0) {
                setTitle(getString(R.string.add_room_per_floor));
                // The cache entry is removed only when the list becomes empty; onDestroy writes
                // the list again under this key.
                Cache.remove("arr_per_floor");
            }
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
            else emptyView.setVisibility(View.VISIBLE);
            // Rebuilds the title total: + rows feed the row's parsed l value and kol key to
            // addProduct and - rows to subtractProduct, so the sum is 0 when no rows are left.
            float value, sum = 0;
            for (int i = 0; i < arr_per_floor.size(); i++) {
                if (((Map) arr_per_floor.get(i)).get("position").equals("+")) {
                    value = TextFieldUtils.getFloat((Map) arr_per_floor.get(i), "l");
                    sum = TextFieldUtils.addProduct(((Map) arr_per_floor.get(i)), "kol", value, sum);
                }
                if (((Map) arr_per_floor.get(i)).get("position").equals("-")) {
                    value = TextFieldUtils.getFloat((Map) arr_per_floor.get(i), "l");
                    sum = TextFieldUtils.subtractProduct(((Map) arr_per_floor.get(i)), "kol", value, sum);
                }
            }
            setTitle(ViewUtils.fromHtml(getString(2131755779, DF.num(sum))));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    public void add(View view) {
        // kol is reset on the shared intent; request code 4 marks the result as an added row.
        intent.putExtra("kol", "");
        intent.putExtra("title", getString(R.string.add_room_per_floor));
        startActivityForResult(intent, 4);
    }

    public void min(View view) {
        intent.putExtra("kol", "");
        intent.putExtra("title", getString(R.string.add_room_per_floor));
        // Request code 6 sends the result down the subtraction path.
        startActivityForResult(intent, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK change nothing.
        if (resultCode == RESULT_OK) {
            item = new HashMap<>();
            item.put("name", data.getStringExtra("name"));
            item.put("l", data.getStringExtra("l"));
            item.put("kol", data.getStringExtra("kol"));
            if (requestCode == 4) {
                item.put("position", "+");
                arr_per_floor.add(item);
            }
            if (requestCode == 6) {
                // l and kol come back as strings and are parsed here: l 2.5 with kol 3 gives 7.5,
                // refused when per_floor is 7.5 or less. A kol that is not an integer makes
                // Integer.parseInt throw NumberFormatException.
                if (Float.parseFloat(data.getStringExtra("l"))*Integer.parseInt(data.getStringExtra("kol")) >= Room.per_floor) {
                    Toast.makeText(this, R.string.err_min_per_floor, Toast.LENGTH_LONG).show();
                    return;
                }
                item.put("position", "-");
                arr_per_floor.add(item);
            }
            if (requestCode == 7) {
                // The edited row keeps its original sign, and only a - row is bounded.
                if (((Map) arr_per_floor.get(editIndex)).get("position").equals("+")) {
                    item.put("position", "+");
                    arr_per_floor.set(editIndex, item);
                } else {
                    // The non-short-circuit & evaluates both sides, so l and kol are parsed even
                    // when per_floor is not positive.
                    if (Room.per_floor > 0 &
                            (Float.parseFloat(data.getStringExtra("l")) * Integer.parseInt (data.getStringExtra("kol")) >= Room.per_floor)) {
                        Toast.makeText(this, R.string.err_min_per_floor, Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.put("position", "-");
                    arr_per_floor.set(editIndex, item);
                }
            }
            // Runs for every unrejected RESULT_OK, even for a request code that stored no row.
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
        // Every options item constructs a CalcVar with this activity; returning false lets normal
        // menu handling continue.
        new CalcVar(this);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Serializes the rows through Converter.arr_per on each destroy.
        Cache.setString("arr_per_floor", Converter.arr_per(arr_per_floor));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero difference between dop_per_floor and min_per_floor leaves the title untouched.
        if (Room.dop_per_floor - Room.min_per_floor != 0)
            setTitle(ViewUtils.fromHtml(getString(2131755779, DF.num(Room.dop_per_floor - Room.min_per_floor))));
        // The empty view is only hidden here; its initial visibility comes from the layout.
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);

    }
}
