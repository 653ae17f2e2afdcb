/*
 * Robolectric tests of the plaster calculator: walls go in through the list opened by addSWall,
 * the consumption is typed in the dis field, and the result line gives the weight. One test also
 * passes a note through the note screen and checks the note and result after a save and reopen.
 * Another reopens a saved record by its ID, adds a wall and turns the screen. The last checks that
 * deleting a row after a save makes back ask first.
 */
package ru.obvador.foreman.calc.plasters;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.save_calc.DBSave;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.obvador.foreman.calc.Calc.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class PlastersTest {

    @Test
    public void areaAndConsumptionGivePlasterAndTheNoteIsKept() throws Exception {
        ActivityController<Plasters> ctl = Robolectric.buildActivity(Plasters.class).setup();
        Plasters plasters = ctl.get();
        assertEquals(plasters.getString(R.string.error_no_value), menuToast(plasters, R.id.save_activity));
        plasters.findViewById(R.id.addSWall).performClick();
        PlastersListWall list = next(plasters);
        row(list, 4f, 2.5f, 1);
        // Taking 5 × 3 = 15 m² off the 10 m² wall is refused.
        list.min(null);
        row(list, 5f, 3f, 1);
        ctl.pause().resume();
        // The dis field takes grams per square metre; it is typed after the pause and resume that
        // follow the list edits, so the 10 m² is in place.
        type(plasters, R.id.dis, "1500");
        // 10 m² at 1500 g/m² = 15 kg.
        assertTrue(text(plasters, R.id.res), text(plasters, R.id.res).contains(": 15 "));

        // The note screen returns its text on back.
        plasters.findViewById(R.id.text_note).performClick();
        // The note click starts a screen for a result; its intent both builds the notes screen and
        // addresses the reply.
        ShadowActivity.IntentForResult n = shadowOf(plasters).getNextStartedActivityForResult();
        PlastersNotes notes = Robolectric.buildActivity(PlastersNotes.class, n.intent).setup().get();
        type(notes, R.id.edit_note, "два слоя");
        notes.onBackPressed();
        // The notes screen's result intent is delivered by hand, as the platform would deliver it
        // once that screen closes.
        shadowOf(plasters).receiveResult(n.intent, RESULT_OK, shadowOf(notes).getResultIntent());

        Plasters again = saveAndReopen(plasters, 0, "plasters");
        assertTrue(text(again, R.id.res).contains(": 15 "));
        // The note text survives the save and reopen along with the weight.
        assertEquals("два слоя", text(again, R.id.text_note));
    }

    @Test
    public void wallAddedToAnOpenedRecordSurvivesRotation() throws Exception {
        ActivityController<Plasters> first = Robolectric.buildActivity(Plasters.class).setup();
        first.get().findViewById(R.id.addSWall).performClick();
        row(next(first.get()), 4f, 2.5f, 1);
        first.pause().resume();
        type(first.get(), R.id.dis, "1500");
        first.get().onDialogResult("Кухня", 0, 0);
        // The record just saved is the first in the plasters list, and its ID is what reopens it
        // below.
        long id = new DBSave(first.get()).getAll("plasters").get(0).getID();

        ActivityController<Plasters> ctl = Robolectric.buildActivity(Plasters.class,
                new Intent().putExtra("ID", id)).setup();
        ctl.get().findViewById(R.id.addSWall).performClick();
        PlastersListWall list = next(ctl.get());
        // The saved wall is already in the list, so add starts a second 4 × 2.5 row, for 20 m² in
        // all.
        list.add(null);
        row(list, 4f, 2.5f, 1);
        ctl.pause().resume();
        // 20 m² at 1500 g/m² = 30 kg, before and after the rotation.
        assertTrue(text(ctl.get(), R.id.res), text(ctl.get(), R.id.res).contains(": 30 "));
        // recreate tears the activity down and builds it again, as a rotation would.
        Plasters turned = ctl.recreate().get();
        assertTrue(text(turned, R.id.res), text(turned, R.id.res).contains(": 30 "));
    }

    @Test
    public void aRowDeletedAfterASaveAsksBeforeLeaving() throws Exception {
        ActivityController<Plasters> ctl = Robolectric.buildActivity(Plasters.class).setup();
        Plasters plasters = ctl.get();
        plasters.findViewById(R.id.addSWall).performClick();
        PlastersListWall list = next(plasters);
        row(list, 4f, 2.5f, 1);
        list.add(null);
        row(list, 3f, 2.5f, 1);
        ctl.pause().resume();
        type(plasters, R.id.dis, "1500");
        plasters.onDialogResult("Кухня", 0, 0);
        // The second wall deleted after the save, then back on the calculator.
        contextItem(list, 1, 1);
        ctl.pause().resume();
        plasters.onBackPressed();
        // The activity is not finishing, so back waited for an answer instead of closing.
        assertFalse(plasters.isFinishing());
    }
}
