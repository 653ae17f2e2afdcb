/*
 * A room measurement screen keeps seven lists of measurements, for walls, ceiling, floor, two
 * perimeters, a slope length and a slope area, in static fields of the RoomList*II screens. Each
 * time it resumes it recomputes areas and perimeters from those lists through Partitions and shows
 * them on its buttons. Res fills the static totals that Result displays and that the save,
 * estimate, share and consumption actions check. A calculation is saved as one database row with
 * each list stored as Gson JSON, and loading reads that row back into the lists. The save flag
 * tracks whether the shown data matches the stored row, and back press uses it to decide whether
 * to ask before leaving.
 */
package ru.obvador.foreman.calc.roomII;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.calc.plinth.Plinth;
import ru.obvador.foreman.calc.room.Partitions;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogExit;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Handles taps from the note view and the seven list buttons, and receives the name chosen in
 * DialogNameFrag2 through onDialogResult.
 */
public class RoomII extends BaseActivity implements OnDialogClickListener{
    /**
     * Static totals that Res overwrites on every call. Being static, they keep their values after
     * the activity is gone until the next Res runs.
     */
    public static float dop_wall, dop_roof, dop_floor;
    public static float min_wall, min_roof, min_floor;
    public static float dop_slope, dop_per_floor, dop_per_roof;
    public static float min_per_floor, min_per_roof, s_slope;
    public static float s_wall, s_roof, s_floor, per_roof, per_floor;
    /**
     * The seven buttons show each computed value after its label, or the bare label when the value
     * is zero.
     */
    Button Walls, Roof, Floor;
    Button PerRoof, PerFloor, Slope, SlopeM2, Note;
    Context ctx;
    /**
     * Path is the screen title text, filename is the saved record's name, or empty while unsaved,
     * and tab_name is the database table for every select, insert and update here.
     */
    String Path, filename, note, tab_name;
    /**
     * id is -1 while the calculation has no database row. object_id is 0 when no object was
     * passed, and then it is left out of the saved row.
     */
    long id, object_id;
    DBSave mDBConnector;
    /**
     * True when the shown data matches the stored row, after a save or a load. Back press reads it
     * to choose between the exit dialog and closing.
     */
    boolean save;
    // Set by the list screens when they add, edit or delete a row; onResume then counts the
    // calculation as unsaved.
    static boolean edited;
    /**
     * Request codes for the name dialog, the saved-list screen and the note screen. LOAD_ACTIVITY
     * is also the value of the "menu" extra that opens the saved list at once.
     */
    private static final int SAVE = 0;
    private static final int LOAD_ACTIVITY = 1;
    private static final int NOTE = 2;

    /**
     * The lists are static and outlive this activity, so a fresh start clears them and the note,
     * while a recreation keeps them. The extras then decide between loading a given record,
     * opening the saved list, or starting empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_ii);
        ctx = this;
        tab_name = "room_r";
        Path = getString(Names_num.room_r.getName());

        object_id = getIntent().getLongExtra("object_id", 0);

        Walls = findViewById(R.id.wall);
        Roof = findViewById(R.id.roof);
        Floor = findViewById(R.id.floor);
        PerRoof = findViewById(R.id.per_roof);
        PerFloor = findViewById(R.id.per_floor);
        Slope = findViewById(R.id.slope);
        SlopeM2 = findViewById(R.id.slope_m2);
        Note = findViewById(R.id.text_note);

        mDBConnector = new DBSave(this);


        // savedInstanceState is null only on a real first start. After rotation the lists and
        // fields are restored instead of cleared.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            edited = false;
            RoomListWallII.arr_wall.clear();
            RoomListRoofII.arr_roof.clear();
            RoomListFloorII.arr_floor.clear();
            RoomListPerRoofII.arr_per_roof.clear();
            RoomListPerFloorII.arr_per_floor.clear();
            RoomListSlopeII.arr_slope.clear();
            RoomListSlopeM2II.arr_slope_m2.clear();
        }
        // On a fresh start, an "ID" extra reuses the load path by passing the launching intent as if
        // it were the result, so the same column mapping applies both ways; save is set so back
        // does not ask to discard the loaded data.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }

        // With "menu" equal to 1 the saved list opens at once. If the user cancels it,
        // onActivityResult finishes this screen because the extra is still set.
        if (getIntent().getIntExtra("menu", 0) == LOAD_ACTIVITY) {
            startActivityIfNeeded(new Intent(this, ListSave.class)
                    .putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }

    }

    /**
     * onResume runs on return from every list screen, so the totals and button labels are
     * refreshed here and not in the list screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Shows the record name once one is saved or loaded, and the generic title otherwise.
        setTitle(filename.isEmpty() ? Path : filename);
        // edited is cleared after reading, so one round of edits marks the data unsaved only once.
        if (edited) save = false;
        edited = false;
        Result(); //метод расчетов и вывода результатов
    }

    /**
     * Only the note view is routed here. The note text comes back through onActivityResult with
     * the NOTE code.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.text_note)
            startActivityIfNeeded(new Intent(this, PlastersNotes.class)
                    .putExtra("note", note), NOTE);
    }

    /**
     * Each of these seven handlers opens the list screen that edits one static list. The new
     * totals are picked up in onResume.
     */
    public void walls(View v) {
        startActivity(new Intent(this, RoomListWallII.class));
    }

    public void roof(View v) {
        startActivity(new Intent(this, RoomListRoofII.class));
    }

    public void floor(View v) {
        startActivity(new Intent(this, RoomListFloorII.class));
    }

    public void per_roof(View v) {
        startActivity(new Intent(this, RoomListPerRoofII.class));
    }

    public void per_floor(View v) {
        startActivity(new Intent(this, RoomListPerFloorII.class));
    }

    public void slope(View v) {
        startActivity(new Intent(this, RoomListSlopeII.class));
    }

    public void slopeM2(View v) {
        startActivity(new Intent(this, RoomListSlopeM2II.class));
    }


    /**
     * For each list, the total is Partitions.Dop of it, or Dop minus Min for walls, ceiling, floor
     * and the two perimeters. For example, a Dop of 20 and a Min of 3.5 give s_wall = 16.5. When a
     * list field is null, the list is rebuilt from its JSON string in MyCache instead. Area lists
     * are parsed with Converter.arrayS and perimeter-type lists with arrayP.
     */
    public void Res() {
        dop_wall = RoomListWallII.arr_wall == null
                ? Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_wall")))
                : Partitions.Dop(RoomListWallII.arr_wall);
        min_wall = RoomListWallII.arr_wall == null
                ? Partitions.Min(Converter.arrayS(new MyCache().getString("arr_wall")))
                : Partitions.Min(RoomListWallII.arr_wall);
        dop_roof = RoomListRoofII.arr_roof == null
                ? Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_roof")))
                : Partitions.Dop(RoomListRoofII.arr_roof);
        min_roof = RoomListRoofII.arr_roof == null
                ? Partitions.Min(Converter.arrayS(new MyCache().getString("arr_roof")))
                : Partitions.Min(RoomListRoofII.arr_roof);
        dop_floor = RoomListFloorII.arr_floor == null
                ? Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_floor")))
                : Partitions.Dop(RoomListFloorII.arr_floor);
        min_floor = RoomListFloorII.arr_floor == null
                ? Partitions.Min(Converter.arrayS(new MyCache().getString("arr_floor")))
                : Partitions.Min(RoomListFloorII.arr_floor);
        dop_per_roof = RoomListPerRoofII.arr_per_roof == null
                ? Partitions.DopPer(Converter.arrayP(new MyCache().getString("arr_per_roof")))
                : Partitions.DopPer(RoomListPerRoofII.arr_per_roof);
        min_per_roof = RoomListPerRoofII.arr_per_roof == null
                ? Partitions.MinPer(Converter.arrayP(new MyCache().getString("arr_per_roof")))
                : Partitions.MinPer(RoomListPerRoofII.arr_per_roof);
        dop_per_floor = RoomListPerFloorII.arr_per_floor == null
                ? Partitions.DopPer(Converter.arrayP(new MyCache().getString("arr_per_floor")))
                : Partitions.DopPer(RoomListPerFloorII.arr_per_floor);
        min_per_floor = RoomListPerFloorII.arr_per_floor == null
                ? Partitions.MinPer(Converter.arrayP(new MyCache().getString("arr_per_floor")))
                : Partitions.MinPer(RoomListPerFloorII.arr_per_floor);

        // The slope length uses only DopPer and the slope area only Dop, so nothing is subtracted
        // from these two values.
        dop_slope = RoomListSlopeII.arr_slope == null
                ? Partitions.DopPer(Converter.arrayP(new MyCache().getString("arr_slope")))
                : Partitions.DopPer(RoomListSlopeII.arr_slope);
        s_slope = RoomListSlopeM2II.arr_slope_m2 == null
                ? Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_slope_m2")))
                : Partitions.Dop(RoomListSlopeM2II.arr_slope_m2);

        // Net values are the ones displayed and tested against zero elsewhere. The dop_ and min_
        // fields are kept only as the parts.
        s_wall = dop_wall - min_wall;
        s_roof = dop_roof - min_roof;
        s_floor = dop_floor - min_floor;
        per_roof = dop_per_roof - min_per_roof;
        per_floor = dop_per_floor - min_per_floor;
    }


    /**
     * Res must run first, because each label uses the totals it has just set.
     */
    public void Result() {
        Res();
        // Floats are compared to exact zero, so any nonzero result, even a negative one, is shown
        // with its unit.
        if (0 != s_wall)
            Walls.setText(ViewUtils.fromHtml(String.format(
                    "%s: %s %s", getString(R.string.square_wall),
                    NF.num(s_wall), getString(R.string.unit_html_m2))));
        else
            Walls.setText(R.string.square_wall);
        if (0 != s_roof)
            Roof.setText(ViewUtils.fromHtml(String.format(
                    "%s: %s %s", getString(R.string.square_roof),
                    NF.num(s_roof), getString(R.string.unit_html_m2))));
        else
            Roof.setText(R.string.square_roof);

        if (0 != s_floor)
            Floor.setText(ViewUtils.fromHtml(String.format(
                    "%s: %s %s", getString(R.string.square_floor),
                    NF.num(s_floor), getString(R.string.unit_html_m2))));
        else
            Floor.setText(R.string.square_floor);

        if (0 != per_roof)
            PerRoof.setText(ViewUtils.fromHtml(String.format(
                    "%s: %s %s", getString(R.string.perimeter_roof),
                    NF.num(per_roof), getString(R.string.unit_m_))));
        else
            PerRoof.setText(R.string.perimeter_roof);

        if (0 != per_floor)
            PerFloor.setText(ViewUtils.fromHtml(String.format(
                    "%s: %s %s", getString(R.string.perimeter_floor),
                    NF.num(per_floor), getString(R.string.unit_m_))));
        else
            PerFloor.setText(R.string.perimeter_floor);
        if (0 != dop_slope)
            Slope.setText(ViewUtils.fromHtml(String.format(
                    "%s: %s %s", getString(R.string.slope_p_m),
                    NF.num(dop_slope), getString(R.string.unit_m_))));
        else
            Slope.setText(R.string.slope_p_m);

        if (0 != s_slope)
            SlopeM2.setText(ViewUtils.fromHtml(String.format(
                    "%s: %s %s", getString(R.string.slope_m2),
                    NF.num(s_slope), getString(R.string.unit_html_m2))));
        else
            SlopeM2.setText(R.string.slope_m2);
    }

    /**
     * Builds the plain-text report: the filename and a blank line when a name is set, then each
     * line from textS followed by a newline, then the note. For name "A", lines x and y, and note
     * n, this gives "A\n\nx\ny\n\n\n<comment>: n".
     */
    public String Text(ArrayList<String> textS) {
        String text, Note;
        // The note gets two leading newlines. With the newline after the last line, this leaves
        // two empty lines before it.
        Note = note.isEmpty()
                ? ""
                : "\n" + String.format(
                "\n%s: %s",
                getString(R.string.comment), note);
        text = filename.equals("")
                ? ""
                : filename + "\n\n";
        for (int i = 0; i < textS.size(); i++)
            text = text + textS.get(i) + "\n";
        return text + Note;
    }

    /**
     * Returns a two-element list, the screen title and the full report, in the form stored under
     * the "journal" key of MyCache for the estimate, consumption and journal flows.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> al = new ArrayList<>();
        al.add(Path);
        al.add(Text(RoomTextII.TextS(this)));
        return al;
    }

    /**
     * Handles the note editor and the saved-list picker. The load branch also runs straight from
     * onCreate with the launching intent when an "ID" extra is present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == NOTE) { // результат из заметок
                note = data.getStringExtra("note");
                Note.setText(note);
                save = false;
            }
            if (requestCode == LOAD_ACTIVITY) { // результат из диалога загрузить
                // Removing "menu" after a successful load stops later cancelled results, such as a
                // cancelled note edit, from closing this screen.
                getIntent().removeExtra("menu");
                // The lists are cleared before they are refilled, so a load replaces the data
                // rather than appending to it.
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                RoomListWallII.arr_wall.clear();
                RoomListRoofII.arr_roof.clear();
                RoomListFloorII.arr_floor.clear();
                RoomListPerRoofII.arr_per_roof.clear();
                RoomListPerFloorII.arr_per_floor.clear();
                RoomListSlopeII.arr_slope.clear();
                RoomListSlopeM2II.arr_slope_m2.clear();
                RoomListWallII.arr_wall.addAll(Converter
                        .arrayS(mDBConnector.select(id, tab_name, "arr_wall")));
                RoomListRoofII.arr_roof.addAll(Converter
                        .arrayS(mDBConnector.select(id, tab_name, "arr_roof")));
                RoomListFloorII.arr_floor.addAll(Converter
                        .arrayS(mDBConnector.select(id, tab_name, "arr_floor")));
                // The perimeter lists are stored in columns named arr_part_roof and
                // arr_part_floor. Saving writes these same names, so the load and save mappings
                // must change together.
                RoomListPerRoofII.arr_per_roof.addAll(Converter
                        .arrayP(mDBConnector.select(id, tab_name, "arr_part_roof")));
                RoomListPerFloorII.arr_per_floor.addAll(Converter
                        .arrayP(mDBConnector.select(id, tab_name, "arr_part_floor")));
                RoomListSlopeII.arr_slope.addAll(Converter
                        .arrayP(mDBConnector.select(id, tab_name, "arr_slope")));
                RoomListSlopeM2II.arr_slope_m2.addAll(Converter
                        .arrayS(mDBConnector.select(id, tab_name, "arr_slope_m2")));
                // A row whose note column is null gets an empty note, so that Text can call
                // isEmpty on it.
                note = mDBConnector.select(id, tab_name, "note") == null
                        ? ""
                        : mDBConnector.select(id, tab_name, "note");
                Note.setText(note);
                Result();
                // When opened from the journal, the screen only renders the record's report into
                // the cache and closes, without staying on screen.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // Any cancelled result closes the screen while "menu" is still present. That is the case
        // when the saved list opened at start was dismissed without picking a record.
        if ((resultCode == RESULT_CANCELED) && (getIntent().hasExtra("menu"))) {
            finish();
        }
    }

    /**
     * Receives the name entered in DialogNameFrag2. For SAVE it writes the date, name, note and
     * all seven lists as JSON into one ContentValues row.
     */
    @Override
    public void onDialogResult(String nameF, int requestCode, int saveAsNew) {
        filename = nameF;
        setTitle(filename);
        // Only requestCode == SAVE writes to the database; other codes only rename the title.
        if (requestCode == SAVE) {
            ContentValues CV = new ContentValues();
            CV.put("date", PrefsUtil.currentTime());
            CV.put("name", filename);
            CV.put("arr_wall", new Gson().toJson(RoomListWallII.arr_wall));
            CV.put("arr_roof", new Gson().toJson(RoomListRoofII.arr_roof));
            CV.put("arr_floor", new Gson().toJson(RoomListFloorII.arr_floor));
            CV.put("arr_part_roof", new Gson().toJson(RoomListPerRoofII.arr_per_roof));
            CV.put("arr_part_floor", new Gson().toJson(RoomListPerFloorII.arr_per_floor));
            CV.put("arr_slope", new Gson().toJson(RoomListSlopeII.arr_slope));
            CV.put("arr_slope_m2", new Gson().toJson(RoomListSlopeM2II.arr_slope_m2));
            CV.put("note", note);
            // The object link is written only when a nonzero object_id came with the launching
            // intent.
            if (object_id != 0) CV.put("object", object_id);
            // saveAsNew == 1 always inserts a new row, even when a record is loaded, so it saves a
            // copy; otherwise an unsaved calculation (id == -1) is inserted and a loaded one is
            // updated in place.
            if (saveAsNew == 1) {
                id = mDBConnector.insert(CV, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                if (id == -1) {
                    id = mDBConnector.insert(CV, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                } else {
                    mDBConnector.update(CV, tab_name, id);
                    ViewUtils.toastLong(ctx, R.string.file_updated);
                }
            }
            save = true;
        }


    }

    /**
     * The estimate item is hidden when the preference to disable estimates is set.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.room_menu_2, menu);
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    /**
     * Every action that needs data first checks whether any of the six values s_wall, s_roof,
     * s_floor, per_roof, per_floor or dop_slope is nonzero. If none is, it shows error_no_value
     * instead.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        DialogNameFrag2 frag = new DialogNameFrag2(this);
        frag.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.save_activity:
                // The non-short-circuit | evaluates all six comparisons. The result is the same as
                // with ||, since none has side effects.
                if ((0 != s_wall | 0 != s_roof | 0 != s_floor | 0 != per_roof | 0 != per_floor | 0 != dop_slope)) {
                    // An unsaved calculation opens the name dialog blank. A loaded one prefills
                    // the current filename and passes the extra argument 1.
                    if (id == -1)
                        frag.setArg("", SAVE);
                    else frag.setArg(filename, SAVE, 1);
                    frag.show();
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.est:
                if ((0 != s_wall | 0 != s_roof | 0 != s_floor | 0 != per_roof | 0 != per_floor | 0 != dop_slope)) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            case R.id.share:
                if ((0 != s_wall | 0 != s_roof | 0 != s_floor | 0 != per_roof | 0 != per_floor | 0 != dop_slope)) {
                    DialogExpCalc fragmentm = new DialogExpCalc();
                    Bundle BP = new Bundle();
                    BP.putLong("object_id", object_id);
                    BP.putString("path", Path);
                    BP.putString("filename", filename);
                    BP.putString("txt", Text(RoomTextII.TextS(this)));
                    fragmentm.setArguments(BP);
                    fragmentm.show(getSupportFragmentManager(), this.getClass().getSimpleName());
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            case R.id.dis_mat:
                if ((0 != s_wall | 0 != s_roof | 0 != s_floor | 0 != per_roof | 0 != per_floor | 0 != dop_slope)) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListItemsCons.class));
                } else {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                }
                break;
            // The plinth calculator receives the perimeter as a string formatted by DF.num under
            // the key "l".
            case R.id.calc_plinth_roof:
                if (0 != per_roof)
                    startActivity(new Intent(this, Plinth.class).putExtra("l", DF.num(per_roof)));
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc_plinth_floor:
                if (0 != per_floor)
                    startActivity(new Intent(this, Plinth.class).putExtra("l", DF.num(per_floor)));
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            // Resets to a blank unsaved calculation: id -1, no name, empty lists and note, and a
            // cleared MyCache. Result then sees all values as zero and shows the bare labels.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                Walls.setText(R.string.square_wall);
                Roof.setText(R.string.square_roof);
                Floor.setText(R.string.square_floor);
                PerRoof.setText(R.string.perimeter_roof);
                PerFloor.setText(R.string.perimeter_floor);
                Slope.setText(R.string.slope_p_m);
                SlopeM2.setText(R.string.slope_m2);
                RoomListWallII.arr_wall.clear();
                RoomListRoofII.arr_roof.clear();
                RoomListFloorII.arr_floor.clear();
                RoomListPerRoofII.arr_per_roof.clear();
                RoomListPerFloorII.arr_per_floor.clear();
                RoomListSlopeII.arr_slope.clear();
                RoomListSlopeM2II.arr_slope_m2.clear();
                Note.setText("");
                note = "";
                new MyCache().clear();
                Result();
                break;

        }
        // The method returns false for every item, including the ones it handled.
        return false;
    }

    /**
     * Only the scalar state is kept in the bundle. The lists stay in their static fields and are
     * refilled from MyCache in onRestoreInstanceState if they were emptied.
     */
    protected void onSaveInstanceState(Bundle s) {
        super.onSaveInstanceState(s);
        s.putBoolean("save", save);
        s.putString("filename", filename);
        s.putBoolean("save", save);
        s.putLong("id", id);
        s.putString("note", note);
    }

    /**
     * An empty list is refilled from its JSON in MyCache, while a list that still holds rows is
     * left as it is, so in-memory data wins over the cache.
     */
    protected void onRestoreInstanceState(Bundle s) {
        super.onRestoreInstanceState(s);
        // Refilling happens before the fields below are restored. onResume then recomputes the
        // totals from these lists.
        if (RoomListWallII.arr_wall.size() == 0)
            RoomListWallII.arr_wall.addAll(Converter
                    .arrayS(new MyCache().getString("arr_wall")));
        if (RoomListRoofII.arr_roof.size() == 0)
            RoomListRoofII.arr_roof.addAll(Converter
                    .arrayS(new MyCache().getString("arr_roof")));
        if (RoomListFloorII.arr_floor.size() == 0)
            RoomListFloorII.arr_floor.addAll(Converter
                    .arrayS(new MyCache().getString("arr_floor")));
        if (RoomListPerRoofII.arr_per_roof.size() == 0)
            RoomListPerRoofII.arr_per_roof.addAll(Converter
                    .arrayP(new MyCache().getString("arr_per_roof")));
        if (RoomListPerFloorII.arr_per_floor.size() == 0)
            RoomListPerFloorII.arr_per_floor.addAll(Converter
                    .arrayP(new MyCache().getString("arr_per_floor")));
        if (RoomListSlopeII.arr_slope.size() == 0)
            RoomListSlopeII.arr_slope.addAll(Converter
                    .arrayP(new MyCache().getString("arr_slope")));
        if (RoomListSlopeM2II.arr_slope_m2.size() == 0)
            RoomListSlopeM2II.arr_slope_m2.addAll(Converter
                    .arrayS(new MyCache().getString("arr_slope_m2")));
        note = s.getString("note");
        Note.setText(note);
        filename = s.getString("filename");
        save = s.getBoolean("save");
        id = s.getLong("id");
    }

    /**
     * The exit dialog appears when the data is unsaved and at least one of the seven values,
     * including s_slope, is nonzero. Otherwise the cache is cleared and the screen closes
     * directly.
     */
    public void onBackPressed() {
        if ((0 != s_wall & !save) | (0 != s_roof & !save) | (0 != s_floor & !save)
                | (0 != per_roof & !save) | (0 != per_floor & !save) | (0 != dop_slope & !save)
                | (!save & 0 != s_slope)) {
            DialogExit frag = new DialogExit();
            frag.show(getSupportFragmentManager(), "DialogExit");
        } else {
            new MyCache().clear();
            finish();
        }
    }

    /**
     * Closes the database helper created in onCreate. No database call may come after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }
}
