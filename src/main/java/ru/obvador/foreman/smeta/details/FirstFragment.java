/*
 * Shows and edits the header of one estimate record, chosen by name_id: its name, report date,
 * start and end dates, client and note. onCreate loads the three dates into fields. update() fills
 * every view from the database and those fields. onPause writes the fields and view text back with
 * updateDetails, so edits are stored whenever the fragment leaves the screen. Renaming runs
 * through DialogNameFrag2 and onDialogResult, and the client is picked from an AlertDialog list
 * built by List() and matched to ids by List_id(). onCreateView must run before update(), because
 * update() fills the views it creates.
 */
package ru.obvador.foreman.smeta.details;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ThemeWrapper;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.export.DialogChooseDoc;
import ru.obvador.foreman.smeta.prefs.ClientSmeta;
import ru.obvador.foreman.tools.dialog_util.DialogNameFrag2;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.utils.FileUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Serves as the click listener for every tappable view and as the result listener of the rename
 * dialog, whose results are recognised by NEW_NAME.
 */
public class FirstFragment extends Fragment implements OnDialogClickListener, View.OnClickListener {

    /**
     * Request code passed to the rename dialog and checked in onDialogResult before a result is
     * acted on.
     */
    private static final int NEW_NAME = 3;
    DBSmeta mDBConnector;
    long name_id, client_id, contractor_id;
    TextView Date, Date_start, Date_end, Name;
    Button Client;
    EditText Note;
    ImageButton Edit;
    /**
     * Report, start and end dates of the record; setDate replaces them with new objects, and they
     * reach the database only in onPause or on a rename.
     */
    Date d, d_s, d_e;
    ListView list_client;
    /**
     * Built once in onCreateView and shown again on each tap of the client button.
     */
    AlertDialog ClientDialog;
    String currency, client_name;
    ImageView Image1, Image2, Image3;
    Context mContext;

    /**
     * The id is stored under "name_id" and read back in onCreate, where a missing key gives 0.
     */
    public static FirstFragment newInstance(long id) {
        FirstFragment fragment = new FirstFragment();
        Bundle args = new Bundle();
        args.putLong("name_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here makes changes made elsewhere, such as a client created in ClientSmeta,
        // appear on return.
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same text fills both name fields of MDName, and the note is taken from the EditText,
        // so whatever was typed into the note is saved here.
        String name = Name.getText().toString();
        mDBConnector.updateDetails(new MDName(name_id, d.getTime(), d_s.getTime(), d_e.getTime(), name, name, client_id, contractor_id, Note.getText().toString()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = requireActivity();
        mDBConnector = new DBSmeta(requireActivity());
        name_id = getArguments().getLong("name_id", 0);
        // The three dates are loaded from the database on every creation. client_id starts at
        // -1, meaning no client, until update() reads the stored value.
        if (savedInstanceState == null) {
            client_id = -1;
        }
        d = new Date(mDBConnector.selectName(name_id).getDate());
        d_s = new Date(mDBConnector.selectName(name_id).getDate_start());
        d_e = new Date(mDBConnector.selectName(name_id).getDate_end());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.details, container, false);
        Edit = rootView.findViewById(R.id.edit);
        Edit.setOnClickListener(this);
        Name = rootView.findViewById(R.id.name);
        Name.setOnClickListener(this);
        Date = rootView.findViewById(R.id.date);
        Date.setOnClickListener(this);
        Date.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
        Date_start = rootView.findViewById(R.id.date_start);
        Date_start.setOnClickListener(this);
        Date_end = rootView.findViewById(R.id.date_end);
        Date_end.setOnClickListener(this);
        Client = rootView.findViewById(R.id.client);
        Client.setOnClickListener(this);
        Note = rootView.findViewById(R.id.note);
        rootView.findViewById(R.id.imageView).setOnClickListener(this);
        rootView.findViewById(R.id.imageView1).setOnClickListener(this);
        rootView.findViewById(R.id.imageView2).setOnClickListener(this);

        ThemeWrapper.changeTextColor(Date);
        ThemeWrapper.changeTextColor(Date_start);
        ThemeWrapper.changeTextColor(Date_end);

        FloatingActionButton add = rootView.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogChooseDoc dialog = new DialogChooseDoc();
                Bundle args = new Bundle();
                args.putLong("name_id", name_id);
                dialog.setArguments(args);
                dialog.show(requireActivity().getSupportFragmentManager(), getClass().getSimpleName());
                // Calling onPause directly stores the current details before the export dialog,
                // which gets only name_id, is used.
                onPause();
            }
        });

        // The chooser list is inflated without a parent and wrapped in a dialog; row taps go to
        // itemListener_b.
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.list, null);
        AlertDialog.Builder builder_camera = new AlertDialog.Builder(requireActivity());
        builder_camera.setView(view);
        ClientDialog = builder_camera.create();
        list_client = view.findViewById(R.id.listView);
        list_client.setOnItemClickListener(itemListener_b);
        return rootView;
    }

    @Override
    public void onDialogResult(String name, int requestCode, int saveAsNew) {
        // Only results from the rename dialog, which is opened with NEW_NAME, are handled here.
        if (requestCode == NEW_NAME) {
            // A true result from name_check means the name is taken; only a toast is shown and
            // nothing is saved or renamed.
            if (mDBConnector.name_check(name)) {
                ViewUtils.toastLong(requireActivity(), R.string.error_doc_duplicate);
            } else {
                // The path uses the name still stored, so it must be built before updateDetails
                // writes the new one; the file is then moved to the new name in the same folder.
                File doc_est = new File(FileUtil.Storage() + "/" + getString(R.string.app_path) + "/" + "Сметы" + "/" + mDBConnector.selectName(name_id).getName());
                String name_rep = doc_est.getParent();
                mDBConnector.updateDetails(new MDName(name_id, d.getTime(), d_s.getTime(), d_e.getTime(), name, name, client_id, contractor_id, Note.getText().toString()));
                doc_est.renameTo(new File(name_rep, name));
                update();
            }
        }
    }

    /**
     * Reloads currency, client list, name, client and note from the database, but takes the dates
     * from the fields, so picker choices not yet saved survive; the note is overwritten from the
     * database.
     */
    public void update() {
        currency = mDBConnector.Cur(name_id);
        list_client.setAdapter(new ArrayAdapter<>(requireActivity(), R.layout.spinner_list_item, List()));
        Name.setText(mDBConnector.selectName(name_id).getName());
        client_id = mDBConnector.selectName(name_id).getClientID();
        // A stored id of -1 means no client, so the button shows only the bare label.
        if (client_id != -1) {
            client_name = getString(R.string.client) + ": " + mDBConnector.selectClient(client_id).getClientName();
        } else {
            client_name = getString(R.string.client);
        }
        Client.setText(client_name);
        Date.setText(String.format("%s: %s", getString(R.string.report_date), PrefsUtil.sdf_d_m_y().format(d)));
        Date_start.setText(String.format("%s: %s", getString(R.string.date_start), PrefsUtil.sdf_d_m_y().format(d_s)));
        Date_end.setText(String.format("%s: %s", getString(R.string.date_end), PrefsUtil.sdf_d_m_y().format(d_e)));
        Note.setText(mDBConnector.selectName(name_id).getNote());
    }

    /**
     * Row 0 is a fixed label for adding a client, and the rows after it follow List_clients order,
     * so row i+1 belongs to List_id().get(i).
     */
    private ArrayList<String> List() {
        ArrayList<MDClient> arr_client = new ArrayList<>(mDBConnector.List_clients());
        ArrayList<String> arr = new ArrayList<>();
        arr.add("Новый заказчик");
        for (int i = 0; i < arr_client.size(); i++) {
            String name = arr_client.get(i).getClientName();
            arr.add(name);
        }
        return arr;
    }

    /**
     * Same order as List() but without the extra first row.
     */
    private ArrayList<Long> List_id() {
        ArrayList<MDClient> arr_client = new ArrayList<>(mDBConnector.List_clients());
        ArrayList<Long> id_client = new ArrayList<>();
        for (int i = 0; i < arr_client.size(); i++) {
            id_client.add(arr_client.get(i).getClientID());
        }
        return id_client;
    }

    AdapterView.OnItemClickListener itemListener_b = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Row 0 opens ClientSmeta for this record; other rows are shifted by one, so tapping
            // row 3 picks List_id().get(2), the third client, which is saved at once with
            // updateEstClient.
            if (position == 0) {
                startActivity(new Intent(mContext, ClientSmeta.class).putExtra("name_id", name_id));
            } else {
                long client_id = List_id().get(position - 1);
                mDBConnector.updateEstClient(name_id, client_id);
                client_name = getString(R.string.client) + ": " + mDBConnector.selectClient(client_id).getClientName();
                Client.setText(client_name);
                // The local client_id hides the field, so the field is reached through
                // FirstFragment.this.
                FirstFragment.this.client_id = client_id;
            }
            ClientDialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        // Each text label and its icon share a case, so both open the same dialog.
        switch (v.getId()) {
            case R.id.edit:
            case R.id.name:
                DialogNameFrag2 renameDialog = new DialogNameFrag2(requireActivity());
                renameDialog.setOnDialogClickListener(this);
                renameDialog.setArg(Name.getText().toString(), NEW_NAME);
                renameDialog.show();
                break;
            case R.id.client:
                ClientDialog.show();
                break;
            case R.id.date:
            case R.id.imageView:
                setDate(d, 0);
                break;
            case R.id.date_start:
            case R.id.imageView1:
                setDate(d_s, 1);
                break;
            case R.id.date_end:
            case R.id.imageView2:
                setDate(d_e, 2);
                break;
        }
    }

    /**
     * id 0, 1 or 2 selects which of d, d_s or d_e the chosen day replaces. The note is kept around
     * update(), which would otherwise reload it from the database and drop unsaved typing.
     */
    private void setDate(Date date, int id) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DatePickerDialog.OnDateSetListener mDateSetListener = (view1, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (id == 0)
                d = new Date(calendar.getTimeInMillis());
            if (id == 1)
                d_s = new Date(calendar.getTimeInMillis());
            if (id == 2)
                d_e = new Date(calendar.getTimeInMillis());
            String note = Note.getText().toString();
            update();
            Note.setText(note);
        };

        DatePickerDialog mDatePicker = new DatePickerDialog(requireActivity(), R.style.MyAlertDialogThemeIndigo,
                mDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // One Calendar gives both limits: now plus 12 months is the maximum, then minus 5 years
        // gives now minus 48 months as the minimum.
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.MONTH, 12);
        mDatePicker.getDatePicker().setMaxDate(minDate.getTimeInMillis()); // Текущее время + 12 месяцев

        minDate.add(Calendar.YEAR, -5);
        mDatePicker.getDatePicker().setMinDate(minDate.getTimeInMillis()); // Текущее время - 4 года
        mDatePicker.show();
    }
}
