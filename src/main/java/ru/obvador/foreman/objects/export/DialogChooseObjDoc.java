/*
 * A dialog that offers three export choices for one record, named by the "main_id" and "object_id"
 * arguments. Each button builds an argument bundle with those same two ids, opens the matching
 * export dialog and then dismisses itself. The act choice is refused with a toast when the done
 * sums of both the "Smeta" and "Materials" tables are zero for main_id. When the view is created
 * it also warns once if either table holds an empty item for main_id.
 */
package ru.obvador.foreman.objects.export;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogChooseObjDoc extends DialogFragment {

    private DBObjects mDBConnector;
    private long main_id;
    private long object_id;
    static final String tab_JOB = "Smeta";
    static final String tab_MAT = "Materials";
    Button est, akt, list;
    Context ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title bar is removed before the view is returned, because a window feature has to be
        // requested before the dialog gets its content.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ctx = requireActivity();
        mDBConnector = new DBObjects(getActivity());
        // Both ids are required arguments; a missing key reads as 0 and is passed on unchanged to
        // every export dialog.
        object_id = requireArguments().getLong("object_id");
        main_id = requireArguments().getLong("main_id");
        View view = inflater.inflate(R.layout.dialog_choose_doc, container);

        est =  view.findViewById(R.id.est);
        akt =  view.findViewById(R.id.akt);
        list =  view.findViewById(R.id.list);

        est.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogExpObjEst dlg = new DialogExpObjEst();
                Bundle b = new Bundle();
                b.putLong("main_id", main_id);
                b.putLong("object_id", object_id);
                dlg.setArguments(b);
                // The next dialog is shown through the activity's fragment manager, so it stays
                // open after this dialog is dismissed on the next line.
                dlg.show(requireActivity().getSupportFragmentManager(), this.getClass().getSimpleName());
                dismiss();
            }
        });

        akt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sums must be zero to block, so a single done job or a single done material
                // is enough to open the act export.
                if(mDBConnector.Sum_done(tab_JOB, main_id)==0
                        && mDBConnector.Sum_done(tab_MAT, main_id)==0){
                    ViewUtils.toastLong(ctx, ctx.getString(R.string.no_done_items));
                    return;
                }
                DialogExpObjAkt dlg = new DialogExpObjAkt();
                Bundle b = new Bundle();
                b.putLong("main_id", main_id);
                b.putLong("object_id", object_id);
                dlg.setArguments(b);
                dlg.show(requireActivity().getSupportFragmentManager(), this.getClass().getSimpleName());
                dismiss();
            }
        });

        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogExpObjList dlg = new DialogExpObjList();
                Bundle b = new Bundle();
                b.putLong("main_id", main_id);
                b.putLong("object_id", object_id);
                dlg.setArguments(b);
                dlg.show(requireActivity().getSupportFragmentManager(), this.getClass().getSimpleName());
                dismiss();
            }
        });
        boolean s1 = mDBConnector.Check_empty_item(tab_JOB, main_id);
        boolean s2 = mDBConnector.Check_empty_item(tab_MAT, main_id);
        // Both checks have already run, so at most one toast appears even when both tables report
        // an empty item.
        if(s1 | s2) ViewUtils.toastLong(ctx, R.string.error_empty_item);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d("Dialog 1", "Dialog 1: onDismiss");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
