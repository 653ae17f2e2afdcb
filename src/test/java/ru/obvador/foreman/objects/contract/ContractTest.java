/*
 * Robolectric tests of the contract screen. The first test makes an estimate with a contractor,
 * sets its client from the details screen and opens the contract from there. It checks the
 * parties, the date picker and the template text, then adds and removes duty clauses. The second
 * test builds the estimate directly and checks that typed fields survive leaving and returning to
 * the app. It also checks that a clause typed into the list survives the rebind that the add
 * button causes.
 */
package ru.obvador.foreman.objects.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.ClientMain;
import ru.obvador.foreman.objects.DetailsMain;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.objects.dialogs.DialogNewMain;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.tools.utils.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class ContractTest {

    @Test
    public void contractIsFilledFromItsTemplateAndItsClausesAreAddedAndRemoved() {
        // A bare activity only supplies the context the database needs.
        DBObjects db = new DBObjects(Robolectric.setupActivity(Activity.class));
        long object = db.insertObject(new MDObject(-1, 0, "Дом"));
        db.insertContr(new MDContractor(-1, "ООО Ремонт", "", "", "", "", "", ""));
        // a new estimate of the object, its contractor picked from the list
        DialogNewMain nm = Robolectric.buildActivity(DialogNewMain.class,
                new Intent().putExtra("object_id", object)).setup().get();
        nm.findViewById(R.id.contractor).performClick();
        ListView contractors = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        shadowOf(contractors).populateItems();
        // Position 1 picks the one contractor inserted above.
        shadowOf(contractors).performItemClick(1);
        nm.findViewById(R.id.ok).performClick();
        // The new estimate's id comes back in the result intent.
        long main = shadowOf(nm).getResultIntent().getLongExtra("main_id", 0);
        // The estimate is given one local section before its details are opened.
        db.insertNameLocal(new MDNameLocal(-1, 1, 0, "КУХНЯ", "КУХНЯ", -1, "", main, object));
        // the client is set later, in the estimate's details, which then open the contract
        DetailsMain det = Robolectric.buildActivity(DetailsMain.class,
                new Intent().putExtra("object_id", object).putExtra("main_id", main)).setup().get();
        ListView rows = det.findViewById(R.id.list);
        // Row 0 of the details list opens the client form.
        rows.performItemClick(null, 0, 0);
        ClientMain cm = Robolectric.buildActivity(ClientMain.class, shadowOf(det).getNextStartedActivity()).setup().get();
        ((EditText) cm.findViewById(R.id.client)).setText("Иванов И.И.");
        cm.findViewById(R.id.ok).performClick();
        // The form was built apart, so its result goes back to the details screen by hand with
        // request code 1, and that is how the estimate gets its client.
        shadowOf(det).callOnActivityResult(1, shadowOf(cm).getResultCode(), shadowOf(cm).getResultIntent());
        // Row 4 of the details list opens the contract.
        rows.performItemClick(null, 4, 0);
        Contract c = Robolectric.buildActivity(Contract.class, shadowOf(det).getNextStartedActivity()).setup().get();
        // head (with the estimate's client and contractor as parties), paragraph 1 and deadlines
        // from the template
        assertEquals("1", c.num.getText().toString());
        assertEquals("Иванов И.И.", c.name_client.getText().toString());
        assertEquals("ООО Ремонт", c.name_contractor.getText().toString());
        // the head's date is the one picked
        c.date.performClick();
        DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, like GregorianCalendar's, so the expected text is
        // built from the same three values.
        pick.updateDate(2024, 2, 15);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date listener's posted work update the field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The date is formatted with PrefsUtil.sdf_d_m_y, the same format the field uses.
        assertEquals(PrefsUtil.sdf_d_m_y().format(new GregorianCalendar(2024, 2, 15).getTime()), c.date.getText().toString());
        assertTrue(c.text1_1.getText().toString().startsWith("По настоящему договору Подрядчик"));
        assertTrue(c.text5_1.getText().toString().contains("5 рабочих дней"));
        // The day count matches the five working days quoted in clause 5.1.
        assertEquals("5", c.quant_day.getText().toString());
        // paragraphs 2 and 3: the contractor's and the client's duties
        assertEquals(2, c.mAdapter1.getItemCount());
        assertEquals(1, c.mAdapter2.getItemCount());

        // the add button puts a new clause on the list in view
        c.mViewPager.setCurrentItem(2);
        c.Add(null);
        assertEquals(3, c.mAdapter1.getItemCount());
        assertEquals(1, c.mAdapter2.getItemCount());

        // a clause's delete button takes it off
        RecyclerView list = c.mSectionsPagerAdapter.page3.findViewById(R.id.list);
        // Measuring and laying out creates the row views, so the delete button of position 0 can
        // be found.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.del).performClick();
        assertEquals(2, c.mAdapter1.getItemCount());
        // After the first clause is removed, position 1 is the blank clause just added, which
        // shows that Add appends a clause with empty text at the end.
        assertEquals("", c.mAdapter1.getItem(1).getText());
    }

    @Test
    public void editsStayWhenTheScreenComesBackAndWhenTheClausesAreRebound() {
        DBObjects db = new DBObjects(Robolectric.setupActivity(Activity.class));
        long object = db.insertObject(new MDObject(-1, 0, "Дом"));
        long client = db.insertClient(new MDClient(-1, "Иванов И.И.", "", "", "", "", ""));
        long contr = db.insertContr(new MDContractor(-1, "ООО Ремонт", "", "", "", "", "", ""));
        long main = db.insertMain(new MDMain(-1, 0, 0, 0, 1, "", client, contr, "", object));
        // This screen takes the estimate through a name_id extra, and the parties come from the
        // estimate row inserted above.
        ActivityController<Contract> ctl = Robolectric.buildActivity(Contract.class,
                new Intent().putExtra("object_id", object).putExtra("name_id", main)).setup();
        Contract c = ctl.get();
        // the city typed stays when the user leaves the app and comes back
        c.city.setText("Казань");
        // The same activity instance goes through stop and restart with no recreate, so c still
        // refers to the live screen.
        ctl.pause().stop().restart().start().resume();
        assertEquals("Казань", c.city.getText().toString());
        // a clause typed stays when the add button rebinds the list
        c.mViewPager.setCurrentItem(2);
        RecyclerView list = c.mSectionsPagerAdapter.page3.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((EditText) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text)).setText("Работы по смете");
        c.Add(null);
        // The rebind drops the old holders, so the list is laid out again before the first row is
        // read back.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Работы по смете", ((EditText) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.text)).getText().toString());
    }
}
