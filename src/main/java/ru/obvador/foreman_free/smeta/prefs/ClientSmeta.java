/*
 * Edits or creates one client record and links it to the object given by name_id. onCreate reads
 * name_id into p and client_id from the intent, where -1 means a new client. On a fresh start it
 * fills the six fields from the stored client. onClick validates and either updates or inserts the
 * record, then calls updateNameClient. It finishes with RESULT_OK and an intent carrying the final
 * client_id. The ids survive recreation through onSaveInstanceState and onRestoreInstanceState.
 */
package ru.obvador.foreman_free.smeta.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDClient;
import ru.obvador.foreman_free.smeta.db.MDName;

public class ClientSmeta extends BaseActivity{

    public DBSmeta smetaDb;
    public EditText name_client;
    public EditText address;
    public EditText email;
    public EditText phone1;
    public EditText phone2;
    public EditText phone3;
    public long client_id;
    /**
     * Id of the object the client is linked to. It defaults to 0 when the intent has no name_id.
     */
    public long p;
    public long id_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_layout);
        smetaDb = new DBSmeta(this);
        name_client = (EditText) findViewById(R.id.name_client);
        address = (EditText) findViewById(R.id.address);
        email = (EditText) findViewById(R.id.email);
        phone1 = (EditText) findViewById(R.id.phone1);
        phone2 = (EditText) findViewById(R.id.phone2);
        phone3 = (EditText) findViewById(R.id.phone3);


        Intent intent = getIntent();
        p = intent.getLongExtra("name_id", 0);
        client_id = intent.getLongExtra("client_id", -1);
        // After recreation the fields are not reloaded, so text the user typed is kept rather than
        // replaced by the stored values.
        if (savedInstanceState == null) {
            if (client_id != -1) {
                // Each field makes its own selectClient lookup for the same id.
                name_client.setText(smetaDb.selectClient(client_id).getClient());
                address.setText(smetaDb.selectClient(client_id).getClient_address());
                email.setText(smetaDb.selectClient(client_id).getClient_email());
                phone1.setText(smetaDb.selectClient(client_id).getClient_phone1());
                phone2.setText(smetaDb.selectClient(client_id).getClient_phone2());
                phone3.setText(smetaDb.selectClient(client_id).getClient_phone3());
            }
        }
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
            case R.id.ok:
                // Only the name is required. Other fields may be saved empty.
                if (name_client.length() == 0){
                    Toast.makeText(this, "Введите данные!", Toast.LENGTH_LONG).show();
                    return;
                }
                // An existing client is overwritten in place. A new one first goes through a
                // duplicate-name check.
                if (client_id != -1) {
                    smetaDb.updateClient(new MDClient(client_id,
                            name_client.getText().toString(),
                            address.getText().toString(),
                            email.getText().toString(),
                            phone1.getText().toString(),
                            phone2.getText().toString(),
                            phone3.getText().toString()));
                    // The link from object p to the client is written in both branches, so saving
                    // also sets which client the object uses.
                    smetaDb.updateNameClient(new MDName(p, client_id));
                } else {
                    // A name already stored blocks the insert, and the screen stays open.
                    if (smetaDb.duplicate_client(name_client.getText().toString())) {
                        Toast.makeText(this, "Такой заказчик уже существует!", Toast.LENGTH_LONG).show();
                        return;
                    }
                        // The id returned by the insert replaces -1, so the link and the result
                        // carry the new row's id.
                        client_id = smetaDb.insertClient(new MDClient(-1,
                                name_client.getText().toString(),
                                address.getText().toString(),
                                email.getText().toString(),
                                phone1.getText().toString(),
                                phone2.getText().toString(),
                                phone3.getText().toString()));
                        smetaDb.updateNameClient(new MDName(p, client_id));
                    }

                // The starting intent is reused as the result, with client_id added so the caller
                // learns which client was chosen or created.
                Intent intent = getIntent();
                intent.putExtra("client_id", client_id);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        smetaDb.close();
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        saveInstanceState.putLong("client_id", client_id);
        saveInstanceState.putLong("name_id", p);
        saveInstanceState.putLong("id_list", id_list);
    }

    @Override
    public void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);
        client_id = saveInstanceState.getLong("client_id");
        p = saveInstanceState.getLong("name_id");
        id_list = saveInstanceState.getLong("id_list");

    }
}
