/*
 * Shows a grid built from DBSave.list_object for the intent's object_id and opens JournalList for
 * the table name behind the tapped cell. When the intent carries a "journal" extra, the add button
 * and options menu are hidden, and JournalList is started with that marker and no history while
 * this screen finishes. Otherwise object_id is passed on and this screen stays in the back stack.
 * The grid data and the empty view are refreshed on every resume.
 */
package ru.obvador.foreman.journal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.calc_utils.CalcVar;

public class JournalName extends BaseActivity {
    Context mContext;
    DBSave mDBConnector;
    CustomGridAdapter mAdapter;

    long object_id;
    FloatingActionButton Add;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journal_grid);

        mContext = this;
        mDBConnector = new DBSave(this);

        object_id = getIntent().getLongExtra("object_id", 0);
        Add = findViewById(R.id.add);

        GridView gridView = findViewById(R.id.gridView);
        mAdapter = new CustomGridAdapter(this, mDBConnector.list_object(object_id));

        // Ties the floating add button to the grid's scrolling.
        Add.attachToListView(gridView);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(itemListener);

        empty = findViewById(R.id.empty);
        // The empty view is hidden while the grid has items; onResume shows it again when the grid
        // becomes empty.
        if (mAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);

        if (getIntent().hasExtra("journal"))
            Add.setVisibility(View.GONE);
    }

    /**
     * Opens JournalCalc for the current object_id.
     */
    public void Add(View view) {
        startActivity(new Intent(mContext, JournalCalc.class)
                .putExtra("object_id", object_id));
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The cell position is turned into the table name that JournalList uses to load and
            // edit records.
            String table = mAdapter.getTable(i);
            if (getIntent().hasExtra("journal")) {
                startActivity(new Intent(mContext, JournalList.class)
                        .putExtra("table", table)
                        .putExtra("journal", "")
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                finish();
            } else
                startActivity(new Intent(mContext, JournalList.class)
                        .putExtra("table", table)
                        .putExtra("object_id", object_id));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.setArrayMyData(mDBConnector.list_object(object_id));
        mAdapter.notifyDataSetChanged();
        // Set both ways here, because the grid can become empty or filled while another screen is
        // on top.
        empty.setVisibility(mAdapter.getCount() != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu is left empty in journal mode, which is used only for picking a record.
        if (!getIntent().hasExtra("journal"))
            getMenuInflater().inflate(R.menu.gen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.calc:
                new CalcVar(this);
                break;
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
        }
        // Returns false even for the handled items; the two actions run before that.
        return false;
    }
}
