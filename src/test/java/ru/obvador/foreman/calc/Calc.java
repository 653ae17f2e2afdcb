package ru.obvador.foreman.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;

import static android.app.Activity.RESULT_OK;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the calculators of part B2 as a user does: types sizes, answers the row forms the list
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
            return true;
        }
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sets up the screen that the activity started last (startActivity). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /**
     * Answers the row form (RoomS or RoomPer) that the list screen opened last with one row of
     * a × b (a alone for a length) and kol pieces.
     */
    public static void row(Activity list, float a, float b, int kol) {
        ShadowActivity.IntentForResult form = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(form.intent, RESULT_OK, new Intent().putExtra("name", "стена")
                .putExtra("a", a).putExtra("b", b).putExtra("s", a * b).putExtra("l", a)
                .putExtra("kol", kol));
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
        long id = new DBSave(a).getAll(table).get(0).getID();
        return Robolectric.buildActivity((Class<T>) a.getClass(), new Intent().putExtra("ID", id)).setup().get();
    }
}
