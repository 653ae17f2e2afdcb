/*
 * Computes concrete quantities for a foundation in one of six layout variants and lets the user
 * save, reopen, share and pass them on. Every input field registers the activity as its
 * TextWatcher, so each edit runs Result. Result reads the fields into the float members, checks
 * them, and writes the volume, mass, perimeter, cross-section, mass-per-area value and cost into
 * the result view. The variant comes from the launching intent or from a loaded record, and it
 * controls both the visible sections and the formula branch. Converter packs the raw field texts
 * into one keyed string that onDialogResult stores with DBSave, and onActivityResult reads a
 * chosen record back and feeds that string to Converter_.
 */
package ru.obvador.foreman_free.calc.foundation;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.calc.cement.Concrete;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.Send;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TextFieldUtils;

/**
 * Activity state lives in public fields shared by all methods. volume also serves as the flag for
 * a valid result: every failed check in Result sets it to 0, and the menu actions and back
 * handling test it before acting.
 */
@SuppressWarnings({"unused"})
public class Foundation extends BaseActivityAd implements TextWatcher, OnDialogClickListener {
    public EditText lengthInput, widthInput, heightInput, stepHeightInput, wallInput, wallInput2, priceInput;
    public LinearLayout sectionH, sectionI, sectionJ;
    public Button markButton;
    public AlertDialog markDialog;
    public TextView resultView, labelView1, labelView2, currencyView;
    public Context context;
    // -1 marks a calculation that has no database row yet. In that case onDialogResult inserts a
    // row and keeps the returned id; otherwise it updates this row.
    public long recordId;
    // variant selects one of the cases 1 to 6 in updateVariantView and Result. markIndex indexes
    // markNames and is stored with a record as its mark.
    public int variant, markIndex;
    public String currency,tableName,fileName;
    // Set after a save or a load. While it is false, a nonzero volume makes a back press show the
    // exit dialog instead of closing.
    public boolean isSaved;
    public DBSave saveDb;
    public String[] markNames;
    public ImageView iconView;
    // Label texts read from the layout in onCreate, so updateVariantView can put them back after
    // variant 5 has replaced them.
    private CharSequence label1Default, label2Default;

    // Lengths are in metres. Step height and wall thicknesses are typed in centimetres and divided
    // by 100 in Result. innerLength, innerWidth, wallThickness and wallThickness2 are also the
    // values handed to the concrete screen.
    public float length, width, height, stepHeight, wallThickness, wallThickness2, innerPerimeter, crossSectionArea,
            sideArea, mass, massPerArea, volume, cost, perimeter, innerLength, innerWidth, price;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foundation);

        tableName = "foundation";
        context = Foundation.this;

        currency = PrefsUtil.currency();

        saveDb = new DBSave(this);
        Intent intent = getIntent();
        // The intent extra var picks the layout variant, with 1 when the extra is absent.
        variant = intent.getIntExtra("var", 1);
        currencyView = findViewById(R.id.currView);
        currencyView.setText(currency);

        iconView = findViewById(R.id.iconFoundation);

        sectionH = findViewById(R.id.sectionH);
        sectionI = findViewById(R.id.sectionI);
        sectionJ = findViewById(R.id.sectionJ);

        labelView1 = findViewById(R.id.label1);
        labelView2 = findViewById(R.id.label2);
        label1Default = labelView1.getText();
        label2Default = labelView2.getText();

        lengthInput = findViewById(R.id.findatn);
        widthInput = findViewById(R.id.finshir);
        heightInput = findViewById(R.id.finhei);
        stepHeightInput = findViewById(R.id.finh);
        wallInput = findViewById(R.id.wall);
        wallInput2 = findViewById(R.id.wall2);
        markButton = findViewById(R.id.fratm);
        priceInput = findViewById(R.id.price);
        resultView = findViewById(R.id.res_fnd);

        // Every field, the optional ones included, triggers Result after each edit.
        TextFieldUtils.initField(lengthInput, "m");
        lengthInput.addTextChangedListener(this);
        TextFieldUtils.initField(widthInput, "m");
        widthInput.addTextChangedListener(this);
        TextFieldUtils.initField(heightInput, "m");
        heightInput.addTextChangedListener(this);
        TextFieldUtils.initField(stepHeightInput, "cm");
        stepHeightInput.addTextChangedListener(this);
        TextFieldUtils.initField(wallInput, "cm");
        wallInput.addTextChangedListener(this);
        TextFieldUtils.initField(wallInput2, "cm");
        wallInput2.addTextChangedListener(this);
        TextFieldUtils.initField(priceInput, "m");
        priceInput.addTextChangedListener(this);

        // The mark picker dialog is built once here and reused by Dialog; its list items come from
        // the mark string array.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_mark, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        markDialog = builder.create();

        ListView listView = view.findViewById(R.id.list);
        markNames = getResources().getStringArray(R.array.mark);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, markNames);
        listView.setAdapter(adapter);
        // Choosing an entry stores its position as markIndex, shows its name on the button and
        // recalculates before the dialog closes.
        listView.setOnItemClickListener((parent, view1, position, id) -> {

            int mark = new int[]{98, 131, 164, 196, 262, 290, 328, 360}[position];
            markIndex = position;
            markButton.setText(markNames[position]);
            Result();
            markDialog.dismiss();

        });

        // Shows the sections for the intent's variant. A record loaded further down replaces that
        // variant and refreshes the view itself.
        updateVariantView();

        // Defaults apply only on a fresh start: no row id, no file name and the mark at index 3.
        // On recreation these values come from onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            recordId = -1;
            fileName = "";
            markIndex = 3;
            markButton.setText(markNames[markIndex]);
        }
        // When opened with a record ID, the activity loads that record at once. It calls
        // onActivityResult directly with request code 2 and result code -1, the value of
        // RESULT_OK, so the same path runs as when a record is chosen from the list.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(2, -1, getIntent());
            isSaved = true;
        }
        // With menu set to 1, the saved list opens straight away. The menu extra stays on the
        // intent until a record is chosen, so cancelling that list finishes this activity.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            startActivityForResult(new Intent(this, ListSave.class)
                    .putExtra("table", tableName), 2);
            isSaved = true;
        }

    }

    // Public with a View parameter so it can serve as a click handler; it only shows the mark
    // picker built in onCreate.
    public void Dialog(View view) {
        markDialog.show();
    }

    // The input texts are not written here. Only the variant, mark, file name, save flag and row
    // id are kept, under the keys that onRestoreInstanceState reads back.
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("var", variant);
        outState.putInt("varConc", markIndex);
        outState.putString("mark", markButton.getText().toString());
        outState.putString("filename", fileName);
        outState.putBoolean("save", isSaved);
        outState.putLong("id", recordId);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore runs after onCreate, which has already called updateVariantView with the
        // intent's variant. The icon and section visibility are refreshed for the restored variant.
        markIndex = savedInstanceState.getInt("varConc");
        variant = savedInstanceState.getInt("var");
        updateVariantView();
        markButton.setText(savedInstanceState.getString("mark"));
        fileName = savedInstanceState.getString("filename");
        isSaved = savedInstanceState.getBoolean("save");
        recordId = savedInstanceState.getLong("id");
        // Recomputes once variant and mark are back, since any Result run while the fields were
        // being restored used the variant set in onCreate.
        Result();
    }

    @Override
    public void onBackPressed() {

        // Prompts only when a result exists that has not been saved; otherwise the cache is
        // cleared and the activity closes.
        if (volume != 0 & !isSaved) {
            new DialogExit().show(getFragmentManager(), "DialogExit");
        } else {
            Cache.clear();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    // A new name dialog is created on every menu selection, though only the save item shows it.
    // The method returns false for every item.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        DialogNameFrag2 dialogNameFrag2 = new DialogNameFrag2(this);
        dialogNameFrag2.setOnDialogClickListener(this);

        switch (item.getItemId()) {
            case R.id.vars:
                new CalcVar(this);
                break;
            case R.id.conc:
                // The concrete screen receives the inner length and width, both wall thicknesses,
                // the step height and the mark index from the last Result. For variant 6, w
                // carries the slab width.
                if (volume != 0) {

                    Intent concreteIntent = new Intent(Foundation.this, Concrete.class);
                    concreteIntent.putExtra("l", innerLength);
                    concreteIntent.putExtra("l1", innerWidth);
                    concreteIntent.putExtra("w", wallThickness);
                    concreteIntent.putExtra("w1", wallThickness2);
                    concreteIntent.putExtra("h", stepHeight);
                    concreteIntent.putExtra("mark", markIndex);
                    startActivity(concreteIntent);
                } else ViewUtils.toastLong(this, R.string.toast);
                break;

            case R.id.estimate:
                if (volume != 0) startActivity(new Intent(this, ListName.class));
                else ViewUtils.toastLong(this, R.string.toast);

                break;

            case R.id.save:
                if (volume != 0) {
                    // The current file name and type 1 are passed on; onDialogResult writes a row
                    // only when it gets type 1 back.
                    dialogNameFrag2.setArg(fileName, 1);
                    dialogNameFrag2.show();
                } else ViewUtils.toastLong(this, R.string.toast);
                break;

            case R.id.open:

                // Request code 2 routes the chosen record to the loading branch of
                // onActivityResult.
                Intent loadIntent = new Intent(this, ListSave.class);
                loadIntent.putExtra("table", tableName);
                startActivityForResult(loadIntent, 2);
                break;

            case R.id.newitem:
                // Resets to an unsaved, unnamed calculation. recordId -1 makes the next save
                // insert a new row instead of overwriting the previous one.
                recordId = -1;
                fileName = "";
                isSaved = false;
                setTitle(R.string.no_name);
                lengthInput.setText("");
                widthInput.setText("");
                heightInput.setText("");
                stepHeightInput.setText("");
                wallInput.setText("");
                wallInput2.setText("");
                priceInput.setText("");
                Result();
                break;

            case R.id.send:
                if (volume != 0)
                    new Send(this, Text(), getString(R.string.foundation));
                else
                    ViewUtils.toastLong(this, R.string.toast);
                break;

            case R.id.version:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;

            case R.id.demo:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;

        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Result();
    }

    // For request code 2, name, variant and mark are read from the row as strings and the numbers
    // parsed, then Converter_ restores the field texts. The variant is set before Converter_, so
    // the Result calls fired by its setText calls use the loaded variant.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                Result();
            }
            if (requestCode == 2) {
                // Dropping menu means a later cancelled list no longer closes the activity.
                getIntent().removeExtra("menu");
                // ID is expected on the returned intent; 0 is the fallback when it is missing.
                recordId = intent.getLongExtra("ID", 0);
                fileName = saveDb.select(recordId, tableName, "name");
                setTitle(fileName);
                variant = Integer.parseInt(saveDb.select(recordId, tableName, "type"));
                markIndex = Integer.parseInt(saveDb.select(recordId, tableName, "mark"));
                // The stored mark must lie within markNames, because it indexes that array
                // directly.
                markButton.setText(markNames[markIndex]);
                Converter_(saveDb.select(recordId, tableName, "arr_1"));
                // updateVariantView resets the sections and then shows or hides them for the
                // loaded variant.
                updateVariantView();
                Result();
            }
        }

        // A cancelled list finishes the activity only while it is still in menu mode, before any
        // record has been loaded.
        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu")) {
                finish();
            }
        }
    }

    // Sections and labels are reset to their defaults first, so the variant can change within one
    // activity instance.
    public void updateVariantView() {
        sectionH.setVisibility(View.GONE);
        sectionJ.setVisibility(View.GONE);
        sectionI.setVisibility(View.VISIBLE);
        labelView1.setText(label1Default);
        labelView2.setText(label2Default);
        switch (variant) {
            case 1:
                iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.foundation_1, null));
                break;

            case 2:
                iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.foundation_2, null));
                sectionJ.setVisibility(View.VISIBLE);
                break;

            case 3:
                iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.foundation_3, null));
                sectionJ.setVisibility(View.VISIBLE);
                sectionH.setVisibility(View.VISIBLE);
                break;

            case 4:
                iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.foundation_4, null));
                sectionJ.setVisibility(View.VISIBLE);
                break;

            case 5:
                iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.foundation_5, null));
                sectionJ.setVisibility(View.VISIBLE);
                labelView1.setText(getString(R.string.fnd_1));
                labelView2.setText(getString(R.string.fnd_2));
                break;

            case 6:
                iconView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.foundation_6, null));
                sectionI.setVisibility(View.GONE);
                break;

        }
    }

    // The name and title are applied for any type, but only type 1 writes a row. Date, name,
    // variant and mark are stored as strings and the inputs as the Converter string, and an
    // AutoBackup is started after the write.
    @Override
    public void onDialogResult(String filename, int type) {
        fileName = filename;
        setTitle(fileName);
        if (type == 1) {
            ContentValues cv = new ContentValues();
            cv.put("date", PrefsUtil.date_format_sec());
            cv.put("name", fileName);
            cv.put("type", String.valueOf(variant));
            cv.put("mark", String.valueOf(markIndex));
            cv.put("arr_1", Converter());
            if (recordId == -1) {
                recordId = saveDb.insert(cv, tableName);
                ViewUtils.toastLong(context, R.string.toast_save);
            } else {
                saveDb.update(cv, tableName, recordId);
                ViewUtils.toastLong(context, R.string.toast_update);
            }
            isSaved = true;
            new AutoBackup(context, true);
        }
    }

    // Builds the share text. File name, price, height and second wall become empty strings when
    // their value is 0, leaving empty slots in the send_tape format. Step height and walls are
    // multiplied back by 100 to show centimetres.
    public String Text() {
        String filename, price_string, hei_string, wall2_string;
        filename = fileName.equals("") ? "" : fileName + "\n\n";
        price_string = price == 0 ? "" :
                getString(R.string.price) + ": " + priceInput.getText() + " " + currency +
                        getString(R.string.price_total, NF.fin(cost), currency);
        hei_string = height == 0 ? "" : getString(R.string.height_error) + ": " + NF.num(height) + " м.\n";
        wall2_string = wallThickness2 == 0 ? "" : getString(R.string.wall2) + ": " + NF.num(wallThickness2 * 100) + " см.\n";

        // The square-centimetre abbreviation is replaced before the square-metre one because it
        // ends with it. In the reverse order the metre replacement would already have changed the
        // centimetre form.
        return TextFieldUtils.builderOf(filename, getString(R.string.send_tape,
                        NF.num(length),
                        NF.num(width),
                        hei_string,
                        NF.num(stepHeight * 100),
                        NF.num(wallThickness * 100),
                        wall2_string,
                        markButton.getText(),
                        price_string))
                .append(ViewUtils.fromHtml(getString(R.string.res_fnd, NF.num(volume), NF.num(mass),
                        NF.num(perimeter), NF.num(crossSectionArea),
                        NF.num(massPerArea), NF.num(sideArea))))
                .toString()
                .replace("м3", "куб.м.")
                .replace("см2", "кв.см.")
                .replace("м2", "кв.м.");
    }

    // Recomputes every result field from the current field texts. Each failed check clears the
    // result view and sets volume to 0 before returning.
    public void Result() {
        // Each variant checks its own required inputs with the non-short-circuit |, so every check
        // runs. Height and price are never required, and variants 2 to 5 also need the second
        // wall.
        if (variant == 1)
            if (Ftr.et(lengthInput) | Ftr.et(widthInput) |
                    Ftr.et(stepHeightInput) |
                    Ftr.et(wallInput)) {
                resultView.setText("");
                volume = 0;
                return;
            }
        if (variant == 2 | variant == 3 | variant == 4 | variant == 5)
            if (Ftr.et(lengthInput) | Ftr.et(widthInput) |
                    Ftr.et(stepHeightInput) |
                    Ftr.et(wallInput) | Ftr.et(wallInput2)) {
                resultView.setText("");
                volume = 0;
                return;
            }
        if (variant == 6)
            if (Ftr.et(lengthInput) | Ftr.et(widthInput) |
                    Ftr.et(stepHeightInput)) {
                resultView.setText("");
                volume = 0;
                return;
            }

        // Optional fields whose check is true become 0. Step height and walls are divided by 100,
        // so 50 typed in the step field gives 0.5.
        length = Ftr.et(lengthInput) ? 0 : TextFieldUtils.toFloat(lengthInput);
        width = Ftr.et(widthInput) ? 0 : TextFieldUtils.toFloat(widthInput);
        height = Ftr.et(heightInput) ? 0 : TextFieldUtils.toFloat(heightInput);
        stepHeight = Ftr.et(stepHeightInput) ? 0 : (Float.parseFloat(stepHeightInput.getText().toString()) / 100);
        wallThickness = Ftr.et(wallInput) ? 0 : (Float.parseFloat(wallInput.getText().toString()) / 100);
        wallThickness2 = Ftr.et(wallInput2) ? 0 : (Float.parseFloat(wallInput2.getText().toString()) / 100);
        price = Ftr.et(priceInput) ? 0 : TextFieldUtils
                .toFloat(priceInput);

        // This check runs after the conversion, so it rejects a wall above 100 metres, that is
        // above 10000 typed centimetres.
        if (wallThickness > 100 | wallThickness2 > 100) {
            resultView.setText(R.string.error_dim);
            volume = 0;
            return;
        }

        // Height must fit inside the width left after both outer walls and the second wall. With
        // width 8 and walls 0.4 and 0.3, the limit is 8 - (0.8 + 0.3) = 6.9, so a height of 7 is
        // rejected.
        if (height > width - (wallThickness * 2 + wallThickness2)) {
            resultView.setText(R.string.height_error);
            resultView.append("\n");
            resultView.append(getString(R.string.error_dim));
            volume = 0;
            return;
        }

        // Outer perimeter and side area of the rectangle; variants 5 and 6 overwrite them in their
        // branches.
        perimeter = 2 * (length + width);
        sideArea = perimeter * stepHeight;

        // Shared terms: the doubled wall, height times second wall, the length and width inside
        // the walls, and a perimeter taken with the width reduced by both walls but the full
        // length.
        float wallThickness_ = wallThickness * 2;
        float wallThickness2_ = height * wallThickness2;
        float length_ = length - wallThickness_;
        float width_ = width - wallThickness_ - wallThickness2;
        float innerPerimeter = 2 * (width - wallThickness_ + length);
        // The local value is copied to the field so it stays with the other results.
        this.innerPerimeter = innerPerimeter;

        switch (variant) {

            // Example: length 10, width 8, wall 40 cm and step 50 cm give innerPerimeter 2 * (8 -
            // 0.8 + 10) = 34.4. The cross-section is 34.4 * 0.4 = 13.76, the volume 13.76 * 0.5 =
            // 6.88 and the mass 6.88 * 2.35 = 16.168.
            case 1:
                crossSectionArea = innerPerimeter * wallThickness;
                volume = crossSectionArea * stepHeight;

                mass = (float) (volume * 2.35);
                innerLength = innerPerimeter;
                break;

            // Adds one inner wall of length length_ and thickness wallThickness2 to the variant 1
            // section.
            case 2:
                crossSectionArea = length_ * wallThickness2 + innerPerimeter * wallThickness;
                volume = crossSectionArea * stepHeight;

                mass = (float) (volume * 2.35);
                innerLength = innerPerimeter;
                innerWidth = length_;
                break;

            // Same as variant 2 plus the height times second wall term; innerWidth grows by the
            // height.
            case 3:
                crossSectionArea = length_ * wallThickness2 + innerPerimeter * wallThickness +
                        wallThickness2_;
                volume = crossSectionArea * stepHeight;

                mass = (float) (volume * 2.35);
                innerLength = innerPerimeter;
                innerWidth = length_ + height;
                break;

            // Inner walls run along both the inner length and the inner width, each with thickness
            // wallThickness2.
            case 4:
                crossSectionArea = (length_ + width_) * wallThickness2 + innerPerimeter *
                        wallThickness;
                volume = crossSectionArea * stepHeight;

                mass = (float) (volume * 2.35);
                innerLength = innerPerimeter;
                innerWidth = wallThickness2_ + length_ + width_;
                break;

            // Perimeter and side area are rebuilt from the length alone. The inner length
            // subtracts four wall thicknesses, because wallThickness_ is already doubled.
            case 5:
                crossSectionArea = width * wallThickness2 +
                        (length - 2 * wallThickness_) * wallThickness;
                volume = crossSectionArea * stepHeight;

                mass = (float) (volume * 2.35);
                perimeter = length;
                sideArea = length * stepHeight;
                innerLength = length - 2 * wallThickness_;
                innerWidth = width;
                break;

            // A solid slab: the section is the full length times width. The width is written into
            // wallThickness so that it reaches the concrete screen as w.
            case 6:
                crossSectionArea = length * width;
                volume = length * width * stepHeight;

                mass = (float) (volume * 2.35);
                perimeter = 2 * (length + width);
                sideArea = perimeter * stepHeight;
                innerLength = length;
                wallThickness = width;
                break;
        }
        // With the variant 1 example, 16.168 / 13.76 / 10 gives about 0.1175. cost is 0 when no
        // price is set, and the price line is then left out of the result view.
        massPerArea = mass / crossSectionArea / 10;
        cost = price * volume;

        resultView.setText(ViewUtils.fromHtml(getString(R.string.res_fnd,
                NF.num(volume), NF.num(mass), NF.num(perimeter), NF.num(crossSectionArea),
                NF.num(massPerArea), NF.num(sideArea))));
        if (price != 0)
            resultView.append(getString(R.string.price_total, NF.fin(cost), currency));
    }

    // Writes each field as a key, a key separator, the value and a field separator. A, B and H are
    // always written, and W whenever its field check is false. C, W1 and Price depend on the
    // numbers from the last Result, so a value of 0 is not stored. Example: length 10, width 8,
    // step 50 and wall 40 give the entries A 10, B 8, H 50 and W 40 in that order.
    public String Converter() {
        StringBuilder builder = TextFieldUtils.builder("A\uffeb");

        builder.append(lengthInput.getText().toString());
        builder.append("\u00a6");
        builder.append("B\uffeb");
        builder.append(widthInput.getText().toString());
        builder.append("\u00a6");
        if (height != 0) {
            builder.append("C\uffeb");
            builder.append(heightInput.getText().toString());
            builder.append("\u00a6");
        }
        builder.append("H\uffeb");
        builder.append(stepHeightInput.getText().toString());
        builder.append("\u00a6");
        if (!Ftr.et(wallInput)) {
            builder.append("W\uffeb");
            builder.append(wallInput.getText().toString());
            builder.append("\u00a6");
        }
        if (wallThickness2 != 0) {
            builder.append("W1\uffeb");
            builder.append(wallInput2.getText().toString());
            builder.append("\u00a6");
        }
        if (price != 0) {
            builder.append("Price\uffeb");
            builder.append(priceInput.getText().toString());
            builder.append("\u00a6");
        }

        return builder.toString();
    }

    // Reads the Converter format back, and each setText fires Result through the watchers. An
    // empty string splits into one empty entry that matches no key. Price contains none of the
    // upper-case single-letter keys, so it fills only the price field.
    public void Converter_(String s) {
        // The optional fields are emptied first, so a record without them does not keep the
        // values of the one loaded before.
        heightInput.setText("");
        wallInput.setText("");
        wallInput2.setText("");
        priceInput.setText("");
        for (String s_ : s.split("\u00a6")) {
            String[] ss = s_.split("\uffeb");
            if (ss[0].contains("A")) lengthInput.setText(ss[1]);
            if (ss[0].contains("B")) widthInput.setText(ss[1]);
            if (ss[0].contains("C")) heightInput.setText(ss[1]);
            if (ss[0].contains("H")) stepHeightInput.setText(ss[1]);
            // "W1" also contains "W", so only the exact key fills the first wall
            if (ss[0].equals("W")) wallInput.setText(ss[1]);
            if (ss[0].contains("W1")) wallInput2.setText(ss[1]);
            if (ss[0].contains("Price")) priceInput.setText(ss[1]);
        }
    }

    // The DBSave helper opened in onCreate is closed together with the activity.
    @Override
    public void onDestroy() {
        super.onDestroy();
        saveDb.close();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Only this callback recalculates, once per edit to any of the watched fields.
    @Override
    public void afterTextChanged(Editable s) {
        Result();
    }
};
