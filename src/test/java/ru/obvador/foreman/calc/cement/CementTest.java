package ru.obvador.foreman.calc.cement;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.save_calc.DBSave;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CementTest {

    @Test
    public void concreteForVolumeSaved() {
        ActivityController<Concrete> ctl = Robolectric.buildActivity(Concrete.class).setup();
        Concrete c = ctl.get();
        shadowOf(c).clickMenuItem(R.id.save_activity);
        assertEquals(c.getString(R.string.error_no_value), ShadowToast.getTextOfLatestToast());
        c.findViewById(R.id.addV).performClick();
        CementList list = Robolectric.buildActivity(CementList.class, shadowOf(c).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult form = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CementVol.class.getName(), form.intent.getComponent().getClassName());
        // The volume form returns 10 × 0.4 × 0.5 = 2 m³.
        shadowOf(list).receiveResult(form.intent, RESULT_OK, new Intent().putExtra("name", "лента")
                .putExtra("l", 10f).putExtra("w", 0.4f).putExtra("h", 0.5f).putExtra("v", 2f).putExtra("kol", 1));
        ctl.pause().resume();
        // M200 on cement M400: water (19.5 × 300 / 28 − 10) × (164 / 220 + 0.55) = 257.70 kg per m³, 515.41 for 2 m³.
        String res = ((TextView) c.findViewById(R.id.Cem)).getText().toString();
        assertTrue(res, res.contains(": 515.41 "));
        c.onDialogResult("Фундамент", 2, 0);
        assertEquals(1, new DBSave(c).getAll("concrete").size());
    }

    @Test
    public void volumeFormReturnsVolume() {
        CementVol v = Robolectric.buildActivity(CementVol.class, new Intent()).setup().get();
        v.ok(null);
        assertEquals(v.getString(R.string.msg_fill_fields), ShadowToast.getTextOfLatestToast());
        ((TextView) v.findViewById(R.id.et_length)).setText("2");
        ((TextView) v.findViewById(R.id.et_width)).setText("3");
        ((TextView) v.findViewById(R.id.et_height)).setText("0.5");
        v.plus(null);
        v.ok(null);
        Intent r = shadowOf(v).getResultIntent();
        assertEquals(3f, r.getFloatExtra("v", 0), 1e-6);
        assertEquals(2, r.getIntExtra("kol", 0));
    }

    @Test
    public void solutionForVolumeSaved() {
        ActivityController<Solution> ctl = Robolectric.buildActivity(Solution.class).setup();
        Solution s = ctl.get();
        assertEquals("", ((TextView) s.findViewById(R.id.Cem)).getText().toString());
        s.findViewById(R.id.addV).performClick();
        CementList list = Robolectric.buildActivity(CementList.class, shadowOf(s).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult form = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(form.intent, RESULT_OK, new Intent().putExtra("name", "стяжка")
                .putExtra("l", 2f).putExtra("w", 1f).putExtra("h", 0.5f).putExtra("v", 1f).putExtra("kol", 1));
        ctl.pause().resume();
        // Mortar M150 on cement M400 takes 452 kg of cement per m³.
        String res = ((TextView) s.findViewById(R.id.Cem)).getText().toString();
        assertTrue(res, res.contains(": 452 "));
        s.onDialogResult("Стяжка", 2, 0);
        assertEquals(1, new DBSave(s).getAll("solution").size());
    }
}
