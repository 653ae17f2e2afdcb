/*
 * Works like the group dialog, but for materials in Base_cons. The arguments give the group
 * ("name_id"), the material row ("id") and whether the material is new. In edit mode the name,
 * rate and output unit are filled from loadBase, and OK inserts or updates through the dialog's
 * own connection before refreshing the hosting ListText. The connection is closed in onDismiss.
 */
package ru.obvador.foreman_free.consumption;

import android.content.ContentValues;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.calc_utils.CalcPaste;
import ru.obvador.foreman_free.other.custom.SpinnerTV;

import unnamed.TextFieldUtils;

//Диалоговое окно изменения и создания нового элемента определенной группы
@SuppressWarnings("all")
public class DialogTextPrefs extends DialogFragment implements View.OnClickListener {

    public DBConsumption dbConsumption;
    public EditText nameEdit, consEdit;
    public SpinnerTV unitSpinner;
    public long nameId, baseId;
    public boolean isNewItem;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        dbConsumption = new DBConsumption(context);
        nameId = getArguments().getLong("name_id");
        // baseId is used only when editing; nameId only when inserting, as the new row's group.
        baseId = getArguments().getLong("id");
        isNewItem = getArguments().getBoolean("new_item");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_base_prefs, container);
        Button okButton = v.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
        Button cancelButton = v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        nameEdit = v.findViewById(R.id.edit_name);
        consEdit = v.findViewById(R.id.consumption);
        unitSpinner = v.findViewById(R.id.unit);
        // Tapping the rate field hands it to CalcPaste with "v".
        consEdit.setOnClickListener(new CalcPaste(consEdit, "v"));

        //Заполняем спиннер единиц измерения
        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.out_unit));
        unitSpinner.setAdapter(adapter);

        //При изменении заполняем поля из базы, для нового элемента выбираем первую единицу
        if (!isNewItem) {
            // Each loadBase call here runs its own query for the same row.
            nameEdit.setText(dbConsumption.loadBase(baseId).getName());
            // The float is shown through String.valueOf, so a rate of 1.5 becomes "1.5", and the
            // next line puts the cursor after it.
            consEdit.setText(String.valueOf((dbConsumption.loadBase(baseId).getCons())));
            consEdit.setSelection(consEdit.length());
            unitSpinner.setText(String.valueOf((dbConsumption.loadBase(baseId).getOut_unit())));
        } else {
            unitSpinner.setText((CharSequence) adapter.getItem(0));
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_button) {
            // The non-short-circuit | evaluates both lengths; if either field is empty, a toast is
            // shown and the dialog stays open.
            if (nameEdit.length() == 0 | consEdit.length() == 0) {
                Toast.makeText(getActivity(), R.string.enter_data, Toast.LENGTH_LONG).show();
                return;
            }
            if (isNewItem) {
                // The rate is parsed from the field by TextFieldUtils.toFloat, and -1 is a
                // placeholder id that is not written, so AUTOINCREMENT assigns the _id.
                MDBaseCons cons = new MDBaseCons(-1, nameId,
                        nameEdit.getText().toString(),
                        TextFieldUtils.toFloat(consEdit), "",
                        unitSpinner.getText().toString());
                ContentValues values = new ContentValues();
                values.put(ConsDBHelper.NAME_ID, cons.getNameID());
                values.put(ConsDBHelper.NAME, cons.getName());
                values.put(ConsDBHelper.CONSUMPTION, cons.getCons());
                // The text column gets "" on every save, so an edit replaces any stored text.
                values.put(ConsDBHelper.TEXT, cons.getText());
                values.put(ConsDBHelper.OUT_UNIT, cons.getOut_unit());
                dbConsumption.database.insert(ConsDBHelper.TAB_BASE, null, values);
            } else {
                MDBaseCons cons = new MDBaseCons(baseId, nameId,
                        nameEdit.getText().toString(),
                        TextFieldUtils.toFloat(consEdit), "",
                        unitSpinner.getText().toString());
                ContentValues values = new ContentValues();
                // No name_id is written on update, so a material stays in the group it was created
                // in.
                values.put(ConsDBHelper.NAME, cons.getName());
                values.put(ConsDBHelper.CONSUMPTION, cons.getCons());
                values.put(ConsDBHelper.TEXT, cons.getText());
                values.put(ConsDBHelper.OUT_UNIT, cons.getOut_unit());
                dbConsumption.database.update(ConsDBHelper.TAB_BASE, values, ConsDBHelper.ID + " = ?",
                        new String[]{String.valueOf(cons.getID())});
            }
            // The host must be ListText; its onResume is called so the list reflects the save.
            ListText listText = (ListText) getActivity();
            listText.onResume();
        }
        dismiss();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closes the connection this dialog opened, on both OK and Cancel.
        dbConsumption.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }
}
