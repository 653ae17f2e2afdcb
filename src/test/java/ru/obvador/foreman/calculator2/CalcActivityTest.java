/*
 * Checks the calculator screen that new CalcVar(host) starts. Keys are found by their captions and
 * pressed, the answer is read from calc_result, and a CalcPaste listener on a field of another
 * screen pastes it in. The test then checks that the history list holds only the expression that
 * evaluated, and that a failed one adds no entry.
 */
package ru.obvador.foreman.calculator2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calculator2.view.CalcActivity;
import ru.obvador.foreman.tools.calc_utils.CalcPaste;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalcActivityTest {

    /** Presses the key whose caption is the given text. */
    static void press(CalcActivity calc, String key) {
        View k = find(calc.findViewById(android.R.id.content), key);
        assertNotNull(key, k);
        k.performClick();
    }

    /**
     * Walks the view tree depth first and returns the first Button whose caption equals the text
     * exactly. It returns null when no button matches, so press fails with the key's name in its
     * message.
     */
    static View find(View v, String caption) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(caption)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), caption);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void typedExpressionIsEvaluatedAndKeptInTheHistory() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new CalcVar(host);
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(CalcActivity.class.getName(), i.getComponent().getClassName());
        CalcActivity calc = Robolectric.buildActivity(CalcActivity.class, i).setup().get();
        TextView result = calc.findViewById(R.id.calc_result);
        // The keys give 2+3×4, and 14 rather than 20 shows that × is applied before +.
        for (String k : new String[]{"2", "+", "3", "×", "4", "="}) press(calc, k);
        assertEquals("14", result.getText().toString());
        // a field of another screen (CalcPaste) takes the answer when tapped
        EditText price = new EditText(host);
        price.setOnClickListener(new CalcPaste(price, "m"));
        price.performClick();
        // The pasted text is the calculator's last answer, so CalcPaste depends on the evaluation
        // above having run first.
        assertEquals("14", price.getText().toString());
        // The history adapter is filled by work posted to the main looper, so it is idled before
        // the list is read.
        shadowOf(getMainLooper()).idle();
        ListView history = calc.findViewById(android.R.id.list);
        assertEquals(1, history.getAdapter().getCount());
        // The query is compared without its separators, in the same form as typed.
        assertEquals("2+3×4", ((Result) history.getAdapter().getItem(0)).getQueryWithoutSep());

        // After C clears the input, "2+" has no right operand and shows calc_error. The history
        // count stays at 1, so a failed evaluation is not recorded.
        for (String k : new String[]{"C", "2", "+", "="}) press(calc, k);
        assertEquals(calc.getString(R.string.calc_error), result.getText().toString());
        assertEquals(1, history.getAdapter().getCount());
    }
}
