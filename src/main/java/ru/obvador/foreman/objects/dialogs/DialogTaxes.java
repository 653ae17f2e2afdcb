/*
 * A dialog fragment that edits three tax settings of the main record named by its "main_id"
 * argument: the NDS mode, the NPD mode and the range the NPD covers. Each radio group is first
 * checked from the value stored by selectMain, and its change listener then writes the new code to
 * the database through DBObjects at once. A change of NDS or NPD also closes the dialog, while a
 * range change leaves it open. On dismiss or cancel the connector is closed, and the host activity
 * is told to update if a fragment tagged "DetailsMain" is present.
 */
package ru.obvador.foreman.objects.dialogs;

import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.DetailsMain;
import ru.obvador.foreman.objects.db.DBObjects;

public class DialogTaxes extends DialogFragment  {

    /**
     * Opened in onCreateView and closed in onDismiss and onCancel.
     */
    private DBObjects mDBConnector;
    RadioGroup nds_var, npd_var, npd_locale;
    RadioButton nds_no, nds_in_price, nds_to_price, // НДС
            npd_no, npd_in_price, npd_to_price, //НПД
            all, job, mat; //НПД: работы + материалы, работы, материалы
    /**
     * Id of the main record whose tax fields are read and written.
     */
    private long main_id;

    /**
     * The public no-argument constructor lets the framework recreate the fragment; data comes only
     * through arguments.
     */
    public DialogTaxes() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDBConnector = new DBObjects(getActivity());
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireArguments throws if no arguments were set; a missing key gives 0.
        main_id = requireArguments().getLong("main_id");

        View v = inflater.inflate(R.layout.dialog_taxes, container);

        nds_var = v.findViewById(R.id.nds_var);
        nds_no = v.findViewById(R.id.nds_no);
        nds_in_price = v.findViewById(R.id.nds_in_price);
        nds_to_price = v.findViewById(R.id.nds_to_price);
        npd_var = v.findViewById(R.id.npd_var);
        npd_no = v.findViewById(R.id.npd_no);
        npd_in_price = v.findViewById(R.id.npd_in_price);
        npd_to_price = v.findViewById(R.id.npd_to_price);
        npd_locale = v.findViewById(R.id.npd_locale);
        job = v.findViewById(R.id.job);
        mat = v.findViewById(R.id.mat);
        all = v.findViewById(R.id.all);

        // Below API 21 each radio button gets an empty StateListDrawable in place of its default
        // button image.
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

        // Stored code 0 checks nds_no, 1 checks nds_in_price and 2 checks nds_to_price; any other
        // value leaves the group unchecked.
        switch (mDBConnector.selectMain(main_id).getNDS_var()) {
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

        // The listener is attached only after the preselection, so the setChecked call above does
        // not write back to the database or dismiss the dialog.
        nds_var.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice stores its code (0, 1 or 2) and closes the dialog, so one tap
                // applies the change.
                switch (checkedId) {
                    case R.id.nds_no:
                        mDBConnector.updateNDS(main_id, 0);
                        dismiss();
                        break;
                    case R.id.nds_in_price:
                        mDBConnector.updateNDS(main_id, 1);
                        dismiss();
                        break;
                    case R.id.nds_to_price:
                        mDBConnector.updateNDS(main_id, 2);
                        dismiss();
                        break;
                }

            }
        });

        // Same mapping for NPD: 0, 1 and 2 check npd_no, npd_in_price and npd_to_price.
        switch (mDBConnector.selectMain(main_id).getNPD_var()) {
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

        npd_var.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.npd_no:
                        mDBConnector.updateNPD(main_id, 0);
                        dismiss();
                        break;
                    case R.id.npd_in_price:
                        mDBConnector.updateNPD(main_id, 1);
                        dismiss();
                        break;
                    case R.id.npd_to_price:
                        mDBConnector.updateNPD(main_id, 2);
                        dismiss();
                        break;
                }
            }
        });
        // Range codes: 0 checks all, 1 checks job and 2 checks mat; this order differs from the
        // order of the field declarations.
        switch (mDBConnector.selectMain(main_id).getNpd_l_var()) {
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

        // A range change is saved but does not dismiss, so the other groups can still be changed
        // in the same dialog.
        npd_locale.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.all:
                        mDBConnector.updateNPD_L(main_id, 0);
                        break;
                    case R.id.job:
                        mDBConnector.updateNPD_L(main_id, 1);
                        break;
                    case R.id.mat:
                        mDBConnector.updateNPD_L(main_id, 2);
                        break;
                }
            }
        });

        return v;
    }

    /**
     * After closing the connector, the host is refreshed only when a fragment tagged "DetailsMain"
     * exists; the host activity is cast to DetailsMain.
     */
    public void onDismiss(@NonNull DialogInterface di) {
        super.onDismiss(di);
        mDBConnector.close();
        if (getParentFragmentManager().findFragmentByTag("DetailsMain") != null) {
            Objects.requireNonNull((DetailsMain) getActivity()).update();
        }
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    /**
     * On cancel the same steps run as on dismiss: the connector closes, and the host is refreshed
     * if a fragment tagged "DetailsMain" is present.
     */
    public void onCancel(@NonNull DialogInterface di) {
        super.onCancel(di);
        mDBConnector.close();
        if (getParentFragmentManager().findFragmentByTag("DetailsMain") != null) {
            Objects.requireNonNull((DetailsMain) getActivity()).update();
        }
    }
}
