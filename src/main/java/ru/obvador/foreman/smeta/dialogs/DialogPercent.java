/*
 * Edits a percentage increase or decrease for one estimate name and stores it as a multiplier in
 * either the job or the material ratio column. onCreateView opens the database, reads the name id
 * from the arguments, picks the column by whether a fragment tagged "ratio_job" exists, and
 * pre-fills the input and radio state from the stored multiplier. On OK, onClick turns the typed
 * percent back into a multiplier using ratioMode, writes it, calls onResume on the host activity
 * and dismisses. onDismiss closes the database opened in onCreateView.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.SmetaDBHelper;

import unnamed.TextFieldUtils;
import unnamed.RatioCheckListener;

public class DialogPercent extends DialogFragment implements View.OnClickListener {

    /**
     * Non-null only when a fragment tagged "ratio_job" is present; it decides whether job or
     * material ratios are read and written.
     */
    public Fragment jobFragment;
    public DBSmeta database;
    public Long nameId;
    public EditText ratioInput;
    public RadioGroup ratioGroup;
    /**
     * 1 means the multiplier is 1 plus the percent, and any other value means 1 minus it; stays at
     * the default 0 when onCreateView sets neither.
     */
    public float ratioMode;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOk:
                float ratio;
                // An empty field counts as 0 percent, which gives a multiplier of 1 in both modes.
                if (ratioInput.length() == 0) {
                    ratio = (float) 0.000;
                } else {
                    ratio = unnamed.TextFieldUtils.parseFloat(ratioInput);
                }
                // Example: input 15 gives 1 + 15/100 = 1.15 in mode 1 and 1 - 15/100 = 0.85
                // otherwise.
                if (ratioMode == 1) {
                    ratio = ratioMode + (ratio / 100);
                } else {
                    ratio = 1 - (ratio / 100);
                }
                // The same fragment lookup as in onCreateView picks the column, so the value goes
                // back where it was read from; afterwards the host activity, which must be a
                // Details for the cast to succeed, has onResume called so it reloads.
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
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        database = new DBSmeta(getActivity());
        // getArguments must be non-null; a missing "name_id" key reads as 0.
        nameId = getArguments().getLong("name_id");

        View v = inflater.inflate(R.layout.dialog_ratio_percent, container);
        v.findViewById(R.id.buttonOk).setOnClickListener(this);
        v.findViewById(R.id.buttonCancel).setOnClickListener(this);
        ratioInput = (EditText) v.findViewById(R.id.input);
        // Asks for the soft keyboard when the dialog opens, skipped if the dialog has no window.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        ratioGroup = (RadioGroup) v.findViewById(R.id.radiogroup_ratio);

        ratioGroup.setOnCheckedChangeListener(new unnamed.RatioCheckListener(this));

        jobFragment = getFragmentManager().findFragmentByTag("ratio_job");
        if (jobFragment != null) {
            // A multiplier of 1 or more shows as an increase: 1.15 becomes 100 * 0.15 = 15, with
            // state_down checked and mode 1.
            if (database.selectName(nameId).getRatio_job() >= 1) {
                ratioInput.setText(DF.num(100 * (database.selectName(nameId).getRatio_job() - 1)));
                ratioGroup.check(R.id.state_down);
                ratioMode = 1;
            } else if (database.selectName(nameId).getRatio_job() < 1 && database.selectName(nameId).getRatio_job() != 0) {
                // A multiplier between 0 and 1 shows as a decrease: 0.85 becomes (1 - 0.85) * 100
                // = 15, with state_up checked and mode 0.
                ratioInput.setText(DF.num((1 - database.selectName(nameId).getRatio_job()) * 100));
                ratioGroup.check(R.id.state_up);
                ratioMode = 0;
            } else if (database.RatioText(SmetaDBHelper.TAB_SMETA_JOB, nameId).equals("")) {
                // Reached for a stored zero only when RatioText for the job table is empty;
                // otherwise the field and mode keep their defaults.
                ratioInput.setText("0");
                ratioMode = 1;
            }
        } else {
            // Same mapping as the job branch, applied to the material ratio and the material
            // table.
            if (database.selectName(nameId).getRatio_mat() >= 1) {
                ratioInput.setText(DF.num(100 * (database.selectName(nameId).getRatio_mat() - 1)));
                ratioGroup.check(R.id.state_down);
                ratioMode = 1;
            } else if (database.selectName(nameId).getRatio_mat() < 1 && database.selectName(nameId).getRatio_mat() != 0) {
                ratioInput.setText(DF.num((1 - database.selectName(nameId).getRatio_mat()) * 100));
                ratioGroup.check(R.id.state_up);
                ratioMode = 0;
            } else if (database.RatioText(SmetaDBHelper.TAB_SMETA_MAT, nameId).equals("")) {
                ratioInput.setText("0");
                ratioMode = 1;
            }
        }
        ratioInput.setSelection(ratioInput.length());
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from OK, Cancel or a back press, so the database is
        // closed in each case.
        database.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }
}
