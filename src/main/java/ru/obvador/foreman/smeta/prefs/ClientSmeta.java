/*
 * Edits one client's name, address, email and three phone numbers, either for a new client or for
 * an existing one. onCreate reads client_id from the intent, where -1 means a new client, and
 * fills the fields from DBSmeta.selectClient for an existing client. onClick opens the contact
 * picker, or saves the client (update or insert), or cancels. OK and cancel both return through
 * finsh(), which puts the current client_id on the result. A picked contact arrives in
 * onActivityResult, which clears the form and fills it from that contact.
 */
package ru.obvador.foreman.smeta.prefs;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.tools.filters.FilterPhone;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ClientSmeta extends BaseActivity {
	EditText client, address, email, phone1, phone2, phone3;
	ImageView contact;
	long client_id, id_list;
	String Email, mPhoneNumber, mContactId, mContactName;
	DBSmeta mDBConnector;
	/**
	 * Request code that onActivityResult matches to recognise the result of the contact picker.
	 */
	private static final int CONTACT_PICK_RESULT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client);
		mDBConnector = new DBSmeta(this);
		client = (EditText) findViewById(R.id.client);
		address = (EditText) findViewById(R.id.address);
		email = (EditText) findViewById(R.id.email);
		phone1 = (EditText) findViewById(R.id.phone1);
		phone2 = (EditText) findViewById(R.id.phone2);
		phone3 = (EditText) findViewById(R.id.phone3);
		contact = (ImageView) findViewById(R.id.get_contact);

		client_id = getIntent().getLongExtra("client_id", -1);

		// Database values are loaded only when there is no saved state, so fields restored after
		// recreation are not overwritten. A new client (-1) starts with empty fields.
		if (savedInstanceState == null && client_id != -1) {
			client.setText(mDBConnector.selectClient(client_id).getClientName());
			address.setText(mDBConnector.selectClient(client_id)
					.getClient_address());
			email.setText(mDBConnector.selectClient(client_id)
					.getClient_email());
			phone1.setText(mDBConnector.selectClient(client_id)
					.getClient_phone1());

			phone2.setText(mDBConnector.selectClient(client_id)
					.getClient_phone2());

			phone3.setText(mDBConnector.selectClient(client_id)
					.getClient_phone3());
		}

		// The filters are attached after the initial setText calls, so they do not run on stored
		// numbers but do run on later typing and on picked contact numbers.
		phone1.addTextChangedListener(FilterPhone.f(phone1));
		phone2.addTextChangedListener(FilterPhone.f(phone2));
		phone3.addTextChangedListener(FilterPhone.f(phone3));

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.get_contact:
				Logger.L("get_contact");
				// If Permission().Contacts returns false, the picker is not opened.
				if(!new Permission().Contacts(this))
					break;
				// Create an intent to "pick" a contact, as defined by the content provider URI
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, CONTACT_PICK_RESULT);
				break;
			case R.id.ok:
				// An empty name is rejected with a toast, and the screen stays open.
				if (client.length() == 0) {
					ViewUtils.toastLong(this, getString(R.string.error_no_value));
					break;
				}
				MDClient clientItem = new MDClient(
						client_id,
						client.getText().toString(),
						address.getText().toString(),
						email.getText().toString(),
						phone1.getText().toString(),
						phone2.getText().toString(),
						phone3.getText().toString()
				);
				// An existing client is updated in place, with no duplicate check.
				if(client_id != -1) {
					mDBConnector.updateClient(clientItem);
				} else {
					// A new client is checked by name only; on a duplicate a toast is shown and
					// the screen stays open.
					boolean is_duplicate = mDBConnector.duplicate_client(client.getText().toString());
					if (is_duplicate) {
						ViewUtils.toastLong(this, getString(R.string.error_client_duplicate));
						break;
					}
					// The id returned by insertClient replaces -1, so finsh passes the new
					// client's id back.
					client_id =  mDBConnector.insertClient(clientItem);
				}
				finsh();
				break;
			case R.id.cancel:
				finsh();
				break;
		}
	}

	/**
	 * Reuses the launching intent as the result and overwrites its client_id. After cancel on a
	 * new client the value returned is still -1.
	 */
	void finsh() {
		Intent resultIntent = getIntent();
		resultIntent.putExtra("client_id", client_id);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * Empties all six fields, so values from an earlier contact or record do not remain in fields
	 * the new contact does not fill.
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
	protected void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// onRestoreInstanceState runs after onCreate, so the restored client_id replaces the value
		// onCreate read from the intent.
		savedInstanceState.putLong("client_id", client_id);
		savedInstanceState.putLong("id_list", id_list);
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
		// A cancelled picker returns no RESULT_OK and leaves the form unchanged.
		if (resultCode == RESULT_OK) {

			if (requestCode == CONTACT_PICK_RESULT) {
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				// Only the first row of the picked contact's cursor is read.
				if (cursor.moveToNext()) {
					mContactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
					mContactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
					String hasPhone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					Logger.L("name: " + mContactName);
					Logger.L("hasPhone:" + hasPhone);
					Logger.L("contactId:" + mContactId);
					ArrayList<String> list = new ArrayList<>();
					// HAS_PHONE_NUMBER comes back as the string "1" when the contact has any
					// number; only the phones are read inside this branch.
					if (hasPhone.equalsIgnoreCase("1")) {
						// Asks only for the data1 column of this contact's phone rows that match
						// data2 = 2, and collects every match in order.
						Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"data1"},
								"contact_id = ? AND data2 = 2", new String[]{mContactId},
								null);
						while (phones.moveToNext()) {
							mPhoneNumber = phones.getString(phones.getColumnIndexOrThrow("data1"));
							list.add(mPhoneNumber);
							Logger.L("name: " + mPhoneNumber);
						}
						phones.close();
					}
						// Starts empty so a contact without email clears the field. When there are
						// several emails, the loop keeps the last one read.
						Email = "";
						Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{mContactId}, null);
						while (emails.moveToNext()) {
							Email = emails.getString(emails.getColumnIndexOrThrow("data1"));
						}
						emails.close();
						clear();
						client.setText(mContactName);
						email.setText(Email);
						// Phones fill the fields in order: one fills phone1, two fill phone1 and
						// phone2, and three or more fill all three and drop the rest. With none,
						// the phone fields stay empty after clear().
						if(list.size() == 1) {
							phone1.setText(list.get(0));
						}
						if(list.size() == 2) {
							phone1.setText(list.get(0));
							phone2.setText(list.get(1));
						}
						if(list.size() >= 3) {
							phone1.setText(list.get(0));
							phone2.setText(list.get(1));
							phone3.setText(list.get(2));
						}
				}
				cursor.close();
			}
		}
	}
}
