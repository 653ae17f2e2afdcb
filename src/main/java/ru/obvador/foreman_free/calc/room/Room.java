/*
 * Calculates wall, ceiling and floor areas and ceiling and floor perimeters of a rectangular room
 * from the length, width and height typed into three fields, adjusted by added and deducted
 * amounts held in static lists that the RoomList screens edit. Each edit of a field runs Result,
 * which reads the sizes, calls Res to total the lists through Portions and recompute the static
 * results, and writes the nonzero ones to the text view. Records are saved to and loaded from the
 * "room" table through DBSave, with each list stored as a string made by Converter; id and save
 * track whether the screen matches a stored record. Static values and lists are cleared on a fresh
 * start and carried across recreation through the instance state bundle and Cache.
 */
package ru.obvador.foreman_free.calc.room;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.calc.gyps.GypsRoof;
import ru.obvador.foreman_free.calc.plinth.Plinth;
import ru.obvador.foreman_free.consumption.ListItems;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.DF;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TextFieldUtils;

/**
 * Acts as the text watcher for the three size fields and as the listener for the name dialog,
 * whose result triggers the database save.
 */
public class Room extends BaseActivityAd implements TextWatcher, OnDialogClickListener {

    /**
     * Results and list totals, static so they live beyond one instance of this activity, which is
     * why onCreate and onDestroy reset some of them; in Res each dop_ value is added to and each
     * min_ value subtracted from its base area or perimeter, while dop_slope and s_slope are only
     * shown and enter no other total.
     */
    public static float length, width, height, s_wall, s_roof, s_floor, per_roof, per_floor,
    dop_wall, min_wall, dop_roof, min_roof, dop_floor, min_floor, dop_per_roof, min_per_roof,
    dop_per_floor, min_per_floor, dop_slope, s_slope;
    public TextView tv;
    public Context context;
    public DBSave database;
    public EditText etL, etW, etH;
    /**
     * table is set to "room" in onCreate and names the database table; filename is the record name
     * shown as the title.
     */
    public String filename, table;
    /**
     * -1 means the data has not been stored yet, so the next save inserts a row instead of
     * updating one.
     */
    public long id;
    /**
     * True while the screen matches a stored record or was opened to load one; the back button
     * asks before leaving only when this is false and the wall area is nonzero.
     */
    public boolean save;

    @Override
    public void afterTextChanged(Editable s) {
        // An edit of a size marks the result as unsaved.
        save = false;
        // Runs on every edit, so also on the setText calls made while loading, restoring or
        // starting a new document.
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void floor(View v) {
        // Like the other list buttons below, opens its list only once the wall area is nonzero;
        // otherwise a toast asks for input.
        if (s_wall != 0) startActivity(new Intent(this, RoomListFloor.class));
        else ViewUtils.toastLong(this, R.string.input);
    }

    @Override
    public void onActivityResult(int reqestCode, int resultCode, Intent data) {
        super.onActivityResult(reqestCode, resultCode, data);
        // Besides a successful load, a cancelled result closes the activity when it still carries
        // the menu extra, i.e. it was started straight into the save list.
        if (resultCode == RESULT_OK) {
            // Request code 1 is the saved-record list, which returns the chosen record's ID;
            // onCreate also calls this directly, passing its own intent as data.
            if (reqestCode == 1) {
                // With the extra removed, a later cancel from the save list no longer closes this
                // screen through the check at the end of this method.
                getIntent().removeExtra("menu");//удаление данных активности менб
                // Получаем из неё какие-нибудь данные по ключу
                id = data.getLongExtra("ID", 0);
                filename = database.select(id, table, "name");
                setTitle(filename);
                // Each setText below fires afterTextChanged, which clears save; the flag is kept
                // here and put back after the three fields are filled.
                boolean saved = save;
                etL.setText(database.select(id, table, "l"));
                etW.setText(database.select(id, table, "w"));
                etH.setText(database.select(id, table, "h"));
                save = saved;
                // The lists are emptied before addAll, otherwise the stored entries would be added
                // to those already in memory; the results computed during setText used the old
                // lists, so Result runs again at the end.
                RoomListWall.arr_wall.clear();
                RoomListRoof.arr_roof.clear();
                RoomListFloor.arr_floor.clear();
                RoomListPerRoof.arr_per_roof.clear();
                RoomListPerFloor.arr_per_floor.clear();
                RoomListSlope.arr_slope.clear();
                RoomListSlopeM2.arr_slope_m2.clear();
                RoomListWall.arr_wall.addAll(Converter.arr(database.select(id, table, "arr_wall")));//вытаскиваем из бд список
                RoomListRoof.arr_roof.addAll(Converter.arr(database.select(id, table, "arr_roof")));
                RoomListFloor.arr_floor.addAll(Converter.arr(database.select(id, table, "arr_floor")));
                // The ceiling and floor perimeter lists and the slope list use the arr_per format
                // under the columns arr_part_roof, arr_part_floor and arr_slope; the other lists
                // use arr.
                RoomListPerRoof.arr_per_roof.addAll(Converter.arr_per(database.select(id, table, "arr_part_roof")));
                RoomListPerFloor.arr_per_floor.addAll(Converter.arr_per(database.select(id, table, "arr_part_floor")));
                RoomListSlope.arr_slope.addAll(Converter.arr_per(database.select(id, table, "arr_slope")));
                RoomListSlopeM2.arr_slope_m2.addAll(Converter.arr(database.select(id, table, "arr_slope_m2")));
                Result();//вызываем метод результат
            }
        } if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();
    }

    @Override
    public void onBackPressed() {
        // A nonzero wall area with unsaved changes opens the exit dialog instead of leaving;
        // otherwise Cache is cleared and the activity finishes.
        if (this.s_wall != 0 & !save) {
            DialogExit exit = new DialogExit();
            exit.show(getFragmentManager(), "DialogExit");
        } else {
            Cache.clear();
            finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room);
        context = this;
        table = "room";

        database = new DBSave(this);

        etL = (EditText)findViewById(R.id.etL);
        etW = (EditText)findViewById(R.id.etW);
        etH = (EditText)findViewById(R.id.etH);
        tv = (TextView)findViewById(R.id.room);

        // Each size field gets the "m" input mode and this activity as its watcher, so any edit
        // reaches afterTextChanged.
        TextFieldUtils.setInputMode(etL, "m");
        etL.addTextChangedListener(this);
        TextFieldUtils.setInputMode(etW, "m");
        etW.addTextChangedListener(this);
        TextFieldUtils.setInputMode(etH, "m");
        etH.addTextChangedListener(this);

        // The lists are static and may still hold data from an earlier instance; on a recreate
        // they are kept and refilled in onRestoreInstanceState instead.
        if (savedInstanceState == null) {//чистим буфер при старте
            id = -1;
            filename = "";
            RoomListWall.arr_wall.clear();
            RoomListRoof.arr_roof.clear();
            RoomListFloor.arr_floor.clear();
            RoomListPerRoof.arr_per_roof.clear();
            RoomListPerFloor.arr_per_floor.clear();
            RoomListSlope.arr_slope.clear();
            RoomListSlopeM2.arr_slope_m2.clear();
            length = width = height = s_wall = 0;
        }
        // On a fresh start, the "ID" extra loads a saved record immediately. It is marked as saved,
        // so the back button does not prompt.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            // The activity's own intent serves as the result data, so its "ID" extra is read as
            // the record id.
            onActivityResult(1, RESULT_OK, getIntent());//если получаем данные через getIntent()
            save = true;
        }
        // Menu value 1 opens the saved-record list at once with request code 1; its result comes
        // back to onActivityResult, where a cancel closes this screen.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityForResult(new Intent(this, ListSave.class).putExtra("table", table), 1);
            save = true;
        }       
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc, menu);
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static sizes and wall area are zeroed so a later instance does not start with them;
        // the other static results keep their values until the next Res.
        length = width = height = s_wall = 0;
        database.close();
    }

    @Override
    public void onDialogResult(String name, int menu) {
        // The name becomes the title for any menu value, but only 0 writes to the database.
        filename = name;
        setTitle(filename);
        if (menu == 0) {
            // The row stores the sizes as numbers and each list as a Converter string, under the
            // same column names and formats that onActivityResult reads back.
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.date_format_sec());
            values.put("name", filename);
            values.put("l", length);
            values.put("w", width);
            values.put("h", height);
            values.put("arr_wall", Converter.arr(RoomListWall.arr_wall));
            values.put("arr_roof", Converter.arr(RoomListRoof.arr_roof));
            values.put("arr_floor", Converter.arr(RoomListFloor.arr_floor));
            values.put("arr_part_roof", Converter.arr_per(RoomListPerRoof.arr_per_roof));
            values.put("arr_part_floor", Converter.arr_per(RoomListPerFloor.arr_per_floor));
            values.put("arr_slope", Converter.arr_per(RoomListSlope.arr_slope));
            values.put("arr_slope_m2", Converter.arr(RoomListSlopeM2.arr_slope_m2));
            if (id == -1) {//если сохраняется новый документ
                // insert returns the new row id, which is kept so the next save from this screen
                // updates that row.
                id = database.insert(values, table);
                ViewUtils.toastLong(context, R.string.saved);
            }
            else {
                database.update(values, table, id);
                ViewUtils.toastLong(context, R.string.Re_saved);
            }
            // After either branch the screen counts as saved, and an automatic backup is started.
            save = true;
            new AutoBackup(context, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The name dialog is built for every item but is shown only by the list item.
        final DialogNameFrag2 dialog = new DialogNameFrag2(this);
        dialog.setOnDialogClickListener(this);
        switch (item.getItemId()) {
        case R.id.new_save://Новый файл
            // New document: forgets the record id and name, clears the fields, lists and Cache,
            // and zeroes the sizes; clearing a field runs Result, which empties the text view
            // because a field is empty.
            id = -1;
            filename = "";
            save = false;
            setTitle(R.string.title_activity_room);
            etL.setText("");
            etW.setText("");
            etH.setText("");
            RoomListWall.arr_wall.clear();
            RoomListRoof.arr_roof.clear();
            RoomListFloor.arr_floor.clear();
            RoomListPerRoof.arr_per_roof.clear();
            RoomListPerFloor.arr_per_floor.clear();
            RoomListSlope.arr_slope.clear();
            RoomListSlopeM2.arr_slope_m2.clear();
            Cache.clear();
            length = width = height = s_wall = 0;
            Result();
            break;
        case R.id.items:
            // Items that lead to other screens need a nonzero wall area and otherwise show the
            // input toast.
            if (s_wall != 0) startActivity(new Intent(this, ListItems.class).putExtra("room", ""));
            else ViewUtils.toastLong(this, R.string.input);
            break;
        case R.id.gyps:
            if (s_wall != 0) {
                Intent intent = new Intent(this, GypsRoof.class);
                // The ceiling plaster screen receives length and width as text made by DF.num,
                // under the keys "l" and "w".
                intent.putExtra("l", DF.num(length));
                intent.putExtra("w", DF.num(width));
                startActivity(intent);
            } else
                ViewUtils.toastLong(this, R.string.input);
            break;
        case R.id.per_roof:
            // The plinth screen gets the ceiling perimeter here, and the floor perimeter in the
            // next item, as its length "l".
            if (s_wall != 0) startActivity(new Intent(this, Plinth.class).putExtra("l", DF.num(per_roof)));
            else ViewUtils.toastLong(this, R.string.input);
            break;
        case R.id.per_floor:
            if (s_wall != 0) startActivity(new Intent(this, Plinth.class).putExtra("l", DF.num(per_floor)));
            else ViewUtils.toastLong(this, R.string.input);
            break;
        case R.id.smeta2:
            if (s_wall != 0) startActivity(new Intent(this, ListName.class));
            else ViewUtils.toastLong(this, R.string.input);
            break;
        case R.id.help_room_cm:
            new DialogDemo().show(getFragmentManager(), "DialogDemo");
            break;
        case R.id.help_room_all:
            new DialogDemo().show(getFragmentManager(), "DialogDemo");
            break;
        case R.id.help_room:
            new DialogDemo().show(getFragmentManager(), "DialogDemo");
            break;
        case R.id.list:
            if (s_wall != 0) {
                // Shows the name dialog with the current name; its result arrives in
                // onDialogResult, which saves when the menu value is 0.
                dialog.setArg(filename, 0);
                dialog.show();
            } else ViewUtils.toastLong(this, R.string.input);
            break;
        case R.id.save:
            // Opens the saved-record list with request code 1, handled in onActivityResult.
            Intent intent = new Intent(this, ListSave.class);
            intent.putExtra("table", table);
            startActivityForResult(intent, 1);
            break;
        case R.id.calc_var:
            new CalcVar(this);
            break;
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    /**
     * Restores the field texts and all totals. Each shared list is refilled from its cached string
     * only when it is empty, so lists that survived in memory are not duplicated. The ceiling and
     * floor perimeter lists and the slope list are read with the arr_per format, the others with arr.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Setting the texts runs the watcher, which clears save; save is read back from the bundle
        // further down, after these calls.
        etL.setText(savedInstanceState.getString("L"));
        etW.setText(savedInstanceState.getString("W"));
        etH.setText(savedInstanceState.getString("H"));
        // The totals are put back as stored, and Result at the end recomputes them from the
        // restored fields and the refilled lists.
        s_wall = savedInstanceState.getFloat("s_wall");
        s_floor = savedInstanceState.getFloat("s_floor");
        s_roof = savedInstanceState.getFloat("s_roof");
        per_roof = savedInstanceState.getFloat("per_roof");
        per_floor = savedInstanceState.getFloat("per_floor");
        dop_wall = savedInstanceState.getFloat("dop_wall");
        min_wall = savedInstanceState.getFloat("min_wall");
        dop_roof = savedInstanceState.getFloat("dop_roof");
        min_roof = savedInstanceState.getFloat("min_roof");
        dop_floor = savedInstanceState.getFloat("dop_floor");
        min_floor = savedInstanceState.getFloat("min_floor");
        dop_per_roof = savedInstanceState.getFloat("dop_per_roof");
        min_per_roof = savedInstanceState.getFloat("min_per_roof");
        dop_per_floor = savedInstanceState.getFloat("dop_per_floor");
        min_per_floor = savedInstanceState.getFloat("min_per_floor");
        dop_slope = savedInstanceState.getFloat("dop_slope");
        s_slope = savedInstanceState.getFloat("s_slope");
        if (RoomListWall.arr_wall.size() == 0 | RoomListWall.arr_wall == null) {
            RoomListWall.arr_wall.addAll(Converter.arr(Cache.getString("arr_wall")));
        }
        if (RoomListRoof.arr_roof.size() == 0 | RoomListRoof.arr_roof == null) {
            RoomListRoof.arr_roof.addAll(Converter.arr(Cache.getString("arr_roof")));
        }
        if (RoomListFloor.arr_floor.size() == 0 | RoomListFloor.arr_floor == null) {
            RoomListFloor.arr_floor.addAll(Converter.arr(Cache.getString("arr_floor")));
        }
        if (RoomListPerRoof.arr_per_roof.size() == 0 | RoomListPerRoof.arr_per_roof == null) {
            // The cache keys for the perimeter lists are arr_per_roof and arr_per_floor, which
            // differ from the database columns arr_part_roof and arr_part_floor.
            RoomListPerRoof.arr_per_roof.addAll(Converter.arr_per(Cache.getString("arr_per_roof")));
        }
        if (RoomListPerFloor.arr_per_floor.size() == 0 | RoomListPerFloor.arr_per_floor == null) {
            RoomListPerFloor.arr_per_floor.addAll(Converter.arr_per(Cache.getString("arr_per_floor")));
        }
        if (RoomListSlope.arr_slope.size() == 0 | RoomListSlope.arr_slope == null) {
            RoomListSlope.arr_slope.addAll(Converter.arr_per(Cache.getString("arr_slope")));
        }
        if (RoomListSlopeM2.arr_slope_m2.size() == 0 | RoomListSlopeM2.arr_slope_m2 == null) {
            RoomListSlopeM2.arr_slope_m2.addAll(Converter.arr(Cache.getString("arr_slope_m2")));
        }
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        Result();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lists are static and are edited by the list screens opened from here, so the totals
        // are recomputed whenever this screen comes back to the front.
        Result();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match those read in onRestoreInstanceState; the lists are not put in the
        // bundle, since the restore takes them from memory or Cache.
        TextFieldUtils.saveText(etL, savedInstanceState, "L");
        TextFieldUtils.saveText(etW, savedInstanceState, "W");
        TextFieldUtils.saveText(etH, savedInstanceState, "H");
        savedInstanceState.putFloat("s_wall", s_wall);
        savedInstanceState.putFloat("s_floor", s_floor);
        savedInstanceState.putFloat("s_roof", s_roof);
        savedInstanceState.putFloat("per_roof", per_roof);
        savedInstanceState.putFloat("per_floor", per_floor);
        savedInstanceState.putFloat("dop_wall", dop_wall);
        savedInstanceState.putFloat("min_wall", min_wall);
        savedInstanceState.putFloat("dop_roof", dop_roof);
        savedInstanceState.putFloat("min_roof", min_roof);
        savedInstanceState.putFloat("dop_floor", dop_floor);
        savedInstanceState.putFloat("min_floor", min_floor);
        savedInstanceState.putFloat("dop_per_roof", dop_per_roof);
        savedInstanceState.putFloat("min_per_roof", min_per_roof);
        savedInstanceState.putFloat("dop_per_floor", dop_per_floor);
        savedInstanceState.putFloat("min_per_floor", min_per_floor);
        savedInstanceState.putFloat("dop_slope", dop_slope);
        savedInstanceState.putFloat("s_slope", s_slope);
        savedInstanceState.putString("filename", filename);
        savedInstanceState.putBoolean("save", save);
        savedInstanceState.putLong("id", id);
    }

    public void per_floor(View v) {
        if (s_wall != 0) startActivity(new Intent(this, RoomListPerFloor.class));
        else ViewUtils.toastLong(this, R.string.input);
    }

    public void per_roof(View v) {
        if (s_wall != 0) startActivity(new Intent(this, RoomListPerRoof.class));
        else ViewUtils.toastLong(this, R.string.input);
    }

    public void roof(View v) {
        if (s_wall != 0) startActivity(new Intent(this, RoomListRoof.class));
        else ViewUtils.toastLong(this, R.string.input);
    }

    public void slope(View view) {
        if (s_wall != 0) startActivity(new Intent(this, RoomListSlope.class));
        else ViewUtils.toastLong(this, R.string.input);
    }

    public void slopeM2(View view) {
        if (s_wall != 0) startActivity(new Intent(this, RoomListSlopeM2.class));
        else ViewUtils.toastLong(this, R.string.input);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    public void walls(View v) {
        if (s_wall != 0) startActivity(new Intent(this, RoomListWall.class));
        else ViewUtils.toastLong(this, R.string.input);
    }
    public void Res() {
        // Each amount comes from the static list, or from the list decoded from its Cache string
        // when that list reference is null; values from Dop and DopPer are later added, those from
        // Min and MinPer subtracted.
        dop_wall = RoomListWall.arr_wall == null ? Portions.Dop(Converter.arr(Cache.getString("arr_wall"))) : Portions.Dop(RoomListWall.arr_wall);
        min_wall = RoomListWall.arr_wall == null ? Portions.Min(Converter.arr(Cache.getString("arr_wall"))) : Portions.Min(RoomListWall.arr_wall);
        dop_roof = RoomListRoof.arr_roof == null ? Portions.Dop(Converter.arr(Cache.getString("arr_roof"))) : Portions.Dop(RoomListRoof.arr_roof);
        min_roof = RoomListRoof.arr_roof == null ? Portions.Min(Converter.arr(Cache.getString("arr_roof"))) : Portions.Min(RoomListRoof.arr_roof);
        dop_floor = RoomListFloor.arr_floor == null ? Portions.Dop(Converter.arr(Cache.getString("arr_floor"))) : Portions.Dop(RoomListFloor.arr_floor);
        min_floor = RoomListFloor.arr_floor == null ? Portions.Min(Converter.arr(Cache.getString("arr_floor"))) : Portions.Min(RoomListFloor.arr_floor);
        dop_per_roof = RoomListPerRoof.arr_per_roof == null ? Portions.DopPer(Converter.arr_per(Cache.getString("arr_per_roof"))) : Portions.DopPer(RoomListPerRoof.arr_per_roof);
        min_per_roof = RoomListPerRoof.arr_per_roof == null ? Portions.MinPer(Converter.arr_per(Cache.getString("arr_per_roof"))) : Portions.MinPer(RoomListPerRoof.arr_per_roof);
        dop_per_floor = RoomListPerFloor.arr_per_floor == null ? Portions.DopPer(Converter.arr_per(Cache.getString("arr_per_floor"))) : Portions.DopPer(RoomListPerFloor.arr_per_floor);
        min_per_floor = RoomListPerFloor.arr_per_floor == null ? Portions.MinPer(Converter.arr_per(Cache.getString("arr_per_floor"))) : Portions.MinPer(RoomListPerFloor.arr_per_floor);
        dop_slope = RoomListSlope.arr_slope == null ? Portions.DopPer(Converter.arr_per(Cache.getString("arr_slope"))) : Portions.DopPer(RoomListSlope.arr_slope);
        s_slope = RoomListSlopeM2.arr_slope_m2 == null ? Portions.Dop(Converter.arr(Cache.getString("arr_slope_m2"))) : Portions.Dop(RoomListSlopeM2.arr_slope_m2);

        // For length 4, width 3 and height 2.5 with 2 added and 3.5 deducted: (4 + 3) * 2 * 2.5 =
        // 35, then 35 + 2 - 3.5 = 33.5.
        s_wall = (length + width) * 2 * height + dop_wall - min_wall;//сумма площадей стен минус проёмы+ доп материал
        // Ceiling and floor share the base area length * width, e.g. 4 * 3 = 12, and the
        // perimeters below share 2 * (4 + 3) = 14; each has its own added and deducted amounts.
        s_roof = length * width + dop_roof - min_roof;//сумма площадей крыш
        s_floor = length * width + dop_floor - min_floor;//сумма площадей пола
        per_roof = 2 * (length + width) + dop_per_roof - min_per_roof;//сумма периметров крыши
        per_floor = 2 * (length + width) + dop_per_floor - min_per_floor;//сумма периметров пола
    }
    public void Result() {
        // Any empty field clears the output and returns early, leaving every static result at its
        // previous value.
        if (etL.length() == 0 | etW.length() == 0 | etH.length() == 0) {
            tv.setText("");
            return;
        }
        length = TextFieldUtils.readValue(etL);//длина
        width = TextFieldUtils.readValue(etW);//ширина
        height = TextFieldUtils.readValue(etH);//высота

        // Res needs the three sizes read above, because its base areas and perimeters are built
        // from them.
        Res();

        //сумма площадей стен минус проёмы
        if (s_wall != 0)
        {
            // Only nonzero values get a line; the wall area starts the text with setText, and each
            // later line is appended after a newline.
            tv.setText(ViewUtils.fromHtml(getString(R.string.s_wall_room, NF.num(s_wall))));
            tv.append("\n");
        }
        //сумма доп. площадей стен
        if (dop_wall != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.s_dop_wall, NF.num(dop_wall))));
            tv.append("\n");
        }
        //вычеты
        if (min_wall != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.s_min_wall, NF.num(min_wall))));
            tv.append("\n");
        }
        //сумма площадей крыш
        if (s_roof != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.s_roof_room, NF.num(s_roof))));
            tv.append("\n");
        }
        //сумма доп. площадей крыш
        if (dop_roof != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.s_dop_wall, NF.num(dop_roof))));
            tv.append("\n");
        }
        //вычеты
        if (min_roof != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.s_min_wall, NF.num(min_roof))));
            tv.append("\n");
        }
        //сумма площадей пола
        if (s_floor != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.s_floor_room, NF.num(s_floor))));
            tv.append("\n");
        }
        //сумма доп. площадей пола
        if (dop_floor != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.s_dop_wall, NF.num(dop_floor))));
            tv.append("\n");
        }
        //вычеты
        if (min_floor != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.s_min_wall, NF.num(min_floor))));
            tv.append("\n");
        }
        //сумма периметров крыши
        if (per_roof != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.per_roof_room, NF.num(per_roof))));
            tv.append("\n");
        }
        //сумма доп. периметров крыши
        if (dop_per_roof != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.per_dop_roof, NF.num(dop_per_roof))));
            tv.append("\n");
        }
        //вычеты
        if (min_per_roof != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.per_min_roof, NF.num(min_per_roof))));
            tv.append("\n");
        }
        //сумма периметров пола
        if (per_floor != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.per_floor_room, NF.num(per_floor))));
            tv.append("\n");
        } //сумма доп. периметров пола
        if (dop_per_floor != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.per_dop_roof, NF.num(dop_per_floor))));
            tv.append("\n");
        }
        //вычеты
        if (min_per_floor != 0)
        {
            tv.append(ViewUtils.fromHtml(getString(R.string.per_min_roof, NF.num(min_per_floor))));
            tv.append("\n");
        }
        //сумма доп. площадей скатов
        if (dop_slope != 0)
        {
            // The slope amounts are shown here but are not part of any area or perimeter above.
            tv.append(ViewUtils.fromHtml(getString(R.string.s_dop_slope, NF.num(dop_slope))));
            tv.append("\n");
        }
        //сумма площадей скатов
        if (s_slope != 0)
        {
            // The last entry gets no trailing newline.
            tv.append(ViewUtils.fromHtml(getString(R.string.s_slope_room, NF.num(s_slope))));
        }
    }
}
