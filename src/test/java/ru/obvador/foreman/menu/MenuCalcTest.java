package ru.obvador.foreman.menu;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.ceiling.Ceiling;
import ru.obvador.foreman.calc.foundation.Foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuCalcTest {

    @Test
    public void buttonsOpenCalculatorsAndSubmenus() {
        MenuCalc menu = Robolectric.buildActivity(MenuCalc.class).setup().get();
        View ceiling = menu.findViewById(R.id.ceiling);
        menu.onClick(ceiling, 1);
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(Ceiling.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("menu", 0));
        menu.onClick(menu.findViewById(R.id.foundtion), 0);
        assertEquals(MenuFoundation.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        MenuFoundation f = Robolectric.buildActivity(MenuFoundation.class).setup().get();
        f.onClick(f.findViewById(R.id.variant_3), 0);
        Intent found = shadowOf(f).getNextStartedActivity();
        assertEquals(Foundation.class.getName(), found.getComponent().getClassName());
        assertEquals(3, found.getIntExtra("var", 0));
    }

    @Test
    public void leavingACalculatorIsNotBlockedByAnAd() {
        ActivityController<Ceiling> ctl = Robolectric.buildActivity(Ceiling.class).setup();
        ctl.get().onBackPressed();
        assertTrue(ctl.get().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        ctl.pause().stop().destroy();
    }
}
