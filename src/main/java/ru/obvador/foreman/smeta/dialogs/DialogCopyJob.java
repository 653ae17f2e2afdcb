/*
 * Copies one price row, loaded with selectPRICE by the id argument, into the job base under a
 * section the user types or picks. onCreateView fills the section and unit dropdowns from the
 * database and prefills the name, unit and price. On OK, onClick checks that every field is filled
 * and rejects a name that duplicatePriceText reports for the tab argument and section. It then
 * inserts the row and refreshes whichever list host is present. The database connection opened in
 * onCreateView is closed in onDismiss.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.est.ListText;
import ru.obvador.foreman.smeta.price.ListTextPrice;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyJob extends DialogFragment implements View.OnClickListener {

    private String item;
    private SpinnerET measure, item_;
    private DBSmeta mDBConnector;
    private EditText text, price;
    /**
     * Read from the arguments and used only by the duplicate check.
     */
    private String tab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        mDBConnector = new DBSmeta(activity);
        String currency = PrefsUtil.currency();
        long m_id = requireArguments().getLong("id");
        tab = requireArguments().getString("tab");
        item = "";
        View v = inflater.inflate(R.layout.dialog_smeta_copy, container);
        v.findViewById(R.id.ok).setOnClickListener(this);
        item_ = v.findViewById(R.id.item);
        text = v.findViewById(R.id.text);
        measure = v.findViewById(R.id.measure);
        // The section field lists the existing job sections but also takes typed text; the input
        // type asks the keyboard for capitals without enforcing them.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, mDBConnector.listItemsBaseJob());
        item_.setAdapter(adapter);
        item_.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        ArrayAdapter<String> adapterMeasure = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
        measure.setAdapter(adapterMeasure);
        price = v.findViewById(R.id.price);
        price.setOnClickListener(new CalcPaste(price, "m"));
        // Each getter calls selectPRICE again, so the row is read three times, always for the same
        // m_id.
        text.setText(mDBConnector.selectPRICE(m_id).getText());
        measure.setText(mDBConnector.selectPRICE(m_id).getMeasure());
        price.setText(mDBConnector.selectPRICE(m_id).getPrice());
        TextView TV_cur = v.findViewById(R.id.currency);
        TV_cur.setText(currency);
        Objects.requireNonNull(getDialog()).setTitle(getString(R.string.copy_to));
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ok:
                boolean noText = text.length() == 0;
                boolean noMeasure = measure.length() == 0;
                boolean noPrice = price.length() == 0;
                // The non-short-circuit | still evaluates all three flags; any empty field blocks
                // the copy with one shared message and keeps the dialog open.
                if (noText | noMeasure | noPrice) {
                    ViewUtils.toastLong(getActivity(), R.string.error_no_value);
                    return;
                }

                // The section is checked on its own so the user gets a message about the section
                // rather than the generic one.
                if (item_.length() == 0) {
                    ViewUtils.toastLong(getActivity(), "Выберете раздел!");
                    return;
                }
                // The duplicate check looks in the section typed or chosen in item_.
                if (mDBConnector.duplicatePriceText(tab, item_.getText().toString(), text.getText().toString())) {
                    ViewUtils.toastLong(getActivity(), R.string.error_item_exists);
                    return;
                }

                // The new row is built from the current field texts with -1 in the id slot; the
                // section comes from item_'s editable text.
                MDPrice m1 = new MDPrice(-1, this.item_.getEditableText().toString(), this.text.getText().toString(), this.measure.getText().toString(), this.price.getText().toString());
                mDBConnector.insertPriceJob(m1);
                ViewUtils.toastLong(getActivity(), R.string.ok);

                // Each tag is checked on its own, and only a host whose fragment is found is cast
                // and asked to update its list.
                if (getParentFragmentManager().findFragmentByTag("ListText") != null)
                    ((ListText) Objects.requireNonNull(getActivity())).updateList();
                if (getParentFragmentManager().findFragmentByTag("ListTextPrice") != null)
                    ((ListTextPrice) Objects.requireNonNull(getActivity())).updateList();
                break;

        }
        // Only the successful OK path reaches this; every validation failure returns before it.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closed on each dismissal, whether it came from OK, back press or an outside touch.
        mDBConnector.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
