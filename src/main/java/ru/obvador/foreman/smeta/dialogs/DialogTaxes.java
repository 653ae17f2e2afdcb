/*
 * Edits three tax settings of the name record given by "name_id": the NDS mode, the NPD mode and
 * the NPD scope, each stored as 0, 1 or 2. Each radio group is first checked from the stored
 * record, and only then gets a listener that writes every new choice straight to DBSmeta. Picking
 * an NDS or NPD mode also closes the dialog, while the scope can be changed freely. On close the
 * connection is released and, when a fragment tagged "Details" is present, the hosting Details
 * activity is told to refresh.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.details.Details;

public class DialogTaxes extends DialogFragment {

    long name_id;

    DBSmeta mDBConnector;

    RadioButton nds_no, nds_in_price, nds_to_price;
    RadioButton npd_no, npd_in_price, npd_to_price;

    RadioGroup nds_var, npd_var;

    RadioGroup npd_locale;
    RadioButton all, job, mat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDBConnector = new DBSmeta(getActivity());
        getDialog().requestWindowFeature(STYLE_NO_TITLE);

        name_id = requireArguments().getLong("name_id");

        View taxes = inflater.inflate(R.layout.dialog_taxes, container);

        nds_var = taxes.findViewById(R.id.nds_var);
        nds_no = taxes.findViewById(R.id.nds_no);
        nds_in_price = taxes.findViewById(R.id.nds_in_price);
        nds_to_price = taxes.findViewById(R.id.nds_to_price);

        npd_var = taxes.findViewById(R.id.npd_var);
        npd_no = taxes.findViewById(R.id.npd_no);
        npd_in_price = taxes.findViewById(R.id.npd_in_price);
        npd_to_price = taxes.findViewById(R.id.npd_to_price);

        npd_locale = taxes.findViewById(R.id.npd_locale);
        job = taxes.findViewById(R.id.job);
        mat = taxes.findViewById(R.id.mat);
        all = taxes.findViewById(R.id.all);
        // Below Lollipop each radio button gets an empty StateListDrawable, which draws nothing,
        // so the standard radio circle is hidden on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            nds_no.setButtonDrawable(new StateListDrawable());
            nds_in_price.setButtonDrawable(new StateListDrawable());
            nds_to_price.setButtonDrawable(new StateListDrawable());
            npd_no.setButtonDrawable(new StateListDrawable());
            npd_in_price.setButtonDrawable(new StateListDrawable());
            npd_to_price.setButtonDrawable(new StateListDrawable());
            job.setButtonDrawable(new StateListDrawable());
            mat.setButtonDrawable(new StateListDrawable());
            all.setButtonDrawable(new StateListDrawable());
        }
        // Codes 0, 1 and 2 check no, in-price and to-price; any other stored value leaves the
        // group unchecked. The button is checked before the listener is attached, so this initial
        // check neither writes nor closes the dialog.
        switch (mDBConnector.selectName(name_id).getNDS_var()) {
            case 0:
                nds_no.setChecked(true);
                break;
            case 1:
                nds_in_price.setChecked(true);
                break;
            case 2:
                nds_to_price.setChecked(true);
                break;
        }
        // Maps the checked id back to the same codes as above. The write happens before dismiss,
        // and onDismiss then closes the connection.
        nds_var.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                switch (id) {
                    case R.id.nds_no:
                        mDBConnector.updateNDS(name_id, 0);
                        dismiss();
                        break;
                    case R.id.nds_in_price:
                        mDBConnector.updateNDS(name_id, 1);
                        dismiss();
                        break;
                    case R.id.nds_to_price:
                        mDBConnector.updateNDS(name_id, 2);
                        dismiss();
                        break;
                }
            }
        });
        // The record is read again for each group, and all three reads happen before any listener
        // can write.
        switch (mDBConnector.selectName(name_id).getNPD_var()) {
            case 0:
                npd_no.setChecked(true);
                break;
            case 1:
                npd_in_price.setChecked(true);
                break;
            case 2:
                npd_to_price.setChecked(true);
                break;
        }
        // Same pattern as the NDS group: write the code, then close.
        npd_var.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                switch (id) {
                    case R.id.npd_no:
                        mDBConnector.updateNPD(name_id, 0);
                        dismiss();
                        break;
                    case R.id.npd_in_price:
                        mDBConnector.updateNPD(name_id, 1);
                        dismiss();
                        break;
                    case R.id.npd_to_price:
                        mDBConnector.updateNPD(name_id, 2);
                        dismiss();
                        break;
                }
            }
        });


        // Scope codes are 0 for all, 1 for job and 2 for mat.
        switch (mDBConnector.selectName(name_id).getNpd_l_var()) {
            case 0:
                all.setChecked(true);
                break;
            case 1:
                job.setChecked(true);
                break;
            case 2:
                mat.setChecked(true);
                break;
        }
        // Unlike the two mode groups, a scope change does not dismiss, so several changes can be
        // written before the user closes the dialog.
        npd_locale.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                switch (id) {
                    case R.id.all:
                        mDBConnector.updateNPD_L(name_id, 0);
                        break;
                    case R.id.job:
                        mDBConnector.updateNPD_L(name_id, 1);
                        break;
                    case R.id.mat:
                        mDBConnector.updateNPD_L(name_id, 2);
                        break;
                }
            }
        });

        return taxes;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // All writes have already happened in the listeners, so the connection can be closed
        // before the refresh.
        mDBConnector.close();
        // The activity is cast to Details only when a fragment tagged "Details" exists;
        // requireNonNull throws if the fragment is no longer attached to an activity.
        if (getParentFragmentManager().findFragmentByTag("Details") != null) {
            Objects.requireNonNull(((Details) getActivity())).update();
        }
    }
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancelled dialog is also dismissed, so onDismiss runs after this and the close and
        // refresh happen a second time.
        super.onCancel(dialog);
        mDBConnector.close();
        if (getParentFragmentManager().findFragmentByTag("Details") != null) {
            Objects.requireNonNull(((Details) getActivity())).update();
        }
    }
}
