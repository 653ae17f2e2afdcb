/*
 * Prefills a form from the record that selectPRICE returns for the "id" argument, so the user can
 * save an edited copy as a new price-list job. Section suggestions come from listItemsJob, and
 * unit suggestions are the distinct units of the "Base" list, sorted. On OK the fields are
 * validated and duplicate names are rejected through duplicate_base_job. A new MDBase is then
 * stored with insertPriceJob, and the host list is refreshed when a fragment tagged "ListText"
 * exists. The DBSmeta opened in onCreateView is closed in onDismiss.
 */
package ru.obvador.foreman_free.smeta.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.custom.SpinnerET;
import ru.obvador.foreman_free.other.utils.Logger;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDBase;
import ru.obvador.foreman_free.smeta.est.ListText;

import unnamed.TextFieldUtils;

public class DialogCopyJob extends DialogFragment implements View.OnClickListener {
    public SpinnerET sectionSpinner;
    public EditText nameEdit;
    public SpinnerET measureSpinner;
    public EditText priceEdit;
    /**
     * Only ever set to "" in onCreateView, and passed as the first argument of the duplicate
     * check.
     */
    public String baseName;
    /**
     * Opened in onCreateView and closed in onDismiss, so it is usable only between the two.
     */
    public DBSmeta db;

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        android.util.Log.d("Dialog 1", "Dialog 1: onCancel");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                // The single | evaluates all three lengths. Any empty field shows a toast and
                // returns before dismiss(), so the dialog stays open for correction.
                if (nameEdit.length() == 0 | measureSpinner.length() == 0 | priceEdit.length() == 0) {
                    ViewUtils.toastLong(getActivity(), R.string.error_no_text);
                    return;
                }
                // Checked after the other fields, and it also returns early so the dialog stays
                // open.
                if (sectionSpinner.length() == 0) {
                    ViewUtils.toastLong(getActivity(), "Выберете раздел!");
                    return;
                }
                // проверяем дубли
                if (db.duplicate_base_job(baseName, nameEdit.getText().toString())) {
                    ViewUtils.toastLong(getActivity(), R.string.error_name);
                    return;
                }
                // The id -1 marks a new row. The section is read as editable text, so a typed
                // section is accepted as well as one picked from the list.
                MDBase mdBase = new MDBase(-1, sectionSpinner.getEditableText().toString(),
                    nameEdit.getText().toString(), measureSpinner.getText().toString(),
                    priceEdit.getText().toString());
                db.insertPriceJob(mdBase);
                ViewUtils.toastLong(getActivity(), R.string.toast_db_saved);
                // The refresh runs only when a "ListText" fragment is present, and it casts the
                // host activity to ListText.
                if (getFragmentManager().findFragmentByTag("ListText") != null) {
                    ((ListText) getActivity()).updateList();
                }
        }
        // Reached only after a successful save, because every validation failure above returns
        // first.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Activity a = getActivity();
        db = new DBSmeta(a);
        String currency = PrefsUtil.currency();
        Bundle bundle = getArguments();
        // Bundle.getLong yields 0 when the key is absent.
        long ID = bundle.getLong("id");
        baseName = "";
        View v = inflater.inflate(R.layout.job_addnew, container);
        View okButton = v.findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        sectionSpinner = v.findViewById(R.id.sectionSpinner);
        nameEdit = v.findViewById(R.id.nameEdit);
        measureSpinner = v.findViewById(R.id.measureSpinner);
        // sort section
        ArrayList<String> sectionMenuList = db.listItemsJob();
        ArrayAdapter<String> sectionAdapter = new ArrayAdapter<>(a,
            android.R.layout.simple_spinner_dropdown_item, sectionMenuList);
        sectionSpinner.setAdapter(sectionAdapter);
        sectionSpinner.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // единицы измерения без повторов, по алфавиту
        ArrayList<String> measureList = new ArrayList<>(db.List_unit("Base"));
        // Example: units ["m", "kg", "m"] pass through the HashSet to ["kg", "m"] after sorting,
        // so each unit appears once in alphabetical order.
        ArrayList<String> measureSort = new ArrayList<>(measureList);
        HashSet<String> hashSet = new HashSet<>(measureSort);
        measureSort.clear();
        measureSort.addAll(hashSet);
        Collections.sort(measureSort);
        Logger.L(measureSort.size());
        ArrayAdapter<String> measureAdapter = new ArrayAdapter<>(a,
            android.R.layout.simple_spinner_dropdown_item, measureSort);
        measureSpinner.setAdapter(measureAdapter);
        Logger.L(measureAdapter.getCount());
        priceEdit = v.findViewById(R.id.priceEdit);
        TextFieldUtils.setup(priceEdit, "m");
        // подставляем значения
        nameEdit.setText(db.selectPRICE(ID).getText());
        measureSpinner.setText(db.selectPRICE(ID).getMeasure());
        priceEdit.setText(db.selectPRICE(ID).getPrice());
        ((TextView) v.findViewById(R.id.sign)).setText(currency);
        getDialog().setTitle(getString(R.string.title_copy_job));
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        db.close();
        android.util.Log.d("Dialog 1", "Dialog 1: onDismiss");
    }
}
