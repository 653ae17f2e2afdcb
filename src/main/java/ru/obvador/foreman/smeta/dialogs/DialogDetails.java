/*
 * Collects the fields for a new name record and inserts it through DBSmeta: the title, a client, a
 * contractor, report, start and end dates, and a note. It then returns the new id to the caller.
 * Client and contractor are picked from two list dialogs that onCreate builds once. The first row
 * of each list opens an editor activity instead, and its result comes back in onActivityResult.
 * Every change to an id or a date ends in update(), which rebuilds both lists and relabels the
 * buttons and date fields. An id of -1 means nothing is chosen, and ids and dates survive
 * recreation through the saved instance state.
 */
package ru.obvador.foreman.smeta.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.adapters.mListAdapterClient;
import ru.obvador.foreman.smeta.adapters.mListAdapterContr;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.prefs.ClientSmeta;
import ru.obvador.foreman.smeta.prefs.ContractorSmeta;
import ru.obvador.foreman.tools.custom.SpinnerET;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogDetails extends BaseActivity implements
        View.OnClickListener{

    /**
     * These are the request codes for the two editor activities, and onActivityResult uses them to
     * choose which extra to read.
     */
    private static final int CONTRACTOR = 1;
    private static final int CLIENT = 0;

    DBSmeta mDBConnector;

    SpinnerET object;

    Button Client, Contractor;

    TextView Date, Date_start, Date_end;

    String client_name, contr_name, currency;

    Context mContext;

    /**
     * d is the report date, d_s the start date and d_e the end date; each holds a full millisecond
     * timestamp.
     */
    Date d, d_s, d_e;

    /**
     * -1 means no client or contractor is chosen, and update() then shows the bare label.
     */
    long  contractor_id, client_id;

    EditText Note;

    AlertDialog ClientDialog, ContrDialog;

    ListView list_client, list_contr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_object_name);

        object = findViewById(R.id.object);
        Client = findViewById(R.id.client);
        Contractor = findViewById(R.id.contractor);
        Date = findViewById(R.id.date);
        Date_start = findViewById(R.id.date_start);
        Date_end = findViewById(R.id.date_end);
        Note = findViewById(R.id.note);
        mContext = this;

        mDBConnector = new DBSmeta(this);

        object.setAdapter(new mListAdapterClient(this, mDBConnector));

        // Each picker dialog is created once here and afterwards only shown and dismissed;
        // update() replaces the list adapters inside it.
        View mClient_dialog = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder client_dialog = new AlertDialog.Builder(this);
        client_dialog.setView(mClient_dialog);
        ClientDialog = client_dialog.create();
        list_client = mClient_dialog.findViewById(R.id.listView);
        list_client.setOnItemClickListener(itemListener_a);

        View mContr_dialog = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder contractors_dialog = new AlertDialog.Builder(this);
        contractors_dialog.setView(mContr_dialog);
        ContrDialog = contractors_dialog.create();
        list_contr = mContr_dialog.findViewById(R.id.listView);
        list_contr.setOnItemClickListener(itemListener_b);

        // Defaults apply only on first creation. After recreation the values come from
        // onRestoreInstanceState, which runs before onResume calls update().
        if (savedInstanceState == null) {
            client_id =-1;
            contractor_id =-1;

            d = new Date(System.currentTimeMillis());
            d_s = new Date(System.currentTimeMillis());//устанавливем дату начала
            d_e = new Date(System.currentTimeMillis());//устанавливем дату окончания
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding here also lists any clients or contractors added to the database while
        // another activity was in front.
        update();

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client:
                ClientDialog.show();
                break;
            case R.id.contractor:
                ContrDialog.show();
                break;
            case R.id.date:
            // Two views per date open the same picker, and the integer tells setDate which field
            // to overwrite.
            case R.id.date_:
                setDate(d, 0);
                break;
            case R.id.date_start:
            case R.id.date_start_:
                setDate(d_s, 1);
                break;
            case R.id.date_end:
            case R.id.date_end_:
                setDate(d_e, 2);
                break;
            case R.id.ok:
                String name = object.getText().toString();
                // An empty title is refused with a toast and the activity stays open.
                if (object.length() == 0) {
                    ViewUtils.toastLong(this, R.string.error_no_value);
                    return;
                }
                // A true result from name_check is treated as an existing record with this title,
                // so nothing is inserted.
                if (mDBConnector.name_check(name)) {
                    Toast.makeText(this, R.string.error_doc_duplicate, Toast.LENGTH_LONG).show();
                    return;
                }

                // -1 is passed as the id, and the id the database assigns is the return value. The
                // title fills two fields of MDName.
                long name_id = mDBConnector.insertName(new MDName(-1, d.getTime(), d_s.getTime(), d_e.getTime(),
                        object.getText().toString(), object.getText().toString(), client_id,
                        contractor_id, Note.getText().toString()));
                // The launching intent is reused as the result, so the caller finds the new id
                // under "name_id".
                Intent intent = getIntent();
                intent.putExtra("name_id", name_id);
                setResult(RESULT_OK, intent);
                finish();
                break;

        }
    }


    AdapterView.OnItemClickListener itemListener_a = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long a_id) {

            // Row 0 is the entry for creating a new client; for any other row the adapter's item
            // id is taken as the client id.
            if (position == 0) {
                // Request code CLIENT, so onActivityResult reads this result as "client_id".
                startActivityForResult(new Intent(mContext, ClientSmeta.class)
                        .putExtra("name_id", -1), CLIENT);
            } else
               client_id = a_id;

            ClientDialog.dismiss();
            // After ClientSmeta is started this still shows the previous client; the new id
            // arrives later through onActivityResult.
            update();
        }
    };
    AdapterView.OnItemClickListener itemListener_b = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long a_id) {

            if (position == 0) {
                // The literal 1 equals CONTRACTOR, so onActivityResult reads this result as
                // "contractor_id".
                startActivityForResult(new Intent(mContext, ContractorSmeta.class)
                        .putExtra("name_id", -1), 1);
            } else
                contractor_id=a_id;

            ContrDialog.dismiss();
            update();
        }
    };

    /**
     * Creates both adapters anew from the database on each call and looks up the names behind the
     * chosen ids.
     */
    public void update() {
        list_client.setAdapter(new mListAdapterClient(this,mDBConnector));

        if (client_id!=-1L) client_name=getString(R.string.client)+": "+
                mDBConnector.selectClient(client_id).getClientName();
        else client_name = getString(R.string.client);

        Client.setText(client_name);

        list_contr.setAdapter(new mListAdapterContr(this,mDBConnector));

        if (contractor_id!=-1L) contr_name=getString(R.string.contractor)+": "+
                mDBConnector.selectContractor(contractor_id).getName();
        else contr_name = getString(R.string.contractor);

        Contractor.setText(contr_name);

        Date.setText(String.format("%1$s: %2$s",getString(R.string.report_date),
                PrefsUtil.sdf_d_m_y().format(d)));

        Date_start.setText(String.format("%1$s: %2$s",getString(R.string.date_start),
                PrefsUtil.sdf_d_m_y().format(d_s)));

        Date_end.setText(String.format("%1$s: %2$s",getString(R.string.date_end),
                PrefsUtil.sdf_d_m_y().format(d_e)));

    }
    private void setDate(Date date, final int type) {
        // The calendar starts at the moment the picker opens and only year, month and day are
        // replaced. The stored date therefore keeps that time of day: picking 5 March in a picker
        // opened at 14:30 stores 5 March, 14:30.
        final Calendar calendar = Calendar.getInstance();

        final DatePickerDialog dpd = ViewUtils.dateDialog(this,
                date.getTime());
        // The field changes only on OK; closing the picker any other way leaves it as it was.
        dpd.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, id) -> {
            calendar.set(Calendar.YEAR, dpd.getDatePicker().getYear());
            calendar.set(Calendar.MONTH, dpd.getDatePicker().getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, dpd.getDatePicker()
                    .getDayOfMonth());

            // Types 0, 1 and 2 match the report, start and end dates passed from onClick. New Date
            // objects replace the fields rather than changing the one passed in.
            switch (type) {
                case 0:
                    d = new Date(calendar.getTimeInMillis());
                    break;

                case 1:
                    d_s = new Date(calendar.getTimeInMillis());
                    break;

                case 2:
                    d_e = new Date(calendar.getTimeInMillis());
                    break;

            }

            update();

        });
        dpd.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled editor changes nothing. A result without the expected extra gives -1, which
        // update() shows as no selection.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CLIENT:
                    client_id = intent.getLongExtra("client_id", -1);
                    break;
                case CONTRACTOR:
                    contractor_id = intent.getLongExtra("contractor_id", -1);
                    break;
            }
            update();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection opened in onCreate serves every update() and the final insert, so it is
        // closed only when the activity ends.
        mDBConnector.close();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dates are saved as millisecond timestamps and rebuilt as Date objects on restore.
        outState.putString("object", object.getText().toString());
        outState.putLong("client_id", client_id);
        outState.putLong("contractor_id", contractor_id);
        outState.putLong("d", d.getTime());
        outState.putLong("d_s", d_s.getTime());
        outState.putLong("d_e", d_e.getTime());
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the values that onCreate skips when a saved state exists, including the typed
        // title.
        object.setText(savedInstanceState.getString("object"));
        client_id = savedInstanceState.getLong("client_id");
        contractor_id = savedInstanceState.getLong("contractor_id");
        d = new Date(savedInstanceState.getLong("d"));
        d_s = new Date(savedInstanceState.getLong("d_s"));
        d_e = new Date(savedInstanceState.getLong("d_e"));
    }
}
