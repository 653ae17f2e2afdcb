/*
 * Shows a dialog that copies a named entry into an estimate of a chosen object, with the estimate
 * picked by its number. onCreateView reads "object_id" and "name_id" and opens DBObjects and
 * DBSmeta. It fills the object dropdown with all object names and the estimate dropdown with the
 * sorted numbers of the current object's estimates. Picking another object reloads main and
 * rebuilds the estimate dropdown through setAdapter, which also resets main_id. OK calls copyToObj
 * with name_id, main_id, obj_id and the edited name, and onDismiss closes both connections and
 * refreshes an attached list.
 */
package ru.obvador.foreman.objects.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.objects.est.ListLocalS1;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.custom.SpinnerTV;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyToNum extends DialogFragment implements View.OnClickListener {
    /**
     * Estimates of the current object in names_main order; reloaded whenever obj_id changes.
     */
    ArrayList<MDMain> main;
    EditText text;
    SpinnerTV main_list, object_list;
    ArrayAdapter<String> adapter;
    ArrayAdapter<Integer> adapter1;
    DBObjects mDBConnObj;
    DBSmeta mDBConnector;
    /**
     * main_id stays 0 while no estimate is picked, and onClick treats 0 as missing.
     */
    long obj_id, main_id, name_id;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                mDBConnObj = new DBObjects(getActivity());
        mDBConnector = new DBSmeta(getActivity());
        obj_id = requireArguments().getLong("object_id");
        name_id = requireArguments().getLong("name_id");

        View v = inflater.inflate(R.layout.dialog_smeta_move, container);
        v.findViewById(R.id.ok).setOnClickListener(this);
        object_list = v.findViewById(R.id.object);
        main_list = v.findViewById(R.id.main);
        text = v.findViewById(R.id.text);

        // main must be loaded before setAdapter runs, because setAdapter reads its first entry.
        main = new ArrayList<>(mDBConnObj.names_main(obj_id));
        adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListObj());
        object_list.setAdapter(adapter);
        object_list.setText((mDBConnObj.selectObject(obj_id)).getName());
        object_list.setOnItemClickListener((parent, view, position, id) -> {
            // The position is mapped back by querying objects("") again, the same call ListObj
            // used to build the names, so both lists come in the same order.
            obj_id = mDBConnObj.objects("").get(position).getID();
            main = new ArrayList<>(mDBConnObj.names_main(obj_id));
            setAdapter();
        });
        // Sets main_id to the first estimate of the starting object, or to 0 if it has none.
        setAdapter();

        // This replaces the adapter that setAdapter just set with a freshly built one holding the
        // same numbers.
        adapter1 = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListMain());
        main_list.setAdapter(adapter1);
        // an object without estimates keeps the "no estimates" text from setAdapter()
        if (!main.isEmpty()) {
            main_list.setText(String.valueOf(main.get(0).getNum()));
        }
        // The clicked position is used directly as an index into main.
        main_list.setOnItemClickListener((parent, view, position, id) -> main_id = main.get(position).getID());

        // The upper-case filter is set before the name is filled in, so the prefilled name passes
        // through it too.
        text.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        text.setText(mDBConnector.selectName(name_id).getName());

        requireDialog().setTitle(getString(R.string.copy_to));
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // Blocks the copy when the name is empty or no estimate is chosen; for example, an
            // object with no estimates leaves main_id at 0.
            if ((text.length() == 0) | (main_id == 0)) {
                ViewUtils.toastLong(getActivity(), R.string.error_no_value);
                return;
            }
            mDBConnector.copyToObj(name_id, main_id, obj_id, text.getText().toString());
            Toast.makeText(getActivity(), getString(R.string.ok), Toast.LENGTH_LONG).show();
        }
        dismiss();
    }

    private void setAdapter() {
        adapter1 = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListMain());
        main_list.setAdapter(adapter1);
        // With no estimates the field shows the no-estimates text and main_id is cleared, so OK
        // refuses to copy.
        if (adapter1.getCount() == 0) {
            main_list.setText(R.string.no_est);
            main_id = 0;
        } else {
            // The "1" is overwritten at once by the number of main's first entry; main_id takes
            // that entry's id and is logged.
            main_list.setText("1");
            main_list.setText(String.valueOf(main.get(0).getNum()));
            Logger.L(main_id = main.get(0).getID());
        }
    }

    private ArrayList<String> ListObj() {
        ArrayList<MDObject> obj = new ArrayList<>(mDBConnObj.objects(""));
        ArrayList<String> obj_list = new ArrayList<>();
        for(int f = 0; f < obj.size(); f++) {
            obj_list.add(String.valueOf(obj.get(f).getName()));
        }
        return obj_list;
    }

    /**
     * Collects estimate numbers as integers and sorts them numerically, so 10, 2, 1 become 1, 2,
     * 10. The local list shadows the field main, which stays unsorted.
     */
    private ArrayList<Integer> ListMain() {
        ArrayList<MDMain> main = new ArrayList<>(mDBConnObj.names_main(obj_id));
        ArrayList<Integer> main_list = new ArrayList<>();
        for (int f = 0; f < main.size(); f++) {
            main_list.add( main.get(f).getNum() );
        }
        Collections.sort(main_list);
        return main_list;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        mDBConnObj.close();
        mDBConnector.close();
        // Runs on every dismiss, cancel included, when a fragment tagged "ListLocalS1" is present;
        // updateList is called on the activity cast to ListLocalS1.
        if (getParentFragmentManager().findFragmentByTag("ListLocalS1") != null) {
            ((ListLocalS1) Objects.requireNonNull(getActivity())).updateList();
        }
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
