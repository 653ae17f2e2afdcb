/*
 * Checks the journal of saved calculations. A ceiling calculation saved through NameDialog appears
 * in JournalName's grid with its count and opens JournalList for its table. From there it is
 * reopened in Ceiling, renamed and deleted. A second test attaches a record straight from DBSave
 * to an object, first with no object present and then with one. Records are read back from DBSave
 * by the table name "ceiling" to confirm each action reached the database.
 */
package ru.obvador.foreman.journal;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.adapters.DialogAttachObj;
import ru.obvador.foreman.calc.ceiling.Ceiling;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.NameDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    static View row(RecyclerView rv) {
        // Measuring and laying out the RecyclerView creates the view holders, so position 0 has an
        // item view to click.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void listReopenRenameDelete() {
        Ceiling c = Robolectric.buildActivity(Ceiling.class).setup().get();
        ((EditText) c.findViewById(R.id.l_room)).setText("3");
        ((EditText) c.findViewById(R.id.w_room)).setText("2");
        ((EditText) c.findViewById(R.id.w_pan)).setText("250");
        // The calculation is saved from the save_activity menu item under the name "Кухня".
        NameDialog.save(c, R.id.save_activity, "Кухня");

        // The journal lists each calculator that has saved calculations, with their count.
        ActivityController<JournalName> journal = Robolectric.buildActivity(JournalName.class).setup();
        JournalName names = journal.get();
        GridView grid = names.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        // The cell is built straight from the adapter, as the grid lays out no children under the
        // test.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(names.getString(R.string.ceiling), ((TextView) cell.findViewById(R.id.item)).getText().toString());
        assertEquals("Записей: 1", ((TextView) cell.findViewById(R.id.count)).getText().toString());
        grid.performItemClick(null, 0, 0);
        // The journal list is built from the intent the grid click started, so it opens on the
        // ceiling table.
        JournalList list = Robolectric.buildActivity(JournalList.class, shadowOf(names).getNextStartedActivity()).setup().get();
        RecyclerView rv = list.findViewById(R.id.list);
        assertEquals(1, rv.getAdapter().getItemCount());
        // A tap reopens the calculation in its calculator, which loads the saved sizes.
        row(rv).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The started intent leads back to Ceiling, which loads the saved width and takes the
        // record's name as its title.
        Ceiling again = Robolectric.buildActivity(Ceiling.class, open).setup().get();
        assertEquals("2", ((EditText) again.findViewById(R.id.w_room)).getText().toString());
        assertEquals("Кухня", again.getTitle().toString());

        DBSave db = new DBSave(list);
        // The id of the only saved ceiling record is kept to check the rename in the database.
        long id = db.getAll("ceiling").get(0).getID();
        row(rv).performLongClick();
        // Action item 1 opens the name dialog, and NameDialog.answer confirms the new name.
        list.onActionItemClicked(null, new RoboMenuItem(1));
        NameDialog.answer("Спальня");
        assertEquals("Спальня", db.select(id, "ceiling", "name"));

        row(rv).performLongClick();
        // Action item 2 asks for confirmation first, and the record is removed only after the
        // positive button.
        list.onActionItemClicked(null, new RoboMenuItem(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getAll("ceiling").size());
        // Back in the journal, the emptied grid shows its empty text again.
        journal.pause().resume();
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, names.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void attachToObject() {
        DBSave db = new DBSave(RuntimeEnvironment.getApplication());
        ContentValues cv = new ContentValues();
        cv.put("name", "Баня");
        // A record with only a name is enough for the list to show a row.
        long id = db.insert(cv, "ceiling");
        JournalList list = Robolectric.buildActivity(JournalList.class,
                new Intent().putExtra("table", Names_num.ceiling.getTab())).setup().get();
        RecyclerView rv = list.findViewById(R.id.list);
        row(rv).performLongClick();
        // With no object yet, attaching only says so: no dialog opens and the journal stays.
        list.onActionItemClicked(null, list.menu1.findItem(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getString(R.string.error_no_object), ShadowToast.getTextOfLatestToast());
        assertTrue(list.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(list.isFinishing());

        long obj = new DBObjects(RuntimeEnvironment.getApplication())
                .insertObject(new MDObject(0, System.currentTimeMillis(), "Дача"));
        // Once an object exists, a RoboMenuItem with the same id 3 is enough to open
        // DialogAttachObj.
        list.onActionItemClicked(null, new RoboMenuItem(3));
        shadowOf(Looper.getMainLooper()).idle();
        DialogAttachObj dialog = (DialogAttachObj) list.getSupportFragmentManager().getFragments().get(0);
        // Pressing OK with the dialog's default choice attaches the only object, and its id is
        // stored as text in the object column.
        dialog.requireDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(obj), db.select(id, "ceiling", "object"));
        // The list shows the record's object once the dialog closes.
        TextView object = row(rv).findViewById(R.id.object);
        assertEquals(View.VISIBLE, object.getVisibility());
        assertTrue(object.getText().toString(), object.getText().toString().endsWith("Дача"));
    }
}
