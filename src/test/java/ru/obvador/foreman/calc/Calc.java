/*
 * Helpers shared by the calculator tests, each acting on an activity Robolectric has already set
 * up. Input goes in through views or the activity's callbacks; results come back from view text,
 * the shadow's queues of started intents, the latest toast, DBSave tables or the MyCache journal.
 * row only finds a form when StartIfNeeded is registered; saveAndReopen and journal read record 0,
 * so the table must already hold a record.
 */
package ru.obvador.foreman.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;

import static android.app.Activity.RESULT_OK;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the calculators as a user does: types sizes, answers the row forms the list
 * screens open, saves through the name dialog's callback and reopens a record as the journal does.
 */
public final class Calc {

    /**
     * On a device startActivityIfNeeded opens a new screen and later delivers its result like
     * startActivityForResult; Robolectric records only the latter, so the calculators' forms are
     * passed on to it (tests use {@code @Config(shadows = Calc.StartIfNeeded.class)}).
     */
    @Implements(Activity.class)
    public static class StartIfNeeded extends ShadowActivity {
        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
            realActivity.startActivityForResult(intent, requestCode, options);
            // True reports the screen as started.
            return true;
        }
    }

    /**
     * Setting the text runs the calculator's recalculation, since the tests read the result
     * straight after.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sets up the screen that the activity started last (startActivity). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Pops the intent from Robolectric's queue; with nothing started it is null and the next
        // line throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        // Passing the intent on keeps its extras; setup runs create, start and resume.
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /**
     * Answers the row form (RoomS or RoomPer) that the list screen opened last with one row of
     * a × b (a alone for a length) and kol pieces.
     */
    public static void row(Activity list, float a, float b, int kol) {
        // The recorded intent carries the request code, so receiveResult reaches onActivityResult
        // as the real form would.
        ShadowActivity.IntentForResult form = shadowOf(list).getNextStartedActivityForResult();
        // row(walls, 4f, 2.5f, 1) sends a 4, b 2.5, s 10, l 4 and kol 1.
        shadowOf(list).receiveResult(form.intent, RESULT_OK, new Intent().putExtra("name", "стена")
                .putExtra("a", a).putExtra("b", b).putExtra("s", a * b).putExtra("l", a)
                .putExtra("kol", kol));
    }

    /** Chooses item id of a list row's context menu (1 deletes the row). */
    public static void contextItem(Activity list, int id, int position) {
        list.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The screen reads the row from this info; position and id are both set to
                // position, with no view.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
    }

    /** The toast that the option item shows, e.g. the "no value" message of an empty calculator. */
    public static String menuToast(Activity a, int item) {
        shadowOf(a).clickMenuItem(item);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** Saves under a name and reopens the saved record as the journal list does (extra "ID"). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T saveAndReopen(T a, int save, String table) {
        ((OnDialogClickListener) a).onDialogResult("Кухня", save, 0);
        // Answers the name dialog's callback directly, then reads the new record's id from row 0
        // of the table.
        long id = new DBSave(a).getAll(table).get(0).getID();
        // A fresh instance of the same class, given only ID, loads the record.
        return Robolectric.buildActivity((Class<T>) a.getClass(), new Intent().putExtra("ID", id)).setup().get();
    }

    /**
     * The text that the first saved record of the table gives when the journal opens it for an
     * estimate (extras "ID" and "journal"): the calculator writes it to the cache and closes.
     */
    public static String journal(Activity a, String table) {
        long id = new DBSave(a).getAll(table).get(0).getID();
        Robolectric.buildActivity(a.getClass(), new Intent().putExtra("ID", id).putExtra("journal", "")).setup();
        // Element 1 of the array MyCache keeps under journal is the text the calculator wrote.
        return new MyCache().getJournal("journal")[1];
    }
}
