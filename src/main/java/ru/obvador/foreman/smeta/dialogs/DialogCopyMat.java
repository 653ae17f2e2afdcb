/*
 * Copies one base record, loaded with selectBASE by the id argument, into the materials base under
 * a chosen or typed section. It reuses the copy layout and relabels the name field for materials.
 * The section list comes from listItemsBaseMat and the units from list_units. On OK, onClick
 * requires a name, unit, price and section, and rejects a name that duplicatePriceText finds for
 * the tab argument and section. It then inserts the record with insertBaseMat and refreshes the
 * ListTextMat or ListTextPrice host. The database connection is opened in onCreateView and closed
 * in onDismiss.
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

import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.est.ListTextMat;
import ru.obvador.foreman.smeta.price.ListTextPrice;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyMat extends DialogFragment implements View.OnClickListener {

    private String tab;
    private String item;
    private DBSmeta mDBConnector;
    private EditText text, price;
    private SpinnerET measure, item_;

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
        // The shared layout's name hint is replaced, so the same copy form asks for a material
        // name.
        TextInputLayout name_hint = v.findViewById(R.id.name_hint);
        name_hint.setHint(getString(R.string.name_mat));
        text = v.findViewById(R.id.text);
        measure = v.findViewById(R.id.measure);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, mDBConnector.listItemsBaseMat());
        item_.setAdapter(adapter);
        // Capitals are only requested from the keyboard; text pasted or typed another way keeps
        // its case.
        item_.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        ArrayAdapter<String> adapterMeasure = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
        measure.setAdapter(adapterMeasure);
        price = v.findViewById(R.id.price);
        price.setOnClickListener(new CalcPaste(price, "m"));
        // selectBASE runs once per field, each time for the same m_id, so the form starts with the
        // source record's name, unit and price.
        text.setText(mDBConnector.selectBASE(m_id).getText());
        measure.setText(mDBConnector.selectBASE(m_id).getMeasure());
        price.setText(mDBConnector.selectBASE(m_id).getPrice());
        TextView TV_cur = v.findViewById(R.id.currency);
        // The currency label next to the price comes from PrefsUtil.currency, not from the copied
        // record.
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
                // If any of the three fields is empty, one shared message is shown and the method
                // returns, leaving the form open.
                if (noText | noMeasure | noPrice) {
                    ViewUtils.toastLong(getActivity(), R.string.error_no_value);
                    return;
                }

                // An empty section gets its own message, which is a literal string rather than a
                // string resource.
                if (item_.length() == 0) {
                    ViewUtils.toastLong(getActivity(), "Выберете раздел!");
                    return;
                }
                // As in the job dialog, the check looks in the section of item_.
                if (mDBConnector.duplicatePriceText(tab, item_.getText().toString(), text.getText().toString())) {
                    ViewUtils.toastLong(getActivity(), R.string.error_item_exists);
                    return;
                }
                // The section, name, unit and price are stored as typed, with -1 in the id slot.
                MDPrice m1 = new MDPrice(-1, item_.getEditableText().toString(), this.text.getText().toString(), this.measure.getText().toString(), this.price.getText().toString());
                mDBConnector.insertBaseMat(m1);
                ViewUtils.toastLong(getActivity(), R.string.ok);

                // Only a host whose fragment tag is found is cast; if neither tag is present, no
                // list is refreshed.
                if (getParentFragmentManager().findFragmentByTag("ListTextMat") != null)
                    ((ListTextMat) Objects.requireNonNull(getActivity())).updateList();
                if (getParentFragmentManager().findFragmentByTag("ListTextPrice") != null)
                    ((ListTextPrice) Objects.requireNonNull(getActivity())).updateList();
                break;

        }
        // Reached only after a successful insert, since every failed check returns above.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The connection opened in onCreateView is closed here on every kind of dismissal.
        mDBConnector.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
