/*
 * Edits one customer record or creates a new one. onCreate fills six text fields from the database
 * when the caller passes a client_id. onClick checks the name, then either updates that record or
 * inserts a new one after a duplicate-name check, and returns the id to the caller. The
 * get_contact button opens the system contact picker, and onActivityResult copies the chosen
 * contact's name, mobile numbers and email into the form. client_id is the shared state and
 * survives recreation through the saved-state bundle. The DBObjects connection opened in onCreate
 * is closed in onDestroy.
 */
package ru.obvador.foreman.objects;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;

public class ClientMain extends BaseActivity {
    EditText client, address, email, phone1, phone2, phone3;
    /**
     * client_id is -1 for a new customer and otherwise the row being edited. id_list is only saved
     * and restored here.
     */
    long client_id, id_list;
    DBObjects mDBConnector;
    /**
     * Set by onActivityResult from the picked contact. mPhoneNumber ends up holding the last
     * mobile number read.
     */
    String mContactId, mContactName, mPhoneNumber, Email;
    /**
     * Request code passed to the contact picker and matched in onActivityResult.
     */
    private static final int CONTACT_PICK_RESULT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.client);

        mDBConnector = new DBObjects(this);
        client = (EditText) findViewById(R.id.client);
        address = (EditText) findViewById(R.id.address);
        email = (EditText) findViewById(R.id.email);
        phone1 = (EditText) findViewById(R.id.phone1);
        phone2 = (EditText) findViewById(R.id.phone2);
        phone3 = (EditText) findViewById(R.id.phone3);
        client_id = getIntent().getLongExtra("client_id", -1);
        // Fields are loaded only on first creation. After recreation the EditTexts restore their
        // own text, so reloading would overwrite the user's unsaved edits.
        if (savedInstanceState == null && client_id != -1) {
            client.setText(mDBConnector.selectClient(client_id).getClientName());
            address.setText(mDBConnector.selectClient(client_id).getClient_address());
            email.setText(mDBConnector.selectClient(client_id).getClient_email());
            phone1.setText(mDBConnector.selectClient(client_id).getClient_phone1());
            phone2.setText(mDBConnector.selectClient(client_id).getClient_phone2());
            phone3.setText(mDBConnector.selectClient(client_id).getClient_phone3());

        }
    }

    /**
     * Empties all six fields so that values left from an earlier pick or record do not mix with a
     * newly picked contact.
     */
    void clear() {
        client.setText("");
        address.setText("");
        email.setText("");
        phone1.setText("");
        phone2.setText("");
        phone3.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Only the name is required. Address, email and phones may be empty.
                if (client.length() == 0) {
                    Toast.makeText(this, "Введите данные!", Toast.LENGTH_LONG).show();
                    return;
                }
                MDClient Client = new MDClient(client_id, client.getText().toString(), address.getText().toString(),
                        email.getText().toString(), phone1.getText().toString(), phone2.getText().toString(),
                        phone3.getText().toString());
                // Existing records are updated in place. The duplicate-name check below applies
                // only to new customers, so renaming an existing one is not checked.
                if (client_id != -1) {
                    mDBConnector.updateClient(Client);
                } else {
                    // Duplicates are detected by name alone. If a match is found, the form stays
                    // open and nothing is written.
                    if (mDBConnector.duplicate_client(client.getText().toString())) {
                        Toast.makeText(this, "Такой заказчик уже существует!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The id returned by the insert replaces -1, so finsh hands the new row's id
                    // back to the caller.
                    client_id = mDBConnector.insertClient(Client);
                }
                finsh();
                break;
            case R.id.cancel:
                finsh();
                break;
            case R.id.get_contact:
                Permission permission = new Permission();
                // If Permission.Contacts returns false, the picker is not started.
                if (!permission.Contacts(this)) return;
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // The picked contact comes back to onActivityResult under CONTACT_PICK_RESULT.
                startActivityIfNeeded(intent, CONTACT_PICK_RESULT);
        }
    }

    /**
     * Always reports RESULT_OK with client_id, even on cancel. For example, cancelling a new
     * customer returns client_id -1, while cancelling an edit returns the unchanged id.
     */
    void finsh() {
        setResult(RESULT_OK, getIntent().putExtra("client_id", client_id));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the record id across recreation. onRestoreInstanceState reads it back after
        // onCreate has already used the intent extra.
        outState.putLong("client_id", client_id);
        outState.putLong("id_list", id_list);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        client_id = savedInstanceState.getLong("client_id");
        id_list = savedInstanceState.getLong("id_list");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Проверка результата
        if (resultCode == RESULT_OK) {
            if (requestCode == CONTACT_PICK_RESULT) {
                // The URI of the chosen contact. It is queried directly, and only its first row is
                // read.
                Uri result = data.getData();
                Cursor cursor = getContentResolver().query(
                        result, null, null, null, null);
                if (cursor != null && cursor.moveToNext()) {

                    // Название из ID контакта
                    mContactId = cursor.getString(
                            cursor.getColumnIndexOrThrow(
                                    ContactsContract.Contacts._ID));
                    String hasPhone = cursor.getString(
                            cursor.getColumnIndexOrThrow(
                                    ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    mContactName = cursor.getString(
                            cursor.getColumnIndexOrThrow(
                                    ContactsContract.Contacts.DISPLAY_NAME));

                    Logger.L("name: " + mContactName);
                    Logger.L("hasPhone:" + hasPhone);
                    Logger.L("contactId:" + mContactId);
                    ArrayList<String> phone = new ArrayList<>();

                    // Телефон из ID контакта
                    if (hasPhone.equalsIgnoreCase("1")) {
                        // Only numbers of type TYPE_MOBILE for this contact id are selected. Home,
                        // work and other numbers are ignored.
                        Cursor phones = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                                "contact_id = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " =" +
                                        " " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                                new String[]{mContactId}, null);
                        while (phones != null && phones.moveToNext()) {
                            mPhoneNumber = phones.getString(
                                    phones.getColumnIndexOrThrow(
                                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phone.add(mPhoneNumber);

                            Logger.L("name: " + mPhoneNumber);
                        }
                        phones.close();
                    }

                        // EMail из ID контакта
                        Cursor mails = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                new String[]{mContactId}, null);

                        // Each row overwrites Email, so the last address returned is the one used.
                        // If there are none, Email stays empty.
                        Email = "";
                        while (mails != null && mails.moveToNext()) {
                            Email = mails.getString(
                                    mails.getColumnIndexOrThrow(
                                            ContactsContract.CommonDataKinds.Email.DATA));
                        }
                        mails.close();
                        // The whole form is cleared first, so the customer's address is emptied
                        // and any phone slots beyond the picked numbers end up blank.
                        clear();
                        client.setText(mContactName);
                        email.setText(Email);

                        // At most three mobile numbers are used, in the order the query returned
                        // them. For example, two numbers fill phone1 and phone2 and leave phone3
                        // empty, while five numbers fill all three and drop the last two.
                        if (phone.size() == 1)
                            phone1.setText(phone.get(0));
                        if (phone.size() == 2) {
                            phone1.setText(phone.get(0));
                            phone2.setText(phone.get(1));
                        }
                        if (phone.size() >= 3) {
                            phone1.setText(phone.get(0));
                            phone2.setText(phone.get(1));
                            phone3.setText(phone.get(2));
                        }
                    // Closes the contact cursor. The phone and email cursors were closed above.
                    cursor.close();
                }
            }
        }
    }
}
