/*
 * Lets the user edit one free-text note and hands it back to the caller. onCreate fills the field
 * from the "note" extra. Pressing back returns the current text under the same "note" key. The
 * text survives recreation through the "note" bundle key.
 */
package ru.obvador.foreman.calc.plasters;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

import unnamed.TextFieldUtils;

public class PlastersNotes extends BaseActivity {

    public EditText noteField;

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK, even when nothing was typed, so the caller gets the text
        // back whether or not it changed.
        Intent intent = new Intent();
        TextFieldUtils.textToIntent(noteField, intent, "note");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calc_note);
        //Показываем клавиатуру
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        noteField = findViewById(R.id.edit_note);
        // Without the extra the field keeps whatever the layout gives it, so a first note starts
        // blank.
        if (getIntent().hasExtra("note")) {
            noteField.setText(getIntent().getStringExtra("note"));
            // Moves the cursor to the end so typing continues the existing note instead of
            // inserting at its start.
            noteField.setSelection(noteField.length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_count, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.count:
                new CalcVar(this);
                break;
        }
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same key that onSaveInstanceState writes through TextFieldUtils.textToBundle.
        noteField.setText(savedInstanceState.getString("note"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TextFieldUtils.textToBundle(noteField, outState, "note");
    }
}
