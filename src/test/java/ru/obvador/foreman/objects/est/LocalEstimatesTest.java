package ru.obvador.foreman.objects.est;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.adapters.LocalList.SwipeAndDragHelper;
import ru.obvador.foreman.objects.adapters.exp_adapter.util.ItemTouchHelperCallback;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.objects.dialogs.DialogNewMain;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;

@RunWith(RobolectricTestRunner.class)
public class LocalEstimatesTest {

    private static RecyclerView list(android.view.View v) {
        RecyclerView rv = v.findViewById(R.id.list);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static void addLocal(ListLocalS1 a, String name) {
        a.Add(null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ET)).setText(name);
        d.findViewById(R.id.ok).performClick();
        assertEquals(ObjListEst.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void localEstimatesAreAddedDraggedAndSwipedAway() {
        DBObjects db = new DBObjects(Robolectric.setupActivity(android.app.Activity.class));
        long object = db.insertObject(new MDObject(-1, System.currentTimeMillis(), "Дом"));

        // a new estimate of the object (ListMain -> DialogNewMain, which returns its main_id)
        ListMain lm = Robolectric.buildActivity(ListMain.class, new Intent().putExtra("object_id", object)).setup().get();
        lm.Add(null);
        DialogNewMain nm = Robolectric.buildActivity(DialogNewMain.class,
                new Intent(lm, DialogNewMain.class).putExtra("object_id", object)).setup().get();
        nm.findViewById(R.id.ok).performClick();
        lm.onActivityResult(0, shadowOf(nm).getResultCode(), shadowOf(nm).getResultIntent());
        Intent local = shadowOf(lm).getNextStartedActivity();
        assertEquals(ListLocalS1.class.getName(), local.getComponent().getClassName());
        long main = local.getLongExtra("main_id", 0);
        assertEquals(1, db.selectMain(main).getNum());

        // two local estimates, then the second dragged above the first
        ListLocalS1 ls1 = Robolectric.buildActivity(ListLocalS1.class, local).setup().get();
        addLocal(ls1, "КУХНЯ");
        addLocal(ls1, "ВАННАЯ");
        ls1.updateList();
        RecyclerView rv = list(ls1.getWindow().getDecorView());
        assertEquals(2, rv.getAdapter().getItemCount());
        new SwipeAndDragHelper(ls1.mAdapter1).onMove(rv, rv.findViewHolderForAdapterPosition(1), rv.findViewHolderForAdapterPosition(0));
        ArrayList<MDNameLocal> names = db.names_local(main);
        assertEquals("ВАННАЯ", names.get(0).getName());
        assertEquals("КУХНЯ", names.get(1).getName());

        // the other list of the same estimate opens a local estimate as an expandable list,
        // where a row swiped away is deleted after the confirmation
        long kitchen = names.get(1).getID();
        DBSmeta sm = new DBSmeta(ls1);
        sm.insertJob(new MDSmeta(-1, 1, "Плитка", 10, "м2", 500, 5000, "ПОЛ", kitchen, 0, 0, 1, 1, "", main, object));
        sm.insertJob(new MDSmeta(-1, 2, "Затирка", 10, "м2", 100, 1000, "ПОЛ", kitchen, 0, 0, 1, 1, "", main, object));
        ListLocalS ls = Robolectric.buildActivity(ListLocalS.class, local).setup().get();
        assertEquals(2, list(ls.getWindow().getDecorView()).getAdapter().getItemCount());
        ObjListEstExp exp = Robolectric.buildActivity(ObjListEstExp.class, new Intent(local)
                .putExtra("name_id", kitchen)).setup().get();
        // there a row is dragged below the next one, then the last row is swiped away
        RecyclerView rows = list(exp.page1);
        ItemTouchHelperCallback touch = new ItemTouchHelperCallback(exp.mAdapterJob);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(touch.onMove(rows, rows.findViewHolderForAdapterPosition(1), rows.findViewHolderForAdapterPosition(2)));
        touch.onSwiped(rows.findViewHolderForAdapterPosition(2), ItemTouchHelper.START);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, sm.SumEst("Smeta", kitchen), 0.001);
        assertEquals(1, db.list_est(kitchen, "Smeta").get(0).get(0).getPosition());
    }
}
