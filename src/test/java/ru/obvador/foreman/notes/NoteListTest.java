/*
 * Robolectric tests of the notes list. The first test reaches it from the main menu, adds a note
 * through its text dialog, edits it with a tap and deletes it with a long press. The second test
 * opens the notes of one object from that object's info screen. It checks that a note is stored
 * under that object and appears in the object's exported share file. The type helper fills and
 * confirms the latest dialog, while touchFirstRow sends raw touch events to the first row of the
 * list.
 */
package ru.obvador.foreman.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuMain;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.objects.est.ObjectInfo;
import ru.obvador.foreman.smeta.share.ExpShareObj;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

    /**
     * After filling the ET field and clicking ok, it idles the main looper so that posted work,
     * such as saving and refreshing the list, runs before the caller asserts.
     */
    private static void type(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ET)).setText(text);
        d.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the first row: a tap, or a press held past the long-press timeout. */
    private static void touchFirstRow(NoteList a, boolean hold) {
        RecyclerView list = a.findViewById(R.id.list);
        View row = list.getChildAt(0);
        // The offset of 5 pixels keeps the touch inside the first row's bounds.
        float x = row.getX() + 5, y = row.getY() + 5;
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t; the up's event time is read later, after any hold.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noteIsAddedEditedAndDeleted() {
        MenuMain menu = Robolectric.setupActivity(MenuMain.class);
        ListView entries = menu.findViewById(R.id.menu_list);
        // getPosition matches by equals, so the title is upper-cased the same way as the list's
        // items; a miss would give -1.
        int pos = ((ArrayAdapter<String>) entries.getAdapter()).getPosition(menu.getString(R.string.notes).toUpperCase());
        entries.performItemClick(null, pos, pos);
        NoteList a = Robolectric.buildActivity(NoteList.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The add button's handler is called directly with a null view, and it opens the text
        // dialog.
        a.Add(null);
        type("Купить цемент");
        assertEquals("Купить цемент", a.mAdapter.notes.get(0).getNote());

        touchFirstRow(a, false);
        type("Купить цемент М500, 10 мешков");
        // The count stays at 1, which shows that the tap edited the note in place instead of
        // adding one.
        assertEquals(1, a.mAdapter.getItemCount());
        // Notes not tied to an object are read under id 0, as the object test's check of notes(0)
        // shows.
        assertEquals("Купить цемент М500, 10 мешков", a.mDBConnector.notes(0).get(0).getNote());

        touchFirstRow(a, true);
        // The long press raises a confirmation, and its positive button deletes the note.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.mDBConnector.notes(0).isEmpty());
        // Once the last note is gone, the empty view is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void notesOfAnObjectShowInItsScreenAndTravelWithItsShare() throws Exception {
        // The id of -1 lets the database assign one, and insertObject returns it.
        long objId = new DBObjects(RuntimeEnvironment.getApplication())
                .insertObject(new MDObject(-1, System.currentTimeMillis(), "Баня"));
        ObjectInfo info = Robolectric.buildActivity(ObjectInfo.class, new Intent().putExtra("object_id", objId)).setup().get();
        ListView sections = info.findViewById(R.id.list);
        // Row 3 of the object's info list is the one that opens its notes.
        sections.performItemClick(null, 3, 3);
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(NoteList.class.getName(), open.getComponent().getClassName());

        NoteList a = Robolectric.buildActivity(NoteList.class, open).setup().get();
        a.Add(null);
        type("Залить фундамент");
        assertEquals(1, a.mDBConnector.notes(objId).size());
        // The note went to the object's own list and not to the general notes.
        assertTrue(a.mDBConnector.notes(0).isEmpty());

        // Running AsyncTask work on the calling thread makes the export finish synchronously; the
        // idle that follows delivers its main-thread steps.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new ExpShareObj(a, objId);
        shadowOf(Looper.getMainLooper()).idle();
        // The export is written to the cache directory under the object's name with a .prb
        // extension and is read back as UTF-8.
        String json = new String(Files.readAllBytes(new File(a.getCacheDir(), "Баня.prb").toPath()), "UTF-8");
        assertTrue(json.contains("Залить фундамент"));
    }
}
