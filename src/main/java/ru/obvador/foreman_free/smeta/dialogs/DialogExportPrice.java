/*
 * Asks for an export file name and offers a choice of blank layouts through radio buttons in a
 * dialog without a title. onCreateView pre-fills the name from the "filename" argument, falling
 * back to the untitled string, and wires a listener on the state group that shows or hides the
 * default option. onClick handles only the OK button: it resolves the final name into fileName and
 * dismisses.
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

public class DialogExportPrice extends DialogFragment implements View.OnClickListener {

    public EditText fileNameInput;
    public RadioButton radioOne;
    public RadioButton radioTwo;
    public RadioButton radioDefault;
    public RadioGroup radioGroup;
    public RadioButton radioStateA;
    public RadioButton radioStateB;
    public Button okButton;
    /**
     * Holds the name to use; set from the arguments on creation and replaced on OK.
     */
    public String fileName;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOk:
                // An emptied field falls back to the untitled string, so fileName is never empty
                // after OK.
                if (fileNameInput.getText().length() == 0) {
                    fileName = getActivity().getString(R.string.untitled);
                } else {
                    fileName = fileNameInput.getText().toString();
                }
                if (radioOne.isChecked()) {

                }
                if (radioTwo.isChecked()) {

                }
                if (radioDefault.isChecked()) {

                }
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DBSmeta db = new DBSmeta(getActivity());
        // Requesting no title must happen before the dialog's content is set, which is why it
        // comes first here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with attachToRoot false because the DialogFragment attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.dialog_export, container, false);
        radioOne = (RadioButton) view.findViewById(R.id.radioOne);
        radioTwo = (RadioButton) view.findViewById(R.id.radioTwo);
        radioDefault = (RadioButton) view.findViewById(R.id.radioDefault);
        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radioStateA = (RadioButton) view.findViewById(R.id.state_A);
        radioStateB = (RadioButton) view.findViewById(R.id.state_B);
        okButton = (Button) view.findViewById(R.id.buttonOk);
        okButton.setOnClickListener(this);
        fileNameInput = (EditText) view.findViewById(R.id.input);
        fileNameInput.setHint(getActivity().getString(R.string.untitled));
        // getArguments must be non-null; a missing "filename" key gives the untitled string.
        fileName = getArguments().getString("filename", getActivity().getString(R.string.untitled));
        fileNameInput.setText(fileName);
        fileNameInput.setSelection(fileNameInput.length());
        radioOne.setButtonDrawable(R.drawable.blank_one);
        radioTwo.setButtonDrawable(R.drawable.blank_two);
        radioDefault.setButtonDrawable(R.drawable.blank_default);
        // Before Lollipop the two state buttons get an empty StateListDrawable, which draws no
        // button indicator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            radioStateA.setButtonDrawable(new StateListDrawable());
            radioStateB.setButtonDrawable(new StateListDrawable());
        }
        // These three buttons ignore the user's taps, so their checked state changes only from
        // code such as the listener below.
        radioOne.setClickable(false);
        radioTwo.setClickable(false);
        radioStateB.setClickable(false);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // state_A brings the default option back; state_B hides it and checks radioOne in
                // its place.
                switch (checkedId) {
                    case R.id.state_A:
                        radioDefault.setVisibility(View.VISIBLE);
                        break;
                    case R.id.state_B:
                        radioDefault.setVisibility(View.GONE);
                        radioOne.setChecked(true);
                        break;
                }
            }
        });
        // The default blank starts checked each time the view is created.
        radioDefault.setChecked(true);
        return view;
    }
}
