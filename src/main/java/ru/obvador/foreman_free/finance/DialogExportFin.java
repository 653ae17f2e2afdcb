/*
 * Builds a plain-text finance statement and hands it to FileUtil.sendText. onCreateView reads the
 * name ids from the arguments, opens a DBFin and sets up the radio buttons. onClick runs one query
 * per name id through that DBFin and dismisses the dialog whenever the export button is pressed.
 */
package ru.obvador.foreman_free.finance;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.FileUtil;
import ru.obvador.foreman_free.other.utils.PrefsUtil;

import unnamed.TextFieldUtils;

public class DialogExportFin extends DialogFragment implements View.OnClickListener{

	public DBFin db;
	public RadioButton rbDate, rbSum, rbText, rbNoDetails, rbWithDetails;
	public RadioGroup exportModeGroup;
	public Button buttonExport;
	/**
	 * Name ids to export, read from the FinDBHelper.NAME_ID argument; ListFin's export action
	 * passes a one-element array holding its current name id.
	 */
	public long[] nameIds;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		db = new DBFin(getActivity());
		nameIds = getArguments().getLongArray(FinDBHelper.NAME_ID);
		long id = getArguments().getLong("object_id");
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.dialog_export, container, false);


		rbDate = (RadioButton) view.findViewById(R.id.rbDate);
		rbSum = (RadioButton) view.findViewById(R.id.rbSum);
		rbText = (RadioButton) view.findViewById(R.id.rbText);
		rbText.setVisibility(View.GONE);
		exportModeGroup = (RadioGroup) view.findViewById(R.id.exportModeGroup);
		rbNoDetails = (RadioButton) view.findViewById(R.id.rbNoDetails);
		rbWithDetails = (RadioButton) view.findViewById(R.id.rbWithDetails);
		buttonExport = (Button) view.findViewById(R.id.buttonExport);
		buttonExport.setOnClickListener(this);

		//Цвета подложки чекбоксов
		rbDate.setButtonDrawable(R.drawable.radio_cir);
		rbSum.setButtonDrawable(R.drawable.radio_cir_b);
		rbText.setButtonDrawable(R.drawable.radio_cir_gr);

		// Taps cannot change the date or sum choice; rbDate is checked only by code, when the
		// no-details mode is selected.
		rbDate.setClickable(false);
		rbSum.setClickable(false);

		// до 5.0 убираем стандартные кружки переключателей
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			rbNoDetails.setButtonDrawable(new StateListDrawable());
			rbWithDetails.setButtonDrawable(new StateListDrawable());
		}

		// The listener is registered before rbWithDetails is checked below, so that call runs the
		// with-details case and makes rbText visible again; checking it first would leave rbText
		// hidden.
		exportModeGroup.setOnCheckedChangeListener((radioGroup, i) -> {

			switch (i) {

				case R.id.rbNoDetails:
					rbText.setVisibility(View.GONE);
					rbDate.setChecked(true);
					break;

				case R.id.rbWithDetails:
					rbText.setVisibility(View.VISIBLE);
					break;
			}
		});

		rbNoDetails.setClickable(false);
		rbWithDetails.setChecked(true);
		rbText.setChecked(true);


		return view;

	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		// The export runs only when rbText is checked, but every press of this button dismisses
		// the dialog, so with rbText unchecked it closes without sending anything.
		if (v.getId() == R.id.buttonExport) {

			rbDate.isChecked();
			rbSum.isChecked();

			//TXT
			if (rbText.isChecked()) {
			    StringBuilder sb = new StringBuilder();
			    for (long nameId : nameIds) {
                    String currency = PrefsUtil.currency();
                    // Grouping by _id makes each group one record, so the condition built from
                    // nameId in the HAVING slot filters by name; rows come back ordered by date_l
                    // ascending.
                    Cursor cursor = db.database.query(FinDBHelper.TAB_FIN, null, null, null, FinDBHelper.ID,
                            TextFieldUtils.concatValue(nameId, "=", FinDBHelper.NAME_ID), FinDBHelper.DATE_);
                    StringBuilder res = new StringBuilder();
                    // Numbering restarts at 1 for each name id; with no matching rows the loop
                    // body never runs and that name's block holds only its total line.
                    int number = 1;
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        String tag = cursor.getString(cursor.getColumnIndex(FinDBHelper.TAG));
                        String note = cursor.getString(cursor.getColumnIndex(FinDBHelper.NOTE));
                        float sum = cursor.getFloat(cursor.getColumnIndex(FinDBHelper.SUM));
                        String date = cursor.getString(cursor.getColumnIndex(FinDBHelper.DATE));
                        String noteText = note.length() == 0 ? "" : TextFieldUtils.concat("\n", note);
                        res.append(db.ctx.getString(R.string.finance_item, number, tag, noteText,
                                db.ctx.getString(R.string.sum_currency, NF.fin(sum), currency), date));
                        number++;
                    }
                    cursor.close();
                    // Each name's block ends with the db.Sum total for that id and a blank line
                    // that separates it from the next block.
                    String finSum = String.format("%s %s %s", getString(R.string.label_summa), NF.fin(db.Sum(nameId)), PrefsUtil.currency());
                    sb.append(res.toString());
                    sb.append(finSum);
                    sb.append("\n\n");
                }
				FileUtil.sendText(getActivity(), sb.toString(), getString(R.string.finance));
			}
			dismiss();
		}
	}

}
