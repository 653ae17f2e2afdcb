/*
 * Edits the laminate wall gap in a small untitled activity. It fills its two fields from the
 * default SharedPreferences, checks them when OK is pressed, writes the gap under "laminate_gap"
 * (the key Laminate's calculation reads) and closes with RESULT_OK.
 */
package ru.obvador.foreman_free.calc.laminate;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseFragActivity;
import ru.obvador.foreman_free.other.filters.FilterMM;

public class DialogPreference extends BaseFragActivity implements View.OnClickListener {

	public EditText gapInput, cutInput;
	public SharedPreferences prefs;
	public Button ok, cancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView(R.layout.laminate_pref_activity);
		 
		 prefs = PreferenceManager.getDefaultSharedPreferences(this);

		ok = (Button) findViewById(R.id.buttonok);
		ok.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.buttoncancel);
		cancel.setOnClickListener(this);
		
		gapInput = (EditText) findViewById(R.id.gap);
		// The fallback "9" matches the default Laminate uses when it reads the same key, so both
		// screens show the same gap before anything is saved.
		gapInput.setText(prefs.getString("laminate_gap", "9"));
		gapInput.setSelection(gapInput.length());
		gapInput.setFilters(new InputFilter[]{new FilterMM(2,0)});
		
		cutInput = (EditText) findViewById(R.id.cut);
		cutInput.setText(prefs.getString("cut", "2"));
		
		// Opens the soft keyboard together with the dialog so the gap can be typed at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);	
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttoncancel:
			finish();
			break;
			
		case R.id.buttonok:
			// Both fields must hold text before any number is parsed; otherwise a toast is shown
			// and the dialog stays open.
			if (gapInput.length() == 0 || cutInput.length() == 0) {
				Toast.makeText(this, R.string.error_miss, Toast.LENGTH_LONG).show();
			} else {
				// A value above 20 is replaced by 20 and a toast is shown, and nothing is saved.
				// For example, 25 becomes 20, and a second OK press then saves it.
				if (Integer.parseInt(gapInput.getText().toString()) > 20) {
					gapInput.setText("20");
					gapInput.setSelection(gapInput.length());
					Toast.makeText(this, R.string.error_gap, Toast.LENGTH_LONG).show();
					
				} else if (Integer.parseInt(cutInput.getText().toString()) > 20) {
					cutInput.setText("20");
					cutInput.setSelection(cutInput.length());
					Toast.makeText(this, R.string.error_gap, Toast.LENGTH_LONG).show();
					
				} else {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("laminate_gap", gapInput.getText().toString());
			        edit.apply();
			        // Hands the launching intent back with RESULT_OK so the caller can recompute
			        // with the new gap.
			        setResult(RESULT_OK, getIntent());
			        finish();
				}
			}
			break;
		}
	}
	
}
