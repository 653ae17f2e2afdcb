/*
 * Copies the rows listed in the "id" long array from the name record "name_id" into another name
 * record that the user picks from a spinner. onCreateView reads the arguments, opens a DBSmeta
 * connection and fills the spinner from names(""). The spinner's click listener keeps name_id_to
 * current. The OK button hands everything to copyToOtherSmeta and dismisses the dialog, and
 * onDismiss closes the connection.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.tools.custom.SpinnerTV;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyToOther extends DialogFragment implements View.OnClickListener {

    private static final String tab_MAT = "Materials";
    private static final String tab_JOB = "Smeta";
    long ids[], name_id_to, name_id_from;
    DBSmeta mDBConnector;
    SpinnerTV spin_object;
    ArrayAdapter<String> adapter;
    String tab;
    ArrayList<MDName> object;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mDBConnector = new DBSmeta(getActivity());
        tab = requireArguments().getString("tab");
        name_id_from = requireArguments().getLong("name_id");
        ids = requireArguments().getLongArray("id");

        View copy = inflater.inflate(R.layout.dialog_copy_to_other, container);

        copy.findViewById(R.id.ok).setOnClickListener(this);
        spin_object = copy.findViewById(R.id.object);
        object = new ArrayList<>(mDBConnector.names(""));
        // The first record is the default target; if names("") returns an empty list, get(0)
        // throws IndexOutOfBoundsException.
        name_id_to = object.get(0).getID();
        adapter = new ArrayAdapter<String>(requireActivity(),
                android.R.layout.simple_spinner_dropdown_item, ListName());
        spin_object.setAdapter(adapter);
        spin_object.setText(mDBConnector.selectName(name_id_to).getName());
        // The position is looked up in a fresh names("") query, not in the cached object list, so
        // it relies on each query returning the records in the same order that ListName() used for
        // the labels.
        spin_object.setOnItemClickListener((parent, view, position, id) -> name_id_to = mDBConnector.names("").get(position).getID());

        Objects.requireNonNull(getDialog()).setTitle(getString(R.string.copy_to));

        return copy;
    }

    /**
     * Runs its own names("") query and keeps the record order, so the label at index i belongs to
     * the record at position i.
     */
    private ArrayList<String> ListName() {
        ArrayList<String> list_name = new ArrayList<>();
        ArrayList<MDName> list = new ArrayList<>(mDBConnector.names(""));
        for (int i = 0; i < list.size(); i++) {
            list_name.add(list.get(i).getName());
        }
        return list_name;
    }

    @Override
    public void onClick(View v) {

            mDBConnector.copyToOtherSmeta(tab, name_id_from, name_id_to, ids);
            Logger.L(name_id_to);
            ViewUtils.toastLong(getActivity(),getActivity().getString(R.string.ok));

        // Comes after the copy because dismissal leads to onDismiss, which closes mDBConnector.
        dismiss();//закрываем диалог
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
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
