/*
 * Shows a dialog that copies a material entry from the base into a material section the user
 * chooses. It follows the job copy flow: onCreateView reads "id" and "tab", opens DBSmeta,
 * relabels the name field for materials, fills the section and unit dropdowns and prefills from
 * selectBASE(id). OK checks the fields, rejects a duplicate name in the chosen section, inserts
 * through insertBaseMat and refreshes an attached material list. The connection is closed in
 * onDismiss, so all database work happens before that.
 */
package ru.obvador.foreman.objects.dialogs;

import android.content.Context;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.est.ObjListTextMat;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyMat extends DialogFragment implements View.OnClickListener {
    /**
     * Lives from onCreateView to onDismiss; every query in this class runs inside that window.
     */
    private DBSmeta mDBConnector;
    private Context ctx;
    private SpinnerET measure, item_;
    private String tab, item;
    private EditText text, price;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ctx = getActivity();
        mDBConnector = new DBSmeta(ctx);
        String currency = PrefsUtil.currency();
        // The id is needed only for prefilling, so it stays local instead of a field.
        long id = requireArguments().getLong("id");
        tab = requireArguments().getString("tab");
        item = "";

        View v = inflater.inflate(R.layout.dialog_smeta_copy, container);
        v.findViewById(R.id.ok).setOnClickListener(this);
        item_ = v.findViewById(R.id.item);
        // The shared copy layout is reused; only the hint of the name field changes to the
        // material label.
        TextInputLayout tIL = v.findViewById(R.id.name_hint);
        tIL.setHint(getString(R.string.name_mat));
        text = v.findViewById(R.id.text);
        measure = v.findViewById(R.id.measure);

        // Sections come from listItemsBaseMat, and the user may also type a section name that is
        // not in the list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, mDBConnector.listItemsBaseMat());
        item_.setAdapter(adapter);
        item_.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        ArrayAdapter<String> adapter_to = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
        measure.setAdapter(adapter_to);
        price = v.findViewById(R.id.price);
        price.setOnClickListener(new CalcPaste(price, "m"));

        // Each prefill line runs selectBASE(id) again against the same row.
        text.setText(mDBConnector.selectBASE(id).getText());
        measure.setText(mDBConnector.selectBASE(id).getMeasure());
        price.setText(mDBConnector.selectBASE(id).getPrice());

        ((TextView)v.findViewById(R.id.currency)).setText(currency);

        getDialog().setTitle(getString(R.string.copy_to));
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // All three fields must be non-empty: for example name "Brick", unit empty and price
            // "120" shows the no-value message and keeps the dialog open.
            if((text.length() == 0) | (measure.length() == 0) | (price.length() == 0)) {
                ViewUtils.toastLong(ctx, R.string.error_no_value);
                return;
            }
            if(item_.length() == 0) {
                ViewUtils.toastLong(ctx, "Выберете раздел!");
                return;
            }
            // The duplicate check looks in the section typed or chosen in item_.
            if(mDBConnector.duplicatePriceText(tab, item_.getText().toString(), text.getText().toString())) {
                ViewUtils.toastLong(ctx, R.string.error_item_exists);
                return;
            }
            // The row takes the section text as it stands in item_, picked or typed.
            MDPrice newObj = new MDPrice(-1, item_.getEditableText().toString(), text.getText().toString(), measure.getText().toString(), price.getText().toString());
            // Unlike the job dialog, the copy goes into the material base through insertBaseMat.
            mDBConnector.insertBaseMat(newObj);
            ViewUtils.toastLong(ctx,R.string.ok);
            // Refreshes only if a fragment tagged "ObjListTextMat" exists, calling updateList on
            // the host activity cast to ObjListTextMat.
            if (getParentFragmentManager().findFragmentByTag("ObjListTextMat") != null) {
                ((ObjListTextMat) Objects.requireNonNull(ctx)).updateList();
            }
        }
        // Reached for any clicked view; only the validation returns above keep the dialog open.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after a cancel as well, so the connection is released on every exit.
        mDBConnector.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
