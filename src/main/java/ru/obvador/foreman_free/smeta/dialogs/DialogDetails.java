/*
 * An activity form that creates a new named object. The user types or picks an object name from
 * the distinct existing names, may choose a client from a popup list and adds a note. Three dates
 * can be changed through MyDatePicker; those picks come back through onActivityResult with request
 * codes 0 to 2, and code 4 carries a client id. After any successful result, update() redraws the
 * client button and date labels, and onResume also calls update(). On OK the name is checked for
 * emptiness and duplicates, a new MDName is inserted, and its row id goes back to the caller as
 * "name_id" with RESULT_OK. The client id and the three dates survive recreation through the saved
 * state bundle.
 */
package ru.obvador.foreman_free.smeta.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.other.custom.MyDatePicker;
import ru.obvador.foreman_free.other.custom.SpinnerET;
import ru.obvador.foreman_free.other.utils.PrefsUtil;
import ru.obvador.foreman_free.other.utils.ViewUtils;
import ru.obvador.foreman_free.smeta.db.DBSmeta;
import ru.obvador.foreman_free.smeta.db.MDClient;
import ru.obvador.foreman_free.smeta.db.MDName;

import unnamed.ClientItemClickListener;

public class DialogDetails extends BaseActivity implements View.OnClickListener {
    /**
     * -1 means no client has been chosen. Any other value is looked up with selectClient whenever
     * the button text is built.
     */
    public long clientId;
    public SpinnerET objectSpinner;
    public EditText nameEdit;
    /**
     * The three dates are edited in place by onActivityResult and are always written to and read
     * from the saved state together.
     */
    public Date dateStart;
    public Date dateFinish;
    public Date dateEnd;
    public TextView labelDateEnd;
    public TextView labelDateFinish;
    public TextView labelDateStart;
    public Button clientButton;
    public String clientText;
    public Context context;
    /**
     * Popup holding the client list, built once in onCreate and shown by the client button.
     */
    public AlertDialog dialog0;
    public DBSmeta db;
    public ListView listView;
    /**
     * Created with a reference to this activity when the instance is constructed, before onCreate
     * has run.
     */
    public AdapterView.OnItemClickListener itemClickListener =
        new ClientItemClickListener(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // если пришли данные, обновляем
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The request codes match those sent in onClick. A missing "date" extra yields
                    // 0, the epoch.
                    dateStart.setTime(data.getLongExtra("date", 0));
                    break;
                case 1:
                    dateFinish.setTime(data.getLongExtra("date", 0));
                    break;
                case 2:
                    dateEnd.setTime(data.getLongExtra("date", 0));
                    break;
                case 4:
                    // Keeps the current client when the result carries no "client_id".
                    clientId = data.getLongExtra("client_id", clientId);
                    String text = getString(R.string.client) + ": " +
                        db.selectClient(clientId).getClient();
                    clientButton.setText(text);
                    break;
            }
            // Runs for every RESULT_OK, even for request codes with no case above.
            update();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                // An empty object name shows a toast and returns, keeping the form open.
                if (objectSpinner.length() == 0) {
                    ViewUtils.toastLong(this, R.string.error_no_text);
                    return;
                }
                // Any result other than -1 counts as an existing name, and the form stays open.
                if (db.name_check(objectSpinner.getText().toString()) != -1) {
                    android.widget.Toast.makeText(this, R.string.error_double_name, Toast.LENGTH_LONG).show();
                    return;
                }
                // The current time in milliseconds becomes the record's modification time.
                Date modify = new Date(System.currentTimeMillis());
                long id = db.insertName(new MDName(-1, modify.getTime(), objectSpinner.getText().toString(),
                    objectSpinner.getText().toString(), clientId, nameEdit.getText().toString()));
                // Reuses the launching intent, so the caller gets its own extras back plus
                // "name_id".
                Intent intent = getIntent();
                intent.putExtra("name_id", id);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.buttonDateStart:
            case R.id.labelDateStart:
                // The label and the button both open the picker on the current date. Request code
                // 0 routes the answer back to dateStart.
                startActivityForResult(new Intent(this, MyDatePicker.class).putExtra("date", dateStart.getTime()), 0);
                break;
            case R.id.labelDateFinish:
            case R.id.buttonDateFinish:
                startActivityForResult(new Intent(this, MyDatePicker.class).putExtra("date", dateFinish.getTime()), 1);
                break;
            case R.id.labelDateEnd:
            case R.id.buttonDateEnd:
                startActivityForResult(new Intent(this, MyDatePicker.class).putExtra("date", dateEnd.getTime()), 2);
                break;
            case R.id.clientButton:
                dialog0.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name_new);
        objectSpinner = findViewById(R.id.objectSpinner);
        clientButton = findViewById(R.id.clientButton);
        labelDateStart = findViewById(R.id.labelDateStart);
        labelDateFinish = findViewById(R.id.labelDateFinish);
        labelDateEnd = findViewById(R.id.labelDateEnd);
        nameEdit = findViewById(R.id.noteEdit);
        context = this;
        db = new DBSmeta(this);
        listObjectNames();
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, listObjectNames());
        objectSpinner.setAdapter(adapter);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The view is inflated with no parent because the AlertDialog becomes its container.
        View subView = inflater.inflate(R.layout.dialog_clients_list, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(subView);
        dialog0 = builder.create();
        listView = subView.findViewById(R.id.list_clients);
        ArrayList<String> clientList = listClientNames();
        // The list starts with the "Новый заказчик" entry, so list position i+1 corresponds to
        // item i of List_clients.
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this,
            R.layout.list_item_light, clientList);
        listView.setAdapter(adapter3);
        listView.setOnItemClickListener(itemClickListener);
        // Defaults are set only on a fresh start. After recreation, onRestoreInstanceState runs
        // after onCreate and before onResume and fills these fields from the bundle.
        if (savedInstanceState == null) {
            clientId = -1; // -1: заказчик не выбран
            dateStart = new Date(System.currentTimeMillis());
            dateFinish = new Date(System.currentTimeMillis());
            dateEnd = new Date(System.currentTimeMillis());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys must match those written in onSaveInstanceState.
        objectSpinner.setText(savedInstanceState.getString("object"));
        clientId = savedInstanceState.getLong("client_id");
        dateStart = new Date(savedInstanceState.getLong("d"));
        dateFinish = new Date(savedInstanceState.getLong("d_s"));
        dateEnd = new Date(savedInstanceState.getLong("d_e"));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the labels show the restored or default dates before the user
        // sees the form.
        update();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("object", objectSpinner.getText().toString());
        outState.putLong("client_id", clientId);
        // The keys "d", "d_s" and "d_e" must stay in step with onRestoreInstanceState.
        outState.putLong("d", dateStart.getTime());
        outState.putLong("d_s",
            dateFinish.getTime());
        outState.putLong("d_e",
            dateEnd.getTime());
    }

    /**
     * Rebuilds the client adapter from the database on each call, so clients added elsewhere
     * appear once this runs.
     */
    public void update() {
        // обновляем список заказчиков
        ArrayList<String> clientList = listClientNames();
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this,
            R.layout.list_item_light, clientList);
        listView.setAdapter(adapter3);
        // Example: with clientId -1 the button shows only the client label. With id 5 it shows the
        // label, ": " and client 5's name.
        clientText = clientId != -1 ? getString(R.string.client) + ": " +
            db.selectClient(clientId).getClient()
            : getString(R.string.client);
        clientButton.setText(clientText);
        // обновляем метки о сроках
        labelDateStart.setText(String.format("%1$s: %2$s",
            getString(R.string.date_start), PrefsUtil.sdf().format(dateStart)));
        labelDateFinish.setText(String.format("%1$s: %2$s",
            getString(R.string.date_finish), PrefsUtil.sdf().format(dateFinish)));
        labelDateEnd.setText(String.format("%1$s: %2$s",
            getString(R.string.date_end), PrefsUtil.sdf().format(dateEnd)));
    }

    /**
     * Returns ids in List_clients order. Index i here pairs with position i+1 of listClientNames
     * because of the leading placeholder.
     */
    public static ArrayList<Long> listClientIds(DialogDetails details) {
        ArrayList<MDClient> list = new ArrayList<>(details.db.List_clients());
        ArrayList<Long> clientList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            clientList.add(list.get(i).getID());
        }
        return clientList;
    }

    /**
     * Position 0 always holds the "Новый заказчик" placeholder, and existing clients follow in
     * database order.
     */
    public final ArrayList<String> listClientNames() {
        ArrayList<MDClient> list = new ArrayList<>(db.List_clients());
        ArrayList<String> clientList = new ArrayList<>();
        clientList.add("Новый заказчик");
        for (int i = 0; i < list.size(); i++) {
            clientList.add(list.get(i).getClient());
        }
        return clientList;
    }

    public final ArrayList<String> listObjectNames() {
        ArrayList<String> objectList = new ArrayList<>(db.List_object("object_name")); // список без повтора
        ArrayList<String> nameSort = new ArrayList<>(objectList);
        // Example: ["B", "A", "B"] becomes ["A", "B"] after the HashSet removes duplicates and the
        // list is sorted.
        HashSet<String> h = new HashSet<>(nameSort);
        objectList.clear();
        objectList.addAll(h);
        Collections.sort(objectList);
        return objectList;
    }
}
