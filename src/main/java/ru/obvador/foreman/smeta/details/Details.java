/*
 * Reads and writes the estimate through one DBSmeta connection, held for the activity's life and
 * closed in onDestroy. update() rebuilds the six rows and the convert switch from the database. It
 * runs on every resume and after each change made here. The list click handler maps positions 0 to
 * 5 onto the same row order. name_id from the intent keys every query and reaches each dialog in a
 * fresh Bundle from args().
 */
package ru.obvador.foreman.smeta.details;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.db.MDReport;
import ru.obvador.foreman.smeta.dialogs.DialogConverting;
import ru.obvador.foreman.smeta.dialogs.DialogPercent;
import ru.obvador.foreman.smeta.dialogs.DialogRatio;
import ru.obvador.foreman.smeta.dialogs.DialogTaxes;
import ru.obvador.foreman.smeta.reports.Reports;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;

/**
 * Details of one estimate ("name_id"): FirstFragment (name, dates, client, note) above, and one row
 * each for the contractor, the taxes, the ratio of jobs and of materials, the payments and the
 * reports, every row showing its value and opening its dialog or screen. The convert switch turns
 * the estimate's currency conversion on (DialogConverting) or off. The dialogs are shown under the
 * tag "Details" (the ratio dialogs under "ratio_job"/"ratio_mat") and call update() when done.
 */
public class Details extends BaseActivity {
    /**
     * Table names passed to SumTitle.
     */
    private static final String tab_JOB = "Smeta", tab_MAT = "Materials";
    DBSmeta mDBConnector;
    long name_id;
    ListView list;
    public CompoundButton convert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smeta_details);
        mDBConnector = new DBSmeta(this);
        name_id = getIntent().getLongExtra("name_id", 0);
        // DialogRatio reads the estimate from the cache.
        new MyCache().setLong("name_id", name_id);
        // The FragmentManager restores FirstFragment after recreation, so it is added only on a
        // fresh start.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame, FirstFragment.newInstance(name_id), "first").commit();
        convert = findViewById(R.id.convert);
        // Initial state only; update() sets it again from the database on every resume.
        convert.setChecked(mDBConnector.Convert(name_id));
        convert.setOnClickListener(v -> {
            // isChecked already holds the new state when the click arrives.
            if (convert.isChecked()) {
                DialogConverting dialog = new DialogConverting();
                dialog.setArguments(args());
                dialog.show(getSupportFragmentManager(), "Details");
            } else {
                // Turning off writes through currency_update at once and refreshes; turning on
                // waits for DialogConverting to call update().
                mDBConnector.currency_update(new MDName(name_id, 0, 1, 0));
                update();
            }
        });
        list = findViewById(R.id.list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Positions follow the row order built in update(): contractor, taxes, jobs,
            // materials, payments, reports. Changing that order means changing these cases too.
            switch (position) {
                case 0:
                    contractors();
                    break;
                case 1:
                    DialogTaxes taxes = new DialogTaxes();
                    taxes.setArguments(args());
                    taxes.show(getSupportFragmentManager(), "Details");
                    break;
                case 2:
                case 3:
                    // PrefsUtil.ratio_var picks the dialog. Both are platform DialogFragments, so
                    // the platform getFragmentManager is used, and the tag tells jobs from
                    // materials.
                    android.app.DialogFragment ratio = PrefsUtil.ratio_var() ? new DialogRatio() : new DialogPercent();
                    ratio.setArguments(args());
                    ratio.show(getFragmentManager(), position == 2 ? "ratio_job" : "ratio_mat");
                    break;
                case 4:
                    startActivity(new Intent(this, Payment.class).putExtra("name_id", name_id));
                    break;
                case 5:
                    reports();
                    break;
            }
        });
    }

    Bundle args() {
        Bundle args = new Bundle();
        args.putLong("name_id", name_id);
        return args;
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    /**
     * Shows every contractor by name. The picked index maps back into the same list, and that
     * contractor's id is written to the estimate. An empty list gives a dialog with no items.
     */
    void contractors() {
        ArrayList<MDContractor> contr = mDBConnector.List_contractor();
        String[] items = new String[contr.size()];
        for (int i = 0; i < contr.size(); i++)
            items[i] = contr.get(i).getName();
        new AlertDialog.Builder(this).setTitle(R.string.contractor)
                .setItems(items, (d, which) -> {
                    mDBConnector.updateEstContr(name_id, contr.get(which).getID());
                    update();
                }).show();
    }

    /**
     * Offers a new report first, then the estimate's reports by date.
     */
    void reports() {
        ArrayList<MDReport> reports = mDBConnector.list_reports(name_id);
        // One extra slot holds the new-report entry. Example: two reports give three items;
        // tapping item 2 opens reports.get(1), and item 0 opens Reports with id 0.
        String[] items = new String[reports.size() + 1];
        items[0] = "+ " + getString(R.string.report);
        for (int i = 0; i < reports.size(); i++)
            items[i + 1] = PrefsUtil.sdf_date_min().format(reports.get(i).getDate());
        new AlertDialog.Builder(this).setTitle(R.string.report)
                .setItems(items, (d, which) -> startActivity(new Intent(this, Reports.class)
                        .putExtra("name_id", name_id)
                        .putExtra("id", which == 0 ? 0 : reports.get(which - 1).getID())))
                .show();
    }

    /**
     * Rebuilds the title, the switch and the six rows from the database, with a new adapter each
     * time.
     */
    public void update() {
        MDName md = mDBConnector.selectName(name_id);
        String cur = mDBConnector.Cur(name_id);
        setTitle(md.getName());
        convert.setChecked(mDBConnector.Convert(name_id));
        ArrayList<String> rows = new ArrayList<>();
        rows.add(String.format("%s: %s", getString(R.string.contractor),
                mDBConnector.selectContractor(md.getContractor_id()).getName()));
        rows.add(String.format("%s: %s %s", getString(R.string.additionally), NF.fin(mDBConnector.SumTaxes(name_id)), cur));
        rows.add(String.format("%s: %s", getString(R.string.work), mDBConnector.SumTitle(tab_JOB, name_id)));
        rows.add(String.format("%s: %s", getString(R.string.materials), mDBConnector.SumTitle(tab_MAT, name_id)));
        // Shows the prepaid sum over the estimate total from EstUtil.taxes_est, both in the
        // estimate's currency.
        rows.add(String.format("%s: %s / %s %s", getString(R.string.pay), NF.fin(mDBConnector.sum_prepay(name_id)),
                NF.fin(EstUtil.taxes_est(name_id, true, true).getSum_total()), cur));
        rows.add(String.format("%s: %s", getString(R.string.report), mDBConnector.list_reports(name_id).size()));
        list.setAdapter(new ArrayAdapter<>(this, R.layout.smeta_list_item, R.id.Text, rows));
    }
}
