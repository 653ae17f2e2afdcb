/*
 * Walks one estimate through its life on the estimates list, ListName, starting from the main
 * menu. Creating and copying both go through DialogDetails, whose result the details helper hands
 * back by hand to ListName.onActivityResult, with request 0 for a new estimate and 1 for a copy.
 * The test then renames the estimate in Details, records payments, and copies, archives and
 * deletes it. For those last three it long-presses the first row of the last pager page, which
 * starts the action mode. DBSmeta checks each step: names1 for active estimates, names_archive for
 * archived ones, and SumEst for the rows a copy carries.
 */
package ru.obvador.foreman.smeta.est;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuMain;
import ru.obvador.foreman.smeta.PagerFragNameSmeta;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.smeta.details.FirstFragment;
import ru.obvador.foreman.smeta.details.Payment;
import ru.obvador.foreman.smeta.dialogs.DialogDetails;
import ru.obvador.foreman.smeta.prefs.ClientSmeta;

@RunWith(RobolectricTestRunner.class)
public class EstimateListTest {

    /**
     * Fills DialogDetails, which ListName starts for a result (request 0 for a new estimate, 1 for
     * a copy), and hands its result back; a client, when given, is added from its client list.
     */
    private static void details(ListName a, int request, String name, String client, String note) {
        // DialogDetails is the activity ListName has just started; its intent is taken from the
        // shadow.
        Intent start = shadowOf(a).getNextStartedActivity();
        DialogDetails d = Robolectric.buildActivity(DialogDetails.class, start).setup().get();
        ((EditText) d.findViewById(R.id.object)).setText(name);
        ((EditText) d.findViewById(R.id.note)).setText(note);
        if (client != null) {
            // The client button opens a list dialog whose first item starts ClientSmeta for a
            // result; the saved client returns to DialogDetails through receiveResult with
            // ClientSmeta's result intent.
            d.findViewById(R.id.client).performClick();
            ((ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
            Intent add = shadowOf(d).getNextStartedActivityForResult().intent;
            ClientSmeta c = Robolectric.buildActivity(ClientSmeta.class, add).setup().get();
            ((EditText) c.findViewById(R.id.client)).setText(client);
            c.findViewById(R.id.ok).performClick();
            shadowOf(d).receiveResult(add, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        }
        d.findViewById(R.id.ok).performClick();
        // ok sets DialogDetails' result, which is then delivered to ListName with the caller's
        // request code.
        a.onActivityResult(request, Activity.RESULT_OK, shadowOf(d).getResultIntent());
    }

    /** Long-presses the first row of a page, which starts the action mode. */
    private static void selectFirst(android.view.View page) {
        RecyclerView rv = page.findViewById(R.id.list);
        // A RecyclerView creates view holders only once measured and laid out; without these calls
        // findViewHolderForAdapterPosition(0) would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
    }

    /**
     * Row 4 of the Details list opens Payment for the estimate shown.
     */
    private static Payment payment(Details det) {
        ((ListView) det.findViewById(R.id.list)).performItemClick(null, 4, 0);
        return Robolectric.buildActivity(Payment.class, shadowOf(det).getNextStartedActivity()).setup().get();
    }

    /** The visibility of the paid mark on the first row of the estimates list, laid out. */
    private static int paidMark(ListName a) {
        // The first row of pageLast is read after a layout, so its image's visibility reflects the
        // last updateList.
        RecyclerView rv = a.mSectionsPagerAdapter.pageLast.findViewById(R.id.list);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).getVisibility();
    }

    @Test
    public void estimateIsCreatedRenamedCopiedMovedAndDeleted() {
        // the estimates entry of the main menu opens the list
        MenuMain menu = Robolectric.buildActivity(MenuMain.class).setup().get();
        ListView entries = menu.findViewById(R.id.menu_list);
        entries.performItemClick(null, 0, 0);
        ListName a = Robolectric.buildActivity(ListName.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        DBSmeta db = new DBSmeta(a);
        // Add starts DialogDetails; answered with request 0, ListName opens ListEst on the new
        // estimate.
        a.Add(null);
        details(a, 0, "Квартира", "Сидоров", "Ключи у соседа");
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ListEst.class.getName(), open.getComponent().getClassName());
        // The name_id of the opened ListEst is the new estimate's key for every later lookup.
        long id = open.getLongExtra("name_id", 0);
        assertEquals("Квартира", db.selectName(id).getName());
        assertEquals("Сидоров", db.selectClient(db.selectName(id).getClientID()).getClientName());
        assertEquals("Ключи у соседа", db.selectName(id).getNote());

        // a page of estimates (PagerFragNameSmeta) names the client on the row, not its id
        PagerFragNameSmeta page = new PagerFragNameSmeta();
        Bundle section = new Bundle();
        section.putInt(PagerFragNameSmeta.ARG_SECTION_NUMBER, 1);
        page.setArguments(section);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView rowsPage = page.getView().findViewById(R.id.list);
        // getView builds the first row directly; its client field shows the client's name from the
        // id stored on the estimate.
        TextView client = rowsPage.getAdapter().getView(0, null, rowsPage).findViewById(R.id.client);
        assertEquals("Заказчик: Сидоров", client.getText().toString());
        // A job totalling 200 gives the copy something to carry over.
        db.insertJob(new MDSmeta(-1, 1, "Штукатурка", 2, "м2", 100, 200, "РАБОТЫ", id, 0, 0, 1, 1, "", 0, 0));

        // rename in the estimate's details
        Details det = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        FirstFragment f = (FirstFragment) det.getSupportFragmentManager().findFragmentByTag("first");
        // With code 3 and the new name, onDialogResult stores the name at once.
        f.onDialogResult("Квартира 2", 3, 0);
        assertEquals("Квартира 2", db.selectName(id).getName());

        // paid in part from the details' payments row, the row shows no paid mark; paid in full, it does
        Payment p = payment(det);
        ((EditText) p.findViewById(R.id.pay)).setText("50");
        p.findViewById(R.id.ok).performClick();
        a.updateList();
        // Paying 50 leaves the mark GONE; pressing full before ok then makes it VISIBLE.
        assertEquals(View.GONE, paidMark(a));
        p = payment(det);
        p.findViewById(R.id.full).performClick();
        p.findViewById(R.id.ok).performClick();
        a.updateList();
        assertEquals(View.VISIBLE, paidMark(a));

        // copy: a new estimate with the rows of the chosen one
        a.updateList();
        selectFirst(a.mSectionsPagerAdapter.pageLast);
        // A null ActionMode is passed; clone starts DialogDetails, answered here with request 1.
        a.onActionItemClicked(null, new RoboMenuItem(R.id.clone));
        details(a, 1, "Копия", null, "");
        assertEquals(2, db.names1("").size());
        // The copy is whichever of the two ids differs from the original, whatever order names1
        // returns.
        long copy = db.names1("").get(0).getID() == id ? db.names1("").get(1).getID() : db.names1("").get(0).getID();
        // The copy's jobs total the original's 200.
        assertEquals(200, db.SumEst("Smeta", copy), 0.001);

        // move to the archive
        selectFirst(a.mSectionsPagerAdapter.pageLast);
        // Archiving the first row leaves one estimate active and one in the archive.
        a.onActionItemClicked(null, new RoboMenuItem(R.id.archive));
        assertEquals(1, db.names_archive("").size());
        assertEquals(1, db.names1("").size());

        // delete
        selectFirst(a.mSectionsPagerAdapter.pageLast);
        a.onActionItemClicked(null, new RoboMenuItem(R.id.del));
        // Delete asks first; the positive button and an idle let the deletion run, after which no
        // active estimate remains and the archived one stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.names1("").isEmpty());
        assertEquals(1, db.names_archive("").size());
    }
}
