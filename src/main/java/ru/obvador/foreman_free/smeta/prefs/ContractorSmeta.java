/*
 * Edits the contractor's name, address, email and three phone numbers, which are kept in a single
 * preferences row read through Prefs_info. On a fresh start onCreate fills the six fields from
 * that row. After recreation the fields keep the text the user typed. OK writes all six values
 * back as row 1 and closes the screen, and Cancel closes it without saving.
 */
package ru.obvador.foreman_free.smeta.prefs;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDPrefs;

public class ContractorSmeta extends BaseActivity{

    public DBSmeta smetaDb;
    public EditText contractor_name;
    public EditText contractor_address;
    public EditText contractor_email;
    public EditText contractor_phone1;
    public EditText contractor_phone2;
    public EditText contractor_phone3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contractor_layout);

        smetaDb = new DBSmeta(this);
        PreferenceManager.getDefaultSharedPreferences(this);

        contractor_name = (EditText) findViewById(R.id.contractor_name);
        contractor_address = (EditText) findViewById(R.id.address);
        contractor_email = (EditText) findViewById(R.id.email);
        contractor_phone1 = (EditText) findViewById(R.id.phone1);
        contractor_phone2 = (EditText) findViewById(R.id.phone2);
        contractor_phone3 = (EditText) findViewById(R.id.phone3);

        if (savedInstanceState == null) {
            // Each field makes its own Prefs_info call.
            contractor_name.setText(smetaDb.Prefs_info().getContractor());
            contractor_address.setText(smetaDb.Prefs_info().getContractor_address());
            contractor_email.setText(smetaDb.Prefs_info().getContractor_email());
            contractor_phone1.setText(smetaDb.Prefs_info().getContractor_phone1());
            contractor_phone2.setText(smetaDb.Prefs_info().getContractor_phone2());
            contractor_phone3.setText(smetaDb.Prefs_info().getContractor_phone3());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        smetaDb.close();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                finish();
                break;
            // No field is checked, so empty fields are stored as empty strings.
            case R.id.ok:
                // The id 1 addresses the single contractor row, which every save overwrites.
                smetaDb.updateContractor(new MDPrefs(1,
                        contractor_name.getText().toString(),
                        contractor_address.getText().toString(),
                        contractor_email.getText().toString(),
                        contractor_phone1.getText().toString(),
                        contractor_phone2.getText().toString(),
                        contractor_phone3.getText().toString()));
                finish();
                break;
        }
    }
}
