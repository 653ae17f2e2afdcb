package ru.obvador.foreman.consumption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class ConsumptionTest {

    /** Fills the add/edit dialog the activity shows (DialogItemPrefs or DialogTextPrefs) and presses OK. */
    private static void fill(FragmentActivity a, String name, String cons) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = ((DialogFragment) a.getSupportFragmentManager().getFragments().get(0)).getView();
        ((EditText) v.findViewById(R.id.name)).setText(name);
        if (cons != null)
            ((EditText) v.findViewById(R.id.cons)).setText(cons);
        v.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A context menu item of the row with that id, as the list hands it to onContextItemSelected. */
    private static RoboMenuItem rowItem(int itemId, long rowId) {
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
            }
        };
    }

    @Test
    public void baseLoadsFromTheAsset() {
        ListItemsCons a = Robolectric.setupActivity(ListItemsCons.class);
        ListView list = a.findViewById(R.id.list);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Грунтовка", a.mAdapter.arrayMyData.get(0).getItems());
        assertEquals(2, a.mDBConnector.names(a.mAdapter.getItemId(7)).size());
    }

    @Test
    public void itemsAreAddedEditedAndDeleted() {
        ListItemsCons groups = Robolectric.setupActivity(ListItemsCons.class);
        groups.Add(null);
        fill(groups, "Гидроизоляция", null);
        assertEquals(9, groups.mAdapter.getCount());
        long groupId = groups.mDBConnector.list_items().get(0).getID();
        assertEquals("Гидроизоляция", groups.mDBConnector.selectITEM(groupId).getItems());

        // A group with no materials opens the add dialog at once.
        ListTextCons mats = Robolectric.buildActivity(ListTextCons.class,
                new Intent().putExtra("name_id", groupId)).setup().get();
        fill(mats, "Мастика битумная", "1.2");
        long matId = mats.mAdapter.getItemId(0);
        mats.onContextItemSelected(rowItem(1, matId));
        fill(mats, "Мастика битумная холодная", "1.1");
        assertEquals("Мастика битумная холодная", mats.mDBConnector.select_name(matId).getName());
        assertEquals(1.1f, mats.mDBConnector.select_name(matId).getCons(), 0.0001f);

        mats.onContextItemSelected(rowItem(2, matId));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mats.mAdapter.getCount());

        // Deleting a group deletes its materials and no other.
        long plaster = groups.mDBConnector.list_items().get(8).getID();
        groups.name_id = plaster;
        groups.onContextItemSelected(new RoboMenuItem(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, groups.mAdapter.getCount());
        assertTrue(groups.mDBConnector.names(plaster).isEmpty());
        assertEquals(2, groups.mDBConnector.names(groups.mDBConnector.list_items().get(7).getID()).size());
    }

    @Test
    public void consumptionForAQuantityIsComputed() {
        ListItemsCons groups = Robolectric.setupActivity(ListItemsCons.class);
        long groupId = groups.mAdapter.getItemId(0);
        ListTextCons mats = Robolectric.buildActivity(ListTextCons.class,
                new Intent().putExtra("name_id", groupId)).setup().get();
        ListView list = mats.findViewById(R.id.list);
        list.performItemClick(null, 0, mats.mAdapter.getItemId(0));
        Intent open = shadowOf(mats).getNextStartedActivity();

        Consumption c = Robolectric.buildActivity(Consumption.class, open).setup().get();
        ((EditText) c.findViewById(R.id.layer)).setText("2");
        ((EditText) c.findViewById(R.id.square)).setText("10");
        // Primer: 0.15 kg per m² and layer, 2 layers over 10 m².
        assertTrue(((TextView) c.findViewById(R.id.result)).getText().toString().endsWith(": 3 кг."));
    }
}
