package ru.obvador.foreman.journal;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.adapters.DialogAttachObj;
import ru.obvador.foreman.calc.ceiling.Ceiling;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.save_calc.DBSave;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    static android.view.View row(RecyclerView rv) {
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
        c.onDialogResult("Кухня", 0, 0);

        JournalList list = Robolectric.buildActivity(JournalList.class,
                new Intent().putExtra("table", Names_num.ceiling.getTab())).setup().get();
        RecyclerView rv = list.findViewById(R.id.list);
        assertEquals(1, rv.getAdapter().getItemCount());
        // A tap reopens the calculation in its calculator, which loads the saved sizes.
        row(rv).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        Ceiling again = Robolectric.buildActivity(Ceiling.class, open).setup().get();
        assertEquals("2", ((EditText) again.findViewById(R.id.w_room)).getText().toString());
        assertEquals("Кухня", again.getTitle().toString());

        DBSave db = new DBSave(list);
        long id = db.getAll("ceiling").get(0).getID();
        row(rv).performLongClick();
        // The name dialog hands the new name back to the list.
        list.onDialogResult("Спальня", 1, 0);
        assertEquals("Спальня", db.select(id, "ceiling", "name"));

        row(rv).performLongClick();
        list.onActionItemClicked(null, new RoboMenuItem(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getAll("ceiling").size());
    }

    @Test
    public void attachToObject() {
        long obj = new DBObjects(RuntimeEnvironment.getApplication())
                .insertObject(new MDObject(0, System.currentTimeMillis(), "Дача"));
        DBSave db = new DBSave(RuntimeEnvironment.getApplication());
        ContentValues cv = new ContentValues();
        cv.put("name", "Баня");
        long id = db.insert(cv, "ceiling");
        JournalList list = Robolectric.buildActivity(JournalList.class,
                new Intent().putExtra("table", Names_num.ceiling.getTab())).setup().get();
        RecyclerView rv = list.findViewById(R.id.list);
        row(rv).performLongClick();
        list.onActionItemClicked(null, new RoboMenuItem(3));
        shadowOf(Looper.getMainLooper()).idle();
        DialogAttachObj dialog = (DialogAttachObj) list.getSupportFragmentManager().getFragments().get(0);
        dialog.requireDialog().findViewById(R.id.ok).performClick();
        assertEquals(String.valueOf(obj), db.select(id, "ceiling", "object"));
    }
}
