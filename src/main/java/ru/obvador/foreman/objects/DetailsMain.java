/*
 * Shows one estimate as a fixed five-row list whose row positions double as actions: client, extra
 * taxes, payments, reports and contract. Both ids are read from the launching intent once in
 * onCreate. update() rebuilds every row from the database on each resume and after any returned
 * result, so changes made on the opened screens show on return. One DBObjects connection opened in
 * onCreate serves all handlers and is closed in onDestroy.
 */
package ru.obvador.foreman.objects;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.objects.contract.Contract;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDReportMain;
import ru.obvador.foreman.objects.dialogs.DialogTaxes;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

/**
 * Details of one estimate ("main_id") of an object ("object_id"): its client, taxes, payments,
 * reports and the contract, one row each, every row showing its current value and
 * opening its screen. DialogTaxes, shown under this class's name, calls update() when it closes.
 */
public class DetailsMain extends BaseActivity {
    /**
     * Request code for the client picker; onActivityResult matches on it before storing the chosen
     * client.
     */
    private static final int CLIENT = 1;
    DBObjects mDBConnector;
    long object_id, main_id;
    ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_list);
        mDBConnector = new DBObjects(this);
        // Missing extras fall back to 0, and every query on this screen uses these two ids
        // unchanged.
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        // The shared name_list layout carries an add button and an empty label that have no use on
        // this fixed list, so both are hidden.
        findViewById(R.id.add).setVisibility(View.GONE);
        findViewById(R.id.empty).setVisibility(View.GONE);
        getSupportActionBar().setSubtitle(mDBConnector.selectObject(object_id).getName());
        list = findViewById(R.id.list);
        // Positions follow the order in which update() adds its rows, so adding or reordering a
        // row there means changing these cases too.
        list.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    // A client id of 0 or below is sent as -1, so ClientMain gets a single value
                    // for no client; e.g. getClient() = 0 gives client_id -1.
                    long client = mDBConnector.selectMain(main_id).getClient();
                    startActivityIfNeeded(new Intent(this, ClientMain.class)
                            .putExtra("client_id", client > 0 ? client : -1), CLIENT);
                    break;
                case 1:
                    // The dialog receives only main_id and is shown under this class's simple name
                    // as its fragment tag.
                    DialogTaxes dialog = new DialogTaxes();
                    Bundle args = new Bundle();
                    args.putLong("main_id", main_id);
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
                    break;
                case 2:
                    startActivity(new Intent(this, PayMain.class)
                            .putExtra("object_id", object_id).putExtra("main_id", main_id));
                    break;
                case 3:
                    reports();
                    break;
                case 4:
                    // the parties are the estimate's own client and contractor
                    List<Long> locals = mDBConnector.ListLocalEst(main_id);
                    // With no local estimate under this main_id, a toast is shown and the contract
                    // screen is not opened.
                    if (locals.isEmpty()) ViewUtils.toastLong(this, R.string.no_est);
                    else startActivity(new Intent(this, Contract.class)
                            .putExtra("object_id", object_id).putExtra("name_id", main_id));
                    break;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, which is how changes from PayMain, ReportsMain and
        // Contract, started without a result, reach the rows.
        update();
    }

    /**
     * Offers a new report first, then the estimate's reports, newest first, by date.
     */
    void reports() {
        ArrayList<MDReportMain> reports = mDBConnector.list_reports(main_id);
        // Slot 0 is the new-report entry, so report i sits at items[i + 1]; the click handler
        // undoes this shift with which - 1.
        String[] items = new String[reports.size() + 1];
        items[0] = "+ " + getString(R.string.report);
        for (int i = 0; i < reports.size(); i++)
            items[i + 1] = PrefsUtil.sdf_date_min().format(reports.get(i).getDate());
        // A new report is opened with id 0, an existing one with its own id; e.g. with two
        // reports, which = 2 opens reports.get(1).
        new AlertDialog.Builder(this).setTitle(R.string.report)
                .setItems(items, (d, which) -> startActivity(new Intent(this, ReportsMain.class)
                        .putExtra("object_id", object_id).putExtra("main_id", main_id)
                        .putExtra("id", which == 0 ? 0 : reports.get(which - 1).getID())))
                .show();
    }

    /**
     * Row order here fixes the click positions handled in onCreate, and all amounts use the
     * currency string from Cur(main_id).
     */
    public void update() {
        MDMain md = mDBConnector.selectMain(main_id);
        String cur = mDBConnector.Cur(main_id);
        setTitle(String.format("%s №%s", getString(R.string.smeta_), md.getNum()));
        ArrayList<String> rows = new ArrayList<>();
        rows.add(String.format("%s: %s", getString(R.string.client), mDBConnector.selectClient(md.getClient()).getClientName()));
        rows.add(String.format("%s: %s %s", getString(R.string.additionally), NF.fin(mDBConnector.SumTaxes(main_id)), cur));
        // Prepaid sum against the total from EstUtil.taxes_obj; e.g. 500 prepaid of 2000 shows as
        // 500 / 2000 followed by the currency.
        rows.add(String.format("%s: %s / %s %s", getString(R.string.pay), NF.fin(mDBConnector.sum_prepay(main_id)),
                NF.fin(EstUtil.taxes_obj(main_id, true, true).getSum_total()), cur));
        // The count comes from loading the whole report list.
        rows.add(String.format("%s: %s", getString(R.string.report), mDBConnector.list_reports(main_id).size()));
        rows.add(getString(R.string.contract_title));
        // A new adapter is set on each call instead of notifying the old one.
        list.setAdapter(new ArrayAdapter<>(this, R.layout.smeta_list_item, R.id.Text, rows));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only after the request code and RESULT_OK both match, and -1 means no
        // client was chosen; update() runs for every result, a cancel included.
        if (requestCode == CLIENT && resultCode == RESULT_OK && data.getLongExtra("client_id", -1) != -1)
            mDBConnector.updateNameClient(main_id, data.getLongExtra("client_id", -1));
        update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }
}
