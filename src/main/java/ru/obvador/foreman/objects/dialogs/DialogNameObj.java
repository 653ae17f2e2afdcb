/*
 * An activity shown as a dialog for editing a name and a date and returning both to the caller. It
 * reads the "filename" and "id" extras. If the "new" extra is present the date starts at the
 * current time; otherwise the date is loaded from the stored object through DBObjects. Tapping the
 * date label shows or hides an inline date picker, and the picker's listener keeps calendar,
 * selectedDate and the label in step. OK sends the text and the date back in the launching intent,
 * or shows a toast if the text is empty.
 */
package ru.obvador.foreman.objects.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseFragActivity;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.custom.CustomDatePicker;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class DialogNameObj extends BaseFragActivity implements View.OnClickListener {

	String filename;
	/**
	 * True while the inline picker is shown; it starts false to match the GONE visibility set in
	 * onCreate.
	 */
	boolean date_vis;
	/**
	 * Working calendar shared by the picker listener, onResume and onRestoreInstanceState; it
	 * holds the day the label displays.
	 */
	Calendar calendar = Calendar.getInstance();
	/**
	 * The date returned on OK, as epoch millis.
	 */
	Date selectedDate;
	private CustomDatePicker mDatePicker;
	TextView date;
	DBObjects mDBConnector;
	long id;
	EditText Text;
	Button ok, cancel;

	/**
	 * Runs on every picker change: it first writes the day into calendar and then builds
	 * selectedDate from it, so both agree before the label is reformatted.
	 */
	DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {

		public void onDateChanged(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
			calendar.set(year, monthOfYear, dayOfMonth);
			selectedDate = new Date(calendar.getTimeInMillis());
			date.setText(PrefsUtil.sdf_d_m_y().format(calendar.getTimeInMillis()));
			hideSoftKeyboard();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyDialogStyle);
		setContentView(R.layout.dialog_name_obj);
		setTitle(getString(R.string.name));
		date = findViewById(R.id.date);
		mDBConnector = new DBObjects(this);
		// Default date; the "new" branch below uses it without reassigning it.
		selectedDate = new Date(System.currentTimeMillis());
		Text = findViewById(R.id.ET);
		ok = findViewById(R.id.ok);
		ok.setOnClickListener(this);
		cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		mDatePicker = findViewById(R.id.datePicker);
		mDatePicker.setVisibility(View.GONE);
		filename = getIntent().getStringExtra("filename");
		// Defaults to 0 when the extra is absent; only the edit branch uses it, to load the stored
		// date.
		id = getIntent().getLongExtra("id", 0);
		Text.setText(filename);
		Text.setSelection(Text.length());
		// Only the presence of the "new" key matters; its value is never read.
		if (getIntent().hasExtra("new")) {
			calendar.setTime(new Date(System.currentTimeMillis()));
			date.setText(PrefsUtil.sdf_d_m_y().format(selectedDate));
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, as DatePicker.init expects; init also attaches the
			// listener.
			mDatePicker.init(year, month, day, dateChangedListener);
		} else { //редактирование
			Text.setText(filename);
			Text.setSelection(Text.length());
			// Edit mode: the stored millis become selectedDate and then seed the calendar, so the
			// picker opens on the saved day.
			selectedDate = new Date(mDBConnector.selectObject(id).getDate());
			date.setText(PrefsUtil.sdf_d_m_y().format(selectedDate));
			calendar.setTime(selectedDate);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			mDatePicker.init(year, month, day, dateChangedListener);
		}
	}


	protected void onResume() {
		super.onResume();
		// Redraws the label from calendar, so after a restore it shows the restored day.
		date.setText(PrefsUtil.sdf_d_m_y().format(calendar.getTimeInMillis()));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok:
				if (Text.getText().length() != 0) {
					// Reuses the launching intent, so the caller's own extras, such as id, come
					// back along with the result.
					Intent intent = getIntent();
					intent.putExtra("filename", Text.getText().toString());
					intent.putExtra("date", selectedDate.getTime());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(this, R.string.error_no_value,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.cancel:
				finish();
				break;
			// The date label toggles the picker between GONE and VISIBLE.
			case R.id.date:
				if (date_vis) {
					mDatePicker.setVisibility(View.GONE);
					date_vis = false;
				} else {
					mDatePicker.setVisibility(View.VISIBLE);
					date_vis = true;
				}
				hideSoftKeyboard();
				break;

		}
	}

	public void hideSoftKeyboard() {
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
					0);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("id", id);
		// selectedDate is saved as millis apart from the picker's year, month and day.
		outState.putLong("d", selectedDate.getTime());
		outState.putInt("year", mDatePicker.getYear());
		outState.putInt("month", mDatePicker.getMonth());
		outState.putInt("day", mDatePicker.getDayOfMonth());
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		id = savedInstanceState.getLong("id");
		selectedDate = new Date(savedInstanceState.getLong("d"));
		int year = savedInstanceState.getInt("year");
		int month = savedInstanceState.getInt("month");
		int day = savedInstanceState.getInt("day");
		// Re-initialising the picker reattaches the listener; calendar gets the same day but keeps
		// its current time-of-day fields.
		mDatePicker.init(year, month, day, dateChangedListener);
		calendar.set(year, month, day);
	}
}
