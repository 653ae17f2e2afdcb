/*
 * Keeps an editable list of roof perimeter rows, each a length l with a count kol and a + or -
 * mark, bound through a SimpleAdapter to the static arr_per_roof list. It opens the same RoomPer
 * screen as the floor perimeter list, using request code 3 to add, 5 to subtract and 7 to replace
 * the row at editIndex. A subtracted row is refused when l times kol reaches Room.per_roof. Each
 * stored change calls room.Res() before the adapter is notified, and onDestroy serializes the list
 * into Cache under "arr_per_roof".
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

import unnamed.RoomPerRoofItemClickListener;
import unnamed.TextFieldUtils;

public class RoomListPerRoof extends BaseActivity {
    /**
     * Static, so rows outlive the activity instance; each element is a Map with keys position,
     * name, l and kol.
     */
    public static ArrayList arr_per_roof = new ArrayList<>();
    public Map item;
    public SimpleAdapter adapter;
    public ListView listView;
    public TextView emptyView;
    public Room room;
    /**
     * Read only for request code 7 results; it must hold the edited row's index before that result
     * arrives.
     */
    public int editIndex;
    /**
     * Reused for every launch of RoomPer, so earlier extras stay on it unless overwritten.
     */
    public Intent intent;
    public AdapterView.OnItemClickListener itemClickListener = new RoomPerRoofItemClickListener(this);

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // No title is set here; onResume or a delete supplies it.
        setContentView(R.layout.calc_list);
        room = new Room();
        intent = new Intent(this, RoomPer.class);
        // Формируем массив данных
        String[] from = new String[]{"position", "name", "l", "kol"};
        // Массив ID ресурсов, куда будут помещаться данные
        int[] to = new int[]{R.id.img_plus_minus, R.id.textColor, R.id.calc_text_top, R.id.kol};
        // The adapter is backed directly by arr_per_roof, so each list change needs
        // notifyDataSetChanged.
        adapter = new SimpleAdapter(this, arr_per_roof, R.layout.calc_item_dop_per, from, to);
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
            // The adapter index matches the list index because the adapter reads arr_per_roof
            // itself.
            arr_per_roof.remove(acmiuser.position); //удаляем строку в массиве
            room.Res();
            if (arr_per_roof.size()==0) {
                setTitle(getString(R.string.add_room_per_roof));
                // Removed from Cache only when the list is empty; onDestroy writes the list again
                // under this key.
                Cache.remove("arr_per_roof");
            }
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
            else emptyView.setVisibility(View.VISIBLE);
            // Rebuilds the title total: + rows pass the row's parsed l value and kol key to
            // addProduct and - rows to subtractProduct, leaving 0 when no rows remain.
            float value, sum = 0;
            for (int i = 0; i < arr_per_roof.size(); i++) {
                if (((Map) arr_per_roof.get(i)).get("position").equals("+")) {
                    value = TextFieldUtils.getFloat((Map) arr_per_roof.get(i), "l");
                    sum = TextFieldUtils.addProduct(((Map) arr_per_roof.get(i)), "kol", value, sum);
                }
                if (((Map) arr_per_roof.get(i)).get("position").equals("-")) {
                    value = TextFieldUtils.getFloat((Map) arr_per_roof.get(i), "l");
                    sum = TextFieldUtils.subtractProduct(((Map) arr_per_roof.get(i)), "kol", value, sum);
                }
            }
            setTitle(ViewUtils.fromHtml(getString(2131755781, DF.num(sum))));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    public void add(View view) {
        // kol is reset on the shared intent; request code 3 marks the result as an added row.
        intent.putExtra("kol", "");
        intent.putExtra("title", getString(R.string.add_room_per_roof));
        startActivityForResult(intent, 3);
    }

    public void min(View view) {
        intent.putExtra("kol", "");
        intent.putExtra("title", getString(R.string.add_room_per_roof));
        // Request code 5 sends the result down the subtraction path; it is checked only within
        // this activity, so it does not clash with the floor list's code 5.
        startActivityForResult(intent, 5);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results change the list.
        if (resultCode == RESULT_OK) {
            item = new HashMap<>();
            item.put("name", data.getStringExtra("name"));
            item.put("l", data.getStringExtra("l"));
            item.put("kol", data.getStringExtra("kol"));
            if (requestCode == 3) {
                item.put("position", "+");
                arr_per_roof.add(item);
            }
            if (requestCode == 5) {
                // With l 4 and kol 2 the product 8 is refused when per_roof is 8 or less; the
                // message is the same one the floor perimeter list uses. A kol that is not an
                // integer makes Integer.parseInt throw NumberFormatException.
                if (Float.parseFloat(data.getStringExtra("l"))*Integer.parseInt(data.getStringExtra("kol")) >= Room.per_roof) {
                    Toast.makeText(this, R.string.err_min_per_floor, Toast.LENGTH_LONG).show();
                    return;
                }
                item.put("position", "-");
                arr_per_roof.add(item);
            }
            if (requestCode == 7) {
                // The edited row keeps its original sign, and only a - row is bounded.
                if (((Map) arr_per_roof.get(editIndex)).get("position").equals("+")) {
                    item.put("position", "+");
                    arr_per_roof.set(editIndex, item);
                } else {
                    // Both operands of & are evaluated, so l and kol are parsed even when per_roof
                    // is not positive.
                    if (Room.per_roof > 0 &
                            (Float.parseFloat(data.getStringExtra("l")) *
                                    Integer.parseInt(data.getStringExtra("kol")) >= Room.per_roof)) {
                        Toast.makeText(this, R.string.err_min_per_floor, Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.put("position", "-");
                    arr_per_roof.set(editIndex, item);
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
        // Every options item constructs a CalcVar with this activity and returns false.
        new CalcVar(this);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Serializes the rows through Converter.arr_per on each destroy.
        Cache.setString("arr_per_roof", Converter.arr_per(arr_per_roof));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero difference between dop_per_roof and min_per_roof leaves the title as it was.
        if (Room.dop_per_roof - Room.min_per_roof != 0)
            setTitle(ViewUtils.fromHtml(getString(2131755781, DF.num(Room.dop_per_roof - Room.min_per_roof))));
        // The empty view is only hidden here, never shown; its initial visibility comes from the
        // layout.
        if (adapter.getCount() != 0) emptyView.setVisibility(View.GONE);
    }
}
