/*
 * Shows the journal for one object and starts new calculations for it. onCreate reads the object
 * id and wires the list, its item listener and the floating add button. onResume asks DBSave for a
 * journal adapter for that object, hands it the empty-list view, and keeps the adapter in a field.
 * Add opens JournalCalc with the same object id. The options menu behaves as it does in
 * JournalCalc.
 */
package ru.obvador.foreman_free.journal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.menu.MyPreferenceActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.save_activity.DBSave;

import unnamed.JournalNameItemClickListener;

public class JournalName extends BaseActivity  {
    public mListAdapter adapter;
    public DBSave db;
    public FloatingActionButton addButton;
    public Context context;
    public Long objectId;
    public TextView titleView;

    public AdapterView.OnItemClickListener itemClickListener = new JournalNameItemClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493008);
        context = this;
        db = new DBSave(this);
        objectId = getIntent().getLongExtra("object_id", 0);
        addButton = findViewById(R.id.add_button);
        ListView listView = findViewById(R.id.list_view);
        addButton.attachToListView(listView);
        listView.setAdapter(null);
        listView.setOnItemClickListener(itemClickListener);
        // Despite its name, titleView holds the empty-list view, and that view is what
        // getJournalAdapter receives.
        titleView = findViewById(R.id.empty_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so the adapter is made from the database as it is at that
        // moment.
        adapter = db.getJournalAdapter(context, objectId, titleView);
    }

    /**
     * Takes a View, as click handlers do, and forwards objectId so JournalCalc and the calculator
     * chosen there work for the same object.
     */
    public void Add(View v) {
        startActivity(new Intent(context, JournalCalc.class).
                putExtra("object_id", objectId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(2131558407, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
	    case R.id.prof:
    		new CalcVar(this);
    		break;
	    case R.id.action_settings:
		startActivity(new Intent(this, MyPreferenceActivity.class));

        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the DBSave opened in onCreate.
        db.close();
    }
}
