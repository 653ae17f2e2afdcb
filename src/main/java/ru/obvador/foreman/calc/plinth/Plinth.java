/*
 * Computes how many plinth pieces cover a perimeter from a piece length, and optionally their cost
 * priced per piece or per metre. Each edit of the three inputs marks the work unsaved and reruns
 * Result, which fills pl and sum; save, share, estimate and the back check all test pl. Stored
 * records come from ListSave through onActivityResult and are written through DBSave from the name
 * dialog callback, with id -1 meaning no stored row. Text builds the report used for sharing and
 * for the journal cache.
 */
package ru.obvador.foreman.calc.plinth;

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

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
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
import ru.obvador.foreman.tools.filters.Ftr;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.help.Help;
import ru.obvador.foreman.tools.pdf_util.DialogExpCalc;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class Plinth extends BaseActivity implements TextWatcher, OnDialogClickListener {
	
	/**
	 * LOAD_ACTIVITY and NOTE are activity request codes; SAVE is the request code passed to and
	 * returned by the name dialog.
	 */
	private static final int LOAD_ACTIVITY = 1;
	private static final int SAVE = 0;
	private final static int NOTE = 2;
	
	TextView Curr, result;
	Button Note, priceButton;
	EditText L, Per, Price;
	/**
	 * l and pr hold the parsed L and Per values, pl the rounded-up piece count and sum the cost;
	 * all are set by Result.
	 */
	float l, pr, pl, price, sum, sov;

	String filename, Path, note, currency, txt_price_sht, txt_price_pm;
	/**
	 * price_unit true prices per piece, false per metre; save true means the inputs match a stored
	 * or just-loaded record.
	 */
	boolean price_unit, save;
	Context ctx;
	/**
	 * id stays -1 until a row is loaded or inserted; object_id 0 means no object, and then it is
	 * left out of saved rows.
	 */
	long id, object_id;
	public String tab_name;
	DBSave mDBConnector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plinth);
		ctx = this;
		tab_name ="plinth";
		currency = PrefsUtil.currency();
		Path = getString(Names_num.plinth.getName());
		object_id = getIntent().getLongExtra("object_id", 0);

		txt_price_sht = getString(R.string.price_piece);
		txt_price_pm = getString(R.string.price_pm);
		mDBConnector = new DBSave(this);
		L = findViewById(R.id.dl_plin);
		Per = findViewById(R.id.per);
		Price =findViewById(R.id.price);
		Note = findViewById(R.id.text_note);
		result = findViewById(R.id.res);
		Curr = findViewById(R.id.currency);
		Curr.setText(currency);
		priceButton = findViewById(R.id.price_button);
		
		L.setOnClickListener(new CalcPaste(L,"m"));
		L.addTextChangedListener(this);
		Per.setOnClickListener(new CalcPaste(Per,"m"));
		Per.addTextChangedListener(this);
		Price.setOnClickListener(new CalcPaste(Price,"m"));
		Price.addTextChangedListener(this);
		
		// Defaults apply only on a fresh start; after recreation onRestoreInstanceState supplies
		// these values instead.
		if (savedInstanceState == null) {
			id = -1;
			filename="";
			note="";
			priceButton.setText(getString(R.string.price_piece));
			price_unit = true;
			Per.setText(getIntent().getStringExtra("l"));
		}
		// A record id in the launching intent reuses the load path, passing that intent as the
		// result data.
		if (getIntent().hasExtra("ID")) {
			onActivityResult(LOAD_ACTIVITY, RESULT_OK, getIntent());
			save = true;
		}
		// With menu set to 1 the saved-record list opens at once; a cancel there finishes this
		// screen because the menu extra is only removed on a successful load.
		if (getIntent().getIntExtra("menu", 0) == 1) {
			startActivityIfNeeded(new Intent(this, ListSave.class).putExtra("table",tab_name), LOAD_ACTIVITY);
			save=true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(filename.isEmpty()?Path:filename);
		Result();
	}
	
	/**
	 * Result runs after either button so a unit toggle immediately reprices the sum.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.price_button:
			if (price_unit) {
				priceButton.setText(txt_price_pm);
				price_unit = false;
				}
			else {
				priceButton.setText(txt_price_sht);
				price_unit = true;
				}
			break;
		case R.id.text_note:
			startActivityIfNeeded(new Intent(this, PlastersNotes.class).putExtra("note", note),2);
			break;
		}
		Result();
	}
	
	public void Result(){
		if ((!Ftr.et(L))&&(!Ftr.et(Per))){
			l = Ftr.getF(L);
			pr = Ftr.getF(Per);
			price = Ftr.getF(Price);
			// Pieces are rounded up: perimeter 10.5 with length 2.5 gives 4.2, so 5 pieces.
			pl= (float) Math.ceil(pr/l);
			// Full length divided by offcut length: 5 pieces of 2.5 cover 12.5, leaving 2.0 over
			// 10.5, so sov = 2.5 / 2.0 = 1.25. An exact fit makes the divisor zero and sov
			// infinite; with no offcut at all the check below shows no hint.
			sov = l/(pl*l-pr);
			result.setText(String.format("%s: %s %s",getString(R.string.plinth_text),NF.num(pl),getString(R.string.unit_piece)));
			// Per-metre pricing charges the length bought, not the perimeter: 5 pieces of 2.5 is
			// 12.5 m, so at 100 per metre the sum is 1250.
			if (price !=0){
				sum = price*(price_unit?pl:pl*l);
				result.append(String.format("\n%s: %s %s",getString(R.string.sum),NF.fin(sum),currency));
				}
			// sov above 4 means the offcut is under a quarter of a piece, e.g. 2.5 over a 0.5
			// leftover gives 5 and shows the hint.
			if (sov >4 && !Float.isInfinite(sov))result.append("\n\n"+getString(R.string.hint_plinth));
		}else {result.setText("");pl = 0;sum = 0;}
	}

	/**
	 * The report starts with the name only when one is set, adds price and sum lines only when
	 * price is nonzero and a comment block only when a note exists; it uses the values from the
	 * last Result.
	 */
	public String Text(){
		String p =price==0?"":
				String.format("\n%s: %s %s", priceButton.getText(), Price.getText(), currency)
				+String.format("\n%s: %s %s", getString(R.string.sum), NF.fin(sum), currency);
		String n =note.isEmpty()?"":"\n"+String.format("\n%s: %s", getString(R.string.comment), note);
        return (filename.equals("")?"":filename+"\n\n")
                +String.format("%s: %s %s",getString(R.string.length_plinth), L.getText(), getString(R.string.unit_m_))
                +String.format("\n%s: %s %s", getString(R.string.perimetr), Per.getText(),getString(R.string.unit_m_))
                +String.format("\n%s: %s %s", getString(R.string.plinth_text),NF.num(pl),getString(R.string.unit_piece))+p+n;
	}

	/**
	 * Two entries: the calculator title, then the full report.
	 */
	public ArrayList<String> TextJ() {
		ArrayList<String> mList = new ArrayList<>();
		mList.add(Path);
		mList.add(Text());
		return mList;
	}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);			
	
	if (resultCode == RESULT_OK) {
		if (requestCode == NOTE) {
			note =data.getStringExtra("note");
			Note.setText(note); }
		
		// Each setText below fires afterTextChanged, which clears save, so save is set back to
		// true after the fields are filled.
		if (requestCode == LOAD_ACTIVITY) {
			getIntent().removeExtra("menu");
			id = data.getLongExtra("ID",0);
			filename = mDBConnector.select(id, tab_name, "name");
			setTitle(filename);
			L.setText(mDBConnector.select(id, tab_name, "len"));
			Per.setText(mDBConnector.select(id, tab_name, "per"));
			Price.setText(mDBConnector.select(id, tab_name, "price"));
			if (mDBConnector.select(id, tab_name,"price_pos").equals("1")){
				priceButton.setText(txt_price_sht);
				price_unit = true;
			}else {priceButton.setText(txt_price_pm);price_unit =false;}
			// A null note is stored as an empty string so later isEmpty checks work.
			note = (mDBConnector.select(id, tab_name, "note")==null)?"":mDBConnector.select(id, tab_name, "note");
			Note.setText(note);
			Result();
			save = true;
			// A journal request only wants the report: it is cached and the screen closes without
			// being shown.
			if(getIntent().hasExtra("journal")){
				MyCache mCache = new MyCache();
				mCache.setJournal("journal", TextJ());
				finish();
			}
		}
	}
	if (resultCode == RESULT_CANCELED){if (getIntent().hasExtra("menu")) finish();}
}

	@Override
	public void onDialogResult(String name, int requestCode, int saveAsNew) {
		filename = name;
		setTitle(name);
	if (requestCode == SAVE) {
		ContentValues newValues = new ContentValues();
		newValues.put("date", PrefsUtil.currentTime());
		newValues.put("name", filename);
		newValues.put("len", L.getText().toString());
		newValues.put("per", Per.getText().toString());
		newValues.put("price", Price.getText().toString());
		// The stored 1 or 0 is what the load path compares against 1 to restore the price unit.
		newValues.put("price_pos", price_unit ? "1" : "0");
		newValues.put("note", note);
		if (object_id != 0) newValues.put("object", object_id);
		// saveAsNew == 1 always inserts a new row even if one is already loaded; otherwise an existing
		// id is updated in place.
		if (saveAsNew == 1) {
			id = mDBConnector.insert(newValues, tab_name);
			ViewUtils.toastLong(ctx, R.string.file_written);
		} else {
			if (id == -1) {
				id = mDBConnector.insert(newValues, tab_name);
				ViewUtils.toastLong(ctx, R.string.file_written);
			} else {
				mDBConnector.update(newValues,tab_name, id);
				ViewUtils.toastLong(ctx, R.string.file_updated);
			}
		}
		save = true;
	}
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pop_menu,menu);
		if (PrefsUtil.estimate_vis_disable()) menu.findItem(R.id.est).setVisible(false);
        return true;
		}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	DialogNameFrag2 mDialog = new DialogNameFrag2(this);
	mDialog.setOnDialogClickListener(this);
switch (item.getItemId()) {
	case R.id.calc:
		new CalcVar(this);
		break;
	case R.id.help:
		Intent intent = new Intent(this, Help.class);
		intent.putExtra("text", getString(R.string.plinth_help));
		startActivity(intent);
		break;
	case R.id.journal:startActivityIfNeeded(new Intent(this,	ListSave.class).putExtra("table",tab_name), LOAD_ACTIVITY);
		break;
	case R.id.save_activity:
		// Saving needs a computed result; a new record opens the dialog with a blank name, a
		// stored one with its current name.
		if (pl !=0) {
			if (id == -1) mDialog.setArg("", SAVE);
			else mDialog.setArg(filename, SAVE,1);
			mDialog.show();
		}else ViewUtils.toastLong(this, R.string.error_no_value);
		break;
		
	case R.id.files:startActivity(new Intent(this, FileManager.class));
		break;
	case R.id.share:
        if (pl !=0) {
            DialogExpCalc mExpDialog = new DialogExpCalc();
            Bundle args = new Bundle();
            args.putLong("object_id", object_id);
            args.putString("path", Path);
            args.putString("filename", filename);
            // The dialog receives the finished report text rather than the raw inputs.
            args.putString("txt", Text());
            mExpDialog.setArguments(args);
            mExpDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
        }else ViewUtils.toastLong(this, R.string.error_no_value);
		break;
	// Clearing the fields also fires the text watcher, which reruns Result on empty input.
	case R.id.reset:
		id = -1;
		filename = "";
		setTitle(Path);
		L.setText("");
		Per.setText("");
		Price.setText("");
		Note.setText("");
		note = "";
		save = false;
		// pl is cleared here before Result() runs on the empty inputs.
		pl = 0;
		Result();
		break;
	case R.id.est:if (pl !=0){
		MyCache mCache = new MyCache();
		// The report goes into the shared cache before ListName opens.
		mCache.setJournal("journal", TextJ());
		startActivity(new Intent(this, ListName.class));
		}
	else ViewUtils.toastLong(this, R.string.error_no_value);
		break;
		}
	return false;
}	

@Override
public void onBackPressed() {
	// The exit dialog appears only when a result exists and is unsaved; otherwise the screen
	// closes directly.
	if ((pl!=0 &!save)) new DialogExit().show(getSupportFragmentManager(),"DialogExit");
	else finish();
	}

@Override
protected void onDestroy() {
	super.onDestroy();
	mDBConnector.close();
}

@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Per is not put in this bundle; after restore Result runs on whatever the fields then hold.
	outState.putString("L", L.getText().toString());
	outState.putString("Price", Price.getText().toString());
	outState.putBoolean("price_unit", price_unit);
	outState.putString("note", note);
	outState.putString("filename", filename);
	outState.putBoolean("save", save);
	outState.putLong("id", id);
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	// Restoring L and Price fires the watcher and clears save, so save must be read back after
	// these two lines, as it is below.
	L.setText(savedInstanceState.getString("L"));
	Price.setText(savedInstanceState.getString("Price"));
	price_unit = savedInstanceState.getBoolean("price_unit");
	priceButton.setText(price_unit?txt_price_sht:txt_price_pm);
	note = savedInstanceState.getString("note");
	Note.setText(note);
	filename = savedInstanceState.getString("filename");
	save = savedInstanceState.getBoolean("save");
	id =savedInstanceState.getLong("id");
	Result();
}

	//Methods TextWatcher
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every change, including text set by loading, resetting or restoring, counts as an edit;
		// those paths set save again afterwards where needed.
		save = false;
		Result();
	}
}
