package ru.obvador.foreman.smeta.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

        // the note comes back from the notes screen (request 2); leaving the screen keeps the report
        Reports r = Robolectric.buildActivity(Reports.class, new Intent().putExtra("name_id", id)).setup().get();
        r.findViewById(R.id.text_note).performClick();
        r.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("note", "Стены до перекрытия"));
        r.onBackPressed();
        assertEquals(1, db.list_reports(id).size());
        assertEquals("Стены до перекрытия", db.list_reports(id).get(0).getNote());

        // the estimate's details count it, and the reports row offers it after "new"
        Details d = Robolectric.buildActivity(Details.class, new Intent().putExtra("name_id", id)).setup().get();
        ListView rows = d.findViewById(R.id.list);
        String reportRow = ((TextView) rows.getAdapter().getView(5, null, rows)).getText().toString();
        assertTrue(reportRow, reportRow.endsWith("1"));
    }
}
