package ru.obvador.foreman_free.calc.roomII;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import unnamed.WallItemClickListener;

/**
 * Activity listing the walls of a room. Every row is a Map with keys name, a, b, s, kol and
 * position, where position is "+" for a wall counted in and "-" for an area subtracted. The list
 * lives in the static arr_wall, so it outlives this activity and is shared with RoomTextII.
 */
public class RoomListWallII extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by every instance and read from other classes. It is written to Cache in onDestroy
     * and when a row is deleted.
     */
    public static ArrayList arr_wall = new ArrayList<>();
    public int selectedIndex;
    public ListView listView;
    public SimpleAdapter adapter;
    public View dialogView;
    public AlertDialog dialog;
    public Button okButton;
    public Button cancelButton;
    public CheckBox checkBoxFloor, checkBoxRoof;
    public Intent intent;
    public TextView emptyView;
    public Map entry;
    /**
     * Row taps go to WallItemClickListener. An edit returns here with request code 7 and relies on
     * selectedIndex pointing at the row being changed.
     */
    public AdapterView.OnItemClickListener itemClickListener = new WallItemClickListener(this);

    /**
     * Добавление новых данных
     */
    public void add(View v) {
        // The empty "kol" tells RoomSWallII to open with blank fields. A non-empty value would
        // make it prefill from the other extras.
        intent.putExtra("title", getString(R.string.walls));
        intent.putExtra("kol", "");
        // Request code 0 adds a positive wall in onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Добавление новых данных минусовых стен
     */
    public void min(View v) {
        intent.putExtra("title", getString(R.string.walls));
        intent.putExtra("kol", "");
        // Request code 1 adds a subtracted area in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * Данные из другой активности
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            entry = new HashMap<>();
            entry.put("name", data.getStringExtra("name"));
            entry.put("a", data.getStringExtra("a"));
            entry.put("b", data.getStringExtra("b"));
            // "s" arrives as a float and is stored formatted by DF.num, so later sums parse it
            // back from text.
            entry.put("s", DF.num(data.getFloatExtra("s", 0)));
            entry.put("kol", data.getStringExtra("kol"));
            //Добавление позитивных стен
            if (requestCode == 0) {
                entry.put("position", "+");
                arr_wall.add(entry); //Добавление в массив
            }
            //Добавление негативных стен
            if (requestCode == 1) {
                // A subtraction is rejected when s times kol reaches the current wall area. With
                // s_wall 20 and a 2 x 1 opening, kol 10 gives 20 and is refused, while kol 9 gives
                // 18 and is accepted. When s_wall is 0, every subtraction is refused.
                if (data.getFloatExtra("s", 0) * Integer.parseInt(data.getStringExtra("kol")) >= RoomII.s_wall) {
                    Toast.makeText(this, R.string.null_dop_min_wall, Toast.LENGTH_LONG).show();
                    return;
                }
                entry.put("position", "-");
                arr_wall.add(entry); //Добавление в массив
            }
            //Обновление данных стен
            if (requestCode == 7) {
                //проверка на плюсовые
                if (((Map) arr_wall.get(selectedIndex)).get("position").equals("+")) {
                    entry.put("position", "+");
                    arr_wall.set(selectedIndex, entry); //Добавление в массив
                } else {
                    //проверка на минусовые стены
                    if (RoomII.s_wall > 0 & data.getFloatExtra("s", 0)
                            * Integer.parseInt(data.getStringExtra("kol")) >= RoomII.s_wall) {
                        Toast.makeText(this, R.string.null_dop_min_wall, Toast.LENGTH_LONG).show();
                        return;
                    }
                    entry.put("position", "-");
                    arr_wall.set(selectedIndex, entry); //Добавление в массив
                }
            }

            // Recalculates the shared area and perimeter totals after any change to arr_wall.
            new RoomII().Res(); //Пересчет параметров площадь периметр
            RoomII.edited = true;
            adapter.notifyDataSetChanged(); //Обновление списка

            emptyView.setVisibility(View.GONE); // Пропала надпись пустоты
        }
        //Если  в списке ничего нет - закрыть активность
        if (adapter.getCount() == 0) {
            finish();
        }
    }

    /**
     * Обработчик кнопок диалога
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOK:
                entry = new HashMap<>();
                entry.put("name", ((Map) arr_wall.get(selectedIndex)).get("name").toString());
                // The wall length is stored under "l" in the perimeter entry, not under "a".
                entry.put("l", ((Map) arr_wall.get(selectedIndex)).get("a").toString());
                entry.put("kol", ((Map) arr_wall.get(selectedIndex)).get("kol").toString());

                //проверка на плюсовые
                if (((Map) arr_wall.get(selectedIndex)).get("position").equals("+")) {
                    entry.put("position", "+");
                } else {
                    //если отмечен периметр потолка
                    if (checkBoxRoof.isChecked()) {
                        //если периметр не задан или текущая стена не меньше него, то ошибка
                        if (RoomII.per_roof == 0 | TextFieldUtils.floatFromMap((Map) arr_wall.get(selectedIndex), "a")
                                * Integer.parseInt(((Map) arr_wall.get(selectedIndex)).get("kol").toString()) >= RoomII.per_roof) {
                            Toast.makeText(this, R.string.error_per, Toast.LENGTH_LONG).show();
                            return;
                        }
                        entry.put("position", "-");
                    }

                    //если отмечен периметр пола
                    if (checkBoxFloor.isChecked()) {
                        //если периметр не задан или текущая стена не меньше него, то ошибка
                        if (RoomII.per_floor == 0 | TextFieldUtils.floatFromMap((Map) arr_wall.get(selectedIndex), "a")
                                * Integer.parseInt(((Map) arr_wall.get(selectedIndex)).get("kol").toString()) >= RoomII.per_floor) {
                            Toast.makeText(this, R.string.error_per, Toast.LENGTH_LONG).show();
                            return;
                        }
                        entry.put("position", "-");
                    }
                }

                //если отмечен периметр потолка
                if (checkBoxRoof.isChecked()) {
                    //то добавить текущие стены в массив
                    RoomListPerRoofII.arr_per_roof.add(entry);
                    // The perimeter list is saved straight away, unlike arr_wall, which is saved
                    // on deletion and in onDestroy.
                    Cache.setString("arr_per_roof", Converter.arr_per(RoomListPerRoofII.arr_per_roof));
                    Toast.makeText(this, R.string.add, Toast.LENGTH_LONG).show();
                }

                //если отмечен периметр пола
                if (checkBoxFloor.isChecked()) {
                    //то добавить текущие стены в массив
                    RoomListPerFloorII.arr_per_floor.add(entry);
                    Cache.setString("arr_per_floor", Converter.arr_per(RoomListPerFloorII.arr_per_floor));
                    Toast.makeText(this, R.string.add, Toast.LENGTH_LONG).show();
                }

                new RoomII().Res(); //Пересчет параметров площадь периметр
                RoomII.edited = true;
                dialog.dismiss();
                break;

            case R.id.buttonCancel:
                dialog.dismiss();
                break;
        }
        // Both cases already dismiss the dialog. This also covers any other id.
        dialog.dismiss();
    }

    /**
     * Обработчик пунктов контекстного меню
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        //Удаление записи из списка
        if (item.getItemId() == 1) {
            arr_wall.remove(acmi.position); //удаление из массива
            new RoomII().Res(); //Пересчет параметров площадь периметр
            RoomII.edited = true;
            // Если стен не осталось - заголовок по умолчанию
            if (arr_wall.size() == 0) setTitle(getString(R.string.walls));
            // Rewrites the saved copy. The list is stored again in onDestroy.
            Cache.setString("arr_wall", Converter.arr(arr_wall));

            adapter.notifyDataSetChanged();//Обновление списка
            // Если в списке нет данных - надпись пусто
            if (adapter.getCount() != 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            //Вычисление суммарной площади плюсовых и минусовых стен
            float s = 0;
            // Net area is the sum of s times kol over "+" rows minus the same over "-" rows. For
            // example, 2 rows "+" 10 x 2 and 1 row "-" 1.5 x 1 give 18.5.
            for (int i = 0; i < arr_wall.size(); i++) {
                if (((Map) arr_wall.get(i)).get("position").equals("+")) {
                    float a = TextFieldUtils.floatFromMap((Map) arr_wall.get(i), "s");
                    s = TextFieldUtils.addProduct((Map) arr_wall.get(i), "kol", a, s);
                }
                if (((Map) arr_wall.get(i)).get("position").equals("-")) {
                    float a = TextFieldUtils.floatFromMap((Map) arr_wall.get(i), "s");
                    s = TextFieldUtils.subtractProduct((Map) arr_wall.get(i), "kol", a, s);
                }
            }
            //Отображение суммарной площади в заголовке
            setTitle(ViewUtils.fromHtml(getString(R.string.walls_yes_no, DF.num(s))));

            return true;

            //Диалог добавления стены в периметры
        } else if (item.getItemId() == 2) {
            selectedIndex = acmi.position;
            dialog.show();
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Срабатывает при жизненном цикле класса(старт)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.walls));
        // The instance is not kept. The call is presumably made for what the RoomII constructor
        // does.
        new RoomII();
        intent = new Intent(this, RoomSWallII.class);
        // On a fresh start with no walls, the add screen opens straight away.
        if (savedInstanceState == null && arr_wall.size() == 0) add(null);

        // These keys must match the keys of the row maps. "position" feeds the image view with "+"
        // or "-".
        String[] from = new String[]{"position", "name", "a", "b", "s", "kol"};
        int[] to = new int[]{R.id.list_room_image, R.id.list_room_name, R.id.list_room_l, R.id.list_room_b,
                R.id.list_room_result, R.id.list_room_kol};
        adapter = new SimpleAdapter(this, arr_wall, R.layout.room_list_item, from, to);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        registerForContextMenu(listView);
        emptyView = (TextView) findViewById(R.id.emptyView);

        //---------Вьюха диалога редактирования записи--------------------
        dialogView = LayoutInflater.from(this).inflate(R.layout.room_dialog, null);
        okButton = (Button) dialogView.findViewById(R.id.buttonOK);
        okButton.setOnClickListener(this);
        cancelButton = (Button) dialogView.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);

        checkBoxRoof = (CheckBox) dialogView.findViewById(R.id.checkBoxRoof);
        checkBoxRoof.setChecked(true);
        checkBoxFloor = (CheckBox) dialogView.findViewById(R.id.checkBoxFloor);
        checkBoxFloor.setChecked(true);

        //Создание диалога
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setTitle(R.string.menu_edit);
    }

    /**
     * Срабатывает при вызове контекстного меню
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        //Меню контекста
        menu.add(0, 1, 0, R.string.delete);
        // The second item has the same id, 2, for both signs, and only its label differs.
        if (((Map) arr_wall.get(info.position)).get("position").equals("+")) {
            menu.add(0, 2, 0, R.string.menu_edit);
        } else {
            menu.add(0, 2, 0, R.string.minus);
        }
    }

    /**
     * Вызов опций меню
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.room_list, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // arr_wall is persisted here, when the activity is destroyed, and on row deletion.
        Cache.setString("arr_wall", Converter.arr(arr_wall));
    }

    /**
     * Обработчик меню опций
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item opens CalcVar. Returning false leaves the event to other handlers.
        new CalcVar(this);
        return false;
    }

    /**
     * При возвращении к активности
     */
    @Override
    public void onResume() {
        super.onResume();
        // отображение площади минусовых стен в заголовке активности
        if (RoomII.dop_wall - RoomII.min_wall != 0) {
            setTitle(ViewUtils.fromHtml(getString(R.string.walls_yes_no, DF.num(RoomII.dop_wall - RoomII.min_wall))));
        }
        // Если список данных не пуст - спрятать надпись пуст
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
