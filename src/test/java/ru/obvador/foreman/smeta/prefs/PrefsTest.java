/*
 * Checks the reference lists kept in DBSmeta (clients, contractors and units) through their own
 * screens. Each list gets an entry added; the client is also renamed. A contractor and a client
 * are then chosen for an estimate in Details, and all three entries are deleted through their
 * long-press menus. A small ContentProvider registered under the contacts authority answers the
 * contact queries of ClientSmeta and Main. The tests can then deliver a picked contact URI and
 * read which fields get filled. Helpers build a context-menu item carrying a row id, confirm the
 * latest alert, and fill and confirm an editor screen.
 */
package ru.obvador.foreman.smeta.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import ru.obvador.foreman.smeta.details.Details;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    private static RoboMenuItem menu(int id, long rowId) {
        // onContextItemSelected takes the row from getMenuInfo, so the item returns an
        // AdapterContextMenuInfo with position 0 and the given row id.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets any work it queued finish before the caller checks
        // the database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * field is the id of the name box, which differs between the client and contractor screens.
     */
    private static Activity save(Intent i, Class<? extends Activity> c, int field, String name) {
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        ((EditText) a.findViewById(field)).setText(name);
        a.findViewById(R.id.ok).performClick();
        return a;
    }

    @Test
    public void clientsContractorsAndUnitsAreKeptAndChosenForAnEstimate() {
        ClientList clients = Robolectric.buildActivity(ClientList.class).setup().get();
        DBSmeta db = new DBSmeta(clients);
        clients.Add(null);
        save(shadowOf(clients).getNextStartedActivity(), ClientSmeta.class, R.id.client, "Иванов");
        // The new client is the only one, so index 0 of List_clients is it.
        long client = db.List_clients().get(0).getClientID();
        ListView list = clients.findViewById(R.id.list);
        // Tapping the row with the client's id as row id starts the editor on that client, and
        // saving from it renames the stored client.
        list.performItemClick(null, 0, client);
        save(shadowOf(clients).getNextStartedActivity(), ClientSmeta.class, R.id.client, "Иванов И.И.");
        assertEquals("Иванов И.И.", db.selectClient(client).getClientName());

        ContractorList contractors = Robolectric.buildActivity(ContractorList.class).setup().get();
        contractors.Add(null);
        save(shadowOf(contractors).getNextStartedActivity(), ContractorSmeta.class, R.id.contractor, "ООО Ремонт");
        long contr = db.List_contractor().get(0).getID();

        Units units = Robolectric.buildActivity(Units.class).setup().get();
        // The starting count n is kept: adding one gives n + 1 and deleting one returns to n.
        int n = db.units().size();
        units.Add(null);
        ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.ET)).setText("рейс");
        // Units takes the new name in a dialog with an ET field rather than a separate screen.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(n + 1, db.units().size());
        assertTrue(db.list_units().contains("рейс"));

        // chosen for an estimate: the contractor in its details, the client in FirstFragment
        long est = db.insertName(new MDName(-1, 0, 0, 0, "Баня", "Баня", -1, -1, ""));
        // Row 0 of Details opens a contractor list; its item 0 is the only contractor, whose id is
        // then stored on the estimate.
        Details det = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", est)).setup().get();
        ((ListView) det.findViewById(R.id.list)).performItemClick(null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(contr, db.selectName(est).getContractor_id());
        det.findViewById(R.id.client).performClick();
        ListView pick = ShadowAlertDialog.getLatestDialog().findViewById(R.id.listView);
        // The test picks position 1 of the client chooser and expects the one saved client's id on
        // the estimate.
        pick.performItemClick(null, 1, 0);
        assertEquals(client, db.selectName(est).getClientID());

        // deleted
        clients.onContextItemSelected(menu(1, client));
        yes();
        assertTrue(db.List_clients().isEmpty());
        contractors.onContextItemSelected(menu(1, contr));
        yes();
        assertTrue(db.List_contractor().isEmpty());
        long unit = db.units().get(0).getID();
        // For units the delete entry is item id 2, while clients and contractors use 1.
        units.onContextItemSelected(menu(2, unit));
        yes();
        assertEquals(n, db.units().size());
    }

    /** The phone's contacts: 1 has a mobile number and an email, 2 has neither. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A query on a /contacts/ path returns one contact row chosen by the last segment: "1"
            // gives Иванов with has_phone_number 1, anything else Петров with 0.
            if (uri.getPath().startsWith("/contacts/")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                c.addRow(uri.getLastPathSegment().equals("1") ? new Object[]{"1", "Иванов", "1"} : new Object[]{"2", "Петров", "0"});
                return c;
            }
            // Any other path is a data query: only a first selection argument of "1" gets a row, a
            // phone number when the path ends in "phones" and an email otherwise, so contact 2
            // gets an empty cursor; args must not be null.
            MatrixCursor c = new MatrixCursor(new String[]{"data1"});
            if (args[0].equals("1")) c.addRow(new Object[]{uri.getPath().endsWith("phones") ? "+79001234567" : "ivanov@mail.ru"});
            return c;
        }

        /**
         * Only query answers anything; the remaining methods return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void pick(Activity a, long contact) {
        a.findViewById(R.id.get_contact).performClick();
        // The picker started by get_contact is answered with the content URI of the given contact
        // id, so the screen's lookups reach Contacts.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact)));
    }

    @Test
    public void aContactWithNoPhoneFillsTheNameAndNotTheEmailOfTheOnePickedBefore() {
        // Registers Contacts under ContactsContract.AUTHORITY, and READ_CONTACTS is granted before
        // the screen starts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ClientSmeta c = Robolectric.buildActivity(ClientSmeta.class).setup().get();
        pick(c, 1);
        assertEquals("ivanov@mail.ru", ((EditText) c.findViewById(R.id.email)).getText().toString());
        // Picking contact 2 after 1 fills the name Петров and leaves the email empty, so the
        // earlier email does not stay behind.
        pick(c, 2);
        assertEquals("Петров", ((EditText) c.findViewById(R.id.client)).getText().toString());
        assertEquals("", ((EditText) c.findViewById(R.id.email)).getText().toString());
    }

    /** The contact screen shows the number of the contact picked on its start. */
    @Test
    public void theContactScreenShowsThePickedPhone() {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // Main starts the contact picker as it starts, so the result is delivered to that intent;
        // contact 1's number then shows in the text view.
        Main m = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)));
        assertEquals("+79001234567", ((TextView) m.findViewById(R.id.text)).getText().toString());
    }
}
