/*
 * Dialog that creates a consumption group or edits an existing one in Items_cons. Its arguments
 * decide which: "new_item" chooses insert or update, and "name_id" names the row to edit. The OK
 * handler checks the name field, writes the row through the dialog's own DBConsumption connection
 * and asks the hosting ListItems to refresh. Both buttons dismiss, and onDismiss closes the
 * connection.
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

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.custom.SpinnerTV;

@SuppressWarnings("all")
public class DialogItemPrefs extends DialogFragment implements View.OnClickListener{

    public DBConsumption dbConsumption;
    public EditText itemEdit;
    public SpinnerTV unitSpinner;
    public long nameId;
    public boolean isNewItem;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dbConsumption = new DBConsumption(getActivity());
        // Arguments must be set before show; both ListItems call sites put these two keys.
        nameId = getArguments().getLong("name_id");
        isNewItem = getArguments().getBoolean("new_item");

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_prefs, container);
        Button okButton = v.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
        Button cancelButton = v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        itemEdit = v.findViewById(R.id.edit_name);
        unitSpinner = v.findViewById(R.id.unit);
        // The unit choices come from the mat_item_unit resource array.
        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.mat_item_unit));
        unitSpinner.setAdapter(adapter);

        //При изменении заполняем поля из базы, для нового элемента выбираем первую единицу
        if (!isNewItem) {
            itemEdit.setText(dbConsumption.loadItem(nameId).getItems());
            unitSpinner.setText(dbConsumption.loadItem(nameId).getUnit());
        } else {
            unitSpinner.setText((CharSequence) adapter.getItem(0));
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_button) {
            // An empty name shows a toast and returns before dismiss, so the dialog stays open for
            // correction.
            if (itemEdit.length() == 0) {
                Toast.makeText(getActivity(), R.string.enter_data, Toast.LENGTH_LONG).show();
                return;
            }
            if (isNewItem) {
                // -1 is only a placeholder id: values holds just the item and unit, so the insert
                // lets AUTOINCREMENT assign the _id.
                MDBaseCons cons = new MDBaseCons(
                        -1, itemEdit.getText().toString(), unitSpinner.getText().toString());
                ContentValues values = new ContentValues();
                values.put(ConsDBHelper.ITEM, cons.getItems());
                values.put(ConsDBHelper.UNIT, cons.getUnit());
                dbConsumption.database.insert(ConsDBHelper.TAB_ITEMS, null, values);
            } else {
                MDBaseCons cons = new MDBaseCons(nameId,
                        itemEdit.getText().toString(), unitSpinner.getText().toString());
                ContentValues values = new ContentValues();
                values.put(ConsDBHelper.ITEM, cons.getItems());
                values.put(ConsDBHelper.UNIT, cons.getUnit());
                // Updates the single row whose _id equals name_id.
                dbConsumption.database.update(ConsDBHelper.TAB_ITEMS, values, ConsDBHelper.ID + " = ?",
                        new String[]{String.valueOf(cons.getID())});
            }
            // The host must be ListItems, otherwise the cast fails; calling its onResume runs
            // updateList, so the new or changed group shows at once.
            ListItems listItems = (ListItems) getActivity();
            listItems.onResume();
        }
        // Reached both by OK after a save and by Cancel.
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
        // The connection opened in onCreateView is closed here, whichever way the dialog ends.
        dbConsumption.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }
}
