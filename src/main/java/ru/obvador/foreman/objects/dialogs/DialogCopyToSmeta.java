/*
 * Shows a dialog that copies a named entry into an estimate of any object, chosen through two
 * spinners. onCreateView reads "name_id", opens DBObjects and DBSmeta and fills the object
 * spinner. Each object selection sets obj_id, reloads and sorts that object's estimates and
 * rebuilds the estimate spinner, whose selection sets main_id. The name field is prefilled in
 * upper case. OK calls copyToObj with name_id, main_id, obj_id and the edited name unless the name
 * is empty or main_id is 0, and onDismiss closes both connections.
 */
package ru.obvador.foreman.objects.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyToSmeta extends DialogFragment implements View.OnClickListener {
    ArrayList<MDMain> main;
    /**
     * Loaded once. onItemSelected maps positions back through this list, and ListObj builds the
     * names with the same objects("") call.
     */
    ArrayList<MDObject> object;
    EditText text;
    Spinner spin_main, spin_object;
    ArrayAdapter<String> adapter, adapter1;
    DBObjects mDBConnObj;
    DBSmeta mDBConnector;
    /**
     * obj_id and main_id start at 0 and are set only by spinner selections.
     */
    long obj_id, main_id, name_id;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDBConnObj = new DBObjects(getActivity());
        mDBConnector = new DBSmeta(getActivity());
        name_id = requireArguments().getLong("name_id");

        View v = inflater.inflate(R.layout.dialog_smeta_move, container);
        v.findViewById(R.id.ok).setOnClickListener(this);
        spin_object = v.findViewById(R.id.object);
        spin_main = v.findViewById(R.id.main);
        text = v.findViewById(R.id.text);

        object = new ArrayList<>(mDBConnObj.objects(""));
        adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListObj());
        spin_object.setAdapter(adapter);
        spin_object.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner also reports its initial selection once it has items, so obj_id is set
                // without a user tap.
                obj_id = object.get(position).getID();
                main = new ArrayList<>(mDBConnObj.names_main(obj_id));
                // Numbers are compared as strings, so 1, 2, 10 sort as "1", "10", "2", the same
                // order ListMain gives the spinner.
                Collections.sort(main, new Comparator<MDMain>() {
                    @Override
                    public int compare(MDMain a, MDMain b) {
                        return String.valueOf(a.getNum()).compareTo(String.valueOf(b.getNum()));
                    }
                });
                setAdapter();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Built before any object is selected, so it uses obj_id 0; the object listener replaces
        // it through setAdapter.
        adapter1 = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListMain());
        spin_main.setAdapter(adapter1);
        spin_main.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // main is sorted by the same string key as ListMain(), so the position matches.
                main_id = main.get(position).getID();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The upper-case filter is set before the name is filled in, so the prefilled name is
        // upper-cased as well.
        text.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        text.setText(mDBConnector.selectName(name_id).getName());

        getDialog().setTitle(getString(R.string.copy_to));
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // main_id 0 means no estimate has been selected, so the copy is refused.
            if ((text.length() == 0) | (main_id == 0)) {
                ViewUtils.toastLong(getActivity(), R.string.error_no_value);
                return;
            }
            mDBConnector.copyToObj(name_id,main_id,obj_id,text.getText().toString());
            Toast.makeText(getActivity(), getString(R.string.ok), Toast.LENGTH_LONG).show();
        }
        dismiss();
    }

    private ArrayList<String> ListObj() {
        ArrayList<MDObject> obj = new ArrayList<>(mDBConnObj.objects(""));
        ArrayList<String> obj_list = new ArrayList<>();
        for(int f = 0; f < obj.size(); f++) {
            obj_list.add(obj.get(f).getName());
        }
        return obj_list;
    }

    /**
     * Numbers are turned into strings before sorting; the local list shadows the field main.
     */
    private ArrayList<String> ListMain() {
        ArrayList<MDMain> main = new ArrayList<>(mDBConnObj.names_main(obj_id));
        ArrayList<String> main_list = new ArrayList<>();
        for (int f = 0; f < main.size(); f++) {
            main_list.add(String.valueOf(main.get(f).getNum()));
        }
        Collections.sort(main_list);
        return main_list;
    }

    /**
     * Replaces the estimate adapter with one built for the current obj_id.
     */
    private void setAdapter() {
        adapter1 = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, ListMain());
        spin_main.setAdapter(adapter1);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both connections are released on every exit, cancel included; unlike the by-number
        // dialog, no list is refreshed here.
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
