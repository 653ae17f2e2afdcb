/*
 * Lets the user edit a set of fence settings held in a TPrefs object, which arrives as JSON in the
 * launching intent's "json" extra and goes back the same way when the user presses back. onCreate
 * must call select() before touching any view, because every field, button label, radio button,
 * checkbox and the spinner are filled from json. Price modes have no fields of their own: each
 * mode button's label is the state, flipped in onClick and turned into a numeric code in
 * onBackPressed. The options menu can refill the form from Json_Num_Picket defaults or open
 * CalcVar.
 */
package ru.obvador.foreman.calc.fence_picket;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class FPickPrefs extends BaseActivity implements View.OnClickListener {

    /**
     * Numeric price-mode codes shared by all instances. PRICE_PICK and PRICE_PM have no
     * initializer and so are 0, while PRICE_M2, PRICE_UNIT and SCREW_PRICE are 1. onCreate
     * compares the picket code with PRICE_PICK and the jump code with PRICE_PM, and onBackPressed
     * writes PRICE_PM or PRICE_UNIT for the jump.
     */
    static int PRICE_PICK, PRICE_PM, PRICE_M2 = 1, PRICE_UNIT = 1, SCREW_PRICE = 1;
    EditText L_pick, Int_pick, W_pick, Price_pick, Pillars_len, Price_pill, Price_jump, Len_jump, Price_screw;
    Button PriceButton_pick, priceButtonSand, priceButtonGravel, PriceButton_pillar, PriceButton_jump;
    EditText SandPrice, GravelPrice, Bag_cem_weight, Bag_sand_weight, Bag_gravel_weight;
    EditText ConcretePrice, ConcreteQuant, CemPrice;
    LinearLayout sand_pos, gravel_pos, light, full, L_jump;
    CheckBox concrete_check;
    Spinner mark;
    RadioButton pick_side1, pick_side2, r_2, r_3;
    /**
     * Read once in onCreate. Button labels are compared with these strings by equals to tell the
     * current mode, so they must be loaded before any toggle or save runs.
     */
    String txt_price_pm, txt_price_sht;

    /**
     * Settings being edited. Unset until select() runs, then updated in place by onBackPressed.
     */
    TPrefs json;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    DBSave mDBConnector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fence_pick_prefs);

        mDBConnector = new DBSave(this);

        // Must run before the view setup below, which reads every starting value from json. The
        // launching intent therefore needs a "json" extra with TPrefs data.
        select();

        String currency = PrefsUtil.currency();

        txt_price_pm = getString(R.string.price_pm);
        txt_price_sht = getString(R.string.price_piece);

        L_pick = (EditText) findViewById(R.id.pick_l);
        TextView l_curr = (TextView) findViewById(R.id.pick_l_curr);

        Int_pick = (EditText) findViewById(R.id.pick_int);
        W_pick = (EditText) findViewById(R.id.pick_w);

        Price_pick = (EditText) findViewById(R.id.pick_price);
        PriceButton_pick = findViewById(R.id.pick_price_var);
        PriceButton_pick.setOnClickListener(this);
        // Code PRICE_PICK (0) shows the per-piece label and any other code shows the per-metre
        // label; for example, a stored 1 shows per metre. onBackPressed maps the per-piece label
        // back to 0, so the code survives the round trip.
        PriceButton_pick.setText(json.getPicket_var_price() == PRICE_PICK
                ? txt_price_sht : txt_price_pm);
        Price_pick.setText(DF.fin(json.getPicket_price()));
        l_curr.setText(currency);

        L_pick.setText(DF.fin(json.getPicket_length()));
        W_pick.setText(DF.fin(json.getPicket_width()));
        Int_pick.setText(DF.fin(json.getPicket_interval()));

        // Each value field gets its own CalcPaste click listener. Picket length, width and
        // interval and the jump length pass "mm"; the other fields pass "m".
        Price_pick.setOnClickListener(new CalcPaste(Price_pick, "m"));
        L_pick.setOnClickListener(new CalcPaste(L_pick, "mm"));
        W_pick.setOnClickListener(new CalcPaste(W_pick, "mm"));
        Int_pick.setOnClickListener(new CalcPaste(Int_pick, "mm"));

        Pillars_len = (EditText) findViewById(R.id.pillars_len);
        Pillars_len.setText(DF.fin(json.getPillars_length()));
        Pillars_len.setOnClickListener(new CalcPaste(Pillars_len, "m"));

        PriceButton_pillar = findViewById(R.id.pillars_price_var);
        PriceButton_pillar.setOnClickListener(this);
        // Pillars use the opposite mapping from pickets: code 0 means per metre and anything else
        // means per piece. This matches the 0 or 1 written in onBackPressed.
        PriceButton_pillar.setText(json.getPillars_var_price() == 0
                ? txt_price_pm : txt_price_sht);
        Price_pill = (EditText) findViewById(R.id.pillars_value);
        TextView p_curr = (TextView) findViewById(R.id.pillars_curr);

        Price_pill.setText(DF.fin(json.getPillars_price()));
        p_curr.setText(currency);

        Price_pill.setOnClickListener(new CalcPaste(Price_pill, "m"));

        PriceButton_jump = findViewById(R.id.jump_price_var);
        PriceButton_jump.setOnClickListener(this);
        // Jump code PRICE_PM (0) shows the per-metre label, and any other code shows the per-piece
        // label.
        PriceButton_jump.setText(json.getJump_var_price() == PRICE_PM
                ? txt_price_pm : txt_price_sht);

        pick_side1 = findViewById(R.id.one);
        pick_side2 = findViewById(R.id.two);
        // Only codes 1 and 2 check a button. Any other stored value leaves both unchecked, and
        // onBackPressed then saves 2 because pick_side1 is not checked.
        pick_side1.setChecked(json.getPicket_side_var() == 1);
        pick_side2.setChecked(json.getPicket_side_var() == 2);

        r_2 = findViewById(R.id.r2);
        r_3 = findViewById(R.id.r3);
        // Row counts 2 and 3 map to the two buttons. Any other stored count checks neither, and
        // saving then records 3.
        r_2.setChecked(json.getJump_rows()==2);
        r_3.setChecked(json.getJump_rows()==3);

        Price_jump = (EditText) findViewById(R.id.jump_price);
        Price_jump.setText(DF.fin(json.getJump_price()));
        Price_jump.setOnClickListener(new CalcPaste(Price_jump, "m"));
        TextView j_curr = (TextView) findViewById(R.id.jump_curr);
        j_curr.setText(currency);

        Len_jump = (EditText) findViewById(R.id.jump_length);
        Len_jump.setText(DF.fin(json.getJump_length()));
        Len_jump.setOnClickListener(new CalcPaste(Len_jump, "mm"));

        L_jump = findViewById(R.id.L);
        // The jump length row is shown only while the jump is priced per piece. onClick repeats
        // this check after each toggle.
        L_jump.setVisibility(PriceButton_jump.getText().equals(txt_price_pm)
                ? View.GONE : View.VISIBLE);

        Price_screw = (EditText) findViewById(R.id.screw_price);
        Price_screw.setText(DF.fin(json.getScrew_price()));
        Price_screw.setOnClickListener(new CalcPaste(Price_screw, "m"));
        TextView s_curr = (TextView) findViewById(R.id.screw_curr);
        s_curr.setText(currency);

        light = (LinearLayout) findViewById(R.id.lay_edit);
        full = (LinearLayout) findViewById(R.id.full);

        concrete_check = (CheckBox) findViewById(R.id.concrete_check);
        concrete_check.setOnClickListener(this);

        sand_pos = (LinearLayout) findViewById(R.id.bag_sand);
        gravel_pos = (LinearLayout) findViewById(R.id.bag_sheb);

        mark = (Spinner) findViewById(R.id.mark);
        ConcretePrice = (EditText) findViewById(R.id.price_concrete);
        TextView beton_curr = (TextView) findViewById(R.id.concrete_curr);
        ConcreteQuant = (EditText) findViewById(R.id.concrete_kol);

        CemPrice = (EditText) findViewById(R.id.cem_value);
        TextView cem_curr = (TextView) findViewById(R.id.cem_curr);

        SandPrice = (EditText) findViewById(R.id.pes_value);
        TextView pes_curr = (TextView) findViewById(R.id.sand_curr);
        priceButtonSand = (Button) findViewById(R.id.price_button_pes);
        priceButtonSand.setOnClickListener(this);

        priceButtonGravel = (Button) findViewById(R.id.price_button_sheb);
        priceButtonGravel.setOnClickListener(this);
        GravelPrice = (EditText) findViewById(R.id.gravel_price);
        TextView sheb_curr = (TextView) findViewById(R.id.gravel_curr);

        Bag_cem_weight = (EditText) findViewById(R.id.cem_bag_weight);
        Bag_sand_weight = (EditText) findViewById(R.id.bag_sand_weight);
        Bag_gravel_weight = (EditText) findViewById(R.id.bag_gravel_weight);

        ConcretePrice.setText(DF.fin(json.getConcrete_price()));
        ConcreteQuant.setText(DF.fin(json.getConcrete_quantity()));
        ConcreteQuant.setOnClickListener(new CalcPaste(ConcreteQuant, "m"));
        ConcretePrice.setOnClickListener(new CalcPaste(ConcretePrice, "m"));
        beton_curr.setText(currency);

        CemPrice.setText(DF.fin(json.getCem_price()));
        CemPrice.setOnClickListener(new CalcPaste(CemPrice, "m"));
        // Bag weights are formatted with DF.num, while prices and lengths go through DF.fin.
        Bag_cem_weight.setText(DF.num(json.getCem_bag_weight()));
        Bag_cem_weight.setOnClickListener(new CalcPaste(Bag_cem_weight, "m"));
        cem_curr.setText(currency);

        SandPrice.setText(DF.fin(json.getSand_price()));
        SandPrice.setOnClickListener(new CalcPaste(SandPrice, "m"));
        // Sand code 0 means priced per bag and shows the bag-weight row; any other code means per
        // tonne and hides it. Gravel below follows the same rule.
        priceButtonSand.setText(json.getSand_var_price() == 0
                ? getString(R.string.price_bag) : getString(R.string.price_tonna));
        Bag_sand_weight.setText(DF.num(json.getSand_bag_weight()));
        Bag_sand_weight.setOnClickListener(new CalcPaste(Bag_sand_weight, "m"));
        sand_pos.setVisibility(json.getSand_var_price() == 0
                ? View.VISIBLE : View.GONE);
        pes_curr.setText(currency);

        GravelPrice.setText(DF.fin(json.getGravel_price()));
        GravelPrice.setOnClickListener(new CalcPaste(GravelPrice, "m"));
        priceButtonGravel.setText(json.getGravel_var_price() == 0
                ? getString(R.string.price_bag) : getString(R.string.price_tonna));
        Bag_gravel_weight.setText(DF.num(json.getGravel_bag_weight()));
        Bag_gravel_weight.setOnClickListener(new CalcPaste(Bag_gravel_weight, "m"));
        gravel_pos.setVisibility(json.getGravel_var_price() == 0
                ? View.VISIBLE : View.GONE);
        sheb_curr.setText(currency);

        // setChecked does not fire the click listener, so the panels are set here by hand to
        // match. Checked shows the full concrete panel and hides the light one; unchecked does the
        // reverse.
        concrete_check.setChecked(json.getConcrete_check());

        if (concrete_check.isChecked()) {
            light.setVisibility(View.GONE);
            full.setVisibility(View.VISIBLE);
        } else {
            light.setVisibility(View.VISIBLE);
            full.setVisibility(View.GONE);
        }

        ArrayAdapter<String> adapterSpin;

        adapterSpin = new ArrayAdapter<String>(this,
                R.layout.spinner_item, R.id.text_spin,
                getResources().getStringArray(R.array.spin_mark_concrete));

        mark.setAdapter(adapterSpin);
        // concrete_mark is a position in spin_mark_concrete and is saved back as the selected
        // position. Reordering that array therefore changes what stored values mean.
        mark.setSelection(json.getConcrete_mark());

    }

    /**
     * Parses the launching intent's "json" extra into json with Gson. onBackPressed returns the
     * edited object under the same key.
     */
    public void select() {

        Intent intent = getIntent();
        Gson gson = new Gson();
        json = gson.fromJson(intent.getStringExtra("json"), TPrefs.class);

    }

    /**
     * Handles the price-mode buttons and the concrete checkbox. Each button flips its label
     * between two strings by comparing its current text, so the label is the only record of the
     * mode until onBackPressed reads it. Clicks from any other view fall through the switch and
     * have no effect.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.pick_price_var:
                PriceButton_pick.setText(PriceButton_pick.getText().equals(txt_price_pm)
                        ? txt_price_sht : txt_price_pm);
                break;
            case R.id.pillars_price_var:
                PriceButton_pillar.setText(PriceButton_pillar.getText().equals(txt_price_pm)
                        ? txt_price_sht : txt_price_pm);
                break;
            case R.id.jump_price_var:
                PriceButton_jump.setText(PriceButton_jump.getText().equals(txt_price_pm)
                        ? txt_price_sht : txt_price_pm);
                // Checked after the flip: switching to per piece shows the length row, and
                // switching to per metre hides it.
                L_jump.setVisibility(PriceButton_jump.getText().equals(txt_price_pm)
                        ? View.GONE : View.VISIBLE);

                break;

            case R.id.price_button_pes:

                priceButtonSand.setText(priceButtonSand.getText().equals(getString(R.string.price_bag))
                        ? getString(R.string.price_tonna) : getString(R.string.price_bag));
                // The bag-weight row is visible only in per-bag mode. For example, a click that
                // turns bag into tonne hides it.
                sand_pos.setVisibility(priceButtonSand.getText().equals(getString(R.string.price_bag))
                        ? View.VISIBLE : View.GONE);
                Bag_sand_weight.requestFocus();

                break;
            case R.id.price_button_sheb:
                priceButtonGravel.setText(priceButtonGravel.getText().equals(getString(R.string.price_bag))
                        ? getString(R.string.price_tonna) : getString(R.string.price_bag));
                gravel_pos.setVisibility(priceButtonGravel.getText().equals(getString(R.string.price_bag))
                ? View.VISIBLE : View.GONE);
                Bag_gravel_weight.requestFocus();
                break;

            case R.id.concrete_check:

                // A checkbox has already toggled when its click listener runs, so isChecked gives
                // the new state. onOptionsItemSelected also reaches this branch by calling onClick
                // after setChecked.
                if (concrete_check.isChecked()) {
                    light.setVisibility(View.GONE);
                    full.setVisibility(View.VISIBLE);
                } else {
                    light.setVisibility(View.VISIBLE);
                    full.setVisibility(View.GONE);
                }

                break;

        }
    }

    /**
     * Back always saves. Each text field is copied into json only when Ftr.et returns false for
     * it; otherwise json keeps its old value. The mode buttons, radio buttons, checkbox and
     * spinner are always written. super is not called, and the activity closes through finish
     * after setResult.
     */
    @Override
    public void onBackPressed() {

        if (!Ftr.et(Price_pick))
        json.setPicket_price(Price_pick);

        // The per-piece label gives 0 and anything else gives 1, the inverse of the lookup in
        // onCreate. For example, the per-metre label stores 1.
        json.setPicket_var_price(PriceButton_pick.getText().toString().equals(txt_price_sht)
        ? 0 : 1);

        if (!Ftr.et(L_pick))
        json.setPicket_length(L_pick);
        if (!Ftr.et(W_pick))
        json.setPicket_width(W_pick);
        if (!Ftr.et(Int_pick))
        json.setPicker_interval(Int_pick);

        // pick_side1 gives 1; otherwise 2 is stored, even when neither button is checked.
        json.setPicket_side_var(pick_side1.isChecked() ? 1 : 2);

        if (!Ftr.et(Pillars_len))
        json.setPillars_length(Pillars_len);
        if (!Ftr.et(Price_pill))
        json.setPillars_price(Price_pill);
        // The per-metre label gives 0 and per piece gives 1, the reverse of the picket coding
        // above.
        json.setPillars_var_price(PriceButton_pillar.getText().toString().equals(txt_price_pm)
        ? 0 : 1);

        if (!Ftr.et(Price_jump))
        json.setJump_price(Price_jump);
        // Uses the shared constants, so per metre stores 0 (PRICE_PM) and per piece stores 1
        // (PRICE_UNIT).
        json.setJump_var_price(PriceButton_jump.getText().toString().equals(txt_price_pm)
        ? PRICE_PM : PRICE_UNIT);

        int rows = r_2.isChecked()
                ? 2 : 3;
        json.setJump_rows(rows);


        if (!Ftr.et(Len_jump))
        json.setJump_length(Len_jump);
        if (!Ftr.et(Price_screw))
        json.setScrew_price(Price_screw);

        if (!Ftr.et(ConcreteQuant)) {
            json.setConcrete_quantity(ConcreteQuant);
        }
        if (!Ftr.et(ConcretePrice)) {
            json.setConcrete_price(ConcretePrice);
        }

        json.setConcrete_check(concrete_check.isChecked());
        json.setConcrete_mark(mark.getSelectedItemPosition());

        if (!Ftr.et(ConcretePrice)) {
            json.setConcrete_price(ConcretePrice);
        }
        if (!Ftr.et(CemPrice)) {
            json.setCem_price(CemPrice);
        }
        if (!Ftr.et(Bag_cem_weight)) {
            json.setCem_bag_weight(Bag_cem_weight);
        }
        if (!Ftr.et(SandPrice)) {
            json.setSand_price(SandPrice);
        }
        if (!Ftr.et(Bag_sand_weight)) {
            json.setSand_bag_weight(Bag_sand_weight);
        }

        // The per-bag label stores 0 and per tonne stores 1. Gravel below uses the same coding.
        json.setSand_var_price(priceButtonSand.getText().toString().equals(getString(R.string.price_bag))
        ? 0 : 1);

        if (!Ftr.et(GravelPrice)) {
            json.setGravel_price(GravelPrice);
        }
        json.setGravel_var_price(priceButtonGravel.getText().toString().equals(getString(R.string.price_bag))
        ? 0 : 1);
        if (!Ftr.et(Bag_gravel_weight)) {
            json.setGravel_bag_weight(Bag_gravel_weight);
        }

        // The result reuses the launching intent with its "json" extra replaced by the serialized
        // settings. It must be set before finish for the caller to receive it.
        setResult(RESULT_OK, getIntent().putExtra("json", new Gson().toJson(json)));

        finish();
    }

    /**
     * Returning true lets the inflated reset_menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reset_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            // Refills every field from Json_Num_Picket defaults. The mode buttons go to their
            // default labels: picket per piece, pillar and jump per metre, sand and gravel per
            // bag. Nothing is written to json here, so the defaults are kept only if the user then
            // presses back.
            case R.id.reset:

                Price_pick.setText(Json_Num_Picket.picket_price.getValue().toString());
                PriceButton_pick.setText(txt_price_sht);
                L_pick.setText(Json_Num_Picket.picket_length.getValue().toString());
                W_pick.setText(Json_Num_Picket.picket_width.getValue().toString());
                Int_pick.setText(Json_Num_Picket.picket_interval.getValue().toString());
                pick_side1.setChecked(true);

                Pillars_len.setText(Json_Num_Picket.pillars_length.getValue().toString());
                PriceButton_pillar.setText(txt_price_pm);
                Price_pill.setText(Json_Num_Picket.pillars_price.getValue().toString());

                PriceButton_jump.setText(txt_price_pm);
                Price_jump.setText(String.valueOf(Json_Num_Picket.jump_price.getValue()));
                r_2.setChecked(true);
                Len_jump.setText(String.valueOf(Json_Num_Picket.jump_length.getValue()));

                Price_screw.setText(String.valueOf(Json_Num_Picket.screw_price.getValue()));

                // getValue is cast to Boolean here, while the numeric defaults go through toString
                // or String.valueOf.
                concrete_check.setChecked((Boolean) Json_Num_Picket.concrete_check.getValue());
                // setChecked does not fire the click listener, so onClick is called directly to
                // swap the light and full panels.
                onClick(concrete_check);

                ConcreteQuant.setText(String.valueOf(Json_Num_Picket.concrete_quantity.getValue()));
                ConcretePrice.setText(String.valueOf(Json_Num_Picket.concrete_price.getValue()));

                CemPrice.setText(String.valueOf(Json_Num_Picket.cem_price.getValue()));
                Bag_cem_weight.setText(String.valueOf(Json_Num_Picket.cem_bag_weight.getValue()));

                SandPrice.setText(String.valueOf(Json_Num_Picket.sand_price.getValue()));
                priceButtonSand.setText(getString(R.string.price_bag));
                Bag_sand_weight.setText(String.valueOf(Json_Num_Picket.sand_bag_weight.getValue()));

                GravelPrice.setText(String.valueOf(Json_Num_Picket.gravel_price.getValue()));
                priceButtonGravel.setText(getString(R.string.price_bag));
                Bag_gravel_weight.setText(String.valueOf(Json_Num_Picket.gravel_bag_weight.getValue()));

                break;

            case R.id.calc:

                // Opens CalcVar with this activity.
                new CalcVar(this);
                break;

        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBSave opened in onCreate.
        mDBConnector.close();
    }
}
