/*
 * One Robolectric test follows a report through the Details screen of a new estimate: it is made
 * from the reports row, given a note that comes back as an activity result, and kept when the
 * screen is left. The test then checks the stored report, the count shown in the reports row, and
 * that opening that report again brings back its note.
 */
package ru.obvador.foreman.smeta.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.details.Details;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Test
    public void reportWithANoteIsKeptAndListed() {
        DBSmeta db = new DBSmeta(Robolectric.setupActivity(ru.obvador.foreman.smeta.est.ListName.class));
        long id = db.insertName(new MDName(-1, 0, 0, 0, "Гараж", "Гараж", -1, -1, ""));

        // a new report from the reports row of the details; the note comes back from the notes
        // screen (request 2); leaving the screen keeps the report
        Details d = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        ((ListView) d.findViewById(R.id.list)).performItemClick(null, 5, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Row 5 of the details list is the reports row and item 0 of its dialog makes a new
        // report; the intent it starts opens Reports for the estimate.
        Reports r = Robolectric.buildActivity(Reports.class, shadowOf(d).getNextStartedActivity()).setup().get();
        r.findViewById(R.id.text_note).performClick();
        // The note is fed back as the notes screen would return it, with request code 2 and a note
        // extra, after the click above opened that screen.
        r.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("note", "Стены до перекрытия"));
        // The report is only stored on leaving the screen, so the count is checked after this
        // call.
        r.onBackPressed();
        assertEquals(1, db.list_reports(id).size());
        assertEquals("Стены до перекрытия", db.list_reports(id).get(0).getNote());

        // the estimate's details count it, and the reports row offers it after "new"
        d = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        ListView rows = d.findViewById(R.id.list);
        // The reports row's text ends with the number of reports the estimate has.
        String reportRow = ((TextView) rows.getAdapter().getView(5, null, rows)).getText().toString();
        assertTrue(reportRow, reportRow.endsWith("1"));
        // Item 1 of the dialog, the one after new, is the stored report, and the note field is
        // filled from it on opening.
        rows.performItemClick(null, 5, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        r = Robolectric.buildActivity(Reports.class, shadowOf(d).getNextStartedActivity()).setup().get();
        assertEquals("Стены до перекрытия", r.note);
    }
}
