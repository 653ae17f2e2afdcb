/*
 * Shows a dialog that copies a price entry into a job section the user chooses. onCreateView reads
 * the "id" and "tab" arguments and opens a DBSmeta connection. It then fills the section and unit
 * dropdowns and prefills name, unit and price from the entry with that id. Pressing OK checks the
 * fields, rejects a name already present in the chosen section, inserts a new MDPrice through
 * insertPriceJob and refreshes the list host if one is attached. The connection lives from
 * onCreateView until onDismiss, so all queries must run in between.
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

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.est.ObjListText;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogCopyJob extends DialogFragment implements View.OnClickListener{
    /**
     * Opened in onCreateView and closed in onDismiss; onClick relies on it still being open.
     */
    DBSmeta mDBConnector;
    Context ctx;
    SpinnerET measure, item_;
    long id;
    /**
     * tab is the table name handed to the duplicate check; item is set to an empty string and not
     * read here.
     */
    String tab, item;
    EditText text, price;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ctx = getActivity();
        mDBConnector = new DBSmeta(ctx);
        String currency = PrefsUtil.currency();
        // requireArguments throws if the dialog was shown without arguments, so the caller must
        // supply "id" and "tab".
        id = requireArguments().getLong("id");
        tab = requireArguments().getString("tab");
        item = "";

        View v = inflater.inflate(R.layout.dialog_smeta_copy, container);
        v.findViewById(R.id.ok).setOnClickListener(this);
        item_ = v.findViewById(R.id.item);
        text = v.findViewById(R.id.text);
        measure = v.findViewById(R.id.measure);

        // The section field is editable text backed by a dropdown, so the user may pick an
        // existing job section from listItemsBaseJob or type one.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, mDBConnector.listItemsBaseJob());
        item_.setAdapter(adapter);
        item_.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        ArrayAdapter<String> adapter_to = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, mDBConnector.list_units());
        measure.setAdapter(adapter_to);
        price = v.findViewById(R.id.price);
        // Clicks on the price field go to a CalcPaste listener bound to this same field.
        price.setOnClickListener(new CalcPaste(price, "m"));

        // Each of the three prefill lines queries selectPRICE(id) again; all three read the same
        // row.
        text.setText(mDBConnector.selectPRICE(id).getText());
        measure.setText(mDBConnector.selectPRICE(id).getMeasure());
        price.setText(mDBConnector.selectPRICE(id).getPrice());

        ((TextView)v.findViewById(R.id.currency)).setText(currency);

        getDialog().setTitle(getString(R.string.copy_to));
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // One empty field among name, unit and price blocks the save; the section is checked
            // separately so it can show its own message.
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
            // The new row takes the section text exactly as it stands in item_, whether picked
            // from the list or typed.
            MDPrice newObj = new MDPrice(-1, item_.getEditableText().toString(), text.getText().toString(), measure.getText().toString(), price.getText().toString());
            mDBConnector.insertPriceJob(newObj);
            ViewUtils.toastLong(ctx,R.string.ok);
            // The list is refreshed only when a fragment tagged "ObjListText" is present, and
            // updateList is called on the host activity cast to ObjListText.
            if (getParentFragmentManager().findFragmentByTag("ObjListText") != null) {
                ((ObjListText) Objects.requireNonNull(ctx)).updateList();
            }
        }
        // Any click that reaches here closes the dialog; only the validation returns above keep it
        // open.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A cancel also ends in onDismiss, so the connection is released on every exit.
        mDBConnector.close();
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }

}
