/*
 * Asks for an export file name and shows format and mode choices for exporting the base. The name
 * comes from the "filename" argument, or from a default string when that key is missing, and an
 * empty entry on OK falls back to the same default. The format A and B icons and mode B are made
 * non-clickable. The mode listener shows format C for mode A, and for mode B it hides format C and
 * switches to format A. On OK the chosen name is stored in fileName and the dialog is dismissed.
 */
package ru.obvador.foreman_free.smeta.dialogs;

import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.smeta.db.DBSmeta;

public class DialogExportBase extends DialogFragment
    implements View.OnClickListener {
    /**
     * Holds the argument or default name until OK replaces it with the field's text.
     */
    public String fileName;
    public RadioButton radioA;
    public RadioButton radioB;
    public RadioButton radioFormatC;
    public RadioButton radioFormatA;
    public RadioButton radioFormatB;
    public RadioGroup group;
    public EditText fileNameEdit;
    public Button okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        new DBSmeta(getActivity());
        // Requested before the layout is inflated, as dialog window features require.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_backup, container, false);
        // radio
        radioFormatA = v.findViewById(R.id.radioFormatA);
        radioFormatB = v.findViewById(R.id.radioFormatB);
        radioFormatC = v.findViewById(R.id.radioFormatC);
        group = v.findViewById(R.id.groupMode);
        radioA = v.findViewById(R.id.radioModeA);
        radioB = v.findViewById(R.id.radioModeB);
        okButton = v.findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        fileNameEdit = v.findViewById(R.id.fileNameEdit);
        // The hint shows the default name, the one an empty field will produce on OK.
        fileNameEdit.setHint(getActivity().getString(R.string.default_export_base_name)); //hint
        // name
        Bundle bundle = getArguments();
        // Bundle.getString with a default returns that default when "filename" is absent.
        fileName = bundle.getString("filename", getActivity().getString(R.string.default_export_base_name));
        fileNameEdit.setText(fileName);
        // Puts the cursor after the prefilled name so typing appends to it.
        fileNameEdit.setSelection(fileNameEdit.length());
        // set icon
        radioFormatA.setButtonDrawable(R.drawable.ic_format_1);
        radioFormatB.setButtonDrawable(R.drawable.ic_format_2);
        radioFormatC.setButtonDrawable(R.drawable.ic_format_3);
        // An empty StateListDrawable removes the radio circle from both mode buttons on these
        // older platform versions.
        if (Build.VERSION.SDK_INT < 21) {  //ручная обработка состояния
            radioA.setButtonDrawable(new StateListDrawable());
            radioB.setButtonDrawable(new StateListDrawable());
        }
        radioFormatA.setClickable(false);
        radioFormatB.setClickable(false);
        radioB.setClickable(false);
        group.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioModeA:
                    radioFormatC.setVisibility(View.VISIBLE);
                    break;
                case R.id.radioModeB:
                    radioFormatC.setVisibility(View.GONE);
                    radioFormatA.setChecked(true);
                    break;
                default:
                    break;
            }
        });
        // Format C is the preselected choice when the dialog opens.
        radioFormatC.setChecked(true);
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                // Example: an empty field gives the default export name, while "backup1" is kept
                // as typed.
                fileName = fileNameEdit.getText().length() == 0 ?
                    getActivity().getString(R.string.default_export_base_name) :
                    fileNameEdit.getText().toString();
                radioFormatA.isChecked();
                radioFormatB.isChecked();
                radioFormatC.isChecked();
                dismiss();
                break;
        }
    }
}
