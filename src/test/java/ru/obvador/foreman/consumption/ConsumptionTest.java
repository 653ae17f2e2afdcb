/*
 * Exercises the material consumption base that is opened from an estimate's job screen. The
 * screens are the group list (ListItemsCons), a group's material list (ListTextCons) and the
 * Consumption screen, which turns a norm into an amount. Helpers add an estimate name to DBSmeta
 * and build each screen from the intent Robolectric recorded for it. They also fill the app's
 * add/edit dialog fragments and make context menu items that carry a row id. Every test starts
 * from the base loaded from the asset, so counts such as 8 groups and 2 materials in the last
 * group come from that data.
 */
package ru.obvador.foreman.consumption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.est.SmetaInsert;

@RunWith(RobolectricTestRunner.class)
public class ConsumptionTest {

    private static void idle() {
        // Runs queued main looper work, so that committed dialog fragments get their views and
        // list adapters see database changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the add/edit dialog the activity shows (DialogItemPrefs or DialogTextPrefs) and presses OK. */
    private static void fill(FragmentActivity a, String name, String cons) {
        // The fragment is only attached after the looper runs. get(0) relies on the dialog being
        // the only fragment of the activity.
        idle();
        View v = ((DialogFragment) a.getSupportFragmentManager().getFragments().get(0)).getView();
        ((EditText) v.findViewById(R.id.name)).setText(name);
        if (cons != null)
            ((EditText) v.findViewById(R.id.cons)).setText(cons);
        v.findViewById(R.id.ok).performClick();
        // Idling after OK lets the dialog dismiss and the list reload before the caller counts
        // rows.
        idle();
    }

    /** A context menu item of the row with that id, as the list hands it to onContextItemSelected. */
    private static RoboMenuItem rowItem(int itemId, long rowId) {
        // The menu info carries only the row id, with a null target view and position 0, which is
        // all the list activities are given here.
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
            }
        };
    }

    /** Builds the screen that the given one has just started. */
    private static <T extends Activity> T open(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Fails with both class names if the screen started something else, which keeps the cast
        // in the next line sound.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Taps the row at that position of the screen's list and opens what it starts. */
    private static <T extends Activity> T tap(Activity a, int pos, Class<T> next) {
        ListView list = a.findViewById(R.id.list);
        // The adapter's item id is passed as the click id, so the handler receives the real
        // database row id and not the position.
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
        return open(a, next);
    }

    /** The consumption base, opened from the menu of an estimate's job screen. */
    private static ListItemsCons fromEstimate() {
        DBSmeta db = new DBSmeta(RuntimeEnvironment.getApplication());
        // The estimate name row gives SmetaInsert a name_id to open with, and job id 1 is passed
        // alongside it.
        long est = db.insertName(new MDName(-1, 0, 0, 0, "Дом", "Дом", -1, -1, ""));
        SmetaInsert job = Robolectric.buildActivity(SmetaInsert.class,
                new Intent().putExtra("name_id", est).putExtra("id", 1L)).setup().get();
        // The job screen's open_cons menu item is the only way the tests reach the consumption
        // base.
        shadowOf(job).clickMenuItem(R.id.open_cons);
        return open(job, ListItemsCons.class);
    }

    @Test
    public void baseLoadsFromTheAsset() {
        ListItemsCons groups = fromEstimate();
        assertEquals(8, groups.mAdapter.getCount());
        assertEquals("Грунтовка", groups.mAdapter.arrayMyData.get(0).getItems());
        // The group at position 7 of the asset data holds 2 materials.
        assertEquals(2, tap(groups, 7, ListTextCons.class).mAdapter.getCount());
    }

    @Test
    public void itemsAreAddedEditedAndDeleted() {
        ListItemsCons groups = fromEstimate();
        groups.Add(null);
        fill(groups, "Гидроизоляция", null);
        // The new group raises the count from 8 to 9 and is listed first, as the tap at position 0
        // below relies on.
        assertEquals(9, groups.mAdapter.getCount());

        // A group with no materials opens the add dialog at once.
        ListTextCons mats = tap(groups, 0, ListTextCons.class);
        assertEquals("Гидроизоляция", mats.getTitle().toString());
        fill(mats, "Мастика битумная", "1.2");
        mats.Add(null);
        fill(mats, "Праймер битумный", "0.3");
        // Row 0 is the mastic, as the rename assertion below confirms. Its id is kept because edit
        // and delete both address rows by id.
        long matId = mats.mAdapter.getItemId(0);
        // Context item 1 edits the row and item 2 deletes it, as the assertions that follow show.
        mats.onContextItemSelected(rowItem(1, matId));
        fill(mats, "Мастика битумная холодная", "1.1");
        assertEquals("Мастика битумная холодная", mats.mDBConnector.select_name(matId).getName());
        // Consumption is read back as a float, so it is compared with a tolerance.
        assertEquals(1.1f, mats.mDBConnector.select_name(matId).getCons(), 0.0001f);

        mats.onContextItemSelected(rowItem(2, matId));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting one of the two materials leaves one.
        assertEquals(1, mats.mAdapter.getCount());

        // Deleting a group (long press, delete) deletes its materials and no other.
        long groupId = groups.mAdapter.getItemId(0);
        ListView list = groups.findViewById(R.id.list);
        list.setSelection(0); // the list keeps its former top row after the add: scroll up
        idle();
        // The plain RoboMenuItem(2) carries no row info, so the test relies on this context menu
        // call to mark the first visible row as the target.
        list.showContextMenuForChild(list.getChildAt(0));
        groups.onContextItemSelected(new RoboMenuItem(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(8, groups.mAdapter.getCount());
        // The deleted group's materials are gone from the database, while the last asset group
        // still has its 2.
        assertTrue(groups.mDBConnector.names(groupId).isEmpty());
        assertEquals(2, groups.mDBConnector.names(groups.mAdapter.getItemId(7)).size());
    }

    @Test
    public void consumptionForAQuantityIsComputed() {
        // Taps the first group and then its first material, which is the primer the comment below
        // names.
        Consumption c = tap(tap(fromEstimate(), 0, ListTextCons.class), 0, Consumption.class);
        ((EditText) c.findViewById(R.id.layer)).setText("2");
        ((EditText) c.findViewById(R.id.square)).setText("10");
        // Primer: 0.15 kg per m² and layer, 2 layers over 10 m².
        assertTrue(((TextView) c.findViewById(R.id.result)).getText().toString().endsWith(": 3 кг."));
    }
}
