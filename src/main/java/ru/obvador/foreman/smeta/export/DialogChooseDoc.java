/*
 * Shows a title-less dialog with three buttons that choose the export document for the estimate
 * named by the "name_id" argument: estimate, act or list. Each button opens its own export dialog
 * with the same name_id and then dismisses this one. The act button is refused with a toast unless
 * the Smeta or Materials table has a non-zero done sum. When the view is built, a toast also warns
 * if Check_zero_value reports either table.
 */
package ru.obvador.foreman.smeta.export;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogChooseDoc extends DialogFragment {

    private static final String tab_JOB = "Smeta";
    private static final String tab_MAT = "Materials";
    Button est, akt, list;
    Context ctx;
    private DBSmeta mDBConnector;
    long name_id;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hides the title bar of the dialog window hosting this fragment.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        ctx = requireActivity();
        mDBConnector = new DBSmeta(getActivity());
        // requireArguments throws when no arguments were set, so callers must supply a Bundle
        // holding "name_id".
        name_id = requireArguments().getLong("name_id");
        View v = inflater.inflate(R.layout.dialog_choose_doc, container);

        est = v.findViewById(R.id.est);
        akt = v.findViewById(R.id.akt);
        list = v.findViewById(R.id.list);

        est.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // создаем диалог
                DialogExpEst myDialogFragment = new DialogExpEst();

                Bundle args = new Bundle();
                args.putLong("name_id", name_id);

                // передаем аргументы во фрагмент
                myDialogFragment.setArguments(args);

                // покажем фрагмент
                myDialogFragment.show(requireActivity().getSupportFragmentManager(), getClass().getSimpleName());
                // This chooser is dismissed after the next dialog is shown, so only the export
                // dialog stays open.
                dismiss();
            }
        });

        akt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Если не заполнены колонки Выполнено
                if (!(mDBConnector.Sum_done(tab_JOB, name_id) != 0 ||
                        mDBConnector.Sum_done(tab_MAT, name_id) != 0)) {

                    ViewUtils.toastLong(ctx, ctx.getString(R.string.no_done_items));

                } else {
                    // создаем диалог
                    DialogExpAkt myDialogFragment = new DialogExpAkt();

                    Bundle args = new Bundle();
                    args.putLong("name_id", name_id);

                    // передаем аргументы во фрагмент
                    myDialogFragment.setArguments(args);

                    // покажем фрагмент
                    myDialogFragment.show(requireActivity().getSupportFragmentManager(), getClass().getSimpleName());
                    dismiss();
                }
            }
        });

        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // создаем диалог
                DialogExpList myDialogFragment = new DialogExpList();

                Bundle args = new Bundle();
                args.putLong("name_id", name_id);

                // передаем аргументы во фрагмент
                myDialogFragment.setArguments(args);

                // покажем фрагмент
                myDialogFragment.show(requireActivity().getSupportFragmentManager(), getClass().getSimpleName());
                dismiss();
            }
        });

        // The non-short-circuit | runs the check on both tables, and a single toast shows if
        // either reports.
        if (mDBConnector.Check_zero_value(tab_JOB, name_id) |
                mDBConnector.Check_zero_value(tab_MAT, name_id)) {

            ViewUtils.toastLong(ctx, R.string.error_empty_item);
        }

        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {

        super.onDismiss(dialog);

        // Logs each dismissal, whether from a button or from cancelling the dialog.
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

}
