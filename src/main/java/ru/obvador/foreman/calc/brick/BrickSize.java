/*
 * Asks for a brick's length, width and height in millimetres, prefilled from the l, w and h string
 * extras of the launching intent. Ok checks every field, then returns the three values as integers
 * under L, W and H with RESULT_OK and closes.
 */
package ru.obvador.foreman.calc.brick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.filters.Ftr;

public class BrickSize extends BaseActivity {

	EditText brickLengthInput, brickWidthInput, brickHeightInput;
	int length, width, height;
	Intent resultIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.brick_size);
		// Shows the soft keyboard as soon as the form opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		resultIntent = new Intent();
		setTitle(R.string.title_brick_size);

        brickLengthInput = findViewById(R.id.l_brick);
        brickWidthInput = findViewById(R.id.w_brick);
        brickHeightInput = findViewById(R.id.h_brick);

		brickLengthInput.setFilters(Ft.mm(7));
		brickWidthInput.setFilters(Ft.mm(7));
		brickHeightInput.setFilters(Ft.mm(7));
		
		// Clicking a field opens CalcPaste with the "mm" unit.
		brickLengthInput.setOnClickListener(new CalcPaste(brickLengthInput, "mm"));
		brickWidthInput.setOnClickListener(new CalcPaste(brickWidthInput, "mm"));
		brickHeightInput.setOnClickListener(new CalcPaste(brickHeightInput, "mm"));
		
		brickLengthInput.setText(getIntent().getStringExtra("l"));
		brickWidthInput.setText(getIntent().getStringExtra("w"));
		brickHeightInput.setText(getIntent().getStringExtra("h"));
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.Ok:
			// If Ftr.et is true for any field, a toast is shown and no result is set.
			if (Ftr.et(brickLengthInput) || Ftr.et(brickWidthInput) || Ftr.et(brickHeightInput)) {
				Toast.makeText(this, R.string.error_no_value, Toast.LENGTH_LONG).show();
				return;
			}

			length = Ftr.getI(brickLengthInput);
			width = Ftr.getI(brickWidthInput);
			height = Ftr.getI(brickHeightInput);

			// Result keys are upper case, while the incoming keys are lower case.
			resultIntent.putExtra("L", length);
			resultIntent.putExtra("W", width);
			resultIntent.putExtra("H", height);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calc_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item opens CalcVar, and returning false leaves the item to default handling.
		new CalcVar(this);
		return false;
	}
}
