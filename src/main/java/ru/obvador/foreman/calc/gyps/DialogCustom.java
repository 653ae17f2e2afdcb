/*
 * Dialog fragment where the user enters a length and a width. Both fields are prefilled from the
 * "l" and "w" arguments, defaulting to 2500 and 1200, and both take CalcPaste click handlers with
 * unit "mm". On OK the two parsed values go to the host activity's onAttached. The parent fragment
 * manager is checked for a fragment tagged GypsRoof, GypsPart or GypsWall, and that tag decides
 * which type the activity is cast to. After a successful OK the dialog dismisses itself.
 */
package ru.obvador.foreman.calc.gyps;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.filters.Ftr;

public class DialogCustom extends DialogFragment implements View.OnClickListener {


    private EditText L, W;
    Context ctx;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Hides the dialog's title bar before the layout is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.gyps_custom, container);
        v.findViewById(R.id.ok).setOnClickListener(this);
        ctx = getActivity();
        L = v.findViewById(R.id.l);
        W = v.findViewById(R.id.w);
        // requireArguments throws when the fragment was created without an arguments bundle. The
        // defaults cover only missing keys.
        L.setText(DF.num(requireArguments().getDouble("l", 2500)));
        W.setText(DF.num(requireArguments().getDouble("w", 1200)));
        L.setOnClickListener(new CalcPaste(L, "mm"));
        W.setOnClickListener(new CalcPaste(W, "mm"));

        return v;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.ok) {

            // When Ftr.et flags either field, the toast is shown and the return skips dismiss(),
            // so the dialog stays open for correction.
            if (Ftr.et(W) || Ftr.et(L)) {
                Toast.makeText(ctx, R.string.error_no_value, Toast.LENGTH_LONG).show();
                return;
            }
            // The three tag checks are independent. If more than one tagged fragment exists,
            // onAttached is called once per match, each time with the same L and W.
            if(getParentFragmentManager().findFragmentByTag("GypsRoof")!=null)
                Objects.requireNonNull((GypsRoof) getActivity()).onAttached(Ftr.getD(L), Ftr.getD(W));
            if (getParentFragmentManager().findFragmentByTag("GypsPart")!=null)
                Objects.requireNonNull((GypsPart) getActivity()).onAttached(Ftr.getD(L), Ftr.getD(W));
            if (getParentFragmentManager().findFragmentByTag("GypsWall")!=null)
                Objects.requireNonNull((GypsWall) getActivity()).onAttached(Ftr.getD(L), Ftr.getD(W));
        }
        // Reached for any clicked view that is not a failed OK validation.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("Dialog 1", "Dialog 1: onCancel");
    }
}
