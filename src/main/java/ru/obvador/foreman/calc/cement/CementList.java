/*
 * Keeps the list of volume rows for the cement calculation and shows their total in the title.
 * Rows live in the static arr_cem, which every instance shares. onResume reloads it from MyCache
 * when it is empty, and onDestroy writes it back as JSON. New and edited rows come from CementVol
 * through startActivityForResult. onActivityResult turns each result into a "+" or "-" TypV row,
 * checks subtractions and edits against the total from Converter.TotalV, and refuses a failing
 * change with a toast. After each accepted change or context-menu delete, the total is copied to
 * Solution.V and Concrete.V.
 */
package ru.obvador.foreman.calc.cement;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.calc.adapters.mListAdapterV;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypV;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

import unnamed.CementListItemClickListener;

public class CementList extends BaseActivity {

    public TypV item;
    /**
     * Being static, the rows outlive this activity and its recreation for as long as the process
     * lives.
     */
    public static ArrayList<TypV> arr_cem = new ArrayList<>();
    public mListAdapterV adapter;
    public Intent intent;
    /**
     * The position of the row being edited under request code 2. It must be set before the editor
     * is launched, and onSaveInstanceState keeps it across recreation while CementVol is open.
     */
    public int editIndex;
    public ListView listView;
    public TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) editIndex = savedInstanceState.getInt("editIndex", 0);
        setContentView(R.layout.room_list);
        setTitle(getString(R.string.cement_volume));
        // One intent object is reused for every editor launch, and its extras are replaced on each
        // use.
        intent = new Intent(this, CementVol.class);

        adapter = new mListAdapterV(this, arr_cem);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        registerForContextMenu(listView);

        emptyView = (TextView) findViewById(R.id.empty);
        // Opens the editor straight away on a fresh start with no rows. The check sees only rows
        // already in memory, because the cache is read later, in onResume.
        if (savedInstanceState == null && arr_cem.size() == 0) {
            add(null);
        }
    }

    public AdapterView.OnItemClickListener itemClickListener = new CementListItemClickListener(this);

    /**
     * No "kol" tells CementVol to open blank. Request code 0 means add a "+" row, 1 means a
     * "-" row, and 2 means edit the row at editIndex.
     */
    public void add(View view) {
        // replaceExtras with an empty bundle drops whatever an earlier launch left on the shared
        // intent.
        intent.replaceExtras(new Bundle());
        startActivityForResult(intent, 0);
    }

    public void min(View view) {
        intent.replaceExtras(new Bundle());
        startActivityForResult(intent, 1);
    }

    /**
     * The one place where the list total is computed, delegated to Converter.TotalV. It is static,
     * so it also works on the copies the checks build.
     */
    public static float computeTotalVolume(ArrayList<TypV> arrayList) {
        return Converter.TotalV(arrayList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor skips every change, but the count check at the end still runs, so
        // cancelling the first add on an empty list closes this screen.
        if (resultCode == RESULT_OK) {
            // Every result starts as a "+" row; the subtract paths switch it to "-" only after
            // their check passes.
            item = new TypV("+", data.getStringExtra("name"), data.getFloatExtra("l", 0),
                    data.getFloatExtra("w", 0), data.getFloatExtra("h", 0),
                    data.getFloatExtra("v", 0), data.getIntExtra("kol", 0));
            if (requestCode == 0) {
                arr_cem.add(item);

            }
            if (requestCode == 1) {
                // The new row's amount, v times kol, must be strictly below the current total.
                // With v 2 and kol 5 against a total of 10, 10 >= 10, so the row is refused; kol 4
                // gives 8 and the row is added. A refusal returns early, which also skips the
                // finish check at the end.
                if (data.getFloatExtra("v", 0) * data.getIntExtra("kol", 0) >= computeTotalVolume(arr_cem)) {
                    Toast.makeText(this, R.string.error_subtraction, Toast.LENGTH_LONG).show();
                    return;
                }
                item.setPos("-");
                arr_cem.add(item);
            }
            if (requestCode == 2) {
                if (arr_cem.get(editIndex).getPos().equals("+")) {
                    // A "+" row is replaced only if the total stays above zero.
                    ArrayList<TypV> t = new ArrayList<>(arr_cem);
                    t.set(editIndex, item);
                    if (computeTotalVolume(t) <= 0) {
                        Toast.makeText(this, R.string.error_subtraction, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_cem.set(editIndex, item);
                } else {
                    // The check compares the new amount against the total without the old value
                    // of the row being edited.
                    ArrayList<TypV> rest = new ArrayList<>(arr_cem);
                    rest.remove(editIndex);
                    if (data.getFloatExtra("v", 0) * data.getIntExtra("kol", 0) >= computeTotalVolume(rest)) {
                        Toast.makeText(this, R.string.error_subtraction, Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.setPos("-");
                    arr_cem.set(editIndex, item);
                }
            }
            // Both static fields get the same total after every accepted change.
            Solution.V = computeTotalVolume(arr_cem);
            Concrete.V = computeTotalVolume(arr_cem);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
        if (adapter.getCount() == 0) finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("editIndex", editIndex);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the delete entry that onContextItemSelected looks for.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 1) {
            // A "+" row is kept while the deductions left would be as large as the rows left.
            ArrayList<TypV> rest = new ArrayList<>(arr_cem);
            // The check runs on a copy without the row. Deleting a "-" row, or the only row left,
            // always passes.
            rest.remove(acmi.position);
            if (arr_cem.get(acmi.position).getPos().equals("+") && rest.size() > 0
                    && computeTotalVolume(rest) <= 0) {
                Toast.makeText(this, R.string.error_subtraction, Toast.LENGTH_LONG).show();
                return true;
            }
            arr_cem.remove(acmi.position);
            // With no rows left, the cached JSON is dropped so that onResume has nothing to
            // reload.
            if (arr_cem.size() == 0)
                new MyCache().remove("arr_cem");
            Solution.V = computeTotalVolume(arr_cem);
            Concrete.V = computeTotalVolume(arr_cem);
            adapter.notifyDataSetChanged();
            if (adapter.getCount() != 0) {
                emptyView.setVisibility(View.GONE);
            } else
                emptyView.setVisibility(View.VISIBLE);
            // The title shows the new total, rendered from HTML.
            setTitle(ViewUtils.fromHtml(getString(R.string.cement_total_volume, DF.num(computeTotalVolume(arr_cem)))));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item opens CalcVar, because the menu's items are not told apart.
        new CalcVar(this);
        return false;
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Only an empty list is filled from the cache, so rows already held in the static list
        // take precedence over the stored copy.
        if (arr_cem.size() == 0) {
            String str = new MyCache().getString("arr_cem");
            ArrayList<TypV> arrayList = Converter.arrayV(str);
            arr_cem.addAll(arrayList);
            Solution.V = computeTotalVolume(arr_cem);
            Concrete.V = computeTotalVolume(arr_cem);
        }
        // The empty view is only hidden here, never shown.
        setTitle(ViewUtils.fromHtml(getString(R.string.cement_total_volume, DF.num(computeTotalVolume(arr_cem)))));
        if (adapter.getCount() != 0) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The rows are saved on every destroy, including recreation, so the stored JSON follows
        // the latest rows.
        new MyCache().setString("arr_cem", new Gson().toJson(arr_cem));
    }
}
