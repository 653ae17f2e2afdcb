/*
 * Dialog that moves one finance name, passed as the "name_id" argument, onto an object picked from
 * a spinner, and lets the user edit the name first. It fills the spinner from DBObjects, keeps
 * obj_id in step with the selection and, on OK, calls DBFin.moveToObj with the edited text.
 * Dismissal closes both database connections (DBFin's close may start a backup) and asks the
 * ListNameFin activity to refresh its list when a fragment tagged "Copy" is present.
 */
package ru.obvador.foreman.finance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyToObj extends DialogFragment implements View.OnClickListener {

	DBObjects mDBConnObj;
	DBFin mDBConnector;
	EditText text;
	ArrayList<MDObject> object;
	Spinner spin_object;
	ArrayAdapter<String> adapter;
	/**
	 * obj_id is set only by the spinner's selection listener; name_id comes from the arguments and
	 * stays fixed.
	 */
	long obj_id, name_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mDBConnObj = new DBObjects(getActivity());
		mDBConnector = new DBFin(getActivity());

		// requireArguments throws if the dialog was shown without arguments; a missing key reads
		// as 0.
		name_id = requireArguments().getLong("name_id");
		
        View v = inflater.inflate(R.layout.dialog_fin_move, container);

        v.findViewById(R.id.ok).setOnClickListener(this);

		spin_object = v.findViewById(R.id.object);
		text = v.findViewById(R.id.text);
		
		//======== Спин СПИСОК ОБЪЕКТОВ =======
		object =  new ArrayList<>(mDBConnObj.objects(""));
		// адаптер
		adapter = new ArrayAdapter<>(requireActivity(), android.R.
				layout.simple_spinner_dropdown_item, ListObj());
		spin_object.setAdapter(adapter);
		// выбор объекта
		spin_object.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
				// object and the adapter list come from two separate objects("") queries, so a
				// position maps to the right object only while both return the same order.
				obj_id = object.get(position).getID();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		// Starts the edit field with the current name so the user can keep or change it before
		// moving.
		text.setText(mDBConnector.selectName(name_id).getName());
		
		Objects.requireNonNull(getDialog()).setTitle(getString(R.string.move_to));
		return v;
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ok:
			// An empty name shows an error and returns before dismiss(), so the dialog stays open
			// for correction.
			if (text.length() == 0) {
				ViewUtils.toastLong(getActivity(), R.string.error_no_value);
				return;
			}
			// The name and all its entries are attached to the selected object in one call.
			mDBConnector.moveToObj(name_id, obj_id, text.getText().toString());
			ViewUtils.toastLong(getActivity(), getString(R.string.ok));
        }
		// Any click that is not rejected above, OK or another view, closes the dialog.
		dismiss();
	}
	//Список объектов
	private ArrayList<String> ListObj () {
		// Builds the spinner labels in the same order as the object list above.
		ArrayList<MDObject> objectModels = new ArrayList<>(mDBConnObj.objects(""));
		ArrayList<String> spinList = new ArrayList<>();
		for (int i = 0; i < objectModels.size(); i++) {
			spinList.add(objectModels.get(i).getName());
		}
		return spinList;
	}

	// Закрытие диалога и обновление списка
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Both connections were opened in onCreateView, so they are closed here; closing DBFin may
		// also trigger its backup.
		mDBConnObj.close();
		mDBConnector.close();
		// The refresh runs only when a fragment tagged "Copy" is found, and the cast assumes the
		// hosting activity is a ListNameFin.
		if (getParentFragmentManager().findFragmentByTag("Copy") != null)
			((ListNameFin) Objects.requireNonNull(
					getActivity())).updateList();
		Log.d("Dialog 1", "Dialog 1: onDismiss");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.d("Dialog 1", "Dialog 1: onCancel");
	}
}
