/*
 * Computes timber for beams sized in millimetres: it either finds the pieces needed for a given
 * total volume, or the volume of a given number of pieces. An optional price gives a cost, charged
 * per piece or per volume. Every text change and toggle runs Result(), which keeps the one-piece
 * volume in s. Rows in the "balk" table are saved through DBSave and loaded back via ListSave.
 * Loading goes through onActivityResult, so a saved row can be opened either from the list or
 * straight from an "ID" extra.
 */
package ru.obvador.foreman_free.calc.timber;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TextFieldUtils;

/**
 * Registers itself as the TextWatcher of all five fields, so any edit recalculates.
 */
public class Balk extends BaseActivityAd implements TextWatcher,
		OnDialogClickListener {
	public EditText e1, e2, e3, e4, e5;
	public Button bt, bt2;
	public double s, v, kv, price_summ, price, kol, k;
	public double a, b, c;
	public Spanned pu, pov;
	public DBSave db;
	public TextView tv, tvc, tv2;

	/**
	 * f is true when e4 holds a total volume rather than a piece count; b2 tracks which price unit
	 * bt2 shows.
	 */
	public boolean f, b2;
	/**
	 * Id of the saved row, or -1 while the data has not been stored yet.
	 */
	public long idf;
	public String tab_name, name, pu1, pov1, valute;

	public NumberFormat nf;

	/**
	 * Set once the data is saved or loaded; it stops the back button from asking before exit.
	 */
	public boolean aBoolean;
	public Context context;

	public void Result() {
		// Length, width, height and quantity are all required; price may be empty and then counts
		// as 0.
		boolean x = ((e1.length() == 0) | (e2.length() == 0) | (e3.length() == 0) | (e4
				.length() == 0));
		if (x) {
			tv.setText("");
			return;
		}
		a = TextFieldUtils.toFloat(e1);
		b = TextFieldUtils.toFloat(e2);
		c = TextFieldUtils.toFloat(e3);
		price = e5.length() == 0 ? 0 : TextFieldUtils.toFloat(e5);
		// Millimetres become metres, so s is the volume of one piece in cubic metres: 100 × 150 ×
		// 6000 mm gives 0.1 × 0.15 × 6 = 0.09.
		a *= 0.001;
		b *= 0.001;
		c *= 0.001;
		s = a * b * c;

		// f: the quantity is a total volume, so count the pieces; otherwise it is a piece count, so find the volume
		if (f) {
			v = TextFieldUtils.toFloat(e4);
			// Rounded up to whole pieces: a volume of 1 with s = 0.09 gives 11.1, so 12 pieces.
			k = Math.ceil(v / s);
			// When bt2 shows pu1, the price multiplies the piece count; otherwise it multiplies
			// the volume.
			price_summ = (bt2.getText().equals(pu1) ? k : v) * price;
			tv.setText(getString(R.string.ka_mat, NF.num(k)));
		} else {
			kol = TextFieldUtils.toFloat(e4);
			kv = s * kol;
			price_summ = (bt2.getText().equals(pu1) ? kol : kv) * price;
			tv.setText(ViewUtils.fromHtml(getString(R.string.v_mat, nf.format(kv))));
		}
		// No cost line is added when the price is empty or zero.
		if (price_summ != 0) {
			tv.append(getString(R.string.pr_mat, NF.fin(price_summ), valute));
		}
	}

	public void afterTextChanged(Editable s) {
		Result();
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is RESULT_OK; request 1 comes from ListSave or from onCreate's direct load, and data
		// must carry the row "ID".
		if (resultCode == -1 && requestCode == 1) {
			// The "menu" extra is dropped so that a later cancelled list no longer closes this
			// screen.
			getIntent().removeExtra("menu");
			idf = data.getLongExtra("ID", 0L);
			name = this.db.select(idf, this.tab_name, "name");
			setTitle(name);
			e1.setText(this.db.select(idf, this.tab_name, "l"));

			e2.setText(this.db.select(idf, this.tab_name, "w"));
			e3.setText(this.db.select(idf, this.tab_name, "h"));
			e4.setText(this.db.select(idf, this.tab_name, "quantity"));

			// The stored "rb" text picks the quantity mode. b2 set here is overwritten below by
			// the price unit.
			if (this.db.select(idf, this.tab_name, "rb").equals(pov1)) {
				bt.setText(pov1);
				f = true;
				b2 = true;
				tvc.setText(pov);
			} else {
				bt.setText(pov);
				f = false;
				b2 = false;
				tvc.setText(getString(R.string.kv));
			}

			e5.setText(this.db.select(idf, this.tab_name, "price"));

			if (this.db.select(idf, this.tab_name, "price_pos").equals(pu1)) {
				bt2.setText(pu1);
				b2 = true;
			} else {
				bt2.setText(pu);
				b2 = false;
			}
			Result();
		}
		// 0 is RESULT_CANCELED: when the list was opened automatically for a "menu" launch,
		// cancelling it leaves this screen as well.
		if (resultCode == 0) {
			if (getIntent().hasExtra("menu")) {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Asks before leaving only when a result exists and has not been saved or loaded.
		if ((s != 0) & (!this.aBoolean)) {
			new DialogExit().show(getFragmentManager(), "DialogExit");
		} else {
			finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt:
			// Switches between the two quantity modes; f and the unit label follow the new button
			// text.
			bt.setText(bt.getText().equals(pov1) ? pov : pov1);
			f = bt.getText().equals(pov1);
			tvc.setText(bt.getText().equals(pov1) ? pov : getString(R.string.kv));
			break;
		case R.id.bt2:
			bt2.setText(bt2.getText().equals(pu1) ? pu : pu1);
			b2 = (!b2);
		}
		Result();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balk);
		this.context = this;
		this.tab_name = "balk";
		valute = PrefsUtil.currency();
		this.db = new DBSave(this);
		pu1 = getString(R.string.piu);
		pov1 = getString(R.string.bit);
		pu = ViewUtils.fromHtml(getString(R.string.puu));
		pov = ViewUtils.fromHtml(getString(R.string.pov));

		e1 = (EditText) findViewById(R.id.e1);
		e2 = (EditText) findViewById(R.id.e2);
		e3 = (EditText) findViewById(R.id.e3);
		e4 = (EditText) findViewById(R.id.e4);
		e5 = (EditText) findViewById(R.id.e5);
		tvc = (TextView) findViewById(R.id.tv_unit);
		tv = (TextView) findViewById(R.id.tv);
		tv2 = (TextView) findViewById(R.id.tv2);
		bt = (Button) findViewById(R.id.bt);
		bt2 = (Button) findViewById(R.id.bt2);

		// First start defaults: no saved row, quantity 1 in total-volume mode, price charged per
		// volume.
		if (savedInstanceState == null) {
			idf = -1;
			this.name = "";
			e4.setText("1");
			tvc.setText(pov);
			f = true;
			bt2.setText(pu);
			b2 = false;
		}

		nf = NumberFormat.getInstance();
		// Volumes show at most three decimal places.
		nf.setMaximumFractionDigits(3);
		TextFieldUtils.setCalcPaste(e1, "mm");
		// The watchers are attached after e4 is set to "1", so the default does not run Result.
		e1.addTextChangedListener(this);
		TextFieldUtils.setCalcPaste(e2, "mm");
		e2.addTextChangedListener(this);
		TextFieldUtils.setCalcPaste(e3, "mm");
		e3.addTextChangedListener(this);
		TextFieldUtils.setCalcPaste(e5, "fin");
		e5.addTextChangedListener(this);
		TextFieldUtils.setCalcPaste(e4, "v");
		e4.addTextChangedListener(this);
		tv2.setText(valute);
		if (getIntent().hasExtra("ID")) {
			// Reuses the load path with this screen's own intent as the result data.
			onActivityResult(1, -1, getIntent());
			this.aBoolean = true;
		}
		if (getIntent().getIntExtra("menu", 0) == 1) {
			startActivityForResult(
					new Intent(this, ListSave.class).putExtra("table",
							this.tab_name), 1);
			this.aBoolean = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_9, menu);

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.db.close();
	}

	public void onDialogResult(String text, int button) {
		this.name = (text);
		setTitle(this.name);
		if (button == 0) {
			// Stores the mode as the same text the loader compares "rb" against.
			String p_k = f ? pov1 : String.valueOf(pov);
			ContentValues cv = new ContentValues();
			cv.put("date", PrefsUtil.date_format_sec());
			cv.put("name", this.name);

			TextFieldUtils.putToValues(e1, cv, "l");
			TextFieldUtils.putToValues(e2, cv, "w");
			TextFieldUtils.putToValues(e3, cv, "h");
			cv.put("quantity", e4.getText().toString());

			cv.put("rb", p_k);
			TextFieldUtils.putToValues(e5, cv, "price");
			cv.put("price_pos", bt2.getText().toString());

			// The first save inserts and keeps the new id, so later saves update that same row.
			if (this.idf == -1L) {
				this.idf = this.db.insert(cv, this.tab_name);
				ViewUtils.toastLong(this.context, R.string.save);
			} else {
				this.db.update(cv, this.tab_name, this.idf);
				ViewUtils.toastLong(this.context, R.string.upd);
			}
			this.aBoolean = true;
			// The context is handed to AutoBackup after each save.
			new AutoBackup(this.context, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogNameFrag2 d = new DialogNameFrag2(this);
		d.setOnDialogClickListener(this);
		switch (item.getItemId()) {
		case R.id.trash:
			new DialogDemo().show(getFragmentManager(), "DialogDemo");
			break;
		case R.id.menu_calc:
			new CalcVar(this);
			break;
		case R.id.fill:
			new DialogDemo().show(getFragmentManager(), "DialogDemo");
			break;
		case R.id.list_est:
			if (s != 0) {
				startActivity(new Intent(this, ListName.class));
			} else {
				ViewUtils.toastLong(this, R.string.err1);
			}
			break;
		case R.id.info_menu:
			new DialogDemo().show(getFragmentManager(), "DialogDemo");
			break;
		// Starts a new entry. s is zeroed by hand because Result returns early on empty fields and
		// would keep the old volume.
		case R.id.new_:
			idf = -1L;
			name = "";
			aBoolean = false;
			setTitle(R.string.save_name);

			e1.setText("");
			e2.setText("");
			e3.setText("");
			e4.setText("1");
			e5.setText("");
			s = 0.0D;
			Result();
			break;
		case R.id.open:
			Intent oi = new Intent(this, ListSave.class);
			oi.putExtra("table", this.tab_name);
			startActivityForResult(oi, 1);
			break;
		case R.id.save:
			// Saving needs a computed volume; the name dialog answers through onDialogResult.
			if (s != 0) {
				d.setArg(this.name, 0);
				d.show();
			} else {
				ViewUtils.toastLong(this, R.string.err1);
			}
			break;
		}

		return false;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The field texts are back after super, so Result can rebuild s and the output text from
		// them.
		f = savedInstanceState.getBoolean("ko");
		b2 = savedInstanceState.getBoolean("price_unit");
		name = savedInstanceState.getString("filename");
		aBoolean = savedInstanceState.getBoolean("save");
		idf = savedInstanceState.getLong("id");
		bt.setText(f ? pov1 : pov);
		tvc.setText(f ? pov : getString(R.string.kv));
		bt2.setText(b2 ? pu1 : pu);
		Result();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("ko", f);
		outState.putBoolean("price_unit", b2);
		outState.putString("filename", name);
		outState.putBoolean("save", this.aBoolean);
		outState.putLong("id", idf);
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
