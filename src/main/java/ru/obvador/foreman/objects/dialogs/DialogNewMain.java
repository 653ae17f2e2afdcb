/*
 * An activity form that creates a new main record for an object, with a number, a name, three
 * dates (report, start and end), a client and a contractor. The number defaults to one above
 * DBObjects.getNum, can be changed in a numeric dialog, and is refused when nameNum_check finds a
 * clash. The client and contractor are picked from list dialogs; tapping a list's first row opens
 * another screen, and that screen's result arrives in onActivityResult. update() redraws every
 * label and list from the fields and is called after each change and in onResume. OK inserts an
 * MDMain and returns its new id to the caller.
 */
package ru.obvador.foreman.objects.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import ru.obvador.foreman.objects.ClientMain;
import ru.obvador.foreman.objects.adapters.mListAdapterClient;
import ru.obvador.foreman.objects.adapters.mListAdapterContr;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.smeta.prefs.ContractorSmeta;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.Ft;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class DialogNewMain extends BaseActivity implements View.OnClickListener, OnDialogClickListener {
    /**
     * Request codes: NEW_NAME tags the number dialog's result, while CLIENT and CONTRACTOR tag the
     * results of started activities.
     */
    private static final int NEW_NAME = 3;
    private static final int CLIENT = 4;
    private static final int CONTRACTOR = 1;
    Context mContext;

    TextView Num, Date, Date_start, Date_end;
    Button Client, Contractor;
    EditText Name;
    /**
     * A client_id or contractor_id of -1 means none is chosen, and update then shows the bare
     * label.
     */
    long main_id, object_id, client_id, contractor_id;
    Date date, dateStart, dateEnd;
    int num;
    String client_name, contr_name;

    DBObjects mDBConnector;
    AlertDialog ClientDialog, ContrDialog;
    ListView list_client, list_contr;

    /**
     * Row 0 opens ClientMain to get a client; any other row stores that row's adapter id. In both
     * cases the dialog closes and the labels are redrawn.
     */
    AdapterView.OnItemClickListener itemListener_a = (p, v, position, id) -> {
        if (position == 0)
            startActivityIfNeeded(new Intent(mContext, ClientMain.class).putExtra("main_id", main_id), CLIENT);
        else client_id = id;
        ClientDialog.dismiss();
        update();
    };

    /**
     * Same scheme for contractors: row 0 opens ContractorSmeta with a "name_id" of -1, and any
     * other row stores the row id.
     */
    AdapterView.OnItemClickListener itemListener_b = (p, v, position, id) -> {
        if (position == 0)
            startActivityIfNeeded(new Intent(mContext, ContractorSmeta.class).putExtra("name_id", -1), CONTRACTOR);
        else contractor_id = id;
        ContrDialog.dismiss();
        update();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_main_name);
        Num = findViewById(R.id.num);
        Client = findViewById(R.id.client);
        Contractor = findViewById(R.id.contractor);
        Date = findViewById(R.id.date);
        Date_start = findViewById(R.id.date_start);
        Date_end = findViewById(R.id.date_end);
        Name = findViewById(R.id.name);

        mContext = this;
        mDBConnector = new DBObjects(this);
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        //AlertDialog Client
        View twoPaneView = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(twoPaneView);
        ClientDialog = builder.create();
        list_client = twoPaneView.findViewById(R.id.listView);
        list_client.setOnItemClickListener(itemListener_a);
        //AlertDialog Contractor
        View twoPaneContr = LayoutInflater.from(this).inflate(R.layout.list, null);
        AlertDialog.Builder builderC = new AlertDialog.Builder(this);
        builderC.setView(twoPaneContr);
        ContrDialog = builderC.create();
        list_contr = twoPaneContr.findViewById(R.id.listView);
        list_contr.setOnItemClickListener(itemListener_b);

        // Defaults are set only on a fresh start; after recreation onRestoreInstanceState supplies
        // them before onResume calls update.
        if (savedInstanceState == null) {
            client_id = -1;
            contractor_id = -1;
            // For example, if getNum returns 4 for this object, the new record gets number 5.
            num = mDBConnector.getNum(object_id) + 1;
            Num.setText(String.valueOf(num));
            date = new Date(System.currentTimeMillis());
            //Даты начала и окончания
            dateStart = new Date(System.currentTimeMillis());
            dateEnd = new Date(System.currentTimeMillis());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Number edit: input is filtered by Ft.mm(3) on a signed numeric keyboard, and the
            // answer comes back in onDialogResult with NEW_NAME.
            case R.id.edit:
                DialogNameFrag2 editName = new DialogNameFrag2(this);
                editName.setOnDialogClickListener(this);
                editName.setArg(getString(R.string.num), String.valueOf(num), NEW_NAME);
                editName.setFilter(Ft.mm(3));
                editName.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                editName.show();
                break;
            case R.id.contractor:
                ContrDialog.show();
                break;
            case R.id.client:
                ClientDialog.show();
                break;
            // Each date has two clickable ids that open the same picker; the second argument
            // selects which field is replaced.
            case R.id.date:
            case R.id.date_:
                setDate(date, 0);
                break;
            case R.id.date_start:
            case R.id.date_start_:
                setDate(dateStart, 1);
                break;
            case R.id.date_end:
            case R.id.date_end_:
                setDate(dateEnd, 2);
                break;
            case R.id.ok:
                // The MDMain is built with -1 as its id and an empty string field; the id returned
                // by insertMain is what goes back to the caller.
                main_id = mDBConnector.insertMain(
                        new MDMain(-1, date.getTime(), dateStart.getTime(), dateEnd.getTime(), num,
                                Name.getText().toString(), client_id, contractor_id, "", object_id));
                setResult(RESULT_OK, getIntent().putExtra("main_id", main_id));
                finish();
                break;
        }
    }

    /**
     * Opens a date dialog on the given date. Its positive button copies only the year, month and
     * day into a fresh Calendar, so the time of day is the current time. dateType 0 replaces date,
     * 1 replaces dateStart and 2 replaces dateEnd, each with a new Date object.
     */
    private void setDate(Date date, int dateType) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog d = ViewUtils.dateDialog(this, date.getTime());
        d.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> {
            calendar.set(Calendar.YEAR, d.getDatePicker().getYear());
            calendar.set(Calendar.MONTH, d.getDatePicker().getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, d.getDatePicker().getDayOfMonth());
            if (dateType == 0) this.date = new Date(calendar.getTimeInMillis());
            if (dateType == 1) this.dateStart = new Date(calendar.getTimeInMillis());
            if (dateType == 2) this.dateEnd = new Date(calendar.getTimeInMillis());
            update();
        });
        d.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the current choice; a missing extra yields -1,
        // which means none is chosen.
        if (resultCode == RESULT_OK) {
            if (requestCode == CLIENT)
                client_id = data.getLongExtra("client_id", -1);
            if (requestCode == CONTRACTOR)
                contractor_id = data.getLongExtra("contractor_id", -1);
            update();
        }
    }

    @Override
    public void onDialogResult(String value, int requestCode, int saveAsNew) {
        if (requestCode == NEW_NAME) {
            int newNum;
            try {
                newNum = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return;
            }
            if (mDBConnector.nameNum_check(object_id, newNum) != -1) {
                Toast.makeText(this, R.string.error_doc_duplicate, Toast.LENGTH_LONG).show();
            } else {
                num = newNum;
            }
        }
    }

    public void update() {
        // The lists are rebuilt from the database each time, so clients or contractors added on
        // the launched screens appear.
        list_client.setAdapter(new mListAdapterClient(this, mDBConnector.List_clients()));
        // The client's name is looked up by id only when one is chosen; otherwise only the label
        // text is shown.
        client_name = client_id != -1 ? getString(R.string.client) + ": " + mDBConnector.selectClient(client_id).getClientName() :
                getString(R.string.client);
        Client.setText(client_name);

        list_contr.setAdapter(new mListAdapterContr(this, mDBConnector.List_contractor()));
        contr_name = contractor_id != -1 ? getString(R.string.contractor) + ": " + mDBConnector.selectContractor(contractor_id).getName() :
                getString(R.string.contractor);
        Contractor.setText(contr_name);

        Num.setText(String.valueOf(num));
        // Each date label reads "label: date", formatted by PrefsUtil.sdf_d_m_y.
        Date.setText(String.format("%s: %s", getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(date)));
        Date_start.setText(String.format("%s: %s", getString(R.string.date_start), PrefsUtil.sdf_d_m_y().format(dateStart)));
        Date_end.setText(String.format("%s: %s", getString(R.string.date_end), PrefsUtil.sdf_d_m_y().format(dateEnd)));
    }

    protected void onDestroy() {
        super.onDestroy();
        // The database connector opened in onCreate is closed here.
        mDBConnector.close();
    }

    /**
     * Saves num, both selections and the three dates as millis; onRestoreInstanceState reads them
     * back under the same keys.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("num", num);
        outState.putLong("client_id", client_id);
        outState.putLong("contractor_id", contractor_id);
        outState.putLong("d", date.getTime());
        outState.putLong("d_s", dateStart.getTime());
        outState.putLong("d_e", dateEnd.getTime());
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        num = savedInstanceState.getInt("num");
        client_id = savedInstanceState.getLong("client_id");
        contractor_id = savedInstanceState.getLong("contractor_id");
        date = new Date(savedInstanceState.getLong("d"));
        dateStart = new Date(savedInstanceState.getLong("d_s"));
        dateEnd = new Date(savedInstanceState.getLong("d_e"));
    }
}
