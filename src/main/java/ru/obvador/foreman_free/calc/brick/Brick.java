/*
 * A brick masonry calculator. Result() takes the wall area collected in BrickList.arr_brick, a
 * brick size, a seam in millimetres, a wall-thickness choice and a price, and works out a brick
 * count, a brick volume, a seam-based figure and a total cost. One dialog picks a preset brick
 * size or opens BrickSize for a custom one; another picks the wall thickness, which multiplies the
 * count. Calculations are saved to and loaded from the brick table through DBSave, keyed by rowId:
 * onDialogResult writes the same columns that request 2 in onActivityResult reads. Text watchers
 * attached in onResume recompute the result and clear saved, which onBackPressed checks before
 * leaving.
 */
package ru.obvador.foreman_free.calc.brick;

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

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.Ft;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.help.Help;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TextFieldUtils;

public class Brick extends BaseActivityAd implements TextWatcher, OnDialogClickListener {
    /**
     * The total wall area computed by BrickList.Square. It is static and shared. Zero means no
     * walls: Result shows nothing, and saving, the list screen and the exit prompt are all
     * skipped.
     */
    public static float blockArea;
    /**
     * True when the price is per piece. It is flipped together with priceUnitButton's label.
     */
    public boolean priceByPiece;
    public TextView resultView, currencyView;
    public EditText wallThickInput, priceInput;
    public Button wallsView, listButton, brickSizeListView, priceUnitButton;
    public ListView wallListView, brickList;
    public int wallCount, brickLength, brickWidth, brickHeight;
    public String pieceUnit, fileName, tab_name, currency;
    public Spanned pack;
    /**
     * coefficient is set to 1.0 on a fresh start and only scales the first term of wallCost.
     */
    public double coefficient, brickVolume, mortarVolume, totalCost;
    public float priceValue, wallWidth, wallCost, brickCount;
    public String[] brickSizes, wallStrings;
    public Intent blockSize;
    public DBSave dbSave;
    public AlertDialog brickSizeDialog, wallsDialog;
    /**
     * Set after a save or a load. It is cleared by edits to the seam or price fields, by clean,
     * and by BrickList changes reported through edited.
     */
    public boolean saved;
    // Set by BrickList when it adds, edits or deletes a row; onResume then counts the calculation
    // as unsaved.
    public static boolean edited;
    /**
     * The database row of the loaded or saved calculation. -1 means none yet, so the next save
     * inserts instead of updating.
     */
    public long rowId;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brick);
        tab_name = "brick";
        context = this;
        currency = PrefsUtil.currency();
        dbSave = new DBSave(this);
        blockSize = new Intent(this, BrickSize.class);
        listButton = (Button) findViewById(R.id.btnlist);
        brickSizeListView = (Button) findViewById(R.id.brickSizeBtn);
        priceUnitButton = (Button) findViewById(R.id.btnPrice);
        wallThickInput = (EditText) findViewById(R.id.wallThickInput);
        wallsView = (Button) findViewById(R.id.btnWallList);
        priceInput = (EditText) findViewById(R.id.edPrice);
        resultView = (TextView) findViewById(R.id.result);
        currencyView = (TextView) findViewById(R.id.currency);
        currencyView.setText(currency);
        pieceUnit = getString(R.string.piece);
        pack = ViewUtils.fromHtml(getString(R.string.pack));

        // Drawn with the fields as they stand. On a fresh start they are still 0, and the label is
        // redrawn below once the defaults are set.
        brickSizeListView.setText(getString(R.string.size_block, NF.num(brickLength), NF.num(brickWidth), NF.num(brickHeight)));


        // Both pickers reuse the same list layout, each in its own AlertDialog built once here and
        // shown again on demand.
        View b_dialog_view = LayoutInflater.from(this).inflate(R.layout.back_price_list_layout, null);
        AlertDialog.Builder b_alertDialog = new AlertDialog.Builder(this);
        b_alertDialog.setView(b_dialog_view);
        brickSizeDialog = b_alertDialog.create();

        brickSizes = getResources().getStringArray(R.array.brick_size);
        ArrayAdapter brickSizeAdapter = new ArrayAdapter(this, R.layout.list_back_price_layout, brickSizes);
        brickList = (ListView) b_dialog_view.findViewById(R.id.b_price_list);
        brickList.setAdapter(brickSizeAdapter);
        brickList.setOnItemClickListener(brickSizeItemClickListener);


        View n_dialog_view = LayoutInflater.from(this).inflate(R.layout.back_price_list_layout, null);
        AlertDialog.Builder wallSizeAlertDialog = new AlertDialog.Builder(this);
        wallSizeAlertDialog.setView(n_dialog_view);
        wallsDialog = wallSizeAlertDialog.create();

        wallStrings = getResources().getStringArray(R.array.brick_thickness_array);
        ArrayAdapter wallSizeAdapter = new ArrayAdapter(this, R.layout.list_back_price_layout, wallStrings);
        wallListView = (ListView) n_dialog_view.findViewById(R.id.b_price_list);
        wallListView.setAdapter(wallSizeAdapter);
        wallListView.setOnItemClickListener(wallItemClickListener);
        wallThickInput.setFilters(Ft.mm(2));
        TextFieldUtils.setUnit(priceInput, "fin");

        // Defaults apply only on a fresh start; after recreation, onRestoreInstanceState refills
        // these fields. The shared wall list and flags are cleared so a new screen does not
        // inherit an earlier session.
        if (savedInstanceState == null) {
            rowId = -1;
            fileName = "";
            BrickList.arr_brick.clear();
            edited = false;
            blockArea = 0;
            brickLength = 250;
            brickWidth = 120;
            brickHeight = 88;
            wallCount = 1;
            coefficient = 1.0;
            brickSizeListView.setText(getString(R.string.size_block, NF.num(brickLength), NF.num(brickWidth), NF.num(brickHeight)));
            wallsView.setText(wallStrings[0]);
            // Runs the wall picker as if its first row were tapped, which sets wallCount to 1 and
            // sets its label.
            wallItemClickListener.onItemClick(null, wallListView, 0, wallCount - 1);
            priceUnitButton.setText(pieceUnit);
            priceByPiece = true;
        }

        // An ID extra loads that row at once by passing the launch intent through the request-2
        // branch. saved is then set because the fields match the database.
        if (getIntent().hasExtra("ID")) {
            onActivityResult(2, RESULT_OK, getIntent());
            saved = true;
        }

        // menu == 1 opens the saved-list screen immediately. If that screen comes back cancelled,
        // onActivityResult finishes this activity because the menu extra is still present.
        if (getIntent().getIntExtra("menu", 0) == 1) {
            Intent listSaveIntent = new Intent(this, ListSave.class);
            listSaveIntent.putExtra("table", tab_name);
            startActivityForResult(listSaveIntent, 2);
            saved = true;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // Request 0 returns l, w and h as integer strings; a non-integer value makes parseInt
            // throw.
            if (requestCode == 0) {
                // Возврат из окно выбора размеров кирпича
                brickLength = Integer.parseInt(data.getStringExtra("l"));
                brickWidth = Integer.parseInt(data.getStringExtra("w"));
                brickHeight = Integer.parseInt(data.getStringExtra("h"));
                brickSizeListView.setText(getString(R.string.size_block, NF.num(brickLength), NF.num(brickWidth), NF.num(brickHeight)));
            }

            // Request 2 loads a saved row: each column is read by rowId, under the same names
            // onDialogResult writes. The size columns go through Float first, so a value like
            // "250.0" still becomes 250.
            if (requestCode == 2) {
                // With menu removed, a later cancelled result no longer finishes this activity.
                getIntent().removeExtra("menu");
                rowId = data.getLongExtra("ID", 0);
                fileName = dbSave.select(rowId, tab_name, "name");
                setTitle(fileName);
                brickLength = Float.valueOf(dbSave.select(rowId, tab_name, "l")).intValue();
                brickWidth = Float.valueOf(dbSave.select(rowId, tab_name, "w")).intValue();
                brickHeight = Float.valueOf(dbSave.select(rowId, tab_name, "h")).intValue();
                wallThickInput.setText(dbSave.select(rowId, tab_name, "seam"));
                wallCount = Integer.parseInt(dbSave.select(rowId, tab_name, "t_wall"));
                wallsView.setText(wallStrings[wallCount - 1]);
                // Running the wall listener again at position wallCount - 1 keeps wallCount the
                // same, refreshes the label and dismisses the dialog. The id argument is unused.
                wallItemClickListener.onItemClick(null, wallListView, wallCount - 1, 0);
                priceInput.setText(dbSave.select(rowId, tab_name, "price"));
                // The price unit is stored as the button text. Anything other than the piece label
                // is treated as per pack.
                if (dbSave.select(rowId, tab_name, "price_pos").equals(pieceUnit)) {
                    priceUnitButton.setText(pieceUnit);
                    priceByPiece = true;
                } else {
                    priceUnitButton.setText(pack);
                    priceByPiece = false;
                }
                BrickList.arr_brick.clear();
                BrickList.arr_brick.addAll(Converter.arr(dbSave.select(rowId, tab_name, "arr_wall")));
                // blockArea is not stored; it is recomputed from the restored list.
                blockArea = BrickList.Square(BrickList.arr_brick);
                brickSizeListView.setText(getString(R.string.size_block, NF.num(brickLength), NF.num(brickWidth), NF.num(brickHeight)));
            }
            // Both request branches end with a fresh calculation.
            Result();
        }

        if (resultCode == RESULT_CANCELED) {
            if (getIntent().hasExtra("menu")) finish();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit to the seam or price counts as unsaved and recomputes at once.
        saved = false;
        Result();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Redraws the list button and the results from the current fields. With blockArea at zero, it
     * only resets the button text and clears the output.
     */
    public void Result() {
        if (blockArea == 0) {
            listButton.setText(R.string.calculate);
            resultView.setText("");
        } else {
            listButton.setText(ViewUtils.fromHtml(getString(R.string.calculateB, NF.num(blockArea))));
            priceValue = priceInput.length() == 0 ? 0 : TextFieldUtils.toFloat(priceInput);
            // The seam is typed in millimetres and converted to metres. An empty field counts as
            // 0.
            wallWidth = wallThickInput.length() == 0 ? 0 : Float.parseFloat(wallThickInput.getText().toString()) / 1000;
            // Because the value has already been divided by 1000, only input above 20000 reaches
            // this branch. It shows an error and skips the rest.
            if (wallWidth > 20) {
                resultView.setText(R.string.foundErrorThickness);
                return;
            }
            // Converts the brick dimensions from millimetres to metres: X is the length, Y the
            // height and Z the width.
            double brickSizeX = (double) brickLength / 1000;
            double brickSizeY = (double) brickHeight / 1000;
            double brickSizeZ = (double) brickWidth / 1000;
            // The face of one brick plus one seam on its length and height. For 250×88 with a 10
            // mm seam: (0.25 + 0.01) × (0.088 + 0.01) = 0.02548.
            double brickBaseArea = (brickSizeX + wallWidth) * (brickSizeY + wallWidth);
            brickVolume = brickBaseArea;
            // Bricks for one thickness are rounded up, then multiplied by wallCount. For 10 m²: 10
            // / 0.02548 = 392.46, ceiling 393, times 1 = 393.
            brickCount = (float) (Math.ceil(blockArea / brickBaseArea) * wallCount);
            // The solid volume of all bricks: 0.25 × 0.12 × 0.088 × 393 ≈ 1.0375.
            mortarVolume = (brickSizeX * brickSizeZ) * brickSizeY * brickCount;
            // Bed area × seam × count × 1.8 × coefficient, plus one brick's end and side faces
            // times the seam. In the example, 0.0003 × 393 × 1.8 ≈ 0.2122, plus 0.0003256, gives
            // about 0.2125. A zero seam makes it 0.
            wallCost = (float) (
                    (brickSizeX * brickSizeZ) * wallWidth * brickCount * 1.8 * coefficient +
                            (brickSizeY * brickSizeZ * wallWidth +
                                    brickSizeX * brickSizeY * wallWidth)
            );
            // A count of zero leaves the material line empty; the lines appended after it still
            // follow.
            if (brickCount != 0) {
                resultView.setText(ViewUtils.fromHtml(getString(R.string.calculate_material,
                        NF.num(brickCount), NF.num(mortarVolume))));
            } else {
                resultView.setText("");
            }
            if (wallWidth != 0) {
                resultView.append(ViewUtils.fromHtml(getString(R.string.masonry_wall,
                        NF.num(wallCost))
                ));
            }
            if (priceValue != 0) {
                // The button label decides the unit here, not priceByPiece. Per piece multiplies
                // by brickCount; otherwise the price is multiplied by mortarVolume.
                if (priceUnitButton.getText().equals(pieceUnit)) {
                    totalCost = priceValue * brickCount;
                } else {
                    totalCost = priceValue * mortarVolume;
                }
                resultView.append(getString(R.string.total_for_material, NF.fin(totalCost), currency));
            }

        }
    }

    public void Dialog(View view) {
        wallsDialog.show();
    }


    // Обработка нажатия на кнопки
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnlist:
                // Открываем окно с размерами стен
                startActivity(new Intent(this, BrickList.class));
                break;
            case R.id.brickSizeBtn:
                brickSizeDialog.show();
                break;

            case R.id.btnPrice:
                // The label and the flag are flipped together, so they stay in step as long as
                // they start matched.
                priceUnitButton.setText(priceUnitButton.getText().equals(pieceUnit) ? pack : pieceUnit);
                priceByPiece = !priceByPiece;
                break;

            case R.id.btnWallList:
                wallsDialog.show();
                break;
        }

        // Runs after every button, so a toggled price unit is priced at once. Buttons that open a
        // dialog or screen just recompute with unchanged data.
        Result();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.brick_menu, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database helper created in onCreate.
        dbSave.close();
    }

    @Override
    public void onDialogResult(String name, int requestCode) {
        fileName = name;
        setTitle(fileName);
        if (requestCode == 1) {
            ContentValues values = new ContentValues();
            values.put("date", PrefsUtil.date_format_sec());
            values.put("name", fileName);
            values.put("l", String.valueOf(brickLength));
            values.put("w", String.valueOf(brickWidth));
            values.put("h", String.valueOf(brickHeight));
            TextFieldUtils.putField(wallThickInput, values, "seam");
            values.put("t_wall", String.valueOf(wallCount));
            values.put("arr_wall", ru.obvador.foreman_free.converter.Converter.arr(BrickList.arr_brick));
            TextFieldUtils.putField(priceInput, values, "price");
            values.put("price_pos", priceUnitButton.getText().toString());
            // For -1, a new row is inserted and its id kept, so later saves update that row.
            if (rowId == -1) {
                rowId = dbSave.insert(values, tab_name);
                ViewUtils.toastLong(context, R.string.record_added);
            } else {
                dbSave.update(values, tab_name, rowId);
                ViewUtils.toastLong(context, R.string.record_update);
            }
            saved = true;
            new AutoBackup(context, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        Intent intent;
        // A name dialog is built for every menu selection, but it is shown only for save.
        DialogNameFrag2 dialogNameFrag = new DialogNameFrag2(this);
        dialogNameFrag.setOnDialogClickListener(this);
        switch (i.getItemId()) {
            case R.id.save_frag:
                // Saving needs at least one wall area; without one, the msg1 toast is shown
                // instead.
                if (blockArea != 0) {
                    dialogNameFrag.setArg(fileName, 1);
                    dialogNameFrag.show();
                } else
                    ViewUtils.toastLong(this, R.string.msg1);
                break;
            case R.id.clean:
                // Clean resets the record identity, the seam, the price and the wall list. The
                // brick size, wall thickness and price unit are kept.
                rowId = -1;
                fileName = "";
                saved = false;
                setTitle(R.string.no_name);
                Cache.clear();
                BrickList.arr_brick.clear();
                wallThickInput.setText("");
                priceInput.setText("");
                blockArea = 0;
                Result();
                break;
            case R.id.blocks_list:
                if (blockArea != 0) {
                    startActivity(new Intent(this, ListName.class));
                } else {
                    ViewUtils.toastLong(this, R.string.msg1);
                }
                break;
            case R.id.base_list:
                intent = new Intent(this, ListSave.class);
                intent.putExtra("table", tab_name);
                startActivityForResult(intent, 2);
                break;
            case R.id.calc_var:
                new CalcVar(this);
                break;
            // Export, report and import each show DialogDemo.
            case R.id.export:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.report:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.import_database:
                new DialogDemo().show(getFragmentManager(), "DialogDemo");
                break;
            case R.id.helpQ:
                intent = new Intent(this, Help.class);
                intent.putExtra("text", getString(R.string.help_brick));
                startActivity(intent);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Maps the list position to wallCount = position + 1, which multiplies the brick count in
     * Result. It is also called directly from onCreate and from request 2. The dialog is dismissed
     * for wallCount 1 to 3.
     */
    public AdapterView.OnItemClickListener wallItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            wallCount = position + 1;
            wallsView.setText(wallStrings[position]);
            switch (wallCount) {
                case 0:
                    wallsDialog.dismiss();
                    break;
                case 1:
                    wallsDialog.dismiss();
                    break;
                case 2:
                    wallsDialog.dismiss();
                    break;
                case 3:
                    wallsDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Row 0 opens BrickSize with request code 0, and its answer arrives in onActivityResult. Rows
     * 1 to 4 set preset sizes in millimetres and relabel the button. The dialog is dismissed for
     * every row.
     */
    public AdapterView.OnItemClickListener brickSizeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    startActivityForResult(blockSize, position);
                    break;
                case 1:
                    brickLength = 250;
                    brickWidth = 120;
                    brickHeight = 65;
                    brickSizeListView.setText(getString(R.string.size_block, NF.num(brickLength), NF.num(brickWidth), NF.num(brickHeight)));
                    break;
                case 2:
                    brickLength = 250;
                    brickWidth = 120;
                    brickHeight = 88;
                    brickSizeListView.setText(getString(R.string.size_block, NF.num(brickLength), NF.num(brickWidth), NF.num(brickHeight)));
                    break;
                case 3:
                    brickLength = 250;
                    brickWidth = 250;
                    brickHeight = 120;
                    brickSizeListView.setText(getString(R.string.size_block, NF.num(brickLength), NF.num(brickWidth), NF.num(brickHeight)));
                    break;
                case 4:
                    brickLength = 380;
                    brickWidth = 250;
                    brickHeight = 120;
                    brickSizeListView.setText(getString(R.string.size_block, NF.num(brickLength), NF.num(brickWidth), NF.num(brickHeight)));
                    break;
            }
            brickSizeDialog.dismiss();
        }
    };

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the keys written in onSaveInstanceState. The wall and size labels come back
        // as saved text, and price_unit picks the price button label.
        brickLength = savedInstanceState.getInt("l");
        brickWidth = savedInstanceState.getInt("w");
        brickHeight = savedInstanceState.getInt("h");
        coefficient = savedInstanceState.getDouble("koef");
        wallCount = savedInstanceState.getInt("varWall");
        wallsView.setText(savedInstanceState.getString("thick_walls"));
        wallThickInput.setText(savedInstanceState.getString("seam"));
        brickSizeListView.setText(savedInstanceState.getString("size"));
        priceInput.setText(savedInstanceState.getString("price"));
        priceByPiece = savedInstanceState.getBoolean("price_unit");
        priceUnitButton.setText(priceByPiece ? pieceUnit : pack);
        fileName = savedInstanceState.getString("filename");
        saved = savedInstanceState.getBoolean("save");
        rowId = savedInstanceState.getLong("id");
        // The wall list is not in the bundle. When the shared list is empty, it is rebuilt from
        // the Cache string under arr_brick, and then blockArea is recomputed.
        if (BrickList.arr_brick.size() == 0) {
            BrickList.arr_brick.addAll(Converter.arr(Cache.getString("arr_brick")));
        }
        blockArea = BrickList.Square(BrickList.arr_brick);
        Result();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These key names must match onRestoreInstanceState. The wall list is left to
        // BrickList.arr_brick and Cache.
        outState.putInt("l", brickLength);
        outState.putInt("w", brickWidth);
        outState.putInt("h", brickHeight);
        outState.putDouble("koef", coefficient);
        outState.putInt("varWall", wallCount);
        outState.putString("thick_walls", wallsView.getText().toString());
        TextFieldUtils.putField(wallThickInput, outState, "seam");
        TextFieldUtils.putField(priceInput, outState, "price");
        outState.putString("size", brickSizeListView.getText().toString());
        outState.putBoolean("price_unit", priceByPiece);
        outState.putString("filename", fileName);
        outState.putBoolean("save", saved);
        outState.putLong("id", rowId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watchers are attached only while the screen is resumed, so setText calls made during
        // creation, restore and result handling do not clear saved.
        wallThickInput.addTextChangedListener(this);
        priceInput.addTextChangedListener(this);
        // BrickList's edited flag is used up here: it marks the work as unsaved once and is then
        // reset.
        if (edited) saved = false;
        edited = false;
        Result();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here stops the next onResume from adding the same listener a second time.
        wallThickInput.removeTextChangedListener(this);
        priceInput.removeTextChangedListener(this);
    }


    @Override
    public void onBackPressed() {
        // Asks before leaving only when walls exist and the work is unsaved. Otherwise the cache
        // is cleared and the screen closes.
        if (blockArea != 0 & !saved) {
            new DialogExit().show(getFragmentManager(), "DialogExit");
        } else {
            Cache.clear();
            finish();
        }
    }

}
