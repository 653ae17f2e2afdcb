/*
 * Shows a title-less dialog that shares one or more jobs as text, the jobs coming from the long
 * array under "name_id". The first mode button and both format icons are made non-clickable, and
 * the form opens with the second mode button and the share format checked. When exactly one job
 * has both job lines and material lines, an options group lets the user ask for totals, materials
 * or both. On OK the text is built only if radioMode and radioSend are both checked: SendText
 * renders each job, and the joined result goes to FileUtil.sendText. Every other mode and format
 * pick opens DialogDemo instead.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.DialogDemo;
import ru.obvador.foreman_free.other.utils.FileUtil;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.export.SendText;

public class DialogCheckExp extends DialogFragment implements View.OnClickListener {
    /**
     * Set on OK when option A or C is checked, and passed to SendText for every job.
     */
    public boolean includeTotals;
    /**
     * Set on OK when option B or C is checked, so option C turns on both flags.
     */
    public boolean includeMaterials;
    public RadioButton radioModeB;
    public RadioButton radioOptionA;
    public RadioButton radioOptionC;
    public RadioButton radioOptionB;
    public RadioGroup groupOptions;
    public RadioGroup groupMode;
    public RadioButton radioDemoA;
    public RadioButton radioDemoB;
    public RadioButton radioSend;
    public RadioButton radioMode;
    public RadioButton radioExtra;
    public RadioButton radioModeA;
    /**
     * One block of shared text is produced per entry, in array order.
     */
    public long[] jobIds;
    public Button okButton;
    public DBSmeta db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        db = new DBSmeta(getActivity());
        Bundle bundle = getArguments();
        // The arguments bundle must carry a long array under "name_id", because its length is read
        // before the view is returned.
        jobIds = bundle.getLongArray("name_id");
        // A window feature must be requested before content is added, so this runs ahead of
        // inflating and returning the layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_share_txt, container, false);
        radioOptionA = v.findViewById(R.id.radioOptionA);
        radioOptionB = v.findViewById(R.id.radioOptionB);
        radioOptionC = v.findViewById(R.id.radioOptionC);
        groupOptions = v.findViewById(R.id.groupOptions);
        radioDemoA = v.findViewById(R.id.radioFormatA);
        radioDemoB = v.findViewById(R.id.radioFormatB);
        // The share option reuses the third format id and stays hidden until the mode listener
        // shows it.
        radioSend = v.findViewById(R.id.radioFormatC);
        radioSend.setVisibility(View.GONE);
        groupMode = v.findViewById(R.id.groupMode);

        radioModeA = v.findViewById(R.id.radioModeA);
        radioModeB = v.findViewById(R.id.radioModeB);

        radioMode = v.findViewById(R.id.radioMode);
        radioExtra = v.findViewById(R.id.radioExtra);
        okButton = v.findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        radioDemoA.setButtonDrawable(R.drawable.ic_format_1);
        radioDemoB.setButtonDrawable(R.drawable.ic_format_2);
        radioSend.setButtonDrawable(R.drawable.ic_share);
        radioDemoA.setClickable(false); // чтобы не нажималось
        radioDemoB.setClickable(false);
        // An empty StateListDrawable draws nothing, so on these older platform versions the four
        // buttons show no radio circle.
        if (Build.VERSION.SDK_INT < 21) {  //ручная обработка состояния
            radioMode.setButtonDrawable(new StateListDrawable());
            radioExtra.setButtonDrawable(new StateListDrawable());
            radioModeA.setButtonDrawable(new StateListDrawable());
            radioModeB.setButtonDrawable(new StateListDrawable());
        }
        // Registered before the setChecked calls below so that checking mode B fires it. Mode A
        // hides the share option and falls back to format A; mode B reveals the share option.
        groupMode.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioModeA:
                    radioSend.setVisibility(View.GONE);
                    radioDemoA.setChecked(true);
                    break;
                case R.id.radioModeB:
                    radioSend.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        });
        radioModeA.setClickable(false); // чтобы не нажималось
        // Through the listener above this makes radioSend visible before it is checked on the next
        // line.
        radioModeB.setChecked(true);
        radioSend.setChecked(true);
        // Example: jobIds {7} with LenJob 3 and LenMat 2 shows the options. Two ids, or a job with
        // no materials, leave the group as the layout sets it.
        if (jobIds.length == 1 && db.LenJob(jobIds[0]) > 0 & db.LenMat(jobIds[0]) > 0) {
            groupOptions.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                // Example: option C checked gives both flags true, and option A gives totals only.
                // With the group never shown, nothing is checked and both flags stay false.
                includeTotals = radioOptionA.isChecked() | radioOptionC.isChecked();
                includeMaterials = radioOptionB.isChecked() | radioOptionC.isChecked();
                if (radioMode.isChecked()) {
                    if (radioDemoA.isChecked())
                        new DialogDemo().show(getActivity().getFragmentManager(), "DialogDemo");
                    if (radioDemoB.isChecked())
                        new DialogDemo().show(getActivity().getFragmentManager(), "DialogDemo");
                    if (radioSend.isChecked()) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // Two ids give "text1\n\ntext2\n\n". Each job is followed by a blank line,
                        // including the last.
                        for (long jobId : jobIds) {
                            stringBuilder.append(new SendText()
                                .Text(getActivity(), jobId, includeTotals, includeMaterials));
                            stringBuilder.append("\n\n");
                        }
                        // Hands the joined text to FileUtil.sendText together with the app name
                        // string.
                        FileUtil.sendText(getActivity(), stringBuilder.toString(),
                            getString(R.string.app_name));
                    }
                } else {
                    // In this branch every format choice only opens DialogDemo, and no text is
                    // built.
                    if (radioDemoA.isChecked())
                        new DialogDemo().show(getActivity().getFragmentManager(), "DialogDemo");
                    if (radioDemoB.isChecked())
                        new DialogDemo().show(getActivity().getFragmentManager(), "DialogDemo");
                    if (radioSend.isChecked())
                        new DialogDemo().show(getActivity().getFragmentManager(), "DialogDemo");
                }
                // Runs after every OK path, so the dialog closes whether text was sent or the demo
                // was shown.
                dismiss();
                break;
        }
    }
}
