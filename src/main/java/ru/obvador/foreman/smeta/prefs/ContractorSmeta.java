/*
 * Edits an existing contractor or creates a new one, and can fill the form from a picked phone
 * contact. onCreate reads the "contractor_id" extra, where -1 means a new record. It loads a
 * stored record into the text fields and attaches phone filters. onClick either saves through
 * DBSmeta (update for an existing id, duplicate check then insert for a new one) or starts the
 * contact picker, whose reply onActivityResult reads from the Contacts provider into the fields.
 * Every exit goes through finsh, which hands the current id back to the caller, and the database
 * connection opened in onCreate is closed in onDestroy.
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
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.tools.filters.FilterPhone;
import ru.obvador.foreman.tools.utils.Logger;
import ru.obvador.foreman.tools.utils.Permission;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ContractorSmeta extends BaseActivity {
	/**
	 * Request code for the contact picker; onActivityResult compares against it to recognise that
	 * reply.
	 */
	private static final int CONTACT_PICK_RESULT = 1;
	EditText Contractor, address, email, phone1, phone2, phone3, web;
	DBSmeta mDBConnector;
	/**
	 * Starts as -1 for a new contractor and is replaced by the id that insertContractor returns,
	 * so finsh can report the new row to the caller.
	 */
	long contractor_id;
	/**
	 * Scratch values filled while importing a contact; Email ends up holding the last email row
	 * read.
	 */
	String mPhoneNumber, mContactId, mContactName, Email;
	ImageView contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contractor);

		mDBConnector = new DBSmeta(this);
		// A missing extra defaults to -1, which every later branch treats as creating a new
		// record.
		contractor_id = getIntent().getLongExtra("contractor_id", -1);

		Contractor = (EditText) findViewById(R.id.contractor);
		address = (EditText) findViewById(R.id.address);
		email = (EditText) findViewById(R.id.email);
		phone1 = (EditText) findViewById(R.id.phone1);
		phone2 = (EditText) findViewById(R.id.phone2);
		phone3 = (EditText) findViewById(R.id.phone3);
		web = (EditText) findViewById(R.id.website);
		contact = (ImageView) findViewById(R.id.get_contact);

		// The form is filled from the database only on a fresh start, so text restored after
		// recreation is not overwritten by the stored record.
		if (savedInstanceState == null) {
			if (contractor_id != -1) {
				// Each field calls selectContractor again, so loading one record runs seven
				// queries.
				Contractor.setText(mDBConnector.selectContractor(contractor_id).getName());
				address.setText(mDBConnector.selectContractor(contractor_id).getAddress());
				email.setText(mDBConnector.selectContractor(contractor_id).getEmail());
				phone1.setText(mDBConnector.selectContractor(contractor_id).getPhone1());
				phone2.setText(mDBConnector.selectContractor(contractor_id).getPhone2());
				phone3.setText(mDBConnector.selectContractor(contractor_id).getPhone3());
				web.setText(mDBConnector.selectContractor(contractor_id).getWeb_site());
			}
		}
		phone1.addTextChangedListener(FilterPhone.f(phone1));
		phone2.addTextChangedListener(FilterPhone.f(phone2));
		phone3.addTextChangedListener(FilterPhone.f(phone3));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok:
			// Only the name is required; every other field may be saved empty.
			if (Contractor.length() == 0) {
				ViewUtils.toastLong(this, getString(R.string.error_no_value));
				return;
			}
			// The record carries the current id, which is -1 when it is about to be inserted.
			MDContractor c = new MDContractor(contractor_id, Contractor.getText().toString(), address.getText()
					.toString(), email.getText().toString(), phone1.getText().toString(), phone2.getText().toString(),
					phone3.getText().toString(), web.getText().toString());

			// Existing records are updated without a name check, and only new names are tested
			// with duplicate_contractor before inserting.
			if (contractor_id != -1) {
				mDBConnector.updateContractor(c);
			} else {
				if (mDBConnector.duplicate_contractor(Contractor.getText().toString())) {
					ViewUtils.toastLong(this, getString(R.string.error_contractor_duplicate));
					return;
				}
				// Keep the generated id so that finsh returns it to the caller.
				contractor_id = mDBConnector.insertContractor(c);
			}
			finsh();
			break;
		case R.id.cancel:
			finsh();
			break;
		case R.id.get_contact:
			// The picker is started only when the contacts permission check returns true;
			// otherwise nothing happens on this click.
			if (!new Permission().Contacts(this))
				return;
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			// The picked contact comes back in onActivityResult under CONTACT_PICK_RESULT.
			startActivityIfNeeded(contactPickerIntent, CONTACT_PICK_RESULT);
			break;
		}
	}

	/**
	 * Reuses the launching intent as the result and puts contractor_id into it with RESULT_OK, for
	 * both OK and Cancel; a cancelled new record therefore returns -1.
	 */
	void finsh() {
		Intent data = getIntent();
		data.putExtra("contractor_id", contractor_id);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBConnector.close();
	}

	/**
	 * Empties the name, address, email and three phone fields before an import, so values from the
	 * picked contact do not mix with old ones; the website field is left as it is.
	 */
	void clear() {
		Contractor.setText("");
		address.setText("");
		email.setText("");
		phone1.setText("");
		phone2.setText("");
		phone3.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with the contact-picker request code is handled; other results
		// are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == CONTACT_PICK_RESULT) {
				Uri contactData = data.getData();
				Cursor c = getContentResolver().query(contactData, null, null, null, null);

				// The picked URI names one contact, so only its first row is read.
				if (c.moveToNext()) {
					ArrayList<String> phones = new ArrayList<String>();
					mContactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
					mContactName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
					// The provider gives HAS_PHONE_NUMBER as "1" when the contact has numbers; the
					// phone query below runs only in that case.
					String hasPhone = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					Logger.L("name: " + mContactName);
					Logger.L("hasPhone:" + hasPhone);
					Logger.L("contactId:" + mContactId);
					// Only the phones are read when the contact has a phone number.
					if (hasPhone.equalsIgnoreCase("1")) {
						// only mobile numbers of the picked contact
						Cursor c1 = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND "
										+ ContactsContract.CommonDataKinds.Phone.TYPE + " = "
										+ ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
								new String[]{mContactId}, null);
						// Collects every mobile number of the contact in the order the provider
						// returns them.
						while (c1.moveToNext()) {
							mPhoneNumber = c1.getString(c1.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
							phones.add(mPhoneNumber);
							Logger.L("name: " + mPhoneNumber);
						}
						c1.close();
					}
						// Reset first, so a contact with no email rows leaves Email null and the
						// email field shows empty.
						Email = null;
						Cursor e = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
								new String[]{mContactId}, null);
						// Each row overwrites Email, so the last email the provider returns is the
						// one used.
						while (e.moveToNext()) {
							Email = e.getString(e.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
						}
						e.close();
						clear();
						Contractor.setText(mContactName);
						email.setText(Email);
						// Numbers are copied into at most three fields in order: with four
						// mobiles, the first three fill phone1 to phone3; with none, the phone
						// fields stay empty after clear().
						if (phones.size() == 1) {
							phone1.setText(phones.get(0));
						}
						if (phones.size() == 2) {
							phone1.setText(phones.get(0));
							phone2.setText(phones.get(1));
						}
						if (phones.size() >= 3) {
							phone1.setText(phones.get(0));
							phone2.setText(phones.get(1));
							phone3.setText(phones.get(2));
						}
				}
				// The contact cursor is closed whether or not a row was found.
				c.close();
			}
		}
	}
}
