/*
 * Saves a Ceiling calculation under a name, reopens the calculator straight into its list of saved
 * calculations, and picks the saved one to check that its fields and its name come back. It also
 * checks that trying to attach a saved calculation before any object exists only shows an error
 * toast.
 */
package ru.obvador.foreman.save_calc;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.calc.ceiling.Ceiling;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class ListSaveTest {

    @Test
    public void calculatorOpenedOnItsSavedListLoadsThePickedOne() {
        Ceiling c = Robolectric.buildActivity(Ceiling.class).setup().get();
        ((EditText) c.findViewById(R.id.l_room)).setText("3");
        ((EditText) c.findViewById(R.id.w_room)).setText("2");
        ((EditText) c.findViewById(R.id.w_pan)).setText("250");
        // The calculation is saved as the field values typed above, which the reopened calculator
        // must show.
        NameDialog.save(c, R.id.save_activity, "Кухня");
        // A tap on the menu's count opens the calculator straight into its saved list.
        Ceiling again = Robolectric.buildActivity(Ceiling.class, new Intent().putExtra("menu", 1)).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(again).getNextStartedActivityForResult();
        ListSave list = Robolectric.buildActivity(ListSave.class, pick.intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.list);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        // Clicking the row sets ListSave's result; it is not passed back until receiveResult on
        // the next line.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(again).receiveResult(pick.intent, RESULT_OK, shadowOf(list).getResultIntent());
        // w_room was typed as "2", so it shows that a field was restored from the saved
        // calculation.
        assertEquals("2", ((EditText) again.findViewById(R.id.w_room)).getText().toString());
        assertEquals("Кухня", again.getTitle().toString());
        // With no object yet, attaching a saved calculation only says so.
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        list.onActionItemClicked(null, list.menu1.findItem(3));
        assertEquals(list.getString(R.string.error_no_object), ShadowToast.getTextOfLatestToast());
    }
}
