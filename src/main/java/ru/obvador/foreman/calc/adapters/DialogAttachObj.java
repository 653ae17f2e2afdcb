/*
 * Lets the user reassign a saved record to another object. It reads the target table and row id
 * from the fragment arguments, fills a dropdown with the names of every object returned by
 * DBObjects, and keeps the chosen object's id in name_id_to. Pressing OK writes that id into the
 * record's "object" column through DBSave and closes the dialog. On dismissal the object connector
 * is closed. If a ListSave or JournalList fragment is registered in the parent fragment manager,
 * the host activity, cast to that type, is asked to refresh its list.
 */
package ru.obvador.foreman.calc.adapters;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.journal.JournalList;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.ListSave;
import ru.obvador.foreman.tools.custom.SpinnerTV;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogAttachObj extends DialogFragment implements View.OnClickListener {

    String tab;
    /**
     * name_id_to holds the id of the selected target object; with no objects it keeps the default
     * 0, so OK then writes 0 into the record.
     */
    long id, name_id_to;
    DBSave mDB;
    DBObjects mDBConnector;
    ArrayList<MDObject> object;
    SpinnerTV spin_object;
    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mDBConnector = new DBObjects(getActivity());
        mDB = new DBSave(getActivity());

        tab=requireArguments().getString("tab");
        id=requireArguments().getLong("id");

        View v = inflater.inflate(R.layout.dialog_copy_to_other,container);
        v.findViewById(R.id.ok).setOnClickListener(this);

        spin_object = v.findViewById(R.id.object);

        object = new ArrayList<>(mDBConnector.objects(""));
        // Preselecting the first object lets OK work even if the user never touches the dropdown.
        if (!object.isEmpty()) {
            name_id_to = object.get(0).getID();
        }

        adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListName());
        spin_object.setAdapter(adapter);
        if (!object.isEmpty()) {
            spin_object.setText(mDBConnector.selectObject(name_id_to).getName());
        }

        // The tapped position is mapped back by querying objects("") again, so this assumes that
        // query returns the same order that ListName used to build the adapter.
        spin_object.setOnItemClickListener((parent, view, position, id) -> name_id_to = mDBConnector.objects("").get(position).getID());

       Objects.requireNonNull(getDialog()).setTitle(getString(R.string.copy_to));
       return v;
    }

    private ArrayList<String> ListName(){
        ArrayList<MDObject>object = new ArrayList<>(mDBConnector.objects(""));
        ArrayList<String> name = new ArrayList<>();
        for (int i=0;i<object.size();i++){
            name.add(object.get(i).getName());
        }
        return name;
    }
    @Override
    public void onClick(View v) {
        ContentValues cv = new ContentValues();
        // Only the "object" column changes; tab and id from the arguments choose which row of
        // which table is updated.
        cv.put("object", name_id_to);

        mDB.update(cv, tab, id);
        ViewUtils.toastLong(getActivity(),getActivity().getString(R.string.ok));
        dismiss();
    }
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Each dialog instance creates its own DBObjects in onCreateView and releases it here,
        // after both the OK path and a cancel.
        mDBConnector.close();
        if (getParentFragmentManager().findFragmentByTag("ListSave") != null) {
            Objects.requireNonNull((ListSave) getActivity()).updateList();
        }
        if (getParentFragmentManager().findFragmentByTag("JournalList") != null) {
            Objects.requireNonNull((JournalList) getActivity()).updateList();
        }
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
