/*
 * Activity form for editing or adding one price entry, prefilled from an MDPrice passed in the
 * Intent under "MyData". ok saves through DBSmeta and finishes the activity. An ID of -1 means a
 * new entry to insert; any other ID updates the existing row in the Base table. The database
 * connection opened in onCreate is closed in onDestroy.
 */
package ru.obvador.foreman.smeta.price;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Price extends BaseActivity {

	private static final String tab_JOB_BASE = "Base";
	DBSmeta mDBConnector;
	TextView items;
	EditText text;
	SpinnerET measure;
	EditText price;
	private long ID;
	String item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smeta_price);
		String currency = PrefsUtil.currency();
		mDBConnector = new DBSmeta(this);
		items = (TextView) findViewById(R.id.item);
		text = (EditText) findViewById(R.id.text);
		measure = (SpinnerET) findViewById(R.id.measure);
		price = (EditText) findViewById(R.id.price);
		TextView res = (findViewById(R.id.currency));
		res.setText(currency);
		ArrayAdapter<String> spinnerAdapter_measure = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
		measure.setAdapter(spinnerAdapter_measure);

		Intent i = getIntent();
		// This value is overwritten below by md.getID(), so the ID carried inside the MDPrice wins
		// over the "id" extra.
		ID = i.getLongExtra("id", -1);
		// "MyData" has to be present, since it is dereferenced right away.
		MDPrice md = (MDPrice) i.getSerializableExtra("MyData");
		items.setText(md.getItems());
		item = md.getText();
		text.setText(md.getText());
		measure.setText(md.getMeasure());
		price.setText(md.getPrice());
		ID = md.getID();
		price.setOnClickListener(new CalcPaste(price, "m"));
	}
	
	public void ok(View v) {
		// Saving goes ahead only when both Ftr.et checks return false; otherwise the no-value
		// toast is shown and the activity stays open.
		if (!Ftr.et(text) && !Ftr.et(measure)) {
			// The duplicate check runs only for new entries, comparing the item label and text
			// against existing rows.
			if (ID == -1 && mDBConnector.duplicatePriceText(tab_JOB_BASE, items.getText().toString(), text.getText().toString())) {
				ViewUtils.toastLong(this, R.string.error_item_exists);
				return;
			}
            // An empty price is stored as "0".
            if (price.length() == 0) {
                price.setText("0");
            }
			MDPrice md = new MDPrice(ID, items.getText().toString(), text.getText().toString(),
					measure.getText().toString(), price.getText().toString());
			if (ID != -1)
				mDBConnector.updatePrice(tab_JOB_BASE, md);				
			else
				mDBConnector.insertPriceJob(md);
			finish();
		} else {
			ViewUtils.toastLong(this, R.string.error_no_value);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.calc) {
			new CalcVar(this);
		}
		// Always returns false, even after opening the calculator.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}
}
