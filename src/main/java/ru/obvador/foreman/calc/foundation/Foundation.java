/*
 * Calculates a strip or slab foundation for one of six layouts (var 1 to 6), along with a concrete
 * mark picked from a list. Every edit in the size and price fields sets the unsaved flag and
 * reruns Result, which fills the output text and the shared numeric fields. Text, Converter and
 * the menu actions read those fields afterwards. Saving writes var, mark index, the encoded fields
 * from Converter and the note to the "foundation" table through DBSave. Loading reads them back
 * and calls Converter_, Var and Result, in that order.
 */
package ru.obvador.foreman.calc.foundation;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.cement.Concrete;
import ru.obvador.foreman.calc.plasters.PlastersNotes;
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
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;

import static ru.obvador.foreman.tools.filters.Ftr.et;
import static ru.obvador.foreman.tools.filters.Ftr.getF;
import static ru.obvador.foreman.tools.filters.NF.fin;
import static ru.obvador.foreman.tools.filters.NF.num;
import static ru.obvador.foreman.tools.utils.PrefsUtil.currentTime;
import static ru.obvador.foreman.tools.utils.ViewUtils.fromHtml;
import static ru.obvador.foreman.tools.utils.ViewUtils.toastLong;

public class Foundation extends BaseActivity implements TextWatcher, OnDialogClickListener {

    /**
     * Request codes for startActivityIfNeeded. onActivityResult handles SIZE, NOTE and
     * LOAD_ACTIVITY, and SAVE comes back through onDialogResult.
     */
    private static final int SIZE = 0;
    private static final int SAVE = 1;
    private static final int LOAD_ACTIVITY = 2;
    private static final int NOTE = 4;

    /**
     * var is the layout number 1 to 6 and selects both the picture in Var and the formula in
     * Result. varConc is the list position of the chosen mark and is stored in the "mark" column.
     * betM takes the matching entry of the marks array.
     */
    int var, varConc, betM;
    ImageView image;
    LinearLayout lc, lw, lw1;
    DBSave mDBConnector;

    AlertDialog alert;

    EditText A, B, C, H, W, W1, Price;
    Button mark, Note;
    TextView result, Curr, Text_a, Text_b;
    CharSequence text_a_def, text_b_def;
    String Path, text_mark[], currency, note, filename, tab_name;
    long id, object_id;
    /**
     * Filled by Result. a, b and c are taken as metres. h, w and w1 are entered in centimetres and
     * divided by 100, so every derived length, area and volume uses metres.
     */
    float price, per, weight, sum, s_len, s_len_bok, w, w1, h, l, l1, l_len, a, b, c, z, V;
    /**
     * save is true when the values on screen match a stored row. Any text edit clears it, and
     * onBackPressed asks before leaving while V is non-zero and save is false.
     */
    boolean save, price_unit;
    Context ctx;
    Spanned txt_price_m3;
    String txt_price_sht;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foundation);
        // tab_name is both the DBSave table name and the "table" extra passed to ListSave.
        tab_name = "foundation";
        ctx = this;

        currency = PrefsUtil.currency();
        mDBConnector = new DBSave(this);
        Path = getString(Names_num.foundation.getName());

        // With no "var" extra the screen falls back to layout 1. An object_id of 0 means no object
        // link, and onDialogResult then leaves the "object" column out.
        var = getIntent().getIntExtra("var", 1);
        object_id = getIntent().getLongExtra("object_id", 0);

        Curr = findViewById(R.id.currency);
        Curr.setText(currency);
        image = findViewById(R.id.imageView);
        lc = findViewById(R.id.lc);
        lw = findViewById(R.id.lw);
        lw1 = findViewById(R.id.lw1);
        Text_a = findViewById(R.id.text_a);
        Text_b = findViewById(R.id.text_b);
        text_a_def = Text_a.getText();
        text_b_def = Text_b.getText();
        A = findViewById(R.id.a);
        B = findViewById(R.id.b);
        C = findViewById(R.id.c);
        H = findViewById(R.id.h);
        W = findViewById(R.id.w);
        W1 = findViewById(R.id.w1);
        mark = findViewById(R.id.mark);
        Price = findViewById(R.id.price);
        Note = findViewById(R.id.text_note);
        result = findViewById(R.id.result);

        //set onClick
        A.setOnClickListener(new CalcPaste(A, "m"));
        // Each field recalculates through afterTextChanged. The CalcPaste listeners get a unit
        // string, "m" or "cm", for their field.
        A.addTextChangedListener(this);

        B.setOnClickListener(new CalcPaste(B, "m"));
        B.addTextChangedListener(this);

        C.setOnClickListener(new CalcPaste(C, "m"));
        C.addTextChangedListener(this);

        H.setOnClickListener(new CalcPaste(H, "cm"));
        H.addTextChangedListener(this);

        W.setOnClickListener(new CalcPaste(W, "cm"));
        W.addTextChangedListener(this);

        W1.setOnClickListener(new CalcPaste(W1, "cm"));
        W1.addTextChangedListener(this);

        Price.setOnClickListener(new CalcPaste(Price, "m"));
        Price.addTextChangedListener(this);

        //DIALOG
        LayoutInflater inflater = LayoutInflater.from(this);
        // The mark picker is built once here and reused by Dialog. Picking a row sets varConc and
        // betM, updates the button text, recalculates and closes the dialog.
        View view = inflater.inflate(R.layout.list, null);

        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        alertdialog.setView(view);
        alert = alertdialog.create();

        ListView listView = view.findViewById(R.id.listView);

        // Parallel to spin_mark_concrete by position, so the string array needs at least as many
        // entries as this array is indexed with.
        int[] marks = {98, 131, 164, 196, 262, 290, 328, 360};

        text_mark = getResources().getStringArray(R.array.spin_mark_concrete);

        listView.setAdapter(new ArrayAdapter(this, R.layout.spinner_list_item, text_mark));
        listView.setOnItemClickListener((AdapterView<?> arg0, View arg1, int arg2, long arg3) -> {

            betM = marks[arg2];
            varConc = arg2;
            mark.setText(text_mark[arg2]);
            Result();
            alert.dismiss();
        });
        // Var has to run before any Result so that the visible fields match the layout.
        Var();

        // On a fresh start the defaults are no record id (-1), no name, no note and mark index 3.
        // After recreation these come from onRestoreInstanceState instead, which runs before
        // onResume reads filename.
        if (savedInstanceState == null) {
            id = -1;
            filename = "";
            note = "";
            varConc = 3;
            mark.setText(text_mark[varConc]);
        }

        // A launch carrying "ID" loads that row at once, going through the same path as a pick
        // from the saved list.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
            save = true;
        }
        // menu == 1 opens the saved list straight away. If the user cancels it, onActivityResult
        // closes this screen too.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            Intent intent = new Intent(this, ListSave.class);
            intent.putExtra("table", tab_name);
            startActivityIfNeeded(intent, LOAD_ACTIVITY);
        }
    }

    /**
     * Only the note button is handled. It opens the note editor with the current text, and the
     * reply arrives under NOTE.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_note:
                Intent intent_note = new Intent(this, PlastersNotes.class);
                intent_note.putExtra("note", note);
                startActivityIfNeeded(intent_note, NOTE);
                break;
        }
    }

    /**
     * Resets visibility and labels to the layout-1 state first, so that switching layouts never
     * leaves fields shown from an earlier one. Layouts 2 to 5 show W1, layout 3 also shows C,
     * layout 5 renames the A and B labels, and layout 6 hides W. A var outside 1 to 6 keeps the
     * reset state and the current picture.
     */
    void Var() {

        lw.setVisibility(View.VISIBLE);
        lw1.setVisibility(View.GONE);
        lc.setVisibility(View.GONE);
        Text_a.setText(text_a_def);
        Text_b.setText(text_b_def);

        switch (var) {
            case 1:
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f1, null));
                break;
            case 2:
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f2, null));
                lw1.setVisibility(View.VISIBLE);
                break;
            case 3:
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f3, null));
                lw1.setVisibility(View.VISIBLE);
                lc.setVisibility(View.VISIBLE);
                break;
            case 4:
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f4, null));
                lw1.setVisibility(View.VISIBLE);
                break;
            case 5:
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f5, null));
                lw1.setVisibility(View.VISIBLE);
                Text_a.setText(getString(R.string.l_len));
                Text_b.setText(getString(R.string.l_len1));
                break;
            case 6:
                image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.f6, null));
                lw.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Opens the mark list dialog built in onCreate.
     */
    public void Dialog(View view) {
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(filename.isEmpty() ? Path : filename);
        Result();
    }

    /**
     * Checks that the fields the layout needs pass et, converts the inputs, rejects bad sizes,
     * then works out volume, weight, perimeter, footing area, ground load, side area and cost. On
     * any rejection V is set to 0, and the share, save, concrete and estimate actions all test V
     * to refuse output.
     */
    public void Result() {

        // Layout 1 needs A, B, H and W. Layouts 2 to 5 also need W1, and layout 6 needs only A, B
        // and H. For any other var no field is checked.
        if (var == 1) {
            if (et(A) | et(B) | et(H) | et(W)) {
                result.setText("");
                V = 0;
                return;
            }
        } else if ((var == 2) | (var == 3) | (var == 4) | (var == 5)) {
            if (et(A) | et(B) | et(H) | et(W) | et(W1)) {
                result.setText("");
                V = 0;
                return;
            }
        } else if (var == 6) {
            if (et(A) | et(B) | et(H)) {
                result.setText("");
                V = 0;
                return;
            }
        }

        // The converted values stay in the fields for Text, Converter and the concrete calculator
        // intent.
        a = getF(A);
        b = getF(B);
        c = getF(C);
        h = getF(H) / 100;
        w = getF(W) / 100;
        w1 = getF(W1) / 100;
        price = getF(Price);

        // w and w1 are already in metres here, so this rejects widths above 10000 cm. For example,
        // an entry of 15000 gives w = 150.
        if (w > 100 | w1 > 100) {
            result.setText(R.string.error_big);
            V = 0;
            return;
        }

        // C must fit inside b less two outer walls and one inner wall. With b = 8, w = 0.4 and w1
        // = 0.3, any c above 6.9 is rejected. The check runs for every layout.
        if (c > b - (2 * w + w1)) {
            result.setText(R.string.side_c);
            result.append("\n");
            result.append(getString(R.string.error_big));
            V = 0;
            return;
        }

        // Shared values, overridden by layouts 5 and 6. l_len is the centreline-style length of
        // the outer ring: with a = 10, b = 8 and w = 0.4 it gives (10 + 7.2) * 2 = 34.4.
        per = (a + b) * 2;//периметр
        s_len_bok = per * h;//площадь боков
        float l_len1 = a - (w * 2);
        float l_len2 = b - (w * 2) - w1;
        l_len = (a + (b - (w * 2))) * 2;

        // Worked case for layout 1 with a = 10, b = 8, H = 50 and W = 40: s_len = 34.4 * 0.4 =
        // 13.76, V = 13.76 * 0.5 = 6.88, and weight = 6.88 * 2.35 = 16.168.
        switch (var) {
            case 1:
                l = l_len;
                s_len = l * w;
                V = s_len * h;
                weight = (float) (V * 2.35);
                break;
            case 2:
                l = l_len;
                l1 = l_len1;
                s_len = l * w + l_len1 * w1;
                V = s_len * h;
                weight = (float) (V * 2.35);
                break;
            // Layout 3 adds the C segment to the cross wall: l1 = l_len1 + c, and the area gains c
            // * w1.
            case 3:
                l = l_len;
                l1 = l_len1 + c;
                s_len = l * w + l_len1 * w1 + c * w1;
                V = s_len * h;
                weight = (float) (V * 2.35);
                break;
            // Layout 4 has two inner walls, l_len1 across a and l_len2 along b. The l1 sent to the
            // concrete calculator also includes the term c * w1.
            case 4:
                l = l_len;
                l1 = c * w1 + l_len1 + l_len2;
                s_len = l * w + (l_len1 + l_len2) * w1;
                V = s_len * h;
                weight = (float) (V * 2.35);
                break;
            // Layout 5 uses only A, less four wall widths, and one wall of length b and width w1.
            // Its perimeter and side area count side a only.
            case 5:
                s_len = (a - (w * 2) * 2) * w + b * w1;
                V = s_len * h;
                weight = (float) (V * 2.35);
                l = a - (w * 2) * 2;
                l1 = b;
                per = a;
                s_len_bok = a * h;
                break;
            // Layout 6 is a solid slab. w is overwritten with b and l with a, so Text and the
            // concrete calculator see the slab dimensions rather than the W field.
            case 6:
                s_len = a * b;
                V = a * b * h;
                weight = (float) (V * 2.35);
                w = b;
                l = a;
                per = (a + b) * 2;
                s_len_bok = per * h;
                break;
        }
        // Ground load is weight divided by footing area divided by 10. In the layout-1 example,
        // 16.168 / 13.76 / 10 is about 0.1175.
        z = weight / s_len / 10;
        sum = V * price;

        result.setText(fromHtml(String.format("%s: %s %s", getString(R.string.v_concrete), num(V), getString(R.string.unit_html_m3))));
        result.append(String.format("\n%s: %s %s", getString(R.string.weight_concrete), num(weight), getString(R.string.unit_t_)));
        result.append(String.format("\n%s: %s %s", getString(R.string.out_perimeter), num(per), getString(R.string.unit_m_)));
        result.append(fromHtml(String.format("<br>%s: %s %s", getString(R.string.square_foot), num(s_len), getString(R.string.unit_html_m2))));
        result.append(fromHtml(String.format("<br>%s: %s %s", getString(R.string.load_ground), num(z), getString(R.string.unit_html_kg_cm))));
        result.append(fromHtml(String.format("<br>%s: %s %s", getString(R.string.square_side), num(s_len_bok), getString(R.string.unit_html_m2))));

        // The cost line appears only when a price is given.
        if (price != 0) {
            result.append(String.format("\n%s: %s %s", getString(R.string.sum), fin(sum), currency));
        }
    }

    /**
     * Builds the plain-text report used for sharing and the journal: an optional name header, the
     * inputs, the price lines, the results and then the note. Optional lines for C, W1 and price
     * drop out when their value is 0. It reads the fields from the last Result, so it only
     * reflects current input after a recalculation.
     */
    public String Text() {

        String file_name = (filename.equals("")) ? "" : filename.concat("\n\n");
        String txt_price = (price == 0) ? "" : String.format("\n%s: %s %s", getString(R.string.price_kub_), Price.getText(), currency) +
                String.format("\n%s: %s %s", getString(R.string.sum), fin(sum), currency);

        String txt_c = (c == 0) ? "" : String.format("\n%s: %s %s", getString(R.string.side_c), num(c), getString(R.string.unit_m_));
        String txt_w1 = (w1 == 0) ? "" : String.format("\n%s: %s %s", getString(R.string.width_W_1), num(w1 * 100), getString(R.string.unit_cm_));

        String txt = String.format("%s: %s %s", getString(R.string.side_a), num(a), getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s", getString(R.string.side_d), num(b), getString(R.string.unit_m_)) +
                txt_c +
                String.format("\n%s: %s %s", getString(R.string.height_H), num(h * 100), getString(R.string.unit_cm_)) +
                String.format("\n%s: %s %s", getString(R.string.width_W), num(w * 100), getString(R.string.unit_cm_)) +
                txt_w1 +
                String.format("\n%s: %s", getString(R.string.mark_concrete), mark.getText()) +
                txt_price;

        String t_note = (!note.isEmpty()) ? "\n".concat(String.format("\n%s: %s", getString(R.string.comment), note)) : "";

        String result_s = fromHtml(String.format("<br>%s: %s %s", getString(R.string.v_concrete), num(V), getString(R.string.unit_cub_m))) +
                String.format("\n%s: %s %s", getString(R.string.weight_concrete), num(weight), getString(R.string.unit_t_)) +
                String.format("\n%s: %s %s", getString(R.string.out_perimeter), num(per), getString(R.string.unit_m_)) +
                String.format("\n%s: %s %s", getString(R.string.square_foot), num(s_len), getString(R.string.unit_2_m)) +
                String.format("\n%s: %s %s", getString(R.string.load_ground), num(z), getString(R.string.unit_kg_cm)) +
                String.format("\n%s: %s %s", getString(R.string.square_side), num(s_len_bok), getString(R.string.unit_2_m));

        // The unit replacement runs before the note is appended, so the user's note text is never
        // altered.
        return (file_name + txt + result_s).replace("м2", "кв.м.").replace("м3", "куб.м.") + t_note;
    }

    /**
     * Two-item list of the calculator title and the report, which MyCache stores under "journal"
     * for the journal and estimate screens.
     */
    public ArrayList<String> TextJ() {

        ArrayList<String> txtJ = new ArrayList<>();
        txtJ.add(Path);
        txtJ.add(Text());

        return txtJ;

    }

    /**
     * Encodes the raw field texts for the "arr_1" column. Each key is joined to its text by U+FFEB
     * and every entry ends with U+00A6. A, B and H are always written. C, W1 and Price are written
     * only when their last computed value is non-zero.
     */
    public String Converter() {

        StringBuilder s = new StringBuilder();

        s.append("A").append("\uFFEB").append(A.getText().toString()).append("\u00A6");
        s.append("B").append("\uFFEB").append(B.getText().toString()).append("\u00A6");

        if (c != 0) {
            s.append("C").append("\uFFEB").append(C.getText().toString()).append("\u00A6");
        }
        s.append("H").append("\uFFEB").append(H.getText().toString()).append("\u00A6");

        // W is tested on the field itself, because layout 6 overwrites w with b in Result.
        if (!et(W)) {
            s.append("W").append("\uFFEB").append(W.getText().toString()).append("\u00A6");
        }
        if (w1 != 0) {
            s.append("W1").append("\uFFEB").append(W1.getText().toString()).append("\u00A6");
        }
        if (price != 0) {
            s.append("Price").append("\uFFEB").append(Price.getText().toString()).append("\u00A6");
        }
        return s.toString();
    }

    /**
     * Reverses Converter and fills the fields. Each setText fires afterTextChanged, so Result runs
     * once per field while the values are being loaded.
     */
    public void Converter_(String s) {

        String[] ss = s.split("\u00A6");
        String[] sss;
        // These four may be absent from the stored string, so they are cleared first to stop
        // values from the previous record surviving.
        C.setText("");
        W.setText("");
        W1.setText("");
        Price.setText("");

        for (String s1 : ss) {
            sss = s1.split("\uFFEB");
            if (sss[0].contains("A"))
                A.setText(sss[1]);
            if (sss[0].contains("B"))
                B.setText(sss[1]);
            if (sss[0].contains("C"))
                C.setText(sss[1]);
            if (sss[0].contains("H"))
                H.setText(sss[1]);
            // W and W1 are matched exactly, since contains("W") would also match "W1".
            if (sss[0].equals("W"))
                W.setText(sss[1]);
            if (sss[0].equals("W1"))
                W1.setText(sss[1]);
            if (sss[0].contains("Price"))
                Price.setText(sss[1]);
        }
    }

    /**
     * Handles replies from the note editor and the saved list. LOAD_ACTIVITY is also called
     * directly from onCreate with the launch intent.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {

            if (requestCode == SIZE)
                Result();
            if (requestCode == NOTE) {
                note = intent.getStringExtra("note");
                Note.setText(note);
            }
            // Dropping "menu" here means a later cancelled reply no longer closes the screen.
            if (requestCode == LOAD_ACTIVITY) {
                save = true;
                getIntent().removeExtra("menu");
                id = intent.getLongExtra("ID", 0);
                filename = mDBConnector.select(id, tab_name, "name");
                setTitle(filename);
                // Layout and mark index are stored as strings and parsed back. mark.setText uses
                // the index directly into text_mark.
                var = Integer.parseInt(mDBConnector.select(id, tab_name, "type"));
                varConc = Integer.parseInt(mDBConnector.select(id, tab_name, "mark"));
                mark.setText(text_mark[varConc]);
                // Loading the fields fires the text watcher, which clears save and recalculates
                // with the layout already set above. Var and Result then rebuild the screen for
                // the loaded layout.
                Converter_(mDBConnector.select(id, tab_name, "arr_1"));
                note = (mDBConnector.select(id, tab_name, "note") == null) ? ""
                        : mDBConnector.select(id, tab_name, "note");
                Note.setText(note);
                Var();
                Result();
                // Set again because the text changes during loading cleared it.
                save = true;
                // When opened for the journal, the loaded report is handed over through MyCache
                // and the screen closes without being shown.
                if (getIntent().hasExtra("journal")) {
                    new MyCache().setJournal("journal", TextJ());
                    finish();
                }
            }
        }
        // A cancelled result while still opened from the menu closes this screen too.
        if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {
            finish();
        }
    }

    /**
     * SAVE means confirm. saveAsNew 1 always inserts a new row. Otherwise a record with no id (-1) is
     * inserted and an existing one is updated in place.
     */
    @Override
    public void onDialogResult(String name, int requestCode, int saveAsNew) {
        // Name and title are updated for any request code, but only SAVE writes to the database.
        filename = name;
        setTitle(name);
        if (requestCode == SAVE) {
            ContentValues cv = new ContentValues();

            cv.put("date", currentTime());
            cv.put("name", filename);
            cv.put("type", String.valueOf(var));
            cv.put("mark", String.valueOf(varConc));
            cv.put("arr_1", Converter());
            cv.put("note", note);
            // Rows saved without an object link have no "object" value.
            if (object_id != 0) {
                cv.put("object", object_id);
            }
            if (saveAsNew == 1) {
                id = mDBConnector.insert(cv, tab_name);
                toastLong(ctx, R.string.file_written);
            } else if (id == -1) {
                id = mDBConnector.insert(cv, tab_name);
                toastLong(ctx, R.string.file_written);
            } else {
                mDBConnector.update(cv, tab_name, id);
                toastLong(ctx, R.string.file_updated);
            }
            save = true;
        }
    }

    /**
     * The estimate item is hidden when PrefsUtil says estimates are disabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.found_menu, menu);
        if (PrefsUtil.estimate_vis_disable())
            menu.findItem(R.id.est).setVisible(false);
        return true;
    }

    /**
     * Share, save, concrete calculator and estimate all refuse when V is 0, which Result sets for
     * empty or invalid input. The method returns false for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final DialogNameFrag2 frag = new DialogNameFrag2(this);
        frag.setOnDialogClickListener(this);

        switch (item.getItemId()) {
            case R.id.share:
                if (V != 0) {
                    DialogExpCalc ExpFrag = new DialogExpCalc();
                    Bundle b = new Bundle();

                    b.putLong("object_id", object_id);
                    b.putString("path", Path);
                    b.putString("filename", filename);
                    b.putString("txt", Text());
                    ExpFrag.setArguments(b);

                    ExpFrag.show(getSupportFragmentManager(), getClass().getSimpleName());
                } else
                    toastLong(this, R.string.error_no_value);
                break;
            case R.id.save_activity:
                if (V != 0) {

                    // A new record opens the name dialog empty. A loaded one opens with its name
                    // and the extra argument 1.
                    if (id == -1) {
                        frag.setArg("", SAVE);
                    } else {
                        frag.setArg(filename, SAVE, 1);
                    }

                    frag.show();
                } else
                    toastLong(this, R.string.error_no_value);
                break;
            case R.id.files:
                Intent files = new Intent(this, FileManager.class);
                startActivity(files);
                break;
            case R.id.journal:
                Intent intent_r = new Intent(this, ListSave.class);
                intent_r.putExtra("table", tab_name);
                startActivityIfNeeded(intent_r, LOAD_ACTIVITY);
                break;
            // Passes the lengths and widths in metres, taken from the last Result, plus the mark
            // index to the concrete calculator.
            case R.id.calc_conc:
                if (V != 0) {
                    Intent calc_conc = new Intent(this, Concrete.class);
                    calc_conc.putExtra("l", l);
                    calc_conc.putExtra("l1", l1);
                    calc_conc.putExtra("w", w);
                    calc_conc.putExtra("w1", w1);
                    calc_conc.putExtra("h", h);
                    calc_conc.putExtra("mark", varConc);

                    startActivity(calc_conc);
                } else
                    toastLong(this, R.string.error_no_value);
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.est:
                if (V != 0) {
                    new MyCache().setJournal("journal", TextJ());
                    startActivity(new Intent(this, ListName.class));
                } else
                    toastLong(this, R.string.error_no_value);
                break;
            // Clears the record link and all fields, so the next save inserts a new row. Each
            // cleared field triggers Result through the text watcher.
            case R.id.reset:
                id = -1;
                filename = "";
                save = false;
                setTitle(Path);
                A.setText("");
                B.setText("");
                C.setText("");
                H.setText("");
                W.setText("");
                W1.setText("");
                Price.setText("");
                Note.setText("");
                note = "";
                Result();
                break;

        }
        // Returning false in every case leaves the item to any further default handling.
        return false;
    }

    /**
     * Asks before leaving while a computed result is unsaved. Otherwise it clears MyCache and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if ((V != 0) & !save) {
            DialogExit dialogExit = new DialogExit();
            dialogExit.show(getSupportFragmentManager(), "DialogExit");
        } else {
            new MyCache().clear();
            finish();
        }
    }

    /**
     * The DB connector opened in onCreate is closed here, so no DBSave call may happen after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    /**
     * Only the state held outside the views is kept. The edit fields restore their own text.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("var", var);
        outState.putInt("varConc", varConc);
        outState.putString("mark", mark.getText().toString());
        outState.putString("filename", filename);
        outState.putBoolean("save", save);
        outState.putLong("id", id);
        outState.putString("note", note);
    }

    /**
     * Var and Result run after the values are restored, so the visible fields and the output match
     * the restored layout.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        varConc = savedInstanceState.getInt("varConc");
        var = savedInstanceState.getInt("var");
        mark.setText(savedInstanceState.getString("mark"));
        filename = savedInstanceState.getString("filename");
        save = savedInstanceState.getBoolean("save");
        id = savedInstanceState.getLong("id");
        note = savedInstanceState.getString("note");
        Note.setText(note);
        Var();
        Result();
    }

    /**
     * Required by TextWatcher. All the work happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Shared by all seven edit fields. Any edit marks the data unsaved and recalculates.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        save = false;
        Result();
    }
}
