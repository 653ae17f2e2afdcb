/*
 * Android screen that works out dry floor screed quantities from a length and width in metres and
 * a layer thickness in millimetres, and saves or loads those three inputs as rows of the
 * "dry_floor" table. Each text edit, resume, restore or load re-runs Result, which parses the
 * fields, fills the numeric fields and writes area, perimeter and the material breakdown built by
 * Text. Saving goes through a name dialog whose callback, onDialogResult, inserts or updates
 * depending on recordId. Loading goes through ListSave with request code 2, handled by
 * onActivityResult.
 */
package ru.obvador.foreman_free.calc.dry_floor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.ad.BaseActivityAd;
import ru.obvador.foreman_free.backup.AutoBackup;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.DialogExit;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.dialog_util.DialogNameFrag2;
import ru.obvador.foreman_free.other.dialog_util.OnDialogClickListener;
import ru.obvador.foreman_free.other.filters.Ftr;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.help.Help;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.save_activity.DBSave;
import ru.obvador.foreman_free.save_activity.ListSave;
import ru.obvador.foreman_free.smeta.est.ListName;

import unnamed.TextFieldUtils;

public class DryFloor extends BaseActivityAd implements 
TextWatcher, OnDialogClickListener
 {
     public String fileName,
	 tableName;
     /**
      * A value of -1 means no database row exists yet, so the next save inserts instead of
      * updating.
      */
     public long recordId;

     public EditText lengthInput,
	 widthInput,
             layerInput;
     public TextView resultView;
     /**
      * Set after a save or a load; together with area it decides whether back shows the exit
      * dialog.
      */
     public boolean saved;
     public Context context;
     public DBSave database;

     /**
      * Filled by Result; area, width and length are also read by the back, save and plan handlers.
      */
     public float length,
	 width,
	 layer,
	 area,
	 perimeter,
	 volume,
	 bagCount,
	 packCount,
	 pieceCount;

     /**
      * unitsPerBag turns bagCount into pieceCount, pieceArea divides area in Text, and packVolume
      * divides volume to give packCount.
      */
     public int unitsPerBag = 8;
     public double pieceArea = 20d,
     packVolume = 0.05d;

     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         
         setContentView(R.layout.dry_floor);

         tableName = "dry_floor";
         context = DryFloor.this;

         PrefsUtil.currency();

         database = new DBSave(this);
         
         lengthInput = (EditText) findViewById(R.id.et_length);
         widthInput = (EditText) findViewById(R.id.et_width);
         
         layerInput = (EditText) findViewById(R.id.et_layer);
         resultView = (TextView) findViewById(R.id.tv_result);
         
         TextFieldUtils.setUnit(lengthInput, "m");
         lengthInput.addTextChangedListener(this);
         TextFieldUtils.setUnit(widthInput, "m");
         widthInput.addTextChangedListener(this);
         TextFieldUtils.setUnit(layerInput, "mm");
         layerInput.addTextChangedListener(this);

         // Only a fresh start resets the id and name; after recreation onRestoreInstanceState puts
         // the saved ones back.
         if (savedInstanceState == null) {
	         recordId = -1;
	         fileName = "";
         }

         // Reuses the load path by calling onActivityResult with request code 2 and RESULT_OK
         // (-1), so the record named by the "ID" extra fills the fields as if picked from the
         // list.
         if (getIntent().hasExtra("ID")) {
	         onActivityResult(2, -1,
			 getIntent());
	         saved = true;
         }
         
         // Opens the saved list at once; if the user cancels there, onActivityResult finishes this
         // screen because the "menu" extra is still present.
         if(getIntent().getIntExtra("menu", 0) == 1){
	         startActivityForResult(new Intent(
					 this, ListSave.class).putExtra("table", tableName), 2);
	         saved = true;
         }
    }

     @Override
     public void onResume() {
         super.onResume();
         Result();
    }

     @Override
     public void onDestroy() {
         super.onDestroy();
         database.close();
    }

     @Override
     public void onRestoreInstanceState(Bundle savedInstanceState) {
         super.onRestoreInstanceState(savedInstanceState);
         // Each setText fires the TextWatcher; the final Result call runs once all three fields
         // and the id are restored.
         lengthInput.setText(savedInstanceState.getString("A"));
	 widthInput.setText(savedInstanceState.getString("B"));
	 layerInput.setText(savedInstanceState.getString("Layer"));

         fileName = savedInstanceState.getString("filename");
         saved = savedInstanceState.getBoolean("save");
         recordId = savedInstanceState.getLong("id");

         Result();
     }

     @Override
     public void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
         
         TextFieldUtils.saveState(lengthInput, outState, "A");
	 TextFieldUtils.saveState(widthInput, outState, "B");
	 TextFieldUtils.saveState(layerInput, outState, "Layer");

         outState.putString("filename", fileName);
         outState.putBoolean("save", saved);
         outState.putLong("id", recordId);
    }

     @Override
     public void onBackPressed() {

         // The exit dialog appears only when an area has been computed and the data was not saved
         // or loaded since.
         if (area != 0 & !saved) {
	         new DialogExit().show(
					 getFragmentManager(),
					 "DialogExit");
         }
         else finish();
    }

     public void Result() {

         // If Ftr.et is true for any field, only the text is cleared; the numeric fields keep
         // their previous values.
         if (Ftr.et(lengthInput) || Ftr.et(widthInput) ||
			 Ftr.et(layerInput))
	         resultView.setText("");
         else {
			 
			 length = TextFieldUtils.getValue(lengthInput);
			 width = TextFieldUtils.getValue(widthInput);
			 
	         layer = TextFieldUtils.getValue(layerInput);

	         // layer thickness is entered in mm; thinner layers are rejected
	         if (layer < 35) {
		         resultView.setText(R.string.dry_floor_minimum);
	             // Returning here skips the updates below, so area and the other totals still hold
	             // their last values.
	             return;
			}
			
	         area = length * width;
			 perimeter = (length + width) * 2;
			
	         // Before converting to metres, 20 mm is taken off the layer. For example, a 5 × 4 m
	         // floor with a 43 mm layer gives 0.023 × 20 = 0.46 m³.
	         volume = (layer - 20) / 1000  * (length * width);

	         // Each count is rounded up. For 5 × 4 m, 20 / 0.72 = 27.8 gives 28 bags and 28 × 8 =
	         // 224 pieces. A volume of 0.46 / 0.05 = 9.2 gives 10 packs.
	         bagCount = (float) Math.ceil(area / 0.72);
	         packCount = (float) Math.ceil(volume / packVolume);
	         pieceCount = bagCount * unitsPerBag;

	         resultView.setText(ViewUtils.fromHtml(String
					 .format("%s: %s %s", getString(R.string.MA_Area), 
									 NF.num(area), getString(R.string.Unit_m_2))));
	         resultView.append("\n");
	         resultView.append(String.format("%s: %s %s",
			 getString(R.string.MA_Perimeter), 
							 NF.num(perimeter), 
							 getString(R.string.perimeter_unit)));
	         resultView.append(Text());
        }
    }
     
     /**
      * Supplies, in order, the arguments of the dry_floor_result format string, so that order must
      * match the resource's placeholders.
      */
     public String Text() {
         // Both plural words use R.plurals.pieces, picked by the truncated pack count and by the
         // rounded-up count of 0.04 m³ units (0.46 / 0.04 = 11.5 gives 12).
         String
	         pieceText = getResources().getQuantityString(R.plurals.pieces, (int) packCount, (int) packCount),
	        bagtext = getResources().getQuantityString(R.plurals.pieces, (int) Math.ceil(volume / 0.04d), (int) Math.ceil(volume / 0.04d));
         
         // For 5 × 4 m at 43 mm, the last three values are 20 / 20 = 1 piece area, perimeter 18,
         // and 20 + 18 × 0.3 = 25.4.
         return getString(
			 R.string.dry_floor_result, 
			 NF.num(layer - 20),
			 NF.num(bagCount),
			 NF.num(pieceCount), 
			 NF.num(packCount), 
			 pieceText,
			 NF.num(Math.ceil(volume / 0.04)), 
			 bagtext,
			 NF.num(area / pieceArea),
			 NF.num(perimeter),
			 NF.num(area + perimeter * 0.3));
    }

     @Override
     public void onDialogResult(String arg,
			 int type) {

         // The name and title are set for any type, but only type 1, which the save menu passes,
         // writes to the database.
         fileName = arg;
         setTitle(fileName);

         if (type == 1) {

	         ContentValues values = new ContentValues();
	         values.put("date", PrefsUtil.date_format_sec());
	         values.put("name", fileName);
	         TextFieldUtils.putValue(lengthInput, values, "l");
	         TextFieldUtils.putValue(widthInput, values, "w");
	         TextFieldUtils.putValue(layerInput, values, "layer");

	         if (recordId == -1) {
		         // The new row id is kept, so later saves on this screen update the same row.
		         recordId = database.insert(values, tableName);
		         ViewUtils.toastLong(context, R.string.number_save);
	         }
	         else {
		         database.update(values, tableName,
						 recordId);
		         ViewUtils.toastLong(context, R.string.saved);
	         }

	         saved = true;

	         // A backup is started after each insert or update.
	         new AutoBackup(context, true);
	    }
    }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
	     getMenuInflater().inflate(
			 R.menu.menu, menu);
	     return true;
	 }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {

         // Built on every menu selection but only shown by the save item.
         final DialogNameFrag2 df = new DialogNameFrag2(this);
	     df.setOnDialogClickListener(this);

         switch (item.getItemId()) {
	         case R.id.action_help:
		         Intent inx = new Intent(
						 this, Help.class);
		         inx.putExtra("text", getString(R.string.dry_floor_help));
		         startActivity(inx);
		         break;
	         case R.id.action_open:
		         Intent inds = new Intent(
						 this, ListSave.class);
		         inds.putExtra("table", tableName);
		         startActivityForResult(inds, 2);
		         break;
	         case R.id.action_save:
		         // Saving is allowed when any of area, width or length is nonzero; otherwise a
		         // toast is shown.
		         if (area !=0 | (width !=0 | (length !=0))) {
			         df.setArg(fileName, 1);
			         df.show();
		         } else ViewUtils.toastLong(this, R.string.dry_floor_result_null);
		         break;
	         case R.id.action_plan:
		         if (area !=0 | (width !=0  | (length !=0))) {
			         startActivity(new Intent(this,
							 ListName.class));
		         } else ViewUtils.toastLong(this, R.string.dry_floor_result_null);
		         break;
	         case R.id.action_new:
		         // Resets everything to a new, unsaved record. Zeroing area stops back from
		         // prompting, and clearing the fields makes Result blank the output.
		         recordId = -1;
		         fileName = "";
		         saved = false;
		         setTitle(R.string.Title_Activity);
		         lengthInput.setText("");
		         widthInput.setText("");
		         layerInput.setText("");
		         area = 0;
		         Result();
		         break;
	         case R.id.action_demo:
	         case R.id.action_calc:
	         case R.id.action_zametka:
		         new DialogDemo().show(
						 getFragmentManager(), "DialogDemo");
		         break;
		     case R.id.action_var:
		         new CalcVar(this);
		         break;
        }
         // Returns false for every item, including the ones handled above.
         return false;
    }

     @Override
     public void onActivityResult(int requestCode, int resultCode,
			 Intent data) {
         super.onActivityResult(requestCode, resultCode, data);

         // Request code 2 comes from both the open menu item and the onCreate paths.
         if (resultCode == RESULT_OK && requestCode == 2) {

	         // Removing the flag stops a later cancelled list from closing this screen.
	         getIntent().removeExtra("menu");

	         // Falls back to 0 when the result carries no "ID" extra.
	         recordId = data.getLongExtra("ID", 0);

	         fileName = database.select(
					 recordId, tableName, "name");
	         setTitle(fileName);

	         lengthInput.setText(database.select(
					 recordId, tableName, "l"));
	         widthInput.setText(database.select(recordId,
					 tableName, "w"));
	         layerInput.setText(database.select(
					 recordId, tableName, "layer"));

	         Result();
        }
         if (resultCode == RESULT_CANCELED && getIntent().hasExtra("menu")) {
	         finish();
        }
    }

     @Override
     public void afterTextChanged(Editable s) {
         // Recalculates after every edit in any of the three fields.
         Result();
    }

     @Override
     public void beforeTextChanged(CharSequence s,
			 int start, int count, int after) {
    }

     @Override
     public void onTextChanged(CharSequence s,
			 int start, int before, int count) {
    }
}
