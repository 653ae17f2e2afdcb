/*
 * Dialog for adding a material group or renaming an existing one, with the name typed in and the
 * unit chosen from a string array. The arguments name_id and new_item decide between updating that
 * Items_cons row and inserting a new one. After a successful save it calls the host
 * ListItemsCons.onResume so the list reloads, then dismisses. Its DBConsumption is opened in
 * onCreateView and closed in onDismiss.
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

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.custom.SpinnerTV;

public class DialogItemPrefs extends DialogFragment implements View.OnClickListener{

    private DBConsumption mDBConnector;
    private EditText base_item;
    private SpinnerTV text_unit;
    private boolean new_item;
    private long name_id;

    public DialogItemPrefs() {
        // Empty constructor is required for DialogFragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDBConnector = new DBConsumption(getActivity());
        // requireArguments throws when no bundle was set, and a missing new_item reads as false,
        // which means edit mode.
        name_id = requireArguments().getLong("name_id");
        new_item = requireArguments().getBoolean("new_item");

        //устанавливаем вид окна диалога
        Objects.requireNonNull(getDialog()).requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_details_category, container);

        Button ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(this);

        Button cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        base_item = view.findViewById(R.id.name);
        text_unit = view.findViewById(R.id.measure);

        ArrayAdapter<String> adapterItem = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.array_cons_group));
        text_unit.setAdapter(adapterItem);
        if (!new_item){
            base_item.setText(mDBConnector.selectITEM(name_id).getItems());
            text_unit.setText(mDBConnector.selectITEM(name_id).getUnit());
        } else
            text_unit.setText(adapterItem.getItem(0));
        return view;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ok){
            // An empty name shows a toast and returns before dismiss, so the dialog stays open for
            // correction.
            if (base_item.length() == 0) {
                Toast.makeText(getActivity(), R.string.error_no_value, Toast.LENGTH_LONG).show();
                return;
            } else {
                // insertItems writes only item and unit, so the -1 id is not stored and the table
                // assigns the real id.
                if (new_item)
                    mDBConnector.insertItems(new MDBaseCons(-1, base_item.getText().toString(),
                            text_unit.getText().toString()));
                else
                    mDBConnector.updateItem(new MDBaseCons(name_id, base_item.getText().toString(),
                            text_unit.getText().toString()));
                // Calls the activity's onResume directly to refresh it; the host must be a
                // ListItemsCons, or the cast throws.
                Objects.requireNonNull((ListItemsCons) getActivity()).onResume();
            }
        }
        // The cancel button only reaches this dismiss.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // onDismiss also follows a cancel, so this is the one place the connector is closed.
        super.onDismiss(dialog);
        mDBConnector.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
