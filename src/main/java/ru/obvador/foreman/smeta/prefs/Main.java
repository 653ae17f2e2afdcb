/*
 * Opens the system contact picker as soon as the activity is created. When a contact is picked, it
 * queries the Contacts provider for that contact's id, name and has-phone flag. If the contact has
 * numbers, it reads all of them and writes each into the text view in turn, so the last number
 * read is what remains shown. All lookup results go to the debug log under LOG_TAG.
 */
package ru.obvador.foreman.smeta.prefs;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

public class Main extends BaseActivity {

    /**
     * Request code that onActivityResult checks to recognise the picker's reply.
     */
    private static final int CONTACT_PICK_RESULT = 1;
   private static final String LOG_TAG = "tag";
    String mPhoneNumber,mContactId,mContactName;
    TextView textView;
    Button button;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  		setContentView(R.layout.activity_main);
        textView = (TextView) findViewById(R.id.text);
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The picker starts straight from onCreate, so this screen needs no button to begin the
        // pick.
        startActivityForResult(contactPickerIntent, CONTACT_PICK_RESULT);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful reply to this request is processed; a cancelled pick leaves the text
        // view untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == CONTACT_PICK_RESULT) {
                Uri contactData = data.getData();
                Cursor c = getContentResolver().query(contactData, null, null, null, null);

                // The returned URI identifies one contact, so only its first row is read.
                if (c.moveToNext()) {
                    mContactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    mContactName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    Log.d(LOG_TAG, "name: " + mContactName);
                    Log.d(LOG_TAG, "hasPhone:" + hasPhone);
                    Log.d(LOG_TAG, "contactId:" + mContactId);

                    // HAS_PHONE_NUMBER arrives as the string "1" when the contact has at least one
                    // number.
                    if (hasPhone.equalsIgnoreCase("1")) {
                        // No type filter is applied, so numbers of every phone type for this
                        // contact id are returned.
                        Cursor c1 = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,  ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = ?", new String[]{mContactId}, null);
                        // Each number replaces the previous text, so the view ends with the last
                        // row the cursor gives.
                        while (c1.moveToNext()) {
                            mPhoneNumber = c1.getString(c1.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));

                            textView.setText(mPhoneNumber);

                        }
                        c1.close();
                    }
                }
            }
        }
    }
}
