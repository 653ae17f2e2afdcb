/*
 * Estimates wallpaper rolls for a wall of a given length and height, with an optional pattern
 * repeat and roll price, and lists the offcuts left over. Roll width and length default to 0.53 m
 * by 10 m. They can be replaced by values returned to onActivityResult with request code 0, or by
 * those of a loaded record. Every input edit ends in Result, which also sets area; back, save and
 * list test area to see whether anything was computed. Stored records are loaded with request code
 * 2 and written through the name dialog callback with parameter 1.
 */
package ru.obvador.foreman_free.calc.wallpaper;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.help.Help;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TextFieldUtils;
import unnamed.WallpaperTypeClickListener;

public class Wallpaper extends BaseActivityAd implements
        TextWatcher,
        OnDialogClickListener
{
    public TextView resultView, currencyView;
    public EditText lengthEdit, heightEdit, stepEdit, priceEdit;
    /**
     * Working values of the last Result run. step is turned into metres inside Result. area keeps
     * its last value when inputs are cleared, until delete or a strip too long for a roll sets it
     * to zero.
     */
    public double length, height, step, rollWidth, rollLength, price, area, rollCount, stripCount, adjustedHeight, remainder, leftover, extraRolls, surplus, stripsPerRoll, excess, totalPrice, remainderHeight;
    public Button typeButton;
    public String[] wallpaperTypes;
    public DBSave db;
    public boolean saved;
    public Intent customIntent;
    public ListView typeList;
    public String filename, tab_name, currency;
    /**
     * recordId is -1 until the first save, which inserts and keeps the new row id; later saves
     * update that row.
     */
    public long recordId;
    public Context context;
    /**
     * Built once in onCreate from the wallpaper_dialog layout and shown again on each Dialog call.
     */
    public AlertDialog typeDialog;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper);
        context = this;
        tab_name = "wallpaper";
        currency = PrefsUtil.currency();
        db = new DBSave(this);
        lengthEdit = (EditText)findViewById(R.id.length_room_wallpaper);
        heightEdit = (EditText)findViewById(R.id.height_room_wallpaper);
        stepEdit = (EditText)findViewById(R.id.wallpaper_drawing_step);
        priceEdit = (EditText)findViewById(R.id.price);
        typeButton = (Button)findViewById(R.id.wallpaper_type);
        resultView = (TextView)findViewById(R.id.result);
        currencyView = (TextView)findViewById(R.id.currency1);
        currencyView.setText(currency);
        // Result reads rollWidth and rollLength, and the prefills below fire it through the
        // watchers, so both are set before any listener runs.
        rollWidth = 0.53;
        rollLength = 10.0;

        TextFieldUtils.setFilter(lengthEdit, "m");
        lengthEdit.addTextChangedListener(this);
        TextFieldUtils.setFilter(heightEdit, "m");
        heightEdit.addTextChangedListener(this);
        TextFieldUtils.setFilter(stepEdit, "cm");
        stepEdit.addTextChangedListener(this);
        TextFieldUtils.setFilter(priceEdit, "m");
        priceEdit.addTextChangedListener(this);
        // Length and height can arrive as "l" and "h" extras; the watchers already attached run
        // Result for each.
        lengthEdit.setText(getIntent().getStringExtra("l"));
        heightEdit.setText(getIntent().getStringExtra("h"));
        customIntent = new Intent(this, WallpaperCustom.class);
        View wallView = LayoutInflater.from(this).inflate(R.layout.wallpaper_dialog, null);
        typeDialog = new AlertDialog.Builder(this).setView(wallView).create();
        wallpaperTypes = getResources().getStringArray(R.array.wallpaper_array);
        typeButton.setText(wallpaperTypes[0]);
        typeList = (ListView)wallView.findViewById(R.id.wallpaper_list);
        typeList.setAdapter(new ArrayAdapter(this, R.layout.wallpaper_dialog_item, wallpaperTypes));

        typeList.setOnItemClickListener(new WallpaperTypeClickListener(this));
        // Applies only on a fresh start; on restart the roll size, button text and record fields
        // come back in onRestoreInstanceState.
        if (savedInstanceState == null) {
            recordId = -1L;
            filename = "";
            typeButton.setText(wallpaperTypes[0]);
            rollWidth = 0.53;
            rollLength = 10.0;
        }
        // An "ID" extra loads that record directly through the request code 2 path.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(2, RESULT_OK, getIntent());
            saved = true;
        }
        // A "menu" extra of 1 opens the saved list first; cancelling it closes this screen in
        // onActivityResult.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityForResult(new Intent(this, ListSave.class).putExtra("table", tab_name), 2);
            saved = true;
        }
    }

    public void onBackPressed()
    {
        // Asks before leaving only when an area has been computed and not saved.
        if (area != 0 & !saved)
            new DialogExit().show(getFragmentManager(), "DialogExit");
        else
            finish();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void afterTextChanged(Editable s){
        saved = false;
        Result();
    }

    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The button text is saved as shown, so a custom size label survives a restart along with
        // the two roll sizes.
        outState.putString("wallpaper_list", typeButton.getText().toString());
        outState.putDouble("width_rul", rollWidth);
        outState.putDouble("length_rul", rollLength);
        outState.putString("filename", filename);
        outState.putBoolean("save", saved);
        outState.putLong("id", recordId);
    }

    public void onRestoreInstanceState(Bundle inState){
        super.onRestoreInstanceState(inState);
        rollWidth = inState.getDouble("width_rul");
        rollLength = inState.getDouble("length_rul");
        typeButton.setText(inState.getString("wallpaper_list"));
        filename = inState.getString("filename");
        saved = inState.getBoolean("save");
        recordId = inState.getLong("id");
        Result();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_plus, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Parameter 1 tells onDialogResult to store a wallpaper record.
        DialogNameFrag2 d = new DialogNameFrag2(this);
        d.setOnDialogClickListener(this);

        switch (item.getItemId()) {
            case R.id.delete:
                recordId = -1L;
                filename = "";
                saved = false;
                setTitle(R.string.wallpaper);

                lengthEdit.setText("");
                heightEdit.setText("");
                stepEdit.setText("");
                priceEdit.setText("");

                // Result returns early on empty fields and would keep the old area, so it is
                // zeroed here to make save, list and back see an empty screen.
                area = 0.0D;
                Result();
                break;
            case R.id.save:
                if (area != 0.0D) {
                    d.setArg(filename, 1);
                    d.show();
                }else
                    ViewUtils.toastLong(this, R.string.toast_fill);
                break;
            case R.id.list:
                if (area != 0.0D)
                    startActivity(new Intent(this, ListName.class));
                else
                    ViewUtils.toastLong(this, R.string.toast_fill);
                break;
            case R.id.calc_var:
                new CalcVar(this);
                break;
            case R.id.help:
            case R.id.font_help:
            case R.id.send:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.menu_list:
                Intent intent = new Intent(this, ListSave.class);
                intent.putExtra("table", tab_name);
                startActivityForResult(intent, 2);
                break;
            // Opens the help screen with the wallpaper help text.
            case R.id.menu_help:
                Intent help = new Intent(this, Help.class);
                help.putExtra("text", getString(R.string.wallpaper_help));
                startActivity(help);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Ignores the clicked View and shows the type dialog built in onCreate.
     */
    public void Dialog(View v)
    {
        typeDialog.show();
    }

    public void Result(){
        // Length and height are required; step and price may be empty and then count as zero.
        if ((lengthEdit.length() == 0) | (heightEdit.length() == 0)) {
            resultView.setText("");
            return;
        }
        length = Double.parseDouble(lengthEdit.getText().toString());
        height = Double.parseDouble(heightEdit.getText().toString());
        step = stepEdit.length() == 0 ? 0.0 : Double.parseDouble(stepEdit.getText().toString());
        price = priceEdit.length() == 0 ? 0.0 : Double.parseDouble(priceEdit.getText().toString());
        // Heights above 10 m stop here with the roll message before area is computed, so area
        // keeps its previous value.
        if (height > 10.0) {
            resultView.setText(R.string.toast_roll);
            return;
        }
        area = (length * height);
        adjustedHeight = height;
        excess = 0.0;
        // round the strip height up to a whole number of pattern repeats
        if (step != 0.0){
            // The step is turned from centimetres into metres in place. For height 2.5 and step
            // 64: 2.5 / 0.64 = 3.906, rounded up to 4 repeats, so each strip is 2.56 m and excess
            // is 0.06 m.
            excess = (adjustedHeight = Math.ceil(height / (step = step/100)) * step) - height;}
        // This is whole strips cut from one roll. It is truncated, so 10 / 2.56 gives 3. A strip
        // longer than the roll makes it 0, and the calculation then stops with a message.
        stripsPerRoll = (int) (rollLength / adjustedHeight);
        if (stripsPerRoll == 0) {
            resultView.setText(R.string.toast_roll);
            // area is zeroed so save and back treat this result as empty.
            area = 0.0D;
            return;
        }
        // Strips across the wall are rounded up: 14 m / 0.53 = 26.4, so 27 strips.
        stripCount = Math.ceil(length / rollWidth);
        // With 27 strips and 3 per roll the remainder is 0, giving 9 rolls and no leftover. With
        // 29 strips it is 2, so (int)(9.67 + 1) = 10 rolls, and the last roll, after two strips of
        // the plain height 2.5, leaves 10 − 5 = 5 m.
        remainder = stripCount % stripsPerRoll;
        if (remainder > 0) {
            rollCount = (int) ((stripCount / stripsPerRoll) + 1);
            leftover = rollLength - height * (stripCount % stripsPerRoll);
            // extraRolls counts the rolls cut only into full strips; each of them leaves an end
            // piece of remainderHeight.
            extraRolls = rollCount - 1;
        } else {
            rollCount = (int) (stripCount / stripsPerRoll);
            extraRolls = rollCount;
            leftover = 0.0;}
        // Width by which the strips overrun the wall: 27 × 0.53 − 14 = 0.31 m.
        surplus = stripCount * rollWidth - length;
        // End piece of each full roll: 10 % 2.56 = 2.32 m. When strips fill a roll exactly there
        // is no end piece, so no full-roll offcuts are listed.
        remainderHeight = rollLength % adjustedHeight;
        if (remainderHeight == 0.0){
            extraRolls = 0.0;}
        // The price is per roll.
        totalPrice = price * rollCount;

        // The plural forms take the counts cast to int.
        String r_sum = getResources().getQuantityString(R.plurals.piece_num, (int) rollCount, (int)(rollCount));
        String r_sum_piece = getResources().getQuantityString(R.plurals.piece_num2, (int) stripCount, (int)stripCount);
        resultView.setText(ViewUtils.fromHtml(getString(R.string.area, NF.num(area))));
        resultView.append(getString(R.string.wall_result_line1, NF.num(rollCount), r_sum,
                NF.num(stripCount), r_sum_piece, NF.num(adjustedHeight)));
        // excess is shown in centimetres and only above 10 cm, so the 0.06 m from the example
        // stays hidden.
        if (excess > 0.1) {
            resultView.append(getString(R.string.wall_result_line2, NF.num(excess / 0.01)));}
        // The offcut heading and every line below it, the price included, appear only when at
        // least one of step, leftover, extraRolls or surplus is non-zero.
        if (step != 0.0 | leftover != 0.0 | extraRolls != 0 | surplus != 0) {
            resultView.append(getString(R.string.wall_result_line3));
            if (extraRolls != 0.0){
                resultView.append(getString(R.string.wall_line_1, NF.num(extraRolls),
                        NF.num(rollWidth), NF.num(remainderHeight)));}
            // One pattern waste piece per strip, as tall as the excess.
            if (step != 0.0 & excess != 0.0 & excess > 0.1){
                resultView.append(getString(R.string.wall_line_1, NF.num(stripCount),
                        NF.num(rollWidth), NF.num(excess)));}
            if (surplus != 0){
                resultView.append(getString(R.string.wall_line_2,
                        NF.num(surplus), NF.num(adjustedHeight)));}
            if (leftover != 0.0){
                resultView.append(getString(R.string.wall_line_3, NF.num(rollWidth),
                        NF.num(leftover)));}
            if (totalPrice != 0.0){
                resultView.append(getString(R.string.full_price, NF.fin(totalPrice), currency));}
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 0 carries a custom roll size as the string extras "w" and "l"; the
            // button then shows it as width x length.
            if (requestCode == 0) {
                rollWidth = Double.parseDouble(data.getStringExtra("w"));
                rollLength = Double.parseDouble(data.getStringExtra("l"));
                String wallpaperTypeName = NF.num(rollWidth) + " x " + NF.num(rollLength) + " м.";
                typeButton.setText(wallpaperTypeName);
                Result();
            }
            // Request code 2 serves both the list screen and the direct "ID" load in onCreate.
            if ((requestCode == 2)) {
                // Removing the extra stops a later cancelled list visit from closing this screen.
                getIntent().removeExtra("menu");
                recordId = data.getLongExtra("ID", 0L);
                setTitle(filename = db.select(recordId, tab_name, "name"));
                // The room length is stored in the "per" column, and the roll sizes in "w_roll"
                // and "l_roll".
                lengthEdit.setText(db.select(recordId, tab_name, "per"));
                heightEdit.setText(db.select(recordId, tab_name, "h"));
                stepEdit.setText(db.select(recordId, tab_name, "step"));
                rollWidth = Double.parseDouble(db.select(recordId, tab_name, "w_roll"));
                rollLength = Double.parseDouble(db.select(recordId, tab_name, "l_roll"));
                typeButton.setText(getString(R.string.wall_list, NF.num(rollWidth), NF.num(rollLength)));
                priceEdit.setText(db.select(recordId, tab_name, "price"));
                Result();
                // Set last, because each setText above went through afterTextChanged and marked
                // the screen unsaved.
                saved = true;
            }
        }
        // Closes the screen when the list it was opened for is cancelled, as long as the "menu"
        // extra is still present.
        if ((resultCode == RESULT_CANCELED) & (getIntent().hasExtra("menu")))
            finish();
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Closes the database helper opened in onCreate.
        db.close();
    }

    public void onDialogResult(String name, int parameter)
    {
        // The name and title change on any dialog result; the row is written only for parameter 1.
        filename = name;
        setTitle(filename);
        if (parameter == 1) {
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.date_format_sec());
            values.put("name", filename);
            TextFieldUtils.putValue(lengthEdit, values, "per");
            TextFieldUtils.putValue(heightEdit, values, "h");
            values.put("step", stepEdit.getText().toString());
            // Roll sizes are stored as the text of their double values so that onActivityResult
            // can parse them back.
            values.put("w_roll", rollWidth + "");
            values.put("l_roll", rollLength + "");
            TextFieldUtils.putValue(priceEdit, values, "price");
            // The first save inserts and keeps the row id; later saves update that row.
            if (recordId == -1L) {
                recordId = db.insert(values, tab_name);
                ViewUtils.toastLong(context, R.string.toast_save);
            } else {
                db.update(values, tab_name, recordId);
                ViewUtils.toastLong(context, R.string.toast_upd);
            }
            saved = true;
            // A backup is started after each insert or update.
            new AutoBackup(context, true);
        }
    }

}
