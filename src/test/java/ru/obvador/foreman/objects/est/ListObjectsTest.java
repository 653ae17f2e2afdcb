/*
 * Drives the object list screen end to end: an object is created through the naming dialog, opened
 * to show its sections, renamed and then deleted, and each step is checked in the database through
 * DBObjects. name() runs DialogNameObj as its own activity and hands its result to
 * ListObjects.onActivityResult by hand. selectFirst() long-clicks the first row to enter selection
 * mode, which every menu action through onActionItemClicked needs first.
 */
package ru.obvador.foreman.objects.est;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.dialogs.DialogNameObj;

@RunWith(RobolectricTestRunner.class)
public class ListObjectsTest {

    /**
     * Types a name into DialogNameObj, opened as ListObjects opens it (startActivityIfNeeded, which
     * Robolectric does not record), and hands its result back under the request code.
     */
    private static void name(ListObjects a, int request, Intent start, String name) {
        // The dialog is built with the same intent ListObjects would send, so its extras ("new"
        // for creation, "filename" and "id" for renaming) pick the mode it opens in.
        DialogNameObj d = Robolectric.buildActivity(DialogNameObj.class, start).setup().get();
        ((EditText) d.findViewById(R.id.ET)).setText(name);
        d.findViewById(R.id.ok).performClick();
        // The request code has to match the one ListObjects used, because onActivityResult chooses
        // create or rename by it: 0 after Add, 1 after the rename action.
        a.onActivityResult(request, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
    }

    private static void selectFirst(ListObjects a) {
        // The list lives in the last page of the pager, not in the activity's root layout.
        RecyclerView rv = a.mSectionsPagerAdapter.pageLast.findViewById(R.id.list);
        // Until the RecyclerView is measured and laid out it binds no view holders, and
        // findViewHolderForAdapterPosition(0) would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
    }

    @Test
    public void objectIsCreatedOpenedRenamedAndDeleted() {
        ListObjects a = Robolectric.buildActivity(ListObjects.class).setup().get();
        DBObjects db = new DBObjects(a);
        // Add only asks for the dialog to be opened; the naming itself is run by name() on the
        // next line.
        a.Add(null);
        name(a, 0, new Intent(a, DialogNameObj.class).putExtra("new", ""), "Дача");
        // Once the name comes back, ListObjects creates the object and opens ObjectInfo with the
        // new row id under "object_id"; the default 0 would not match any inserted row.
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(ObjectInfo.class.getName(), info.getComponent().getClassName());
        long id = info.getLongExtra("object_id", 0);
        assertEquals("Дача", db.selectObject(id).getName());

        // the object's screen lists its sections and opens its estimates
        ObjectInfo o = Robolectric.buildActivity(ObjectInfo.class, info).setup().get();
        ListView sections = o.findViewById(R.id.list);
        // The object's screen always shows four fixed sections, whatever the object holds.
        assertEquals(4, sections.getAdapter().getCount());
        shadowOf(sections).performItemClick(0);
        Intent est = shadowOf(o).getNextStartedActivity();
        assertEquals(ListMain.class.getName(), est.getComponent().getClassName());
        assertEquals(id, est.getLongExtra("object_id", 0));

        // rename
        a.updateList();
        selectFirst(a);
        a.onActionItemClicked(null, new RoboMenuItem(R.id.rename));
        name(a, 1, new Intent(a, DialogNameObj.class).putExtra("filename", "Дача").putExtra("id", id), "Дача 2");
        assertEquals("Дача 2", db.selectObject(id).getName());

        // delete
        a.updateList();
        selectFirst(a);
        a.onActionItemClicked(null, new RoboMenuItem(R.id.del));
        // Deletion happens only after the positive button is pressed, and idling the main looper
        // runs the work it posts before the database is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the only object gone, the list of objects comes back empty.
        assertTrue(db.objects("").isEmpty());
    }
}
