/*
 * Checks the brick fence screen from default settings through to a saved record. It also sends
 * edited settings back from the settings screen as a JSON extra and confirms that a saved and
 * reopened record computes the same result. A further test adds sides, recreates the activity and
 * reads the estimate text that MyCache keeps. The settings screen is never built here: its intent
 * is answered through the shadow activity.
 */
package ru.obvador.foreman.calc.fence_brick;

import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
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

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test in this class runs with Calc.StartIfNeeded installed as a Robolectric shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calc.StartIfNeeded.class)
public class FenceBrickTest {

    @Test
    public void pillarsFromDefaultSettingsSaved() {
        FenceBrick f = Robolectric.buildActivity(FenceBrick.class).setup().get();
        ((EditText) f.findViewById(R.id.edit_1)).setText("10");
        // 10 m in spans of at most 3 m: 4 spans of 2.5 m, so 5 brick pillars.
        String res = ((TextView) f.findViewById(R.id.result)).getText().toString();
        // The space after the number stops a count such as 50 from matching ": 5".
        assertTrue(res, res.contains(f.getString(R.string.pillars) + ": 5 "));
        NameDialog.save(f, R.id.save_activity, "Дача");
        assertEquals(1, new DBSave(f).getAll("fence_brick").size());
    }

    @Test
    public void recordReopensWithItsOwnSettings() throws Exception {
        FenceBrick f = Robolectric.buildActivity(FenceBrick.class).setup().get();
        ((EditText) f.findViewById(R.id.edit_1)).setText("10");
        // The settings screen hands back sheets of 500 mm working width.
        f.findViewById(R.id.prefs).performClick();
        // Clicking prefs starts the settings screen for a result, and its intent carries the
        // current settings as a JSON string under "json".
        ShadowActivity.IntentForResult form = shadowOf(f).getNextStartedActivityForResult();
        // JSONObject.put replaces the "prof_l_wr" value and keeps every other setting as the
        // screen sent it.
        JSONObject json = new JSONObject(form.intent.getStringExtra("json")).put("prof_l_wr", 500);
        // putExtra returns the same intent, so the reply is the request intent with its "json"
        // extra overwritten by the edited settings.
        shadowOf(f).receiveResult(form.intent, RESULT_OK, form.intent.putExtra("json", json.toString()));
        String res = ((TextView) f.findViewById(R.id.result)).getText().toString();
        // The result read before saving must match the reopened screen's result, so the edited
        // sheet width travels with the record and is not lost to the defaults.
        FenceBrick again = Calc.saveAndReopen(f, 2, "fence_brick");
        assertEquals(res, ((TextView) again.findViewById(R.id.result)).getText().toString());
    }

    @Test
    public void eightSidesSurviveATurnOfTheScreen() {
        ActivityController<FenceBrick> ctl = Robolectric.buildActivity(FenceBrick.class).setup();
        FenceBrick f = ctl.get();
        // The loop starts at 1 and clicks seven times, so one side becomes eight.
        for (int i = 1; i < 8; i++) f.findViewById(R.id.b1_plus).performClick();
        // Et_num lists every side field, and all of them get 4, including the ones the clicks
        // added.
        for (FenceBrick.Et_num n : FenceBrick.Et_num.values())
            ((EditText) f.findViewById(n.getResId())).setText("4");
        String res = ((TextView) f.findViewById(R.id.result)).getText().toString();
        // recreate() destroys the activity and rebuilds it from saved state, so the sides and the
        // result have to survive that round trip.
        f = ctl.recreate().get();
        assertEquals(res, ((TextView) f.findViewById(R.id.result)).getText().toString());
        // The text for an estimate lists the eight sides as entered.
        shadowOf(f).clickMenuItem(R.id.est);
        // The estimate menu item leaves its text in the MyCache journal, and element 1 of that
        // array is the text checked here.
        String text = new MyCache().getJournal("journal")[1];
        assertTrue(text, text.contains(f.getString(R.string.length) + f.getString(R.string.text_int, "8", "4")));
    }
}
