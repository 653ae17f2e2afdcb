/*
 * Copies one estimate, given by name_id, into an estimate of another object under a new name.
 * Choosing an object sets obj_id and calls setMainAdapter. That method reloads the object's
 * estimates, rebuilds the estimate dropdown and resets main_id to the first estimate, or to 0 when
 * there is none. Choosing an estimate sets main_id directly. OK requires a name and a non-zero
 * main_id before copyToObj receives the four values. Both database connections opened in
 * onCreateView are closed in onDismiss.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.custom.SpinnerTV;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyToObj extends DialogFragment implements View.OnClickListener {
    DBObjects mDBConnObj;
    DBSmeta mDBConnector;
    SpinnerTV spin_object, spin_main;
    ArrayAdapter<String> adapter;
    ArrayAdapter<Integer> adapter1;
    ArrayList<MDObject> object;
    ArrayList<MDMain> main;
    EditText text;
    /**
     * obj_id and main_id stay 0 until they are set; a main_id of 0 blocks the copy in onClick.
     */
    long name_id, obj_id, main_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mDBConnObj = new DBObjects(getActivity());
        mDBConnector = new DBSmeta(getActivity());
        name_id = requireArguments().getLong("name_id");

        View v = inflater.inflate(R.layout.dialog_smeta_move, container);
        v.findViewById(R.id.ok).setOnClickListener(this);
        spin_object = v.findViewById(R.id.object);
        spin_main = v.findViewById(R.id.main);
        text = v.findViewById(R.id.text);
        // The first object is the default; obj_id stays 0 when there are no objects.
        object = new ArrayList<>(mDBConnObj.objects(""));
        if (!object.isEmpty()) obj_id = object.get(0).getID();
        // This runs before the estimate spinner's adapter and text are set below, and those lines
        // build the same list again for the same obj_id.
        setMainAdapter();
        // ------------------------------------------------- Choose object adapter ------------
        adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListObj());
        spin_object.setAdapter(adapter);
        if (!object.isEmpty()) spin_object.setText(mDBConnObj.selectObject(obj_id).getName());
        spin_object.setOnItemClickListener((adapterView, view, i, l) -> {
            // The index i is applied to a fresh objects("") query, so it picks the clicked object
            // only while that query returns the same order ListObj used.
            obj_id = mDBConnObj.objects("").get(i).getID();
            setMainAdapter();
        });
        adapter1 = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListMain());
        spin_main.setAdapter(adapter1);
        // With no estimates the no_est text is shown, and main_id stays 0 as setMainAdapter left
        // it.
        spin_main.setText(main.size() != 0 ? String.valueOf(main.get(0).getNum()) : getString(R.string.no_est));
        // names_main orders main by number like ListMain, so i selects the matching estimate.
        spin_main.setOnItemClickListener((adapterView, view, i, l) -> main_id = main.get(i).getID());
        // The filter is installed before setText, so the prefilled source name is uppercased as
        // well.
        text.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        text.setText(mDBConnector.selectName(name_id).getName());
        Objects.requireNonNull(getDialog()).setTitle(getString(R.string.copy_to));
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ok:
                // Example: a target object with no estimates leaves main_id at 0, so OK shows the
                // no-value message even when a name is typed.
                if (text.length() == 0 | main_id == 0) {
                    ViewUtils.toastLong(getActivity(), R.string.error_no_value);
                    return;
                }
                // Passes the source estimate, target estimate, target object and new name, in that
                // order.
                mDBConnector.copyToObj(name_id, main_id, obj_id, text.getText().toString());
                ViewUtils.toastLong(getActivity(), getString(R.string.ok));
                break;
        }
        dismiss();
    }

    /**
     * Returns the names in the order objects("") gives them, which is the order the object click
     * listener indexes into.
     */
    private ArrayList<String> ListObj() {
        ArrayList<String> name_rec = new ArrayList<>();
        ArrayList<MDObject> names = new ArrayList<MDObject>(mDBConnObj.objects(""));
        for (int i = 0; i < names.size(); i++) {
            name_rec.add(names.get(i).getName());
        }
        return name_rec;
    }

    /**
     * Sorted estimate numbers; names_main already orders main by number, so indexes match.
     */
    private ArrayList<Integer> ListMain() {
        ArrayList<Integer> name_rec = new ArrayList<>();
        // Reads obj_id at call time, so it must run after obj_id has been updated.
        ArrayList<MDMain> main = new ArrayList<MDMain>(mDBConnObj.names_main(obj_id));
        for (int i = 0; i < main.size(); i++) {
            name_rec.add(main.get(i).getNum());
        }
        Collections.sort(name_rec);
        return name_rec;
    }

    /**
     * Called at creation and on every object choice. It replaces main first, so the estimate click
     * listener indexes the new list.
     */
    private void setMainAdapter() {
        main = new ArrayList<>(mDBConnObj.names_main(obj_id));
        adapter1 = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListMain());
        spin_main.setAdapter(adapter1);
        if (adapter1.getCount() == 0) {
            spin_main.setText(R.string.no_est);
            main_id = 0;
        } else {
            spin_main.setText("1");
            spin_main.setText(String.valueOf(main.get(0).getNum()));
            // The shown number and main_id both come from the same first record, so they always
            // refer to the same estimate.
            main_id = main.get(0).getID();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both connections are closed here, whichever way the dialog ends.
        mDBConnObj.close();
        mDBConnector.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
