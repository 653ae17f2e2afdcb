/*
 * Keypad screen for the shared Calculator. Every key handler reads the shown expression without
 * separators, edits that plain text and shows it again with separators, so separators never reach
 * the Calculator or the history. The displayed expression and result are kept across recreation
 * through the instance state.
 */
package ru.obvador.foreman.calculator2.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calculator2.Calculator;
import ru.obvador.foreman.calculator2.ExpSeparatorHandler;
import unnamed.UnitSelectListener;

/**
 * The built-in calculator (CalcVar opens it): keys type an expression, "=" evaluates it and adds
 * it to the history shown above and copies the answer for CalcPaste; a history row puts its answer
 * into the expression.
 */
public class CalcActivity extends BaseActivity implements UnitSelectListener {

    TextView expression, result;
    ResultListFragment history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calc_activity);
        setTitle(R.string.calculator_title);
        expression = findViewById(R.id.calc_expression);
        result = findViewById(R.id.calc_result);
        history = (ResultListFragment) getSupportFragmentManager().findFragmentById(R.id.calc_history);
        if (savedInstanceState != null) {
            expression.setText(savedInstanceState.getString("expression"));
            result.setText(savedInstanceState.getString("result"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("expression", expression.getText().toString());
        outState.putString("result", result.getText().toString());
    }

    /** A key of the keypad: its text is typed, except for clear, delete and equals. */
    public void onKey(View v) {
        String exp = ExpSeparatorHandler.removeSep(expression.getText().toString());
        int id = v.getId();
        if (id == R.id.calc_clear) {
            exp = "";
            result.setText("");
        } else if (id == R.id.calc_delete) {
            // Removes the last character of the plain text, so a separator is never the character
            // deleted.
            if (!exp.isEmpty()) exp = exp.substring(0, exp.length() - 1);
        } else if (id == R.id.calc_equals) {
            // An empty expression is not evaluated, so nothing is added to the history.
            if (exp.isEmpty()) return;
            try {
                String answer = Calculator.getCalculator(this).calculate(exp);
                result.setText(ExpSeparatorHandler.addSep(answer));
                // CalcPaste pastes a clip labelled "calc" into the field tapped after the return
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("calc", answer));
                // history is null when the layout holds no fragment under calc_history; in that
                // case only the result is shown.
                if (history != null) history.refresh(false);
            } catch (ArithmeticException e) {
                // On a parse or arithmetic error the expression stays as typed and only the result
                // shows the error text.
                result.setText(R.string.calc_error);
            }
        } else {
            // Any other key types its own label, so a key's text must be something the Parser
            // accepts.
            exp += ((Button) v).getText();
        }
        expression.setText(ExpSeparatorHandler.addSep(exp));
    }

    @Override
    public void onUnitSelected(String value) {
        // A value picked from the unit selection is appended to the end of the plain expression.
        expression.setText(ExpSeparatorHandler.addSep(
                ExpSeparatorHandler.removeSep(expression.getText().toString()) + value));
    }
}
