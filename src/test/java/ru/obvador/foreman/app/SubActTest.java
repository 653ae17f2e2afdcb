/*
 * Robolectric test that tapping the subscribe button, where no purchase completes, leaves
 * sub_state false and the button text still reading subscribe.
 */
package ru.obvador.foreman.app;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;
import ru.obvador.foreman.tools.utils.PrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SubActTest {

    @Test
    public void purchaseOnTheBillingStandInEndsUnpaid() {
        SubAct sub = Robolectric.buildActivity(SubAct.class).setup().get();
        Button button = sub.findViewById(R.id.sub_button);
        assertEquals(sub.getString(R.string.subscribe), button.getText().toString());
        button.performClick();
        assertFalse(PrefsUtil.sub_state());
        assertEquals(sub.getString(R.string.subscribe), button.getText().toString());
    }
}
