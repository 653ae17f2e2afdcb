/*
 * Keeps the wall list of the block calculator as a static list of TypS rows signed "+" or "-",
 * which other classes in the package read directly. Each row is added or edited in the RoomS
 * screen through the one reused square intent, and the request code (ADD, MIN or EDIT) tells
 * onActivityResult what to do with the result. Every accepted change and every deletion from the
 * context menu is checked against Converter totals, then recalculates Block.S and sets
 * Block.edited. The list is written to MyCache as JSON in onDestroy. Pos carries the clicked row
 * from the item listener to the EDIT result.
 */
package ru.obvador.foreman.calc.blocks;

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
import ru.obvador.foreman.calc.adapters.mListAdapterS;
import ru.obvador.foreman.calc.room.RoomS;
import ru.obvador.foreman.converter.Converter;
import ru.obvador.foreman.converter.TypS;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.DF;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class BlockList extends BaseActivity {
    /**
     * Static, so the list outlives this activity and is shared with BlockText and Block; changes
     * here are seen there at once.
     */
    public static ArrayList<TypS> arr_block = new ArrayList<>();
    mListAdapterS sAdapter;
    ListView lvSimple;
    TextView empty;
    Intent square;
    /**
     * These request codes choose the branch in onActivityResult; MIN is also the item id of the
     * delete entry in the context menu.
     */
    private static final int ADD = 0;
    private static final int MIN = 1;
    private static final int EDIT = 2;
    /**
     * Index of the row being edited; it must survive recreation because the EDIT result arrives
     * after RoomS closes.
     */
    int Pos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) Pos = savedInstanceState.getInt("Pos", 0);
        setContentView(R.layout.room_list);
        setTitle(R.string.title_brick_s);

        square = new Intent(this, RoomS.class);

        // On a first launch with an empty list the add screen opens at once, so square must
        // already exist.
        if (savedInstanceState == null && arr_block.size() == 0) add(null);
        // создаем адаптер
        sAdapter = new mListAdapterS(this, arr_block);

        // находим список
        lvSimple = findViewById(R.id.list);

        // присваиваем адаптер списку
        lvSimple.setAdapter(sAdapter);

        lvSimple.setOnItemClickListener(itemListener);

        registerForContextMenu(lvSimple);

        empty = findViewById(R.id.empty);

    }

    public void add(View view) {
        // Clearing the extras drops the a, b, name and kol values left by an earlier row click, so
        // RoomS opens with empty fields.
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_brick_s));
        startActivityIfNeeded(square, ADD);
    }

    public void min(View view) {
        square.replaceExtras(new Bundle());
        square.putExtra("title", getString(R.string.title_brick_s));
        startActivityIfNeeded(square, MIN);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MIN, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == MIN) {
            // A wall is kept while the deductions left would be as large as the walls left.
            if (arr_block.get(info.position).getPos().equals("+") && arr_block.size() > 1
                    && Converter.TotalSWithout(arr_block, info.position) <= 0) {
                Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                return true;
            }
            // The cache entry is dropped when the last row goes, and the title is rebuilt below
            // because it shows the total.
            arr_block.remove(info.position);
            if (arr_block.size() == 0)
                new MyCache().remove("arr_block");
            Block.S = Converter.TotalS(arr_block);
            Block.edited = true;
            sAdapter.notifyDataSetChanged();
            if (sAdapter.getCount() != 0)
                empty.setVisibility(View.GONE);
            else empty.setVisibility(View.VISIBLE);
            setTitle(ViewUtils.fromHtml(getString(R.string.square_wall) + ": " + DF.num(Converter.TotalS(arr_block))
                            + " " + getString(R.string.unit_html_m2)));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imagereturnintent) {
        super.onActivityResult(requestCode, resultCode, imagereturnintent);

        // Only an OK result changes the list; a cancelled RoomS leaves it as it was.
        if (resultCode == RESULT_OK) {
            // The area check multiplies the float extras "a" and "b" by "kol". For example, a =
            // 2.5, b = 3 and kol = 2 give s = 15.
            double s = imagereturnintent.getFloatExtra("a", 0) * imagereturnintent.getFloatExtra("b", 0) *
                    imagereturnintent.getIntExtra("kol", 0);
            // The sign is "+" only for ADD, so EDIT results also get "-" here.
            TypS insulant = new TypS(requestCode == ADD ? "+" : "-",
                    imagereturnintent.getStringExtra("name"),
                    imagereturnintent.getFloatExtra("a", 0),
                    imagereturnintent.getFloatExtra("b", 0),
                    imagereturnintent.getFloatExtra("s", 0),
                    imagereturnintent.getIntExtra("kol", 0)
            );
            if (requestCode == ADD) arr_block.add(insulant);
            // A "-" row is refused when its area reaches the current total; for example s = 15
            // against a total of 12 shows error_brick and adds nothing.
            if (requestCode == MIN) {
                if (s >= Converter.TotalS(arr_block)) {
                    Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                    return;
                }
                arr_block.add(insulant);
            }
            if (requestCode == EDIT) {
                if (arr_block.get(Pos).getPos().equals("+")) {
                    // A "+" row is replaced only if the total stays above zero.
                    ArrayList<TypS> t = new ArrayList<>(arr_block);
                    t.set(Pos, new TypS("+",
                            imagereturnintent.getStringExtra("name"),
                            imagereturnintent.getFloatExtra("a", 0),
                            imagereturnintent.getFloatExtra("b", 0),
                            imagereturnintent.getFloatExtra("s", 0),
                            imagereturnintent.getIntExtra("kol", 0)));
                    if (Converter.TotalS(t) <= 0) {
                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_block.set(Pos, t.get(Pos));
                } else {
                    // The check compares against the total without the old value of the row
                    // being edited.
                    if (s >= Converter.TotalSWithout(arr_block, Pos)) {
                        Toast.makeText(this, R.string.error_brick, Toast.LENGTH_LONG).show();
                        return;
                    }
                    arr_block.set(Pos, insulant);
                }
            }
            Block.S = Converter.TotalS(arr_block);
            Block.edited = true;
            sAdapter.notifyDataSetChanged();
            // The list holds at least one row after any accepted change, so the empty view can be
            // hidden.
            empty.setVisibility(View.GONE);
        }
        // Runs for every result code, so cancelling the add screen opened on first launch closes
        // this activity.
        if (sAdapter.getCount() == 0) finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves Pos so that the EDIT branch still has it if the activity is rebuilt while RoomS is
        // open.
        outState.putInt("Pos", Pos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item opens CalcVar.
        new CalcVar(this);
        return false;
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // These extras overwrite the same keys in square without clearing it, so RoomS starts
            // filled with the clicked row.
            Pos = position;
            square.putExtra("a", arr_block.get(position).getA());
            square.putExtra("b", arr_block.get(position).getB());
            square.putExtra("name", arr_block.get(position).getName());
            square.putExtra("kol", arr_block.get(position).getQuantity());
            square.putExtra("title", getString(R.string.title_brick_s));
            startActivityIfNeeded(square, EDIT);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The whole list is stored as JSON under "arr_block" each time the activity is destroyed.
        new MyCache().setString("arr_block", new Gson().toJson(arr_block));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(ViewUtils.fromHtml(getString(R.string.square_wall) + ": " + DF.num(Converter.TotalS(arr_block))
                + " " + getString(R.string.unit_html_m2)));
        // Only hides the empty view; it is shown again only after a deletion.
        if (sAdapter.getCount() != 0)
            empty.setVisibility(View.GONE);
    }
}
