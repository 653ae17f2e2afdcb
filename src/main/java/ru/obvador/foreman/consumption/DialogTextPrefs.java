/*
 * Shows a dialog fragment that creates or edits one consumption record under a parent entry. The
 * record holds a name, a numeric consumption value and a unit picked from a fixed string array.
 * The caller passes name_id, id and new_item as arguments, and in edit mode the fields are filled
 * from the record with that id. On OK the record is inserted or updated, the host ListTextCons is
 * refreshed through its onResume, and the dialog closes, which also closes the database helper.
 */
package ru.obvador.foreman.consumption;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.custom.SpinnerTV;

public class DialogTextPrefs extends DialogFragment implements
		View.OnClickListener {

	DBConsumption mDBConnector;
	EditText name, cons;
	SpinnerTV text_unit;
	long name_id, id;
	boolean new_item;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each shown dialog opens its own connection here and closes it in onDismiss.
		mDBConnector = new DBConsumption(getActivity());

		// requireArguments throws if the caller set no Bundle; a missing key reads as 0 or false,
		// so an absent new_item means edit mode.
		name_id = requireArguments().getLong("name_id");
		id = requireArguments().getLong("id");
		new_item = requireArguments().getBoolean("new_item");

		Objects.requireNonNull(getDialog()).requestWindowFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.dialog_details_cons, container);
		Button ok = v.findViewById(R.id.ok);
		ok.setOnClickListener(this);
		Button cancel = v.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		name = v.findViewById(R.id.name);
		cons = v.findViewById(R.id.cons);
		text_unit = v.findViewById(R.id.measure);
		cons.setOnClickListener(new CalcPaste(cons, "v"));

		ArrayAdapter<String> adb = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.array_cons_item));
		text_unit.setAdapter(adb);

		// Edit mode loads the stored record by id, while a new record starts with the first unit
		// in the array preselected.
		if (!new_item) {
			name.setText(mDBConnector.select_name(id).getName());
			cons.setText(String.valueOf(mDBConnector.select_name(id).getCons()));
			cons.setSelection(cons.length());
			text_unit.setText(String.valueOf(mDBConnector.select_name(id).getOut_unit()));
		}
		else
			text_unit.setText(adb.getItem(0));


		return v;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok:
				boolean EditN = name.length() == 0;
				boolean EditN1 = cons.length() == 0;

				// Both the name and the value must be non-empty; otherwise a toast is shown and
				// the dialog stays open.
				if (EditN | EditN1) {
					Toast.makeText(getActivity(), R.string.error_no_value, Toast.LENGTH_LONG).show();
					return;
				}
				// New records are passed with id -1 and edits keep the stored id; in both cases
				// the value text is parsed as a float.
				if (new_item)
					mDBConnector.insertBase(new MDBaseCons(-1, name_id, name.getText().toString(), Float.parseFloat(cons.getText().toString()), "", text_unit.getText().toString()));
				else
					mDBConnector.updateBase(new MDBaseCons(id, name_id, name.getText().toString(), Float.parseFloat(cons.getText().toString()), "", text_unit.getText().toString()));
				// The host activity is cast to ListTextCons so its list reloads. The ok case then
				// falls through into cancel's break, so both buttons reach dismiss.
				Objects.requireNonNull((ListTextCons) getActivity()).onResume();
			case R.id.cancel:
				break;
		}
		dismiss();
	}

	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		mDBConnector.close();
		Log.d("Dialog 1", "Dialog 1: onDismiss");
	}

	public void onCancel(@NonNull DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("Dialog 1", "Dialog 1: onCancel");
	}

}
