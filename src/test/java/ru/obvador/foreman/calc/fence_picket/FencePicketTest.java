/*
 * Follows one picket fence through a full cycle. It computes from defaults and edits the settings
 * in a real FPickPrefs activity built from the intent the fence screen started. The result intent
 * goes back through the shadow, and the settings are reopened to see what was kept. The test then
 * recreates the screen, exports to an estimate and saves. The second test only checks that eight
 * sides survive recreation.
 */
package ru.obvador.foreman.calc.fence_picket;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.Calc;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.save_calc.NameDialog;
import ru.obvador.foreman.tools.MyCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.app.Activity.RESULT_OK;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class FencePicketTest {

    @Test
    public void picketsFromDefaultSettingsSaved() {
        // The controller is kept so the same activity can be recreated further down.
        ActivityController<FencePicket> ctl = Robolectric.buildActivity(FencePicket.class).setup();
        FencePicket f = ctl.get();
        ((EditText) f.findViewById(R.id.edit_1)).setText("10");
        // Pickets 100 mm wide with 50 mm gaps on one side: 10000 / 150 = 66.7, so 67.
        String res = ((TextView) f.findViewById(R.id.result)).getText().toString();
        // The trailing space keeps the check from matching a longer count that begins with 67.
        assertTrue(res, res.contains(f.getString(R.string.picket) + ": 67 "));
        // Pillars 2 m long set in the settings: 5 pillars make 10 m.
        f.findViewById(R.id.prefs).performClick();
        ShadowActivity.IntentForResult form = shadowOf(f).getNextStartedActivityForResult();
        // The settings activity is built from the very intent that the prefs click started, so it
        // opens on the settings the fence screen handed over.
        FPickPrefs prefs = Robolectric.buildActivity(FPickPrefs.class, form.intent).setup().get();
        ((EditText) prefs.findViewById(R.id.pillars_len)).setText("2");
        // a bag weight typed with a point is kept whole (it crashed the settings' save)
        ((EditText) prefs.findViewById(R.id.cem_bag_weight)).setText("25.5");
        // Back on the settings screen sets its result intent, and that intent is then delivered to
        // the fence screen as a RESULT_OK reply.
        prefs.onBackPressed();
        shadowOf(f).receiveResult(form.intent, RESULT_OK, shadowOf(prefs).getResultIntent());
        res = ((TextView) f.findViewById(R.id.result)).getText().toString();
        // Both the pillar count and the length text "(10 " must appear after the pillar length of
        // 2 m takes effect.
        assertTrue(res, res.contains(f.getString(R.string.pillars) + ": 5 ") && res.contains("(10 "));
        f.findViewById(R.id.prefs).performClick();
        // Opening the settings again from a new started intent shows what the fence screen now
        // holds: the bag weight 25.5 comes back as "25", with its fractional part dropped.
        prefs = Robolectric.buildActivity(FPickPrefs.class, shadowOf(f).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("25", ((EditText) prefs.findViewById(R.id.cem_bag_weight)).getText().toString());
        // Turning the screen recreates it with the same result.
        f = ctl.recreate().get();
        assertEquals(res, ((TextView) f.findViewById(R.id.result)).getText().toString());
        // Its text goes to an estimate as well.
        shadowOf(f).clickMenuItem(R.id.est);
        // The estimate text contains the whole result string, not just a part of it.
        assertTrue(new MyCache().getJournal("journal")[1].contains(res));
        NameDialog.save(f, R.id.save_activity, "Дача");
        // The save follows the recreation, so it runs on the rebuilt activity.
        assertEquals(1, new DBSave(f).getAll("fence_picket").size());
    }

    @Test
    public void eightSidesSurviveATurnOfTheScreen() {
        ActivityController<FencePicket> ctl = Robolectric.buildActivity(FencePicket.class).setup();
        FencePicket f = ctl.get();
        for (int i = 1; i < 8; i++) f.findViewById(R.id.b1_plus).performClick();
        for (FencePicket.Et_num n : FencePicket.Et_num.values())
            ((EditText) f.findViewById(n.getResId())).setText("4");
        // The result is captured after all eight fields hold 4 and is compared after the rebuild.
        String res = ((TextView) f.findViewById(R.id.result)).getText().toString();
        f = ctl.recreate().get();
        assertEquals(res, ((TextView) f.findViewById(R.id.result)).getText().toString());
    }
}
