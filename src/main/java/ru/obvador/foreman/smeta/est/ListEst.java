/*
 * Shows one estimate as a two-page pager whose pages and list adapters are built once and refilled
 * by updateList. That refresh runs on every resume, page change, move, delete, fold and done
 * check. pageNumber (1 jobs, 2 materials) is the shared state that picks the adapter, the table
 * name and the add screen. EstAdapter leaves out folded rows and records each shown row's group,
 * which the context menu and move() read back by position. A move is staged in move_tab, move_item
 * and move_id by the context menu and carried out by up and down.
 */
package ru.obvador.foreman.smeta.est;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.smeta.export.DialogChooseDoc;
import ru.obvador.foreman.smeta.html.SaveToHtml;
import ru.obvador.foreman.smeta.price.Base;
import ru.obvador.foreman.smeta.price.Price;
import ru.obvador.foreman.smeta.share.ExpShareEst;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.filters.NF;

/**
 * One estimate ("name_id"): a page of jobs and a page of materials, each the list DBSmeta.out_list_est
 * builds (group header, its rows, group subtotal). A tap on a header folds or unfolds the group, a
 * tap on a row opens it for editing, the button adds rows from the price lists; the long-press menu
 * deletes, moves and puts a row into the price list. The title shows the page's total; the menu
 * opens the details, the exports, the JSON share and the HTML view of the jobs.
 */
public class ListEst extends BaseActivity {
    /**
     * Table names passed to DBSmeta. The current page maps to one of them through tab().
     */
    private static final String tab_JOB = "Smeta", tab_MAT = "Materials";
    Context mContext;
    DBSmeta mDBConnector;
    long name_id;
    /**
     * 1 for jobs, 2 for materials. Kept in step with the pager by onPageSelected and restored from
     * saved state.
     */
    int pageNumber = 1;
    /**
     * Read by EstAdapter.getView, so updateList sets it before refilling the adapters.
     */
    String currency;
    FloatingActionButton add;
    ViewPager mViewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;
    EstAdapter mAdapterJob, mAdapterMat;
    /**
     * Built once here and reused for every move.
     */
    Dialog dialog_move;
    /**
     * Row chosen for a move: its table, id (-1 for a whole group) and group name.
     */
    String move_tab, move_item;
    long move_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager1_fab_center);
        mContext = this;
        name_id = getIntent().getLongExtra("name_id", 0);
        mDBConnector = new DBSmeta(this);
        // Must be assigned before the pager adapter is built, since SectionsPagerAdapter.page
        // attaches it to both lists.
        add = findViewById(R.id.add);
        getSupportActionBar().setSubtitle(mDBConnector.selectName(name_id).getName());
        // Its constructor also creates mAdapterJob and mAdapterMat, which updateList needs by the
        // time onResume runs.
        mSectionsPagerAdapter = new SectionsPagerAdapter();
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 becomes page 1 and position 1 becomes page 2. The refresh moves the
                // title to the selected page's total.
                pageNumber = position + 1;
                updateList();
            }
        });
        // A bare dialog with a transparent background that holds the move layout.
        dialog_move = new Dialog(this);
        dialog_move.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog_move.getWindow() != null)
            dialog_move.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_move.setContentView(LayoutInflater.from(this).inflate(R.layout.move, null));
        // Switching to the materials page fires onPageSelected, which sets pageNumber to 2.
        if (getIntent().hasExtra("materials"))
            mViewPager.setCurrentItem(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDBConnector.close();
    }

    /**
     * The page decides the source: jobs come from ListItems and materials from ListItemsMat, both
     * for this estimate.
     */
    public void Add(View view) {
        startActivity(new Intent(this, pageNumber == 1 ? ListItems.class : ListItemsMat.class)
                .putExtra("name_id", name_id));
    }

    /**
     * Up and down of the move dialog: a row changes places with its neighbour in the group, a group
     * with the neighbouring group.
     */
    public void up(View view) {
        move(1);
    }

    public void down(View view) {
        move(-1);
    }

    /**
     * Example: a row at position 3 moved up (direction 1) looks for position 2 in the same group,
     * and if found the two rows swap positions 3 and 2. At a group's edge idAt finds no neighbour
     * and returns -1, so nothing is written. A whole group (move_id -1) goes to moveGroup with the
     * same direction.
     */
    private void move(int direction) {
        if (move_id == -1) {
            mDBConnector.moveGroup(move_tab, name_id, move_item, direction);
        } else {
            MDSmeta row = mDBConnector.selectEst(move_tab, move_id);
            int pos = row.getPosition(), other = pos - direction;
            // The neighbour is looked up among the shown rows of the current page's adapter, as
            // updateList last loaded them.
            long other_id = current().idAt(move_item, other);
            if (other_id != -1) {
                // Both writes are needed, because each row takes the other's position.
                mDBConnector.moveItem(move_tab, move_id, other);
                mDBConnector.moveItem(move_tab, other_id, pos);
            }
        }
        // Refreshes after either path so the dialog's next tap sees the new positions.
        updateList();
    }

    EstAdapter current() {
        return pageNumber == 1 ? mAdapterJob : mAdapterMat;
    }

    String tab() {
        return pageNumber == 1 ? tab_JOB : tab_MAT;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if ("sum".equals(current().getItem(pos).getTag())) return;
        menu.add(0, 1, 0, R.string.delete);
        menu.add(0, 2, 0, R.string.move);
        if ("element".equals(current().getItem(pos).getTag()))
            menu.add(0, 3, 0, R.string.add_to_price);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int pos = ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position;
        MDSmeta row = current().getItem(pos);
        // groupOf gives a header its own name and gives any other row the name of the header above
        // it.
        String item = current().groupOf(pos), tab = tab();
        // A header acts on the whole group. Any other row that reaches here is an element, since
        // subtotals get no menu.
        boolean group = "item".equals(row.getTag());
        switch (menuItem.getItemId()) {
            case 1:
                new AlertDialog.Builder(this)
                        .setTitle(group ? R.string.delete_item : R.string.delete_record)
                        .setPositiveButton(R.string.yes, (d, w) -> {
                            // Deleting a group needs only its name, while a single row also needs
                            // its id. Both deletes are scoped to this estimate's name_id.
                            if (group) mDBConnector.deleteItemEst(tab, name_id, item);
                            else mDBConnector.deleteEst(tab, row.getID(), name_id, item);
                            updateList();
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                return true;
            case 2:
                move_tab = tab;
                move_item = item;
                // -1 marks a whole-group move for move().
                move_id = group ? -1 : row.getID();
                dialog_move.show();
                return true;
            case 3:
                // Reloads the row from its table, then opens Price for a job or Base for a
                // material. The MDPrice it passes carries the group, the text, the measure and the
                // formatted price.
                MDSmeta md = mDBConnector.selectEst(tab, row.getID());
                startActivity(new Intent(this, pageNumber == 1 ? Price.class : Base.class)
                        .putExtra("MyData", new MDPrice(-1, item, md.getText(), md.getMeasure(),
                                NF.fin(md.getPrice()))));
                return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smeta_est_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.details)
            startActivity(new Intent(this, Details.class).putExtra("name_id", name_id));
        else if (id == R.id.export) {
            DialogChooseDoc dialog = new DialogChooseDoc();
            Bundle args = new Bundle();
            args.putLong("name_id", name_id);
            dialog.setArguments(args);
            // The dialog gets name_id through its arguments and is tagged with this class's simple
            // name.
            dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
        } else if (id == R.id.share)
            new ExpShareEst(this, name_id);
        else if (id == R.id.html)
            startActivity(new Intent(this, SaveToHtml.class).putExtra("id", name_id));
        else if (id == R.id.calc)
            new CalcVar(this);
        return false;
    }

    /**
     * Both pages are refilled on every call, whichever one is shown; the title tracks only the
     * current page. sectionsPagerAdapter.update() then shows each page's empty text when its
     * adapter is empty.
     */
    public void updateList() {
        currency = mDBConnector.Cur(name_id);
        setTitle(mDBConnector.SumTitle(tab(), name_id));
        mAdapterJob.setData(mDBConnector.out_list_est(name_id, tab_JOB));
        mAdapterMat.setData(mDBConnector.out_list_est(name_id, tab_MAT));
        mSectionsPagerAdapter.update();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("name_id", name_id);
        outState.putInt("pageNumber", pageNumber);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and before onResume, so the first updateList titles the restored
        // page.
        super.onRestoreInstanceState(savedInstanceState);
        name_id = savedInstanceState.getLong("name_id");
        pageNumber = savedInstanceState.getInt("pageNumber");
    }

    /**
     * Keeps the two pages as fixed views for the whole activity. instantiateItem hands back the
     * same view each time, and destroyItem only detaches it.
     */
    public class SectionsPagerAdapter extends PagerAdapter {
        View page1, page2;
        TextView empty1, empty2;

        SectionsPagerAdapter() {
            mAdapterJob = new EstAdapter(tab_JOB);
            mAdapterMat = new EstAdapter(tab_MAT);
            page1 = page(mAdapterJob);
            empty1 = page1.findViewById(R.id.empty);
            page2 = page(mAdapterMat);
            empty2 = page2.findViewById(R.id.empty);
        }

        /**
         * Each page's list is registered for the context menu and attached to the one shared add
         * button.
         */
        View page(EstAdapter adapter) {
            View page = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_dummy, null);
            ListView list = page.findViewById(R.id.list);
            list.setAdapter(adapter);
            add.attachToListView(list);
            registerForContextMenu(list);
            list.setOnItemClickListener((parent, view, position, id) -> {
                MDSmeta row = adapter.getItem(position);
                if ("item".equals(row.getTag())) {
                    // A header folds or unfolds its group: the rows' visible flag is flipped.
                    if (adapter.tab.equals(tab_JOB)) mDBConnector.vis_update_job(name_id, row.getItem());
                    else mDBConnector.vis_update_mat(name_id, row.getItem());
                    updateList();
                } else if ("element".equals(row.getTag()))
                    startActivity(new Intent(mContext, adapter.tab.equals(tab_JOB) ? SmetaUpdate.class : SmetaMatUpdate.class)
                            .putExtra("name_id", name_id).putExtra("id", row.getID()));
            });
            return page;
        }

        /**
         * Called at the end of updateList, after both adapters have new data.
         */
        void update() {
            empty1.setVisibility(mAdapterJob.isEmpty() ? View.VISIBLE : View.GONE);
            empty2.setVisibility(mAdapterMat.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.work : R.string.materials).toUpperCase(Locale.getDefault());
        }

        @Override
        public int getCount() {
            return 2;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = position == 0 ? page1 : page2;
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Page objects are the views themselves, as returned by instantiateItem.
            return view == object;
        }
    }

    /**
     * Shows the rows of out_list_est: "item" headers, "element" rows (left out while their group is
     * folded) and "sum" subtotals.
     */
    class EstAdapter extends BaseAdapter {
        /**
         * Table this adapter shows, used by the click handler to pick the fold call and editor and
         * by the done check.
         */
        final String tab;
        final ArrayList<MDSmeta> rows = new ArrayList<>();
        /**
         * Parallel to rows: groups.get(i) is the group of rows.get(i).
         */
        final ArrayList<String> groups = new ArrayList<>();

        EstAdapter(String tab) {
            this.tab = tab;
        }

        /**
         * Example: input [header A, a1 visible, a2 hidden, sum, header B, b1] gives rows [A, a1,
         * sum, B, b1] and groups [A, A, A, B, B]. Rows before any header get the empty group name.
         */
        void setData(ArrayList<MDSmeta> list) {
            rows.clear();
            groups.clear();
            String group = "";
            for (MDSmeta md : list) {
                if ("item".equals(md.getTag())) group = md.getItem();
                // Only hidden elements are dropped. Headers and subtotals stay, so a folded group
                // can still be tapped open.
                if ("element".equals(md.getTag()) && md.getVisible() == 0) continue;
                rows.add(md);
                groups.add(group);
            }
            notifyDataSetChanged();
        }

        String groupOf(int position) {
            return groups.get(position);
        }

        /**
         * Id of the shown row at this position (1-based) of the group, or -1.
         */
        long idAt(String group, int position) {
            // Matching by tag, group name and position never returns a header or subtotal. A
            // hidden row is not in rows, so it cannot be found.
            for (int i = 0; i < rows.size(); i++)
                if ("element".equals(rows.get(i).getTag()) && groups.get(i).equals(group)
                        && rows.get(i).getPosition() == position)
                    return rows.get(i).getID();
            return -1;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public MDSmeta getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return rows.get(position).getID();
        }

        @Override
        public int getViewTypeCount() {
            // Headers and subtotals share type 0 and the group layout, while elements are type 1.
            // This keeps each recycled view with its own layout, since getView inflates only when
            // view is null.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return "element".equals(rows.get(position).getTag()) ? 1 : 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            MDSmeta md = rows.get(position);
            boolean element = "element".equals(md.getTag());
            if (view == null)
                view = LayoutInflater.from(mContext).inflate(element ? R.layout.smeta_item : R.layout.smeta_group_item, parent, false);
            // num, sum and the check box exist in both layouts; the other views are looked up per
            // branch.
            TextView num = view.findViewById(R.id.id), sum = view.findViewById(R.id.sum);
            CheckBox check = view.findViewById(R.id.checkBox);
            if (element) {
                num.setText(String.format("%s. ", md.getCount()));
                ((TextView) view.findViewById(R.id.work)).setText(md.getText());
                ((TextView) view.findViewById(R.id.Kol)).setText(String.format("%s: %s %s",
                        getString(R.string.quant), NF.fin(md.getQuantity()), md.getMeasure()));
                ((TextView) view.findViewById(R.id.price)).setText(String.format("%s: %s %s",
                        getString(R.string.price_value), NF.fin(md.getPrice()), currency));
                ((TextView) view.findViewById(R.id.note)).setText(md.getNote());
                // The listener below is set again on every bind because recycled views change
                // rows, and it captures this row's md.
                check.setChecked(md.getCheck_done() == 1);
                // A done row gets today's date; undoing clears it.
                check.setOnClickListener(v -> {
                    mDBConnector.done_setCheck(md.getID(), tab, check.isChecked());
                    mDBConnector.updateDateDone(md.getID(), tab, check.isChecked() ? new Date().getTime() : 0);
                    updateList();
                });
                sum.setText(String.format("%s: %s %s", getString(R.string.sum), NF.fin(md.getSum()), currency));
            } else {
                boolean header = "item".equals(md.getTag());
                // A header shows its group number and name with no sum. A subtotal shows the total
                // label and getSumItem with no number.
                num.setText(header ? String.format("%s. ", md.getItem_pos()) : "");
                ((TextView) view.findViewById(R.id.item)).setText(header ? md.getItem() : getString(R.string.total));
                sum.setText(header ? "" : String.format("%s %s", NF.fin(md.getSumItem()), currency));
                check.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
