/*
 * Prefills a form from the record that selectPRICE returns for the "id" argument, so the user can
 * save an edited copy as a new material entry. Section suggestions come from listItemsJob, and
 * unit suggestions are the distinct units of the "Base_materials" list, sorted. On OK the fields
 * are validated, duplicate names are rejected through duplicate_base_job, and a new MDBase is
 * stored with insertBaseMat. When a fragment tagged "ListText" exists, the host activity is cast
 * to ListTextMat and its list is refreshed. The DBSmeta opened in onCreateView is closed in
 * onDismiss.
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
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDBase;
import ru.obvador.foreman_free.smeta.est.ListTextMat;

import unnamed.TextFieldUtils;

public class DialogCopyMat extends DialogFragment implements View.OnClickListener {
    public SpinnerET sectionSpinner;
    public EditText nameEdit;
    public SpinnerET measureSpinner;
    public EditText priceEdit;
    /**
     * Opened in onCreateView and closed in onDismiss, so it is usable only between those two
     * callbacks.
     */
    public DBSmeta db;
    /**
     * Only ever set to "" in onCreateView, and passed as the first argument of the duplicate
     * check.
     */
    public String baseName;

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
                // returns before dismiss(), so the dialog stays open.
                if (nameEdit.length() == 0 | measureSpinner.length() == 0 | priceEdit.length() == 0) {
                    ViewUtils.toastLong(getActivity(), R.string.error_no_text);
                    return;
                }
                // An empty section is rejected separately, after the field check, with its own
                // message.
                if (sectionSpinner.length() == 0) {
                    ViewUtils.toastLong(getActivity(), "Выберете раздел!");
                    return;
                }
                // проверяем дубли
                if (db.duplicate_base_job(baseName, nameEdit.getText().toString())) {
                    ViewUtils.toastLong(getActivity(), R.string.error_name);
                    return;
                }
                // The id -1 marks a new row. The section text may be typed by the user or picked
                // from the list.
                MDBase mdBase = new MDBase(-1, sectionSpinner.getEditableText().toString(),
                    nameEdit.getText().toString(), measureSpinner.getText().toString(),
                    priceEdit.getText().toString());
                // Stored through insertBaseMat, which is the difference from the job variant's
                // insertPriceJob.
                db.insertBaseMat(mdBase);
                ViewUtils.toastLong(getActivity(), R.string.toast_db_saved);
                // The list is refreshed only when a "ListText" fragment is present, and the host
                // activity is cast to ListTextMat.
                if (getFragmentManager().findFragmentByTag("ListText") != null) {
                    ((ListTextMat) getActivity()).updateList();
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
        ArrayList<String> measureList = new ArrayList<>(db.List_unit("Base_materials"));
        // Example: ["pcs", "kg", "pcs"] becomes ["kg", "pcs"], with each unit once and in sorted
        // order.
        ArrayList<String> measureSort = new ArrayList<>(measureList);
        HashSet<String> hashSet = new HashSet<>(measureSort);
        measureSort.clear();
        measureSort.addAll(hashSet);
        Collections.sort(measureSort);
        ArrayAdapter<String> measureAdapter = new ArrayAdapter<>(a,
            android.R.layout.simple_spinner_dropdown_item, measureSort);
        measureSpinner.setAdapter(measureAdapter);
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
