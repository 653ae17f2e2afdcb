/*
 * Computes how many bricks, how much mortar and what cost a wall area needs, and stores these
 * calculations through DBSave under the table name in tab_name. The wall rows live in the static
 * list BrickList.arr_brick, and S is set from Converter.TotalS of that list. Seam and price edits,
 * dialog picks and returned activity results lead to Result(), which rewrites the result text from
 * S, the brick size, the seam, the thickness choice and the price. Saving runs from
 * DialogNameFrag2 back into onDialogResult, and loading runs from ListSave back into
 * onActivityResult. The save flag records whether the shown state matches a stored record, so
 * leaving the screen can warn.
 */
package ru.obvador.foreman.calc.brick;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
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
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * The activity is its own listener for button clicks, for edits in the seam and price fields, and
 * for the name dialog's result.
 */
public class Brick extends BaseActivity implements TextWatcher, View.OnClickListener, OnDialogClickListener {
    /**
     * save is true while the shown state matches a stored record; a seam or price edit, a
     * wall-list change or a reset clears it. price_unit true means the price is per piece, false
     * means per cubic metre.
     */
    boolean save, price_unit;
    // Set by BrickList when it adds, edits or deletes a row; onResume then counts the calculation
    // as unsaved.
    static boolean edited;
    DBSave mDBConnector;
    String Path, filename, txt_price_sht;
    Spanned txt_price_m3;
    Button addS, Note, SizeBut, PriceButton;
    EditText Seam, Price;
    TextView Curr, result;
    public String currency, note, tab_name;
    /**
     * koef is the mortar multiplier and varWall the 1-based thickness choice, both set together by
     * itemListener; sum holds the last computed cost.
     */
    double sum, bricksV, koef, brickArea;
    Context ctx;
    long object_id, id;
    int varWall, brickLength, brickWidth, brickHeight;
    /**
     * Wall area total; Result and the save, estimate and share menu items treat zero as nothing to
     * compute. Because it is static, a fresh launch resets it in onCreate.
     */
    static float S;
    float seamV, bricks, seam, price;
    Intent size;
    Button thick_walls;
    ListView list, list_brick;
    AlertDialog TWDialog, SizeDialog;
    String[] thickness_walls;
    /**
     * Maps a thickness position to a multiplier and sets varWall = position + 1; varWall
     * multiplies the brick count, so position 2 gives koef 1.13 and three times the bricks. Only
     * six multipliers exist, so the thickness list must not offer more than six rows. onCreate and
     * the load path also call it directly with a null parent, to apply a choice without a tap.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
            double[] koef_var = {1, 1.12, 1.13, 1.14, 1.15, 1.16};
            koef = koef_var[position];
            varWall = position + 1;
            thick_walls.setText(thickness_walls[position]);
            Result();
            TWDialog.dismiss();
        }
    };
    List<String> brick_var;
    /**
     * Positions 0 to 4 set a built-in size. Any later position opens BrickSize with the current
     * size, and the chosen size returns later through onActivityResult. In both cases the button
     * text and Result run at once with the sizes as they now stand.
     */
    AdapterView.OnItemClickListener itemListener_b = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
            if (position < 5) {
                int[] l_var = {250, 250, 250, 250, 250};
                int[] w_var = {120, 120, 120, 100, 85};
                int[] h_var = {65, 88, 138, 65, 65};
                brickLength = l_var[position];
                brickWidth = w_var[position];
                brickHeight = h_var[position];
            } else {
                size.putExtra("l", DF.num(brickLength));
                size.putExtra("w", DF.num(brickWidth));
                size.putExtra("h", DF.num(brickHeight));
                // Removing "menu" first stops a cancelled size pick from closing this screen in
                // onActivityResult.
                getIntent().removeExtra("menu");
                startActivityIfNeeded(size, SIZE);
            }
            SizeBut.setText(String.format("%s: %s x %s x %s %s", getString(R.string.brick_custom_size),
                    NF.num(brickLength), NF.num(brickWidth), NF.num(brickHeight), getString(R.string.unit_mm_)));
            Result();
            SizeDialog.dismiss();
        }
    };
    //коды стартуемых активити
    private static final int SIZE = 0, SAVE = 1, LOAD_ACTIVITY = 2, NOTE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brick);
        tab_name = "brick";
        ctx = this;
        currency = PrefsUtil.currency();
        Path = getString(Names_num.brick.getName());//имя папки журнала
        // An object_id of 0 means no object, and onDialogResult then writes no object column.
        object_id = getIntent().getLongExtra("object_id", 0);
        size = new Intent(this, BrickSize.class);
        addS = (Button) findViewById(R.id.SWall);
        SizeBut = (Button) findViewById(R.id.sizeBrick);
        PriceButton = (Button) findViewById(R.id.price_button);
        Seam = (EditText) findViewById(R.id.shov);
        thick_walls = (Button) findViewById(R.id.t_walls);
        Price = (EditText) findViewById(R.id.price_brick);
        result = (TextView) findViewById(R.id.res);
        Curr = (TextView) findViewById(R.id.currency);
        Curr.setText(currency);
        Note = (Button) findViewById(R.id.text_note);
        Seam.setFilters(Ft.mm(2));
        Price.setOnClickListener(new CalcPaste(Price, "fin"));
        mDBConnector = new DBSave(this);
        txt_price_sht = getString(R.string.price_piece);
        txt_price_m3 = ViewUtils.fromHtml(getString(R.string.price_kub));
        //диалог выбора размера
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewSize = inflater.inflate(R.layout.list, null);
        AlertDialog.Builder builderSize = new AlertDialog.Builder(this);
        builderSize.setView(viewSize);
        SizeDialog = builderSize.create();
        String[] b_size = getResources().getStringArray(R.array.brick_size_var);//переносим в ArrayList
        brick_var = new ArrayList<>(Arrays.asList(b_size));
        // The "other size" item goes after the resource entries, so with five resource sizes it
        // lands at position 5, which itemListener_b treats as custom.
        brick_var.add(getString(R.string.other_size));
        list_brick = (ListView) viewSize.findViewById(R.id.listView);
        list_brick.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, brick_var));
        list_brick.setOnItemClickListener(itemListener_b);
        //диалог выбора толщины стены
        LayoutInflater inflater2 = LayoutInflater.from(this);
        View viewTW = inflater2.inflate(R.layout.list, null);
        AlertDialog.Builder builderTW = new AlertDialog.Builder(this);
        builderTW.setView(viewTW);
        TWDialog = builderTW.create();
        thickness_walls = getResources().getStringArray(R.array.width_wall_var);
        list = (ListView) viewTW.findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, thickness_walls));
        list.setOnItemClickListener(itemListener);
        // Only a fresh start sets defaults; a recreated screen gets its values in
        // onRestoreInstanceState instead. The static wall list and S are cleared here so walls
        // from an earlier run of the screen do not carry over.
        if (savedInstanceState == null) {
            filename = "";
            note = "";
            id = -1;
            BrickList.arr_brick.clear(); //очищаем массив стен
            edited = false;
            S = 0;
            brickLength = 250;
            brickWidth = 120;
            brickHeight = 65;
            varWall = 1;
            koef = 1;
            SizeBut.setText(String.format("%s: %s x %s x %s %s", getString(R.string.brick_custom_size),
                    NF.num(brickLength), NF.num(brickWidth), NF.num(brickHeight), getString(R.string.unit_mm_)));
            thick_walls.setText(thickness_walls[0]);
            // Routes the default choice through itemListener, so koef and varWall are set the same
            // way as by a tap.
            itemListener.onItemClick(null, list, 0, varWall - 1);
            PriceButton.setText(txt_price_sht);
            price_unit = true;
        }
        // A fresh launch carrying "ID" is handled the same way as a saved calculation picked from
        // the journal. A recreated screen keeps the walls as edited.
        if (savedInstanceState == null && getIntent().hasExtra("ID")) onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
        // A "menu" value of 1 opens the journal at once; if that is cancelled while "menu" is
        // still present, onActivityResult closes this screen.
        if (getIntent().getIntExtra("menu", 0) == 1)
            startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
    }

    @Override
    public void onClick(View view) {
        // Every click ends in Result, so toggling the price unit recomputes the sum at once, per
        // piece or per volume.
        switch (view.getId()) {
            case R.id.SWall://кнопка добавления площади стен
                startActivity(new Intent(this, BrickList.class));
                break;
            case R.id.price_button:
                // The label shows the unit now in effect: switching away from per piece shows the
                // cubic-metre text, and switching back shows the per-piece text.
                PriceButton.setText((price_unit) ? txt_price_m3 : txt_price_sht);
                price_unit = !price_unit;
                break;
            case R.id.sizeBrick:
                SizeDialog.show();
                break;
            case R.id.t_walls:
                TWDialog.show();
                break;
            case R.id.text_note:
                startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note), NOTE);
                break;
        }
        Result();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Watchers are detached while paused so that text set by onRestoreInstanceState or by the
        // load path before onResume does not run afterTextChanged and mark a loaded calculation
        // unsaved.
        Seam.removeTextChangedListener(this);
        Price.removeTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Seam.addTextChangedListener(this);
        Price.addTextChangedListener(this);
        // With no record name the current title is kept.
        setTitle(filename.isEmpty() ? getTitle() : filename);
        // A wall-list change made while this screen was hidden makes the calculation unsaved; the
        // flag is then cleared so it counts only once.
        if (edited) save = false;
        edited = false;
        Result();
    }

    /**
     * A seam over the limit returns early with an error and leaves the previous counts in the
     * fields, which Text still reads.
     */
    public void Result() {
        // With no area, only the button label is reset and the result is blanked.
        if (S == 0) {
            addS.setText(R.string.square);
            result.setText("");
        } else {
            addS.setText(ViewUtils.fromHtml(String.format("%s: %s %s", getString(R.string.square), NF.num(S), getString(R.string.unit_html_m2))));
            price = Ftr.et(Price) ? 0 : Ftr.getF(Price);
            // Seam is entered in millimetres and converted to metres, so 10 becomes 0.01; a seam
            // over 20 mm is refused.
            seam = Ftr.et(Seam) ? 0 : Ftr.getF(Seam) / 1000;
            if (seam > 0.02) {
                result.setText(R.string.error_seam);
                return;
            }
            double in_length = (double) brickLength / 1000;
            double in_height = (double) brickHeight / 1000;
            double in_width = (double) brickWidth / 1000;
            // Face area of one brick plus one seam on each of two edges; the default 250 x 65
            // brick with a 10 mm seam gives 0.26 x 0.075 = 0.0195.
            brickArea = (in_length + seam) * (in_height + seam);
            // Rounds up to whole bricks, then multiplies by varWall; S = 10 with the example area
            // gives 512.8, so 513 bricks, or 1026 with varWall 2.
            bricks = (float) (Math.ceil(S / brickArea) * varWall);
            // Volume of the bricks alone, without seams: 513 x 0.25 x 0.12 x 0.065 ≈ 1.0.
            bricksV = bricks * (in_length * in_width * in_height);
            // Mortar volume, scaled by koef from the thickness choice; with no seam it is zero,
            // and the mortar line below is then left out.
            seamV = (float) (in_length * in_height * seam + in_height * in_width * seam + in_length * in_width * seam * bricks * 1.8 * koef);
            if (bricks != 0)
                result.setText(ViewUtils.fromHtml(String.format(BrickText.txt1, NF.num(bricks), NF.num(bricksV))));
            else result.setText("");
            if (seam != 0)
                result.append(ViewUtils.fromHtml(String.format(BrickText.solution, NF.num(seamV))));
            if (price != 0) {
                // price_unit picks the base: with a price of 10, per piece gives 10 x 513 = 5130,
                // and per cubic metre gives 10 x 1.0 ≈ 10.
                sum = (price_unit) ? price * bricks : price * bricksV;
                result.append(String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency));
            }
        }
    }

    /**
     * Reads the values left by the last Result, so Result must have run with the current inputs
     * first. The text runs: record name, the given rows, size label, thickness label, seam, count
     * and volume, mortar, price with sum, then the note.
     */
    public String Text(ArrayList<String> arr) {//метод готовит данные для записи в журнал и отправке в рассылку
        String TextPrice = "";
        if (price != 0) {
            TextPrice += String.format("%s: %s %s", PriceButton.getText(), Price.getText(), currency);
            TextPrice += String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);
        }
        String TextSeam = "";
        if (seam != 0) {
            TextSeam += ViewUtils.fromHtml(String.format(BrickText.solution, NF.num(seamV))) + "\n";
        }
        String s_seam = "";
        if (seam != 0) {
            s_seam = String.format(BrickText.seam, Seam.getText());
        }
        String n_text = "";
        // The leading newline plus the format's own newline leave a blank line before the note.
        if (!note.isEmpty()) n_text = "\n" + String.format("\n%s: %s", getString(R.string.comment), note);
        StringBuilder Text = new StringBuilder();
        Text.append(!filename.equals("") ? filename + "\n\n" : "");
        for (int i = 0; i < arr.size(); i++) Text.append(arr.get(i)).append("\n");
        Text.append(SizeBut.getText()).append("\n");
        // varWall is 1-based, hence the minus one.
        Text.append(String.format("%s: %s", getString(R.string.thickness_wall), thickness_walls[varWall - 1])).append("\n");
        Text.append(s_seam);
        Text.append(ViewUtils.fromHtml(String.format(BrickText.txt1, NF.num(bricks), NF.num(bricksV))));
        Text.append(TextSeam);
        Text.append(TextPrice);
        Text.append(n_text);
        // Replaces every occurrence of one cubic-metre unit spelling with a longer one.
        return Text.toString().replace("м3", "куб.м.");
    }

    /**
     * The journal entry is the folder name followed by the full text, built over the rows from
     * BrickText.TextS.
     */
    public ArrayList<String> TextJ() {//данные журнала
        ArrayList<String> j = new ArrayList<>();
        j.add(Path);
        j.add(Text(BrickText.TextS()));
        return j;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result changes nothing here; only the menu check at the end runs.
        if (resultCode == RESULT_OK) {
            if (requestCode == NOTE) {
                note = data.getStringExtra("note");
                Note.setText(note);
            }
            if (requestCode == SIZE) {
                // The size comes back under uppercase keys, unlike the lowercase ones sent out; a
                // missing key gives 0.
                brickLength = data.getIntExtra("L", 0);
                brickWidth = data.getIntExtra("W", 0);
                brickHeight = data.getIntExtra("H", 0);
                SizeBut.setText(String.format("%s: %s x %s x %s %s", getString(R.string.brick_custom_size),
                        NF.num(brickLength), NF.num(brickWidth), NF.num(brickHeight), getString(R.string.unit_mm_)));
                Result();
            }
            if (requestCode == LOAD_ACTIVITY) {//возвращаем сохраненный расчет
                // Dropping "menu" keeps a later cancelled child activity from closing this screen.
                getIntent().removeExtra("menu");
                id = data.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                // Dimensions are parsed as float and then truncated, so a stored "250.0" or "250"
                // both give 250.
                brickLength = Float.valueOf(mDBConnector.select(id, tab_name, "l")).intValue();
                brickWidth = Float.valueOf(mDBConnector.select(id, tab_name, "w")).intValue();
                brickHeight = Float.valueOf(mDBConnector.select(id, tab_name, "h")).intValue();
                Seam.setText(mDBConnector.select(id, tab_name, "seam"));
                // The stored t_wall value is passed on as position varWall - 1, so itemListener
                // restores koef along with it; the value must lie between 1 and the length of the
                // thickness list.
                varWall = Integer.parseInt(mDBConnector.select(id, tab_name, "t_wall"));
                thick_walls.setText(thickness_walls[varWall - 1]);
                itemListener.onItemClick(null, list, varWall - 1, 0);
                Price.setText(mDBConnector.select(id, tab_name, "price"));
                // A price_pos of "1" means per piece, matching how onDialogResult writes it.
                if (mDBConnector.select(id, tab_name, "price_pos").equals("1")) {
                    PriceButton.setText(txt_price_sht);
                    price_unit = true;
                } else {
                    PriceButton.setText(txt_price_m3);
                    price_unit = false;
                }
                // A null note becomes an empty string, so later isEmpty checks hold.
                note = (mDBConnector.select(id, tab_name, "note") == null) ? "" : mDBConnector.select(id, tab_name, "note");
                Note.setText(note);
                BrickList.arr_brick.clear();
                // The wall list is replaced by the rows from the stored arr_wall text, and S is
                // then recomputed from it.
                BrickList.arr_brick.addAll(Converter.arrayS(mDBConnector.select(id, tab_name, "arr_wall")));// массив
                S = Converter.TotalS(BrickList.arr_brick);// площадь
                SizeBut.setText(String.format("%s: %s x %s x %s %s", getString(R.string.brick_custom_size),
                        NF.num(brickLength), NF.num(brickWidth), NF.num(brickHeight), getString(R.string.unit_mm_)));
                Result();//попадаем сюда если быстрый просмотр в журнале
                // Set after Result, so the loaded record counts as saved.
                save = true;
                // With a "journal" extra the screen only puts the text into the journal cache and
                // closes.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", this.TextJ());
                    finish();
                }
            }
        }
        // When the screen was opened straight into the journal through "menu" and that is
        // cancelled, this screen closes as well.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) finish();
    }

    /**
     * The name and title are set whatever requestCode is, but only code 1 writes. A saveAsNew of 1
     * always inserts a new row. Otherwise a row is inserted while id is still -1, and a loaded
     * record is updated in place.
     */
    @Override
    public void onDialogResult(String name, int requestCode, int saveAsNew) {
        filename = name;
        setTitle(filename);
        if (requestCode == 1) {//код для записи результата расчета
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.currentTime());
            values.put("name", filename);
            values.put("l", String.valueOf(brickLength));
            values.put("w", String.valueOf(brickWidth));
            values.put("h", String.valueOf(brickHeight));
            values.put("seam", Seam.getText().toString());
            values.put("t_wall", String.valueOf(varWall));
            Gson gson = new Gson();
            String array = gson.toJson(BrickList.arr_brick);
            values.put("arr_wall", array);
            values.put("price", Price.getText().toString());
            // Stored as "1" or "0", the same form the load path checks for.
            values.put("price_pos", price_unit ? "1" : "0");
            values.put("note", note);

            // The object link is written only when the screen was opened with a non-zero
            // object_id.
            if (object_id != 0) {
                values.put("object", object_id);
            }
            //вставка новых данных
            if (saveAsNew == 1) {
                // The returned row id becomes the current id, so a later plain save updates this
                // new row.
                id = mDBConnector.insert(values, tab_name);
                ViewUtils.toastLong(ctx, R.string.file_written);
            } else {//код для перезаписи файла
                if (id == -1) {//если новый файл
                    id = mDBConnector.insert(values, tab_name);
                    ViewUtils.toastLong(ctx, R.string.file_written);
                } else {//обновляем существующую запись
                    mDBConnector.update(values, tab_name, id);
                    ViewUtils.toastLong(ctx, R.string.file_updated);
                }
            }
            save = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pop_menu, menu);
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    /**
     * Always returns false, whichever item was chosen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DialogNameFrag2 DN2 = new DialogNameFrag2(this);
        DN2.setOnDialogClickListener(this);
        switch (item.getItemId()) {
            case R.id.save_activity:
                if (S != 0) {
                    // A new calculation passes an empty name; a loaded one passes its filename
                    // with one more argument.
                    if (id == -1) DN2.setArg("", 1);
                    else DN2.setArg(filename, 1, 1);
                    DN2.show();
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.journal:
                startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table", tab_name), LOAD_ACTIVITY);
                break;
            case R.id.est:
                if (S != 0) {
                    // The estimate screen is started after the calculation text is put into the
                    // cache.
                    new MyCache().setJournal("journal", this.TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.share:
                if (S != 0) {
                    DialogExpCalc DExp = new DialogExpCalc();
                    Bundle dataDialog = new Bundle();
                    dataDialog.putLong("object_id", object_id);
                    dataDialog.putString("path", Path);
                    dataDialog.putString("filename", filename);
                    dataDialog.putString("txt", Text(BrickText.TextS()));
                    DExp.setArguments(dataDialog);
                    DExp.show(getSupportFragmentManager(), getClass().getSimpleName());
                } else ViewUtils.toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.files:
                startActivity(new Intent(this, FileManager.class));
                break;
            case R.id.reset:
                // Clears the record link, cache, walls, seam, price and note; the brick size,
                // thickness and price unit keep their values.
                id = -1;
                filename = "";
                save = false; //сброс признака сохранения
                setTitle(R.string.title_brick);
                new MyCache().clear();
                BrickList.arr_brick.clear();//очищаем массив стен
                Seam.setText("");
                Price.setText("");
                Note.setText("");
                note = "";
                S = 0;
                Result();//обновление результата (обнуление)
                break;
            case R.id.help:
                Intent help = new Intent(this, Help.class);
                help.putExtra("text", getString(R.string.brick_help));
                startActivity(help);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {//переопределяем выход по кнопке НАЗАД
        // Only a non-zero area that is unsaved asks before leaving; otherwise the cache is cleared
        // and the screen closes.
        if ((S != 0) & !save) {
            DialogExit DE = new DialogExit();
            DE.show(getSupportFragmentManager(), "DialogExit");
        } else {
            new MyCache().clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave helper created in onCreate.
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The wall list itself is not put in the bundle; onRestoreInstanceState relies on the
        // static list or on the cache.
        super.onSaveInstanceState(outState);
        outState.putInt("L", brickLength);
        outState.putInt("W", brickWidth);
        outState.putInt("H", brickHeight);
        outState.putDouble("koef", koef);
        outState.putInt("varWall", varWall);
        outState.putString("thick_walls", thick_walls.getText().toString());
        outState.putString("seam", Seam.getText().toString());
        outState.putString("price", Price.getText().toString());
        outState.putString("size", SizeBut.getText().toString());
        outState.putBoolean("price_unit", price_unit);
        outState.putString("note", note);
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        brickLength = inState.getInt("L");
        brickWidth = inState.getInt("W");
        brickHeight = inState.getInt("H");
        koef = inState.getDouble("koef");
        varWall = inState.getInt("varWall");
        thick_walls.setText(inState.getString("thick_walls"));
        Seam.setText(inState.getString("seam"));
        SizeBut.setText(inState.getString("size"));
        Price.setText(inState.getString("price"));
        price_unit = inState.getBoolean("price_unit");
        // The label is rebuilt from price_unit rather than from stored text.
        PriceButton.setText((price_unit ? txt_price_sht : txt_price_m3));
        note = inState.getString("note");
        Note.setText(note);
        filename = inState.getString("filename");
        save = inState.getBoolean("save");
        id = inState.getLong("id");
        // Only an empty list is refilled, from the cached arr_brick string; a list that still
        // holds rows is kept as it is.
        if (BrickList.arr_brick.size() == 0)
            BrickList.arr_brick.addAll(Converter.arrayS(new MyCache().getString("arr_brick")));
        // S is recomputed from the list rather than stored.
        S = Converter.TotalS(BrickList.arr_brick);
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any seam or price edit while the screen is resumed marks the calculation unsaved and
        // recomputes.
        save = false;
        Result();
    }
}
