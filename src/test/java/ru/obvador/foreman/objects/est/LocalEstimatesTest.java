/*
 * Follows one estimate of an object through its two list screens. A main estimate is created via
 * DialogNewMain, local estimates are added to it and reordered by drag, and jobs in one of them
 * are dragged, swiped away and totalled. Finally the first local estimate is deleted, and the test
 * checks that the positions of the others are renumbered. Every screen is built over the same
 * database, so a change made on one screen shows up when the next one is created or reloaded.
 */
package ru.obvador.foreman.objects.est;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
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
import ru.obvador.foreman.tools.utils.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class LocalEstimatesTest {

    /**
     * Takes any root (a decor view or a pager page) and lays its list out at a fixed size, since
     * an unmeasured RecyclerView binds no rows to inspect or touch.
     */
    private static RecyclerView list(android.view.View v) {
        RecyclerView rv = v.findViewById(R.id.list);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static void addLocal(ListLocalS1 a, String name) {
        a.Add(null);
        // ListLocalS1 asks for the name in a plain Dialog, not in an activity, so the latest
        // dialog shown is the one to fill in.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ET)).setText(name);
        d.findViewById(R.id.ok).performClick();
        // Once the name is accepted the screen goes straight into the new local estimate's
        // contents, ObjListEst.
        assertEquals(ObjListEst.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void localEstimatesAreAddedDraggedAndSwipedAway() {
        // Any activity serves as the context here; DBObjects opens the same database that the
        // screens built later read.
        DBObjects db = new DBObjects(Robolectric.setupActivity(android.app.Activity.class));
        long object = db.insertObject(new MDObject(-1, System.currentTimeMillis(), "Дом"));

        // a new estimate of the object (ListMain -> DialogNewMain, which returns its main_id)
        ListMain lm = Robolectric.buildActivity(ListMain.class, new Intent().putExtra("object_id", object)).setup().get();
        // The add button starts DialogNewMain, but the start is not read back; an equivalent
        // intent carrying the object id is built in its place.
        lm.findViewById(R.id.add).performClick();
        DialogNewMain nm = Robolectric.buildActivity(DialogNewMain.class,
                new Intent(lm, DialogNewMain.class).putExtra("object_id", object)).setup().get();
        nm.findViewById(R.id.ok).performClick();
        // DialogNewMain returns the new main_id, which ListMain passes on to ListLocalS1.
        lm.onActivityResult(0, shadowOf(nm).getResultCode(), shadowOf(nm).getResultIntent());
        Intent local = shadowOf(lm).getNextStartedActivity();
        assertEquals(ListLocalS1.class.getName(), local.getComponent().getClassName());
        long main = local.getLongExtra("main_id", 0);
        // This is the object's first estimate, so it is numbered 1.
        assertEquals(1, db.selectMain(main).getNum());
        // the list shows the new estimate, no longer the empty label
        assertEquals(1, list(lm.getWindow().getDecorView()).getChildCount());
        // The empty label must be hidden once a row exists; assertNotEquals accepts either GONE or
        // INVISIBLE.
        assertNotEquals(View.VISIBLE, lm.findViewById(R.id.empty).getVisibility());

        // two local estimates, then the second dragged above the first
        ListLocalS1 ls1 = Robolectric.buildActivity(ListLocalS1.class, local).setup().get();
        addLocal(ls1, "КУХНЯ");
        addLocal(ls1, "ВАННАЯ");
        // The two names were added after the list was first loaded, so it has to be reloaded
        // before it holds both.
        ls1.updateList();
        RecyclerView rv = list(ls1.getWindow().getDecorView());
        assertEquals(2, rv.getAdapter().getItemCount());
        // Moving the row at position 1 (ВАННАЯ) onto position 0 saves the new order, and
        // names_local reads it back in that order.
        new SwipeAndDragHelper(ls1.mAdapter1).onMove(rv, rv.findViewHolderForAdapterPosition(1), rv.findViewHolderForAdapterPosition(0));
        ArrayList<MDNameLocal> names = db.names_local(main);
        assertEquals("ВАННАЯ", names.get(0).getName());
        assertEquals("КУХНЯ", names.get(1).getName());

        // the other list of the same estimate opens a local estimate as an expandable list,
        // where a row swiped away is deleted after the confirmation
        long kitchen = names.get(1).getID();
        DBSmeta sm = new DBSmeta(ls1);
        // Two rows in the same group ПОЛ with positions 1 and 2 and sums 5000 and 1000; the
        // numbers traced below depend on these values.
        sm.insertJob(new MDSmeta(-1, 1, "Плитка", 10, "м2", 500, 5000, "ПОЛ", kitchen, 0, 0, 1, 1, "", main, object));
        sm.insertJob(new MDSmeta(-1, 2, "Затирка", 10, "м2", 100, 1000, "ПОЛ", kitchen, 0, 0, 1, 1, "", main, object));
        // both done, the first two days ago, the second today
        long today = System.currentTimeMillis();
        // list_est returns one list per group; both jobs share a single group, so index 0 holds
        // them both.
        ArrayList<MDSmeta> floor = db.list_est(kitchen, "Smeta").get(0);
        for (int i = 0; i < 2; i++) {
            sm.done_setCheck(floor.get(i).getID(), "Smeta", true);
            // For i = 0 the offset is 1 × 2 × 86400000 ms, which is two days back; for i = 1 it is
            // 0, which is today.
            sm.updateDateDone(floor.get(i).getID(), "Smeta", today - (1 - i) * 2 * 86400000L);
        }
        ListLocalS ls = Robolectric.buildActivity(ListLocalS.class, local).setup().get();
        // ListLocalS shows the same two local estimates that ListLocalS1 manages.
        assertEquals(2, list(ls.getWindow().getDecorView()).getAdapter().getItemCount());
        ObjListEstExp exp = Robolectric.buildActivity(ObjListEstExp.class, new Intent(local)
                .putExtra("name_id", kitchen)).setup().get();
        // there a row is dragged below the next one, then the last row is swiped away
        RecyclerView rows = list(exp.page1);
        ItemTouchHelperCallback touch = new ItemTouchHelperCallback(exp.mAdapterJob);
        // Three rows: the ПОЛ group header, then Плитка at 1 and Затирка at 2.
        assertEquals(3, rows.getAdapter().getItemCount());
        // the group, done in full, shows the day its last row was done
        TextView groupDate = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.date_done);
        // Since both rows are done, the header takes the later of their two dates, which is today.
        assertEquals(PrefsUtil.sdf_d_m_y().format(today), groupDate.getText().toString());
        // Dragging row 1 below row 2 leaves Затирка at 1 and Плитка at 2.
        assertTrue(touch.onMove(rows, rows.findViewHolderForAdapterPosition(1), rows.findViewHolderForAdapterPosition(2)));
        // After the drag the swiped row at 2 is Плитка, so it is Плитка that the confirmation
        // deletes.
        touch.onSwiped(rows.findViewHolderForAdapterPosition(2), ItemTouchHelper.START);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With Плитка (5000) gone only Затирка's 1000 is left, and its position becomes 1.
        assertEquals(1000, sm.SumEst("Smeta", kitchen), 0.001);
        assertEquals(1, db.list_est(kitchen, "Smeta").get(0).get(0).getPosition());

        // deleting the first local estimate renumbers the other one to position 1
        ls1.updateList();
        // The long click has to go to the row's root_view child, where the row listens for it, not
        // to itemView.
        list(ls1.getWindow().getDecorView()).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.root_view).performLongClick();
        ls1.onActionItemClicked(null, new RoboMenuItem(R.id.del));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting ВАННАЯ at list position 0 leaves КУХНЯ as the only local estimate of the main
        // estimate.
        assertEquals(kitchen, (long) db.ListLocalEst(main).get(0));
        // Positions are read straight from the Names table, because the position has to be checked
        // as stored.
        Cursor c = db.mDB.rawQuery("SELECT position FROM Names WHERE _id = ?", new String[]{String.valueOf(kitchen)});
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
