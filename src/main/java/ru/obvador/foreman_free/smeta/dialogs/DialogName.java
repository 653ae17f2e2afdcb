/*
 * Activity that edits a file name passed in the "filename" extra and hands it back to its caller.
 * OK with non-empty text writes the text into the launching intent under the same key and finishes
 * with RESULT_OK. Empty text shows a toast and keeps the screen open, and Cancel finishes without
 * setting a result.
 */
package ru.obvador.foreman_free.smeta.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.smeta.db.DBSmeta;

import unnamed.TextFieldUtils;

public class DialogName extends Activity implements View.OnClickListener {

    public Button cancelButton, okButton;
    public DBSmeta database;
    public EditText input;

    public String fileName;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOk:
                // Empty input is rejected here, so the caller never receives an empty name with
                // RESULT_OK.
                if (input.getText().length() != 0) {
                    final Intent intent = getIntent();

                    unnamed.TextFieldUtils.putTextExtra(input, intent, "filename");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(this, (R.string.invalid_name), Toast.LENGTH_LONG).show();
                }

                break;
            // No setResult call, so the caller sees RESULT_CANCELED.
            case R.id.buttonCancel:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_smeta_export);
        database = new DBSmeta(this);

        okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);

        // Opens the soft keyboard together with the screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        input = (EditText) findViewById(R.id.input);

        // Pre-fills the caller's name and places the cursor after it.
        fileName = getIntent().getStringExtra("filename");
        input.setText(fileName);
        input.setSelection(input.length());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        database.close();
    }
}
