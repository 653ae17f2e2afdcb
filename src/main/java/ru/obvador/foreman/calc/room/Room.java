/*
 * Takes a room's length, width and height and works out wall, roof and floor areas and roof and
 * floor perimeters. These are adjusted by seven shared lists held as static fields of the
 * RoomList* screens. Every edit of the three fields, and every return to the screen, runs Result,
 * which calls Res to fill the public static totals and then prints the nonzero ones. Records are
 * read from and written to the "room" table through DBSave, and the save flag lets back navigation
 * ask before unsaved work is dropped. Other menu actions pass totals or a text summary on to
 * further calculators, the estimate and consumption screens, or an export dialog.
 */
package ru.obvador.foreman.calc.room;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.gyps.GypsRoof;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
import ru.obvador.foreman.calc.plinth.Plinth;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.DialogExit;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Implements OnDialogClickListener so the naming dialog opened from the save menu reports back
 * through onDialogResult.
 */
public class Room extends BaseActivity implements TextWatcher,
        OnDialogClickListener {

    /**
     * Request codes: LOAD_ACTIVITY is for the saved-records list and NOTE is for the note editor.
     * SAVE is not an activity request; it is the code handed to the naming dialog and echoed back
     * to onDialogResult.
     */
    private static final int LOAD_ACTIVITY = 1;
    private static final int SAVE = 0;
    private static final int NOTE = 2;
    /**
     * Dimensions as read from L, W and H. Being public static, they outlive this instance and can
     * be read from other classes. They are reset to zero on a fresh start and on reset.
     */
    public static float l;
    public static float w;
    public static float h;

    /**
     * Derived values written by Res and read by Result, saving, sharing and the menu. A nonzero
     * s_wall serves throughout as the test that a calculation exists.
     */
    public static float s_wall;
    public static float s_floor;
    public static float s_roof;
    public static float per_roof;
    public static float per_floor;
    public static float dop_wall;
    public static float min_wall;
    public static float dop_roof;
    public static float min_roof;
    public static float dop_floor;
    public static float min_floor;
    public static float dop_per_roof;
    public static float min_per_roof;
    public static float dop_per_floor;
    public static float min_per_floor;
    public static float dop_slope;
    public static float s_slope;
    EditText L;
    EditText W;
    EditText H;
    Button Note;
    TextView result;
    Context ctx;
    DBSave mDBConnector;

    /**
     * Row id of the loaded or last saved record. A value of -1 means there is none yet, so saving
     * inserts instead of updating.
     */
    long id;
    /**
     * Table name for DBSave, also passed to ListSave as the "table" extra.
     */
    String tab_name;
    /**
     * Id of an owning object taken from the launching intent. Zero means none, and then no object
     * column is written.
     */
    long object_id;
    String filename;
    /**
     * Screen title used when no filename is set, and the first entry of the journal list.
     */
    String Path;
    /**
     * True while the shown values match the stored record. Edits, a new note and list changes
     * clear it, and onBackPressed asks before leaving while it is false and s_wall is nonzero.
     */
    boolean save;
    // Set by the list screens when they add, edit or delete a row; onResume then counts the
    // calculation as unsaved.
    static boolean edited;
    /**
     * Kept non-null because Text calls note.isEmpty(). onCreate and a load both fall back to an
     * empty string.
     */
    String note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room);
        ctx = this;
        tab_name = "room";
        mDBConnector = new DBSave(this);
        Path = getString(Names_num.room.getName());
        object_id = getIntent().getLongExtra("object_id", 0);
        L = findViewById(R.id.l);
        W = findViewById(R.id.w);
        H = findViewById(R.id.h);
        Note = findViewById(R.id.text_note);
        result = findViewById(R.id.res);
        // Each field gets the same CalcPaste click handler and this activity as its text watcher.
        L.setOnClickListener(new CalcPaste(L, "m"));
        L.addTextChangedListener(this);
        W.setOnClickListener(new CalcPaste(W, "m"));
        W.addTextChangedListener(this);
        H.setOnClickListener(new CalcPaste(H, "m"));
        H.addTextChangedListener(this);
        // Only a fresh start wipes the shared static lists and dimensions; after a recreation they
        // are kept for onRestoreInstanceState. The other static totals are not zeroed here, and
        // Result recomputes them once all three fields hold values.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            edited = false;
            RoomListWall.arr_wall.clear();
            RoomListRoof.arr_roof.clear();
            RoomListFloor.arr_floor.clear();
            RoomListPerRoof.arr_per_roof.clear();
            RoomListPerFloor.arr_per_floor.clear();
            RoomListSlope.arr_slope.clear();
            RoomListSlopeM2.arr_slope_m2.clear();
            h = 0f;
            w = 0f;
            l = 0f;
            s_wall = 0f;
        }
        // On a fresh start, an "ID" extra reuses the load path as if the saved-list screen had
        // returned it. The record is then marked as saved, so back navigation does not prompt.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // A menu extra of 1 opens the saved-records list at once. If that list is cancelled,
        // onActivityResult finishes this screen too. A successful load removes the extra, so a
        // later cancel does not close the screen.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityIfNeeded(new Intent(this, ListSave.class).
                    putExtra("table", tab_name), LOAD_ACTIVITY);
            save = true;
        }
    }

    /**
     * Each list button opens its editor only once s_wall is nonzero and otherwise shows the
     * no-value toast. The editors change the shared static lists that Res reads.
     */
    public void walls(View v) {
        if (s_wall != 0)
            startActivity(new Intent(this, RoomListWall.class));
        else ViewUtils.toastLong(this, R.string.error_no_value);
    }

    public void roof(View v) {
        if (s_wall != 0)
            startActivity(new Intent(this, RoomListRoof.class));
        else ViewUtils.toastLong(this, R.string.error_no_value);
    }

    public void floor(View v) {
        if (s_wall != 0)
            startActivity(new Intent(this, RoomListFloor.class));
        else ViewUtils.toastLong(this, R.string.error_no_value);
    }

    public void per_roof(View v) {
        if (s_wall != 0)
            startActivity(new Intent(this, RoomListPerRoof.class));
        else ViewUtils.toastLong(this, R.string.error_no_value);
    }

    public void per_floor(View v) {
        if (s_wall != 0)
            startActivity(new Intent(this, RoomListPerFloor.class));
        else ViewUtils.toastLong(this, R.string.error_no_value);
    }

    public void slope(View v) {
        if (s_wall != 0)
            startActivity(new Intent(this, RoomListSlope.class));
        else ViewUtils.toastLong(this, R.string.error_no_value);
    }

    /**
     * This list feeds s_slope through Partitions.Dop and Converter.arrayS, unlike the slope list
     * above, which goes through DopPer and arrayP.
     */
    public void slopeM2(View v) {
        if (s_wall != 0)
            startActivity(new Intent(this, RoomListSlopeM2.class));
        else ViewUtils.toastLong(this, R.string.error_no_value);
    }

    /**
     * Handles only the note button. The notes screen receives the current note and returns the
     * edited one under NOTE.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.text_note) {
            startActivityIfNeeded(new Intent(this, PlastersNotes.class).
                    putExtra("note", note), NOTE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(filename.isEmpty() ? Path : filename);
        if (edited) save = false;
        edited = false;
        Result();
    }

    /**
     * For each list, Res uses the static list when it is not null and otherwise parses the copy
     * cached in MyCache under the same key. Lists parsed with arrayS feed Dop and Min; lists
     * parsed with arrayP feed DopPer and MinPer.
     */
    public void Res() {
        dop_wall = (RoomListWall.arr_wall == null) ? Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_wall")))
                : Partitions.Dop(RoomListWall.arr_wall);
        min_wall = (RoomListWall.arr_wall == null) ? Partitions.Min(Converter.arrayS(new MyCache().getString("arr_wall")))
                : Partitions.Min(RoomListWall.arr_wall);
        dop_roof = (RoomListRoof.arr_roof == null) ? Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_roof")))
                : Partitions.Dop(RoomListRoof.arr_roof);
        min_roof = (RoomListRoof.arr_roof == null) ? Partitions.Min(Converter.arrayS(new MyCache().getString("arr_roof")))
                : Partitions.Min(RoomListRoof.arr_roof);
        dop_floor = (RoomListFloor.arr_floor == null) ? Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_floor")))
                : Partitions.Dop(RoomListFloor.arr_floor);
        min_floor = (RoomListFloor.arr_floor == null) ? Partitions.Min(Converter.arrayS(new MyCache().getString("arr_floor")))
                : Partitions.Min(RoomListFloor.arr_floor);
        dop_per_roof = (RoomListPerRoof.arr_per_roof == null) ? Partitions.DopPer(Converter.arrayP(new MyCache().getString("arr_per_roof")))
                : Partitions.DopPer(RoomListPerRoof.arr_per_roof);
        min_per_roof = (RoomListPerRoof.arr_per_roof == null) ? Partitions.MinPer(Converter.arrayP(new MyCache().getString("arr_per_roof")))
                : Partitions.MinPer(RoomListPerRoof.arr_per_roof);
        dop_per_floor = (RoomListPerFloor.arr_per_floor == null) ? Partitions.DopPer(Converter.arrayP(new MyCache().getString("arr_per_floor")))
                : Partitions.DopPer(RoomListPerFloor.arr_per_floor);
        min_per_floor = (RoomListPerFloor.arr_per_floor == null) ? Partitions.MinPer(Converter.arrayP(new MyCache().getString("arr_per_floor")))
                : Partitions.MinPer(RoomListPerFloor.arr_per_floor);
        dop_slope = (RoomListSlope.arr_slope == null) ? Partitions.DopPer(Converter.arrayP(new MyCache().getString("arr_slope")))
                : Partitions.DopPer(RoomListSlope.arr_slope);
        s_slope = (RoomListSlopeM2.arr_slope_m2 == null) ? Partitions.Dop(Converter.arrayS(new MyCache().getString("arr_slope_m2")))
                : Partitions.Dop(RoomListSlopeM2.arr_slope_m2);
        // Walls are the perimeter times the height, plus dop_wall, minus min_wall. For l = 4, w =
        // 3, h = 2.5, dop_wall = 2 and min_wall = 1.5, this gives (7 * 2) * 2.5 + 2 - 1.5 = 35.5.
        s_wall = (((l + w) * 2) * h) + dop_wall - min_wall;
        // Roof and floor share the plan area l * w, each with its own additions and deductions.
        // With l = 4, w = 3 and empty lists, both are 12.
        s_roof = l * w + dop_roof - min_roof;
        s_floor = l * w + dop_floor - min_floor;
        // Perimeters reuse (l + w) * 2, which is 14 for the same room, adjusted by the per-roof
        // and per-floor lists. dop_slope and s_slope are computed above but take no part in these
        // totals.
        per_roof = ((l + w) * 2) + dop_per_roof - min_per_roof;
        per_floor = ((l + w) * 2) + dop_per_floor - min_per_floor;
    }

    /**
     * Reads the three fields only when Ftr.et flags none of them. Otherwise it blanks the output
     * and leaves the static values as they were, so s_wall may still hold the last totals.
     */
    public void Result() {
        if (Ftr.et(L) || Ftr.et(W) || Ftr.et(H)) {
            result.setText("");
        } else {
            l = Ftr.getF(L);
            w = Ftr.getF(W);
            h = Ftr.getF(H);
            Res();
            // The first line uses setText to replace earlier output. Every later line is appended,
            // and only when its value is nonzero, so empty lists add no lines.
            if (s_wall != 0) {
                result.setText(ViewUtils.fromHtml(String.format("%s: %s %s",
                        getString(R.string.square_wall),
                        NF.num(s_wall),
                        getString(R.string.unit_html_m2))));
                result.append("\n" );
            }
            // Additions and deductions are printed in parentheses right below the total they
            // adjust.
            if (dop_wall != 0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)", getString(R.string.and_add_area), NF.num(dop_wall),
                        getString(R.string.unit_html_m2))));
                result.append("\n" );

            }
            if (min_wall != 0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)", getString(R.string.and_min_area), NF.num(min_wall),
                        getString(R.string.unit_html_m2))));
                result.append("\n" );
            }
            if (s_roof != 0) {
                result.append(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square_roof),
                        NF.num(s_roof), getString(R.string.unit_html_m2))));
                result.append("\n" );
            }
            if (dop_roof != 0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_add_area),
                        NF.num(dop_roof), getString(R.string.unit_html_m2))));
                result.append("\n" );
            }
            if (min_roof != 0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_min_area),
                        NF.num(min_roof), getString(R.string.unit_html_m2))));
                result.append("\n" );
            }
            if (s_floor != 0) {
                result.append(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square_floor),
                        NF.num(s_floor), getString(R.string.unit_html_m2))));
                result.append("\n" );
            }
            if (dop_floor != 0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_add_area),
                        NF.num(dop_floor), getString(R.string.unit_html_m2))));
                result.append("\n" );
            }
            if (min_floor != 0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_min_area),
                        NF.num(min_floor), getString(R.string.unit_html_m2))));
                result.append("\n" );
            }
            // Perimeters and dop_slope use the metre unit instead of the square-metre HTML unit.
            if (per_roof != 0) {
                result.append(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.perimeter_roof),
                        NF.num(per_roof), getString(R.string.unit_m_))));
                result.append("\n" );
            }
            if (dop_per_roof != 0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)",
                        getString(R.string.and_add_area),
                        NF.num(dop_per_roof), getString(R.string.unit_m_))));
                result.append("\n" );
            }
            if (min_per_roof != 0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)", getString(R.string.and_min_area),
                        NF.num(min_per_roof), getString(R.string.unit_m_))));
                result.append("\n" );
            }
            if (per_floor != 0) {
                result.append(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.perimeter_floor),
                        NF.num(per_floor), getString(R.string.unit_m_))));
                result.append("\n" );
            }
            if (dop_per_floor != 0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)", getString(R.string.and_add_area),
                        NF.num(dop_per_floor), getString(R.string.unit_m_))));
                result.append("\n" );
            }
            if (min_per_floor != 0) {
                result.append(ViewUtils.fromHtml(String.format("(%s: %s %s)", getString(R.string.and_min_area),
                        NF.num(min_per_floor), getString(R.string.unit_m_))));
                result.append("\n" );
            }
            if (dop_slope != 0) {
                result.append(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.slope_p_m),
                        NF.num(dop_slope), getString(R.string.unit_m_))));
                result.append("\n" );
            }
            // This is the last possible line, so no trailing newline follows it.
            if (s_slope != 0) {
                result.append(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.slope_m2),
                        NF.num(s_slope), getString(R.string.unit_html_m2))));
            }
        }
    }

    /**
     * Builds the plain-text summary: the filename and a blank line if a name is set, each entry of
     * arr followed by a newline, then the note block. For filename "K", arr ["A", "B"] and note
     * "x", the result is "K\n\nA\nB\n", then two more newlines, the comment label, ": " and "x".
     */
    public String Text(ArrayList<String> arr) {
        String comment = note.isEmpty() ? "" : "\n" + String.format("\n%s: %s",
                getString(R.string.comment), note);
        String nam = filename.equals("") ? "" : filename + "\n\n";
        StringBuilder sb = new StringBuilder(nam);
        for (int i = 0; i < arr.size(); i++) {
            sb.append(arr.get(i)).append("\n");
        }
        return sb + comment;
    }

    /**
     * Returns two entries, the screen title and the summary. This list is what gets cached under
     * the journal key before the estimate or consumption screens open, and after a
     * journal-launched load.
     */
    public ArrayList<String> TextJ() {
        ArrayList<String> list = new ArrayList<>();
        list.add(Path);
        list.add(Text(RoomText.TextS()));
        return list;
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        if (resCode == RESULT_OK) {
            // A returned note marks the record unsaved.
            if (reqCode == NOTE) {
                note = data.getStringExtra("note");
                Note.setText(note);
                save = false;
            }
            // Loads the row whose ID came back, either from ListSave or from the launching intent
            // via onCreate.
            if (reqCode == LOAD_ACTIVITY) {
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                // Setting L, W and H fires afterTextChanged, which clears save. The flag is
                // captured before and restored after, so a load does not count as an edit.
                boolean saved = save;
                L.setText(mDBConnector.select(id, tab_name, "l"));
                W.setText(mDBConnector.select(id, tab_name, "w"));
                H.setText(mDBConnector.select(id, tab_name, "h"));
                save = saved;
                // The lists are cleared before adding, so a load replaces the current entries
                // instead of appending to them.
                RoomListWall.arr_wall.clear();
                RoomListRoof.arr_roof.clear();
                RoomListFloor.arr_floor.clear();
                RoomListPerRoof.arr_per_roof.clear();
                RoomListPerFloor.arr_per_floor.clear();
                RoomListSlope.arr_slope.clear();
                RoomListSlopeM2.arr_slope_m2.clear();
                RoomListWall.arr_wall.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_wall")));
                RoomListRoof.arr_roof.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_roof")));
                RoomListFloor.arr_floor.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_floor")));
                // The stored columns arr_part_roof and arr_part_floor hold the per-roof and
                // per-floor lists. These keys must stay matched with the ones written in
                // onDialogResult.
                RoomListPerRoof.arr_per_roof.addAll(Converter.arrayP(mDBConnector.select(id, tab_name, "arr_part_roof")));
                RoomListPerFloor.arr_per_floor.addAll(Converter.arrayP(mDBConnector.select(id, tab_name, "arr_part_floor")));
                RoomListSlope.arr_slope.addAll(Converter.arrayP(mDBConnector.select(id, tab_name, "arr_slope")));
                RoomListSlopeM2.arr_slope_m2.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_slope_m2")));
                note = mDBConnector.select(id, tab_name, "note") == null ? ""
                        : mDBConnector.select(id, tab_name, "note");
                Note.setText(note);
                // Result runs again here because the lists were replaced after the text fields had
                // already triggered it.
                Result();
                // With a journal extra, the load only exports: the summary goes into the cache and
                // the screen closes right away.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // Cancelling any request while the menu extra is still present closes the screen. Only a
        // successful load removes that extra.
        if (resCode == RESULT_CANCELED && getIntent().hasExtra("menu"))
            finish();
    }

    /**
     * The dialog result carries the chosen name, the request code (SAVE), and saveAsNew. A
     * saveAsNew of 1 forces a new row, even when a record is already loaded.
     */
    @Override
    public void onDialogResult(String fileName, int requestCode, int saveAsNew) {
        // The name and the title change even when requestCode is not SAVE; only SAVE writes to the
        // database.
        filename = fileName;
        setTitle(filename);
        if (requestCode == SAVE) {
            // All inputs, the note and the seven lists (serialised with Gson) go into one row, so
            // a later load can rebuild the screen from it.
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.currentTime());
            values.put("name", filename);
            values.put("l", l);
            values.put("w", w);
            values.put("h", h);
            values.put("arr_wall", new Gson().toJson(RoomListWall.arr_wall));
            values.put("arr_roof", new Gson().toJson(RoomListRoof.arr_roof));
            values.put("arr_floor", new Gson().toJson(RoomListFloor.arr_floor));
            values.put("arr_part_roof", new Gson().toJson(RoomListPerRoof.arr_per_roof));
            values.put("arr_part_floor", new Gson().toJson(RoomListPerFloor.arr_per_floor));
            values.put("arr_slope", new Gson().toJson(RoomListSlope.arr_slope));
            values.put("arr_slope_m2", new Gson().toJson(RoomListSlopeM2.arr_slope_m2));
            values.put("note", note);
            // The object column is set only when a nonzero object_id came with the intent.
            if (object_id != 0)
                values.put("object", object_id);
            // A row is inserted when saveAsNew is 1 or when nothing is loaded yet (id -1), and the
            // new row id is kept so later saves update it. Otherwise the loaded row is updated.
            if (saveAsNew == 1) {
                this.id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else if (this.id == -1) {
                this.id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {
                mDBConnector.update(values, tab_name, this.id);
                ViewUtils.toastLong(ctx, R.string.file_updated);
            }
            save = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.room_menu, menu);
        // Hides the estimate item when PrefsUtil.estimate_vis_disable() returns true.
        if (PrefsUtil.estimate_vis_disable()) {
            MenuItem est = menu.findItem(R.id.est);
            est.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The naming dialog is built for every item but shown only by the save case.
        DialogNameFrag2 Dialog = new DialogNameFrag2(this);
        Dialog.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.save_activity:
                // With no result there is nothing to save. A new record opens the dialog with an
                // empty name; a loaded one passes its filename and a third argument of 1.
                if (s_wall != 0) {
                    if (id == -1) {
                        Dialog.setArg("", SAVE);
                    } else {
                        Dialog.setArg(filename, SAVE, 1);
                    }
                    Dialog.show();
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            // Reset returns to the fresh-start state: no record, empty fields, lists and note, and
            // a cleared MyCache. Emptying the fields fires afterTextChanged, and the final Result
            // with empty fields blanks the output.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                L.setText("");
                W.setText("");
                H.setText("");
                RoomListWall.arr_wall.clear();
                RoomListRoof.arr_roof.clear();
                RoomListFloor.arr_floor.clear();
                RoomListPerRoof.arr_per_roof.clear();
                RoomListPerFloor.arr_per_floor.clear();
                RoomListSlope.arr_slope.clear();
                RoomListSlopeM2.arr_slope_m2.clear();
                Note.setText("");
                note = "";
                new MyCache().clear();
                h = 0;
                w = 0;
                l = 0;
                s_wall = 0;
                Result();
                break;
            // GypsRoof receives l and w, and each Plinth screen receives one perimeter under the
            // key "l", all formatted through DF.num.
            case R.id.calc_gyps_roof:
                if (s_wall != 0)
                    startActivity(new Intent(this, GypsRoof.class)
                            .putExtra("l", DF.num(l))
                            .putExtra("w", DF.num(w)));
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc_plinth_floor:
                if (s_wall != 0)
                    startActivity(new Intent(this, Plinth.class)
                            .putExtra("l", DF.num(per_floor)));
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc_plinth_roof:
                if (s_wall != 0)
                    startActivity(new Intent(this, Plinth.class)
                            .putExtra("l", DF.num(per_roof)));
                else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            // Opens the saved list under LOAD_ACTIVITY. Unlike a start with the menu extra,
            // cancelling here leaves the screen open.
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class)
                        .putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.est:
                // The current journal text is cached before ListName opens; the consumption case
                // below does the same before ListItemsCons.
                if (s_wall != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.dis_mat:
                if (s_wall != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListItemsCons.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.share:
                if (s_wall != 0) {
                    // Export hands the owning object, title, filename and the same summary text
                    // used for the journal to DialogExpCalc through its arguments bundle.
                    DialogExpCalc expSheet = new DialogExpCalc();
                    Bundle args = new Bundle();
                    args.putLong("object_id", object_id);
                    args.putString("path", Path);
                    args.putString("filename", filename);
                    args.putString("txt", Text(RoomText.TextS()));
                    expSheet.setArguments(args);
                    expSheet.show(getSupportFragmentManager(), this.getClass().getSimpleName());
                } else
                    ViewUtils.toastLong(this, R.string.error_no_value);
                break;
        }
        // Returns false for every item, whether handled or not.
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recalculation runs after every edit of L, W or H, since this activity is the watcher for
        // all three fields. An edit also marks the result as unsaved.
        save = false;
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the raw field text, the derived values, the note, the filename, the save flag and
        // the row id. The shared lists are not in the bundle; onRestoreInstanceState rebuilds
        // them.
        super.onSaveInstanceState(outState);
        outState.putString("L", L.getText().toString());
        outState.putString("W", W.getText().toString());
        outState.putString("H", H.getText().toString());
        outState.putDouble("s_wall", s_wall);
        outState.putDouble("s_floor", s_floor);
        outState.putDouble("s_roof", s_roof);
        outState.putDouble("per_roof", per_roof);
        outState.putDouble("per_floor", per_floor);
        outState.putDouble("dop_wall", dop_wall);
        outState.putDouble("min_wall", min_wall);
        outState.putDouble("dop_roof", dop_roof);
        outState.putDouble("min_roof", min_roof);
        outState.putDouble("dop_floor", dop_floor);
        outState.putDouble("dop_floor", min_floor);
        outState.putDouble("dop_per_roof", dop_per_roof);
        outState.putDouble("min_per_roof", min_per_roof);
        outState.putDouble("dop_per_floor", dop_per_floor);
        outState.putDouble("min_per_floor", min_per_floor);
        outState.putDouble("dop_slope", dop_slope);
        outState.putDouble("s_slope", s_slope);
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Setting L, W and H first fires afterTextChanged and Result with whatever lists are
        // present. The saved totals read next overwrite those results, and onResume, which
        // follows, recalculates with the refilled lists.
        L.setText(savedInstanceState.getString("L"));
        W.setText(savedInstanceState.getString("W"));
        H.setText(savedInstanceState.getString("H"));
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
        note = savedInstanceState.getString("note");
        Note.setText(note);
        // A list is refilled from MyCache only when it is empty, so lists that survived in the
        // static fields are kept as they are.
        if (RoomListWall.arr_wall.size() == 0)
            RoomListWall.arr_wall.addAll(Converter.arrayS(new MyCache().getString("arr_wall")));
        if (RoomListRoof.arr_roof.size() == 0)
            RoomListRoof.arr_roof.addAll(Converter.arrayS(new MyCache().getString("arr_roof")));
        if (RoomListFloor.arr_floor.size() == 0)
            RoomListFloor.arr_floor.addAll(Converter.arrayS(new MyCache().getString("arr_floor")));
        if (RoomListPerRoof.arr_per_roof.size() == 0)
            RoomListPerRoof.arr_per_roof.addAll(Converter.arrayP(new MyCache().getString("arr_per_roof")));
        if (RoomListPerFloor.arr_per_floor.size() == 0)
            RoomListPerFloor.arr_per_floor.addAll(Converter.arrayP(new MyCache().getString("arr_per_floor")));
        if (RoomListSlope.arr_slope.size() == 0)
            RoomListSlope.arr_slope.addAll(Converter.arrayP(new MyCache().getString("arr_slope")));
        if (RoomListSlopeM2.arr_slope_m2.size() == 0)
            RoomListSlopeM2.arr_slope_m2.addAll(Converter.arrayS(new MyCache().getString("arr_slope_m2")));
        filename = savedInstanceState.getString("filename");
        // save is restored after the text changes have cleared it, so it must be read after the
        // fields are set.
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
    }

    @Override
    public void onBackPressed() {
        // Leaving with a nonzero result that is not saved shows DialogExit instead of closing.
        if (s_wall != 0 & !save)
            new DialogExit().show(getSupportFragmentManager(), "DialogExit");
        else {
            // Otherwise the cache is cleared before finishing, so its cached lists are not carried
            // into a later start.
            new MyCache().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave connection opened in onCreate.
        mDBConnector.close();
    }
}
