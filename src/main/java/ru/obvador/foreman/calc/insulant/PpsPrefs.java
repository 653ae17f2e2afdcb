/*
 * Edits a TypPps settings object for a calculator screen. onCreate decodes it with Gson from the
 * launching intent's "json" extra and fills the text fields, three step counters and two price
 * toggles. The user edits fields, steps counters with the plus/minus handlers and flips price
 * modes in onClick. onBackPressed writes every value back into the same object, serializes it
 * under "json" on the same intent and finishes with RESULT_OK. Counters and toggles live in int
 * fields kept across recreation through the instance-state bundle, while the EditTexts restore
 * their own text.
 */
package ru.obvador.foreman.calc.insulant;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.FilterMM;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.PrefsUtil;

import unnamed.TextFieldUtils;

public class PpsPrefs extends BaseActivity implements TextWatcher {
	
	public EditText ppsLength, ppsWidth, ppsHeight, ppsPackCount, ppsPrice,
		dowelPrice, dowelPackCount, plasterConsumption, plasterPrice,
		gridLength, gridPrice, primerConsumption, primerVolume, primerPrice;
    public TextView ppsLayersText, dowelLayersText, primerLayersText,
		currencyLabel1, currencyLabel2;
	public Button ppsPriceToggle, dowelPriceToggle;
	public LinearLayout ppsPriceBlock, dowelPriceBlock;
    public String currency, labelSecondary, labelPrimary;
	/**
	 * ppsPricePos and dowelPricePos are 0 or 1: 0 shows labelPrimary and hides the matching price
	 * block, 1 shows labelSecondary and the block. The three counters are stepped between 1 and 5,
	 * 7 and 8 by the plus/minus handlers.
	 */
	public int ppsLayers, dowelCount, primerLayers, ppsPricePos, 
		dowelPricePos;
	public DecimalFormatSymbols formatSymbols;
	public DecimalFormat decimalFormat;
	public NumberFormat numberFormat;
	public Intent i;
	public TypPps pps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pps_const);

		i = getIntent();
		// The caller must supply a "json" extra, because pps is read below and in onBackPressed;
		// the decoded object is also the one sent back as the result.
		pps = new Gson().fromJson(i.getStringExtra("json"), TypPps.class);

		// Forcing '.' as the separator with pattern "0.##" shows at most two decimals and no
		// trailing zeros, e.g. 5.1f becomes "5.1" and 1200.0f becomes "1200", whatever the device
		// locale.
		formatSymbols = DecimalFormatSymbols.getInstance();
		formatSymbols.setDecimalSeparator('.');
		decimalFormat = new DecimalFormat("0.##",formatSymbols);
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		
		// The same currency text goes into both currency labels.
		currency=PrefsUtil.currency();
		labelPrimary=getString(R.string.price_per_m);
		labelSecondary=getString(R.string.pack_price);
		
		currencyLabel1=(TextView) findViewById(R.id.currency);
		currencyLabel2=(TextView) findViewById(R.id.currency1);
		currencyLabel1.setText(currency);
		currencyLabel2.setText(currency);
		ppsPriceBlock=(LinearLayout) findViewById(R.id.block_price_pps);
		dowelPriceBlock=(LinearLayout) findViewById(R.id.block_price_dowel);
		ppsLayersText=(TextView) findViewById(R.id.q_layers_pps);
		dowelLayersText=(TextView) findViewById(R.id.q_layers_dowel);
		primerLayersText=(TextView) findViewById(R.id.q_layers_primer);
		ppsLength=(EditText) findViewById(R.id.l_const);
		ppsWidth=(EditText) findViewById(R.id.w_const);
		ppsHeight=(EditText) findViewById(R.id.h_const);
		ppsPackCount=(EditText) findViewById(R.id.pack_const);
		ppsPrice=(EditText) findViewById(R.id.price_const);
		ppsPriceToggle=(Button) findViewById(R.id.price_mp_toggle_pps);
		dowelPrice=(EditText) findViewById(R.id.dowel_price);
		dowelPackCount=(EditText) findViewById(R.id.dowel_in_const);
		dowelPriceToggle=(Button) findViewById(R.id.price_mp_toggle_dowel);
		plasterConsumption = findViewById(R.id.plaster_wh);
		plasterPrice = findViewById(R.id.plaster_price);
		gridLength = findViewById(R.id.metal_grid_l);
		gridPrice = findViewById(R.id.metal_grid_price);
		primerConsumption = findViewById(R.id.primer_wh);
		primerVolume = findViewById(R.id.primer_v);
		primerPrice = findViewById(R.id.primer_price);
		
		// The settings passed in as "json" seed the fields only on first creation. After recreation the EditTexts
		// restore their own text, and the counters and toggles come back in
		// onRestoreInstanceState.
		if (savedInstanceState == null) {
			ppsPricePos = pps.pps_var_price;
			ppsPriceToggle.setText(ppsPricePos == 0 ? labelPrimary : labelSecondary);
			ppsPriceBlock.setVisibility(ppsPricePos == 0 ? View.GONE : View.VISIBLE);
			ppsLayers = pps.pps_q_layers;
			ppsLayersText.setText(String.valueOf(ppsLayers));
			dowelCount = pps.dowel_cons;
			dowelLayersText.setText(String.valueOf(dowelCount));
			dowelPricePos = pps.dowel_var_price;
			dowelPriceToggle.setText(dowelPricePos == 0 ? labelPrimary : labelSecondary);
			dowelPriceBlock.setVisibility(dowelPricePos == 0 ? View.GONE : View.VISIBLE);
			dowelPackCount.setText(decimalFormat.format(pps.dowel_pack));
			primerLayers = pps.primer_q_layers;
			primerLayersText.setText(String.valueOf(primerLayers));
			ppsLength.setText(decimalFormat.format(pps.pps_l));
			ppsWidth.setText(decimalFormat.format(pps.pps_w));
			ppsHeight.setText(decimalFormat.format(pps.pps_h));
			ppsPackCount.setText(decimalFormat.format(pps.pps_pack));
			ppsPrice.setText(decimalFormat.format(pps.pps_price));
			dowelPrice.setText(decimalFormat.format(pps.dowel_price));
			plasterConsumption.setText(decimalFormat.format(pps.plaster_cons));
			plasterPrice.setText(decimalFormat.format(pps.plaster_price));
			gridLength.setText(decimalFormat.format(pps.grid_l));
			gridPrice.setText(decimalFormat.format(pps.grid_price));
			primerConsumption.setText(decimalFormat.format(pps.primer_cons));
			primerVolume.setText(decimalFormat.format(pps.primer_v));
			primerPrice.setText(decimalFormat.format(pps.primer_price));
		}
		// Filters are not part of saved view state, so they are set on every creation, outside the
		// first-creation branch.
		ppsLength.setFilters(new InputFilter[]{new FilterMM(7, 0)});
		ppsWidth.setFilters(new InputFilter[]{new FilterMM(7, 0)});
		ppsHeight.setFilters(new InputFilter[]{new FilterMM(7, 0)});
		ppsPackCount.setFilters(new InputFilter[]{new FilterMM(7, 0)});
		// The letter passed to applyInputFilter is given as is per field; primerVolume alone uses
		// "v".
		TextFieldUtils.applyInputFilter(ppsPrice, "m");
		TextFieldUtils.applyInputFilter(dowelPrice, "m");
		TextFieldUtils.applyInputFilter(plasterConsumption, "m");
		TextFieldUtils.applyInputFilter(plasterPrice, "m");
		TextFieldUtils.applyInputFilter(gridLength, "m");
		TextFieldUtils.applyInputFilter(gridPrice, "m");
		primerConsumption.setFilters(new InputFilter[]{new FilterMM(7, 0)});
		TextFieldUtils.applyInputFilter(primerVolume, "v");
		TextFieldUtils.applyInputFilter(primerPrice, "m");
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys match those written in onSaveInstanceState; each toggle's label and block
		// visibility are rebuilt from its restored int so the view agrees with the state.
		ppsPricePos = savedInstanceState.getInt("pps_price_pos_pps");
		dowelPricePos = savedInstanceState.getInt("pps_price_pos_dowel");
		ppsPriceToggle.setText(ppsPricePos == 0 ? labelPrimary : labelSecondary);
		ppsPriceBlock.setVisibility(ppsPricePos == 0 ? View.GONE : View.VISIBLE);
		dowelPriceToggle.setText(dowelPricePos == 0 ? labelPrimary : labelSecondary);
		dowelPriceBlock.setVisibility(dowelPricePos == 0 ? View.GONE : View.VISIBLE);
		ppsLayers = savedInstanceState.getInt("kol_layers_pps");
		ppsLayersText.setText(String.valueOf(ppsLayers));
		dowelCount = savedInstanceState.getInt("cons_dowel");
		dowelLayersText.setText(String.valueOf(dowelCount));
		primerLayers = savedInstanceState.getInt("kol_layers_primer");
		primerLayersText.setText(String.valueOf(primerLayers));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the int state is saved here; text fields are left to the views' own saved state.
		outState.putInt("pps_price_pos_pps", ppsPricePos);
		outState.putInt("pps_price_pos_dowel", dowelPricePos);
		outState.putInt("kol_layers_pps", ppsLayers);
		outState.putInt("cons_dowel", dowelCount);
		outState.putInt("kol_layers_primer", primerLayers);
	}

	@Override
	public void onBackPressed() {
		// When Ftr.et reports true for one of the four size/pack fields, its default is stored:
		// 1200, 600, 50 and 6, matching the reset values in onOptionsItemSelected. Otherwise
		// Integer.parseInt needs the text to be a plain integer.
		pps.pps_l = (Ftr.et(ppsLength) ? 1200 : Integer.parseInt(ppsLength.getText().toString()));
		pps.pps_w = (Ftr.et(ppsWidth) ? 600 : Integer.parseInt(ppsWidth.getText().toString()));
		pps.pps_h = (Ftr.et(ppsHeight) ? 50 : Integer.parseInt(ppsHeight.getText().toString()));
		pps.pps_pack = (Ftr.et(ppsPackCount) ? 6 : Integer.parseInt(ppsPackCount.getText().toString()));
		pps.pps_var_price = (ppsPricePos);
		pps.pps_q_layers = (ppsLayers);
		// Price, consumption and volume fields fall back to 0 instead of a default size.
		pps.pps_price = (Ftr.et(ppsPrice) ? (float) 0 : TextFieldUtils.getFloat(ppsPrice));
		pps.dowel_price = (Ftr.et(dowelPrice) ? (float) 0 : TextFieldUtils.getFloat(dowelPrice));
		pps.dowel_var_price = (dowelPricePos);
		// The dowel pack count is read as a float and truncated, so "50.7" is stored as 50.
		pps.dowel_pack = (Ftr.et(dowelPackCount) ? 0 : (int) TextFieldUtils.getFloat(dowelPackCount));
		pps.plaster_cons = (Ftr.et(plasterConsumption) ? (float) 0 : TextFieldUtils.getFloat(plasterConsumption));
		pps.dowel_cons = (dowelCount);
		pps.plaster_price = (Ftr.et(plasterPrice) ? (float) 0 : TextFieldUtils.getFloat(plasterPrice));
		pps.grid_l = (Ftr.et(gridLength) ? (float) 0 : TextFieldUtils.getFloat(gridLength));
		pps.grid_price = (Ftr.et(gridPrice) ? (float) 0 : TextFieldUtils.getFloat(gridPrice));
		pps.primer_cons = (Ftr.et(primerConsumption) ? (float) 0 : TextFieldUtils.getFloat(primerConsumption));
		pps.primer_q_layers = (primerLayers);
		pps.primer_v = (Ftr.et(primerVolume) ? (float) 0 : TextFieldUtils.getFloat(primerVolume));
		pps.primer_price = (Ftr.et(primerPrice) ? (float) 0 : TextFieldUtils.getFloat(primerPrice));
		// The launching intent is reused as the result, with the updated JSON replacing the extra
		// it arrived with.
		i.putExtra("json", new Gson().toJson(pps));
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.set, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.iii_c:
				// CalcVar is constructed with this activity as its only argument.
				new CalcVar(this);
				break;
			case R.id.app_bar_switch:
				// Resets every field to fixed values; each counter's int and its label text are
				// set together, and each toggle gets position 0 with its block hidden, so saved
				// state stays consistent with the view.
				ppsLength.setText("1200");
				ppsWidth.setText("600");
				ppsHeight.setText("50");
				ppsPackCount.setText("6");
				ppsPrice.setText("180");
				ppsLayersText.setText("1");
				ppsLayers = 1;
				ppsPricePos = 0;
				ppsPriceToggle.setText(labelPrimary);
				ppsPriceBlock.setVisibility(View.GONE);
				dowelLayersText.setText("2");
				dowelPrice.setText("5");
				dowelPackCount.setText("50");
				dowelPricePos = 0;
				dowelPriceToggle.setText(labelPrimary);
				dowelPriceBlock.setVisibility(View.GONE);
				dowelCount = 2;
				primerLayersText.setText("2");
				primerLayers = 2;
				plasterConsumption.setText("5.1");
				plasterPrice.setText("480");
				gridLength.setText("50");
				gridPrice.setText("1200");
				primerConsumption.setText("120");
				primerVolume.setText("10");
				primerPrice.setText("510");
				break;
		}
		// Returns false for every item, including the two handled above.
		return false;
	}

	public void onClick(View v) {
		// Label and visibility are chosen from the old position before it flips, e.g. with
		// ppsPricePos 0 the label becomes labelSecondary, the block turns visible and the position
		// becomes 1; a second tap reverses all three.
		switch (v.getId()) {
			case R.id.price_mp_toggle_pps:
				ppsPriceToggle.setText(ppsPricePos == 0 ? labelSecondary : labelPrimary);
				ppsPriceBlock.setVisibility(ppsPricePos == 0 ? View.VISIBLE : View.GONE);
				ppsPricePos = ppsPricePos == 0 ? 1 : 0;
				break;
			case R.id.price_mp_toggle_dowel:
				dowelPriceToggle.setText(dowelPricePos == 0 ? labelSecondary : labelPrimary);
				dowelPriceBlock.setVisibility(dowelPricePos == 0 ? View.VISIBLE : View.GONE);
				dowelPricePos = dowelPricePos == 0 ? 1 : 0;
		}
	}
	
	public void plus_pps(View v){
		// Stops at 5 layers: from 4 a tap gives 5, and a further tap returns without change.
		if (ppsLayers == 5) {
            return;
		}
		ppsLayers += 1;
		ppsLayersText.setText(String.format("%s", ppsLayers));
	}
	
	public void plus_dowel(View v)
	{
		// Stops at 7, the same way as plus_pps.
		if (dowelCount == 7) {
            return;
		}
		dowelCount += 1;
		dowelLayersText.setText(String.format("%s", dowelCount));
	}

	public void plus_layers(View view) {
		// Stops at 8 primer layers.
		if (primerLayers == 8) {
            return;
		}
		primerLayers += 1;
		primerLayersText.setText(String.format("%s", primerLayers));
	}

	public void minus_pps(View view) {
		// The minus handlers share a floor of 1, so a counter stepped down never reaches 0.
		if (ppsLayers == 1) {
            return;
		}
		ppsLayers -= 1;
		ppsLayersText.setText(String.format("%s", ppsLayers));
	}
	
	public void minus_dowel(View view)
	{
		if (dowelCount == 1) {
            return;
		}
		dowelCount -= 1;
		dowelLayersText.setText(String.format("%s", dowelCount));
	}

	public void minus_layers(View view) {
		if (primerLayers == 1) {
            return;
		}
		primerLayers -= 1;
		primerLayersText.setText(String.format("%s", primerLayers));
	}
}
