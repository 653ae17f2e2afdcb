/*
 * Converts one estimate's prices into another currency by a rate the user enters. onCreateView
 * reads name_id from the arguments and preselects the stored currency position and rate from the
 * database. It also asks for the keyboard. On OK, onClick parses the rate, converts the prices and
 * stores the rate. It then refreshes the Details host if that fragment is present, and dismisses.
 * The database connection opened in onCreateView is closed in onDismiss.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogConverting extends DialogFragment implements View.OnClickListener {
    DBSmeta mDBConnector;
    EditText curs;
    TextView unit;
    Spinner currency;
    SharedPreferences prefs;
    long name_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mDBConnector = new DBSmeta(getActivity());
        // requireArguments throws if the dialog was shown without arguments; name_id selects the
        // estimate whose currency is being edited.
        name_id = requireArguments().getLong("name_id");

        View v = inflater.inflate(R.layout.dialog_convert, container);
        v.findViewById(R.id.ok).setOnClickListener(this);
        v.findViewById(R.id.cancel).setOnClickListener(this);

        currency = (Spinner) v.findViewById(R.id.spinner_currency);
        ArrayAdapter<CharSequence> adapterCurrency = ArrayAdapter.createFromResource(requireActivity(), R.array.currency, android.R.layout.simple_spinner_dropdown_item);
        currency.setAdapter(adapterCurrency);
        // The stored currency is used as a position in R.array.currency, the same position that
        // onClick later saves from getSelectedItemPosition.
        currency.setSelection(mDBConnector.selectNameCur(name_id).getCurrency());

        EditText ET = (EditText) v.findViewById(R.id.ET);
        curs = ET;
        ET.setOnClickListener(new CalcPaste(ET, "v"));
        // Prefills the field with the stored rate and places the cursor after it, so typing
        // appends to the current value.
        curs.setText(String.format("%s", mDBConnector.selectNameCur(name_id).getCurrency_rate()));
        curs.setSelection(curs.length());
        unit = v.findViewById(R.id.unit);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        unit.setText(PrefsUtil.currency());
        Objects.requireNonNull(getDialog()).setTitle(getString(R.string.curs));

        // Requests the soft keyboard as soon as the dialog window shows.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Logger.L(mDBConnector.selectNameCur(name_id).getCurrency());


        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Empty text, text that is not a number or a rate of 0 (a lone "." becomes "0.")
                // shows an error and keeps the dialog open; the prices are divided by the rate.
                float rate;
                try {
                    rate = Float.parseFloat(curs.getText().toString());
                } catch (NumberFormatException e) {
                    rate = 0;
                }
                if (rate == 0) {
                    ViewUtils.toastLong(getActivity(), R.string.error_no_value);
                    return;
                }
                // Converts the estimate by the rate, then stores the rate and currency position;
                // both use the same parsed rate.
                mDBConnector.convertSmeta(rate);
                mDBConnector.currency_update(new MDName(name_id, 1, rate, currency.getSelectedItemPosition()));
                // Details is cast and told to update only when a fragment tagged Details is found
                // in the parent fragment manager.
                if (getParentFragmentManager().findFragmentByTag("Details") != null)
                    ((Details) Objects.requireNonNull(getActivity())).update();
                break;

            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
        // Reached after a valid OK or after Cancel; the error path above returns first, so the
        // dialog stays open for correction.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every way out ends in onDismiss (either button, back press, outside touch), so the
        // connection is closed in each case.
        mDBConnector.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // This runs on back press or outside touch, not on the Cancel button, which calls dismiss.
        // It unchecks the Details convert toggle so the toggle is not left on with no conversion
        // made.
        if (getParentFragmentManager().findFragmentByTag("Details") != null)
            ((Details) requireActivity()).convert.setChecked(false);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
