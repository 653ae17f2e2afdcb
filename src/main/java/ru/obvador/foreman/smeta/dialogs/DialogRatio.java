/*
 * Lets the user edit a multiplier for one name and saves it to either the job or the material
 * ratio column. onCreateView opens the database, reads the id, records whether a fragment tagged
 * "ratio_job" exists and prefills the field with the stored ratio. onClick uses that recorded
 * fragment to choose the column, refreshes the Details activity and dismisses the dialog. The
 * database handle is shared by these callbacks: it is opened in onCreateView and closed in
 * onDismiss.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.smeta.db.DBSmeta;

import unnamed.TextFieldUtils;

/**
 * Dialog that stores a raw multiplier on either job or material ratio of one name.
 */
public class DialogRatio extends DialogFragment implements View.OnClickListener {

    public DBSmeta database;
    public Fragment jobFragment;
    /**
     * Read from the cache in onCreateView and used as the row key for both reading and writing.
     */
    public Long nameId;
    public EditText ratioInput;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOk:
                float ratio = 1;
                // Empty or zero input falls back to 1, so a zero multiplier is never written.
                if (ratioInput.length() != 0 && unnamed.TextFieldUtils.parseFloat(ratioInput) != 0) {
                    ratio = unnamed.TextFieldUtils.parseFloat(ratioInput);
                }
                // jobFragment is assigned in onCreateView, so the column chosen here matches the
                // one whose value was prefilled.
                if (jobFragment != null) {
                    database.ratio_job_update(nameId, ratio);
                } else {
                    database.ratio_mat_update(nameId, ratio);
                }
                ((Details) getActivity()).onResume();
                dismiss();
                break;
            case R.id.buttonCancel:
                dismiss();
                break;
        }
        // Runs after every click, so OK and Cancel each reach dismiss twice.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper stays open until onDismiss closes it, so onClick can still write while the
        // dialog is shown.
        database = new DBSmeta(getActivity());
        // Unlike the percent dialog, the id is read from Cache rather than from arguments.
        nameId = new MyCache().getLong("name_id");

        // The layout must provide buttonOk, buttonCancel and input, because those ids are looked
        // up below.
        View v = inflater.inflate(R.layout.dialog_smeta_export, container);
        v.findViewById(R.id.buttonOk).setOnClickListener(this);
        v.findViewById(R.id.buttonCancel).setOnClickListener(this);
        ratioInput = (EditText) v.findViewById(R.id.input);
        unnamed.TextFieldUtils.setupInput(ratioInput, "m");
        // Without the signed flag, the number keyboard offers no minus sign, so typed values are
        // non-negative decimals.
        ratioInput.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // This job-ratio text is overwritten below once the target column is known.
        ratioInput.setText(String.format("%s", database.selectName(nameId).getRatio_job()));
        ratioInput.setSelection(ratioInput.length());
        getDialog().setTitle(R.string.coeff);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // A fragment tagged "ratio_job" selects the job column; otherwise the material column is
        // shown and written.
        jobFragment = getFragmentManager().findFragmentByTag("ratio_job");
        if (jobFragment != null) {
            ratioInput.setText(DF.num(database.selectName(nameId).getRatio_job()));
        } else {
            ratioInput.setText(DF.num(database.selectName(nameId).getRatio_mat()));
        }
        ratioInput.setSelection(ratioInput.length());
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onClick writes before it calls dismiss, so any update finishes before the handle is
        // closed here.
        database.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }
}
