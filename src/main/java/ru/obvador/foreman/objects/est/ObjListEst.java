/*
 * Shows one estimate, chosen by name_id, as two swipeable pages: works and materials. Each page is
 * an expandable list of records grouped under item headings. Data is read through
 * DBObjects.list_est and DBSmeta, and the context menu, move dialog, done checkboxes and date
 * picker all write back through those connections and then call updateList to reload. The shared
 * field pageNumber (1 for works, 2 for materials) chooses the table string and adapter for every
 * action. Id, group_pos, child_pos and item_ carry the selection from the context menu to the
 * up/down and delete handlers.
 */
package ru.obvador.foreman.objects.est;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.consumption.ListItemsCons;
import ru.obvador.foreman.file_manager.FileManager;
import ru.obvador.foreman.journal.JournalName;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.export.DialogChooseObjDoc;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.price.Base;
import ru.obvador.foreman.smeta.price.Price;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.dialog_util.OnDialogClickListener;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;
import ru.obvador.foreman.tools.utils.ViewUtils;

public class ObjListEst extends BaseActivityDL implements OnDialogClickListener {
    /**
     * Table names passed to every DBSmeta and DBObjects call. Works use tab_JOB and materials use
     * tab_MAT.
     */
    private static final String tab_JOB = "Smeta", tab_MAT = "Materials";
    private static final int INSERT_BASE = 1, INSERT_PRICE = 0;
    DBObjects mDBConnObj;
    DBSmeta mDBConnSmeta;
    ExpandableListView mListView1, mListView2;
    myListAdapter mAdapterJob, mAdapterMat;
    Context mContext;
    FloatingActionButton add;
    /**
     * Counts from 1, so ViewPager page 0 is 1 and page 1 is 2. It starts at 1 because the pager
     * opens on its first page.
     */
    int pageNumber = 1;
    /**
     * Read from the launching intent. A missing extra gives 0.
     */
    long object_id, main_id, name_id;
    Dialog dialog_move;
    /**
     * item_ is the heading text of the selected group. moveGroup, deleteItemEst and deleteEst use
     * it to find the group.
     */
    String item_, sumTitleJob, sumTitleMat, currency;
    /**
     * Record id of the selected row. -1 marks a group move in up and down.
     */
    long Id;
    /**
     * Positions count from 1. They are taken from the context menu and updated after each move, so
     * repeated presses keep moving the same row.
     */
    int child_pos, group_pos;
    /**
     * Request code that onDialogResult checks before renaming the estimate.
     */
    private static final int EDIT = 5;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into the frame supplied by BaseActivityDL rather than set as the
        // content view.
        frame.addView(inflater.inflate(R.layout.sample_pager1_fab_center, null, true));
        mContext = this;
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);

        mDBConnSmeta = new DBSmeta(mContext);
        mDBConnObj = new DBObjects(mContext);
        add = findViewById(R.id.add);
        // The titles are computed here so onPageSelected can show them before the first
        // updateList.
        sumTitleJob = mDBConnSmeta.SumTitle(tab_JOB, name_id);
        sumTitleMat = mDBConnSmeta.SumTitle(tab_MAT, name_id);

        getSupportActionBar().setSubtitle(mDBConnSmeta.selectName(name_id).getName());

        // The constructor reads mDBConnObj, name_id and add, and assigns mAdapterJob, mAdapterMat
        // and both list views. It must therefore run after those are set and before anything uses
        // the adapters.
        mSectionsPagerAdapter = new SectionsPagerAdapter();

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Each page switch shows that page's sum title, redraws its adapter and converts the
        // 0-based position to the 1-based pageNumber.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    setTitle(sumTitleJob);
                    mAdapterJob.notifyDataSetChanged();
                }
                if (position == 1) {
                    setTitle(sumTitleMat);
                    mAdapterMat.notifyDataSetChanged();
                }
                pageNumber = position + 1;
            }
        });

        // The move dialog is built once with no title bar and a transparent background. It is only
        // shown by the Move context action, which first stores the selection.
        View view = LayoutInflater.from(this).inflate(R.layout.move, null);
        dialog_move = new Dialog(this);
        dialog_move.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog_move.getWindow() != null) {
            dialog_move.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
        }
        dialog_move.setContentView(view);

        // setCurrentItem(1) goes through the listener above, so pageNumber becomes 2 before the
        // first onResume reload.
        if (getIntent().hasExtra("materials")) {
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Opens the item picker for the current page: ObjListItems with the "Base" base for works,
     * ObjListItemsMat with "Base_materials" for materials. The estimate and object ids are passed
     * along.
     */
    public void Add(View view) {
        if (pageNumber == 1) {
            startActivity(new Intent(this, ObjListItems.class)
                    .putExtra("base_name", "Base")
                    .putExtra("name_id", name_id)
                    .putExtra("main_id", main_id)
                    .putExtra("object_id", object_id));
        }
        if (pageNumber == 2) {
            startActivity(new Intent(this, ObjListItemsMat.class)
                    .putExtra("base_name", "Base_materials")
                    .putExtra("name_id", name_id)
                            .putExtra("main_id", main_id)
                    .putExtra("object_id", object_id));
        }
    }

    @Override
    public void onDestroy() {
        // Both connections are closed here. No DB call may come after onDestroy.
        super.onDestroy();
        mDBConnObj.close();
        mDBConnSmeta.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up records added or edited in the activities started
        // from here.
        updateList();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Moves the selection one place up. For a record, it writes position child_pos-1 to the
     * selected record and child_pos to the sibling above, which sits at 0-based index child_pos-2.
     * Example: child_pos 3 gives the record position 2 and the sibling at index 1 position 3, then
     * child_pos becomes 2. For a group, moveGroup is called with direction 1. Nothing happens at
     * position 1.
     */
    public void up(View view) {
        if (pageNumber == 1) {
            if (Id != -1) {
                if (child_pos != 1) {
                    mDBConnSmeta.moveItem(tab_JOB, Id, child_pos - 1);
                    mDBConnSmeta.moveItem(tab_JOB, mAdapterJob.getChildId(group_pos - 1, child_pos - 2), child_pos);
                    child_pos--;
                }
            } else if (group_pos != 1) {
                mDBConnSmeta.moveGroup(tab_JOB, name_id, item_, 1);
                group_pos--;
            }
        }
        if (pageNumber == 2) {
            if (Id != -1) {
                if (child_pos != 1) {
                    mDBConnSmeta.moveItem(tab_MAT, Id, child_pos - 1);
                    mDBConnSmeta.moveItem(tab_MAT, mAdapterMat.getChildId(group_pos - 1, child_pos - 2), child_pos);
                    child_pos--;
                }
            } else if (group_pos != 1) {
                mDBConnSmeta.moveGroup(tab_MAT, name_id, item_, 1);
                group_pos--;
            }
        }
        // Reloading makes getChildId see the new order on the next press.
        updateList();
    }

    /**
     * Mirror of up. A record moves only while child_pos is below the group's child count. Example:
     * child_pos 2 of 4 writes 3 to the record and 2 to the sibling at index 2, then child_pos
     * becomes 3. A group moves with direction -1 unless it is already the last group.
     */
    public void down(View view) {
        if (pageNumber == 1) {
            if (Id != -1) {
                if (child_pos != mAdapterJob.getChildrenCount(group_pos - 1)) {
                    mDBConnSmeta.moveItem(tab_JOB, Id, child_pos + 1);
                    mDBConnSmeta.moveItem(tab_JOB, mAdapterJob.getChildId(group_pos - 1, child_pos), child_pos);
                    child_pos++;
                }
            } else if (group_pos != mAdapterJob.getGroupCount()) {
                mDBConnSmeta.moveGroup(tab_JOB, name_id, item_, -1);
                group_pos++;
            }
        }
        if (pageNumber == 2) {
            if (Id != -1) {
                if (child_pos != mAdapterMat.getChildrenCount(group_pos - 1)) {
                    mDBConnSmeta.moveItem(tab_MAT, Id, child_pos + 1);
                    mDBConnSmeta.moveItem(tab_MAT, mAdapterMat.getChildId(group_pos - 1, child_pos), child_pos);
                    child_pos++;
                }
            } else if (group_pos != mAdapterMat.getGroupCount()) {
                mDBConnSmeta.moveGroup(tab_MAT, name_id, item_, -1);
                group_pos++;
            }
        }
        updateList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Id is stored here so the Add to price action can read the record later. Records get all
        // three entries; groups get only Delete and Move.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        long packedPosition = info.packedPosition;
        boolean isGroup = ExpandableListView.getPackedPositionType(
                packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
        Id = info.id;

        menu.add(0, 1, 0, R.string.delete);
        if (pageNumber == 1 | pageNumber == 2) {
            menu.add(0, 2, 0, R.string.move);
            if (!isGroup) {
                menu.add(0, 3, 0, getString(R.string.add_to_price));
            }
        }
    }

    /**
     * Decodes the packed position into type, group and child. For a group row,
     * getPackedPositionChild returns -1.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        ExpandableListView.ExpandableListContextMenuInfo itemInfo;
        itemInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        long packedPosition = itemInfo.packedPosition;
        int type = ExpandableListView.getPackedPositionType(packedPosition);
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
        boolean isGroup = type == ExpandableListView.PACKED_POSITION_TYPE_GROUP;

        switch (item.getItemId()) {
            // The dialogs do not block, so item_ is assigned before the user confirms. The confirm
            // lambdas read it at click time.
            case 1:
                if (isGroup) {
                    DelItem();
                } else DelDialog(itemInfo.id);
                if (pageNumber == 1) {
                    item_ = mAdapterJob.getItem_(groupPosition);
                }
                if (pageNumber == 2) {
                    item_ = mAdapterMat.getItem_(groupPosition);
                }
                break;
            case 2:
                // Positions are stored counting from 1. For a group, childPosition is -1, so
                // child_pos becomes 0 and Id is set to -1, which tells up and down to move the
                // whole group.
                child_pos = childPosition + 1;
                group_pos = groupPosition + 1;
                Id = itemInfo.id;
                if (isGroup) {
                    Id = -1;
                    if (pageNumber == 1)
                        item_ = mAdapterJob.getItem_(groupPosition);

                    if (pageNumber == 2)
                        item_ = mAdapterMat.getItem_(groupPosition);
                }
                dialog_move.show();
                break;
            case 3:
                // Works are sent to Price and materials to Base. The record is read by the Id
                // stored when the menu opened, and an MDPrice with id -1 is built from it. The
                // local item_ hides the field of the same name.
                Intent intent = new Intent(this, pageNumber == 1 ? Price.class : Base.class);
                MDSmeta item_ = mDBConnSmeta.selectEst(pageNumber == 1 ? tab_JOB : tab_MAT, Id);
                startActivity(intent
                        .putExtra("MyData", new MDPrice(-1, item_.getItem(), item_.getText(), item_.getMeasure(),
                                NF.fin(item_.getPrice()))));
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDialogResult(String value, int requestCode, int saveAsNew) {
        if (requestCode == EDIT) {
            mDBConnObj.updateNameLocal(new MDNameLocal(name_id, value, value));
        }
        updateList();
    }

    /**
     * Asks before deleting the whole group named by item_ from the current page's table.
     */
    private void DelItem() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_item);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            if (pageNumber == 1) mDBConnSmeta.deleteItemEst(tab_JOB, name_id, item_);
            if (pageNumber == 2) mDBConnSmeta.deleteItemEst(tab_MAT, name_id, item_);
            updateList();
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {

        });
        builder.show();
    }

    /**
     * Asks before deleting the single record i. name_id and item_ are passed along with it.
     */
    private void DelDialog(long i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ObjListEst.this);
        builder.setTitle(R.string.delete_record);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            if (pageNumber == 1) {
                mDBConnSmeta.deleteEst(tab_JOB, i, name_id, item_);
            }
            if (pageNumber == 2) mDBConnSmeta.deleteEst(tab_MAT, i, name_id, item_);
            updateList();
        });

        builder.setNegativeButton(R.string.no, (dialog, which) -> {

        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smeta_menu_3, menu);
        // The details entry of the shared menu is hidden on this screen.
        menu.findItem(R.id.details).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case R.id.open_calc: {
                // The static JOURNAL flag is set before opening JournalName, which receives this
                // class name. With the no-history flag, that screen is not kept on the back stack.
                BaseActivityDL.JOURNAL = 1;
                startActivity(new Intent(this, JournalName.class)
                        .putExtra("journal", getClass().getName())
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
                break;
            }
            case R.id.calc:
                new CalcVar(ObjListEst.this);
                break;
            case R.id.export:
                DialogChooseObjDoc dialog = new DialogChooseObjDoc();
                Bundle args = new Bundle();
                args.putLong("object_id", object_id);
                args.putLong("main_id", main_id);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), getClass().getSimpleName());
                return true;
            case R.id.open_cons:
                startActivity(new Intent(this, ListItemsCons.class));
                break;
            case R.id.open_files:
                startActivity(new Intent(this, FileManager.class));
                break;
        }

        return false;
    }

    /**
     * Reloads the currency and both sum titles, but refills only the current page's adapter. The
     * other page reloads when it becomes current through onPageSelected and the next updateList.
     */
    public void updateList() {
        currency = mDBConnSmeta.Cur(name_id);
        sumTitleJob = mDBConnSmeta.SumTitle(tab_JOB, name_id);
        sumTitleMat = mDBConnSmeta.SumTitle(tab_MAT, name_id);
        if (pageNumber == 1) {
            setTitle(sumTitleJob);
            mAdapterJob.setArrayMyData(mDBConnObj.list_est(name_id, tab_JOB));
            // Groups whose first record has visible 1 are expanded again. Each expandGroup call
            // fires the expand listener, which writes the same visible value back.
            for (int j = 0; j < mAdapterJob.getGroupCount(); j++) {
                if (mAdapterJob.arrayMyData.get(j).get(0).getVisible() == 1) {
                    mListView1.expandGroup(j);
                }
            }
        }
        if (pageNumber == 2) {
            setTitle(sumTitleMat);
            mAdapterMat.setArrayMyData(mDBConnObj.list_est(name_id, tab_MAT));
            for (int j = 0; j < mAdapterMat.getGroupCount(); j++) {
                if (mAdapterMat.arrayMyData.get(j).get(0).getVisible() == 1) {
                    mListView2.expandGroup(j);
                }
            }
        }
        // Because getItemPosition returns POSITION_NONE, this makes the pager re-add both pages.
        // update then toggles the empty labels.
        mSectionsPagerAdapter.notifyDataSetChanged();
        mSectionsPagerAdapter.update();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity keeps its estimate and page. onRestoreInstanceState runs
        // after onCreate, so these values replace the intent's and the default.
        outState.putLong("name_id", name_id);
        outState.putInt("pageNumber", pageNumber);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        name_id = savedInstanceState.getLong("name_id");
        pageNumber = savedInstanceState.getInt("pageNumber");
    }

    /**
     * Holds exactly two prebuilt pages. Both list views and adapters are created in the
     * constructor, and instantiateItem only attaches the ready view for positions 0 and 1.
     */
    public class SectionsPagerAdapter extends PagerAdapter {

        View page1, page2;
        TextView empty1, empty2;

        @SuppressLint("InflateParams")
        @SuppressWarnings("unchecked")
        SectionsPagerAdapter() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            //ОДИН
            page1 = inflater.inflate(R.layout.fragment_main_exp, null);
            empty1 = page1.findViewById(R.id.empty);
            // Each page gets its own adapter over its own table. The add button is tied to both
            // lists, and both are registered for the context menu.
            mAdapterJob = new myListAdapter(mContext, mDBConnObj.list_est(name_id, tab_JOB));
            mListView1 = page1.findViewById(R.id.list);
            mListView1.setAdapter(mAdapterJob);
            add.attachToListView(mListView1);
            registerForContextMenu(mListView1);
            // Initial expansion follows the visible flag of each group's first record.
            for (int i = 0; i < mAdapterJob.getGroupCount(); i++) {
                if (mAdapterJob.arrayMyData.get(i).get(0).getVisible() == 1) {
                    mListView1.expandGroup(i);
                }
            }
            // Collapsing or expanding stores 0 or 1 for that group heading, so the state survives
            // reloads and restarts.
            mListView1.setOnGroupCollapseListener(
                    groupPosition -> mDBConnObj.vis_update(name_id, tab_JOB,
                            mAdapterJob.getItem_(groupPosition), 0));
            mListView1.setOnGroupExpandListener(
                    groupPosition -> mDBConnObj.vis_update(name_id, tab_JOB,
                            mAdapterJob.getItem_(groupPosition), 1));
            // Tapping a work record opens ObjSmetaUpdate with its record id. Returning false
            // leaves the default child click handling in place.
            mListView1.setOnChildClickListener(
                    new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent,
                                                    View v, int groupPosition, int childPosition, long id) {
                            startActivity(new Intent(mContext, ObjSmetaUpdate.class)
                                    .putExtra("name_id", name_id)
                                    .putExtra("id", id));
                            return false;
                        }
                    });

            //ДВА
            page2 = inflater.inflate(R.layout.fragment_main_exp, null);
            empty2 = page2.findViewById(R.id.empty);
            mAdapterMat = new myListAdapter(mContext,
                    mDBConnObj.list_est(name_id, tab_MAT));
            mListView2 = page2.findViewById(R.id.list);
            mListView2.setAdapter(mAdapterMat);
            add.attachToListView(mListView2);
            registerForContextMenu(mListView2);
            for (int i = 0; i < mAdapterMat.getGroupCount(); i++) {
                if (mAdapterMat.arrayMyData.get(i).get(0).getVisible() == 1) {
                    mListView2.expandGroup(i);
                }
            }
            mListView2.setOnGroupCollapseListener(groupPosition -> mDBConnObj.vis_update(name_id, tab_MAT, mAdapterMat.getItem_(groupPosition), 0));
            mListView2.setOnGroupExpandListener(groupPosition -> mDBConnObj.vis_update(name_id, tab_MAT, mAdapterMat.getItem_(groupPosition), 1));
            // The materials page does the same with ObjSmetaMatUpdate.
            mListView2.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent,
                                            View v, int groupPosition, int childPosition, long id) {
                    startActivity(new Intent(mContext, ObjSmetaMatUpdate.class)
                            .putExtra("name_id", name_id)
                            .putExtra("id", id));
                    return false;
                }
            });

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased in the device locale.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return ObjListEst.this.getString(R.string.work).toUpperCase(l);
                case 1:
                    return ObjListEst.this.getString(R.string.materials).toUpperCase(l);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            switch (position) {
                case 0:
                    container.addView(page1);
                    return page1;
                case 1:
                    container.addView(page2);
                    return page2;
            }
            // getCount is 2, so only positions 0 and 1 reach this method in use.
            return container;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Tells the pager every page is stale after notifyDataSetChanged, which forces the
            // refresh in updateList.
            return POSITION_NONE;
        }

        /**
         * A page's empty label shows only when its adapter has no groups.
         */
        public void update() {
            empty1.setVisibility(mAdapterJob.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
            empty2.setVisibility(mAdapterMat.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Adapter over a list of groups, each a list of MDSmeta records. A group's heading, id,
     * visible flag and done date come from its first record, so each group is expected to hold at
     * least one record.
     */
    class myListAdapter extends BaseExpandableListAdapter {
        ArrayList<ArrayList<MDSmeta>> arrayMyData;
        LayoutInflater mLayoutInflater;

        public myListAdapter(Context context, ArrayList<ArrayList<MDSmeta>> arrayMyData) {
            mLayoutInflater = LayoutInflater.from(context);
            setArrayMyData(arrayMyData);
        }

        public void setArrayMyData(ArrayList<ArrayList<MDSmeta>> arrayMyData) {
            this.arrayMyData = arrayMyData;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return arrayMyData.size();
        }

        @Override
        public Object getGroup(int i) {
            return arrayMyData.get(i);
        }

        @Override
        public long getGroupId(int i) {
            // The group id is the first record's id. hasStableIds below relies on these ids.
            return arrayMyData.get(i).get(0).getID();
        }

        /**
         * Views are reused through the holder tag. Whether the date column shows is fixed when the
         * view is first inflated, from PrefsUtil.est_list_date_vis.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderGroup holderGroup;
            if (convertView == null) {
                holderGroup = new ViewHolderGroup();
                convertView = mLayoutInflater.inflate(R.layout.smeta_group_item, parent, false);
                holderGroup.Num = convertView.findViewById(R.id.id);
                holderGroup.Text = convertView.findViewById(R.id.item);
                holderGroup.Sum = convertView.findViewById(R.id.sum);
                holderGroup.DateDone = convertView.findViewById(R.id.date_done);
                holderGroup.DateDone.setVisibility(PrefsUtil.est_list_date_vis() ? View.VISIBLE : View.GONE);
                holderGroup.check = convertView.findViewById(R.id.checkBox);
                holderGroup.check.setClickable(false);
                convertView.setTag(holderGroup);
            } else {
                holderGroup = (ViewHolderGroup) convertView.getTag();
            }

            MDSmeta smeta = arrayMyData.get(groupPosition).get(0);
            // The group sum is queried from the database on each bind. The table comes from the
            // current page, not from which adapter this is.
            Double sum;
            if (pageNumber == 1)
                sum = mDBConnSmeta.SumItem(tab_JOB, name_id, smeta.getItem());
            else sum = mDBConnSmeta.SumItem(tab_MAT, name_id, smeta.getItem());

            holderGroup.Num.setText(String.format("%s. ",smeta.getItem_pos()));
            holderGroup.Text.setText(String.format("%s",smeta.getItem()));
            holderGroup.Sum.setText(String.format("   %s %s", NF.fin(sum), currency));
            // The group box is checked only when every record has check_done 1. The group date is
            // shown only then and only if it is nonzero.
            holderGroup.check.setChecked(getChildrenDone(groupPosition));
            if (smeta.getDate_done() != 0 &&
                    getChildrenDone(groupPosition))
                holderGroup.DateDone.setText(PrefsUtil.sdf_d_m_y().format(smeta.getDate_done()));
            else holderGroup.DateDone.setText("");
            ViewHolderGroup holdersGroup = holderGroup;
            // With dates visible, a click opens the picker for all records of the group. Otherwise
            // all are marked done at the current time, or cleared with 0 when unchecked.
            holderGroup.check.setOnClickListener(v -> {
                if (PrefsUtil.est_list_date_vis())
                    setDate(holdersGroup.check.isChecked(), smeta.getDate_done(), getChildList(groupPosition));
                else
                    updateDate(holdersGroup.check.isChecked(),
                            holdersGroup.check.isChecked() ? new Date().getTime() : 0,
                            getChildList(groupPosition));
            });

            return convertView;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return arrayMyData.get(groupPosition).get(childPosition).getID();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return arrayMyData.get(groupPosition).get(childPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return arrayMyData.get(groupPosition).size();
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolderChild holderChild;
            if (convertView == null) {
                holderChild = new ViewHolderChild();
                convertView = mLayoutInflater.inflate(R.layout.smeta_item, parent, false);
                holderChild.Num = convertView.findViewById(R.id.id);
                holderChild.Text = convertView.findViewById(R.id.work);
                holderChild.Kol = convertView.findViewById(R.id.Kol);
                holderChild.Price = convertView.findViewById(R.id.price);
                holderChild.Sum = convertView.findViewById(R.id.sum);
                holderChild.check = convertView.findViewById(R.id.checkBox);
                holderChild.DateDone = convertView.findViewById(R.id.date_done);
                holderChild.DateDone.setVisibility(PrefsUtil.est_list_date_vis() ? View.VISIBLE: View.GONE);
                holderChild.Note = convertView.findViewById(R.id.note);
                convertView.setTag(holderChild);
            } else {
                holderChild = (ViewHolderChild) convertView.getTag();
            }

            MDSmeta myData = (MDSmeta) getChild(groupPosition, childPosition);
            long id = myData.getID();
            ViewHolderChild holdersChild = holderChild;

            // The listener is set on every bind, so a reused view captures the id of the record it
            // now shows.
            holderChild.check.setOnClickListener(v -> {
                if (PrefsUtil.est_list_date_vis())
                    setDate(holdersChild.check.isChecked(), myData.getDate_done(), new long[]{id});
                else
                    updateDate(
                            holdersChild.check.isChecked(),
                            holdersChild.check.isChecked() ? new Date().getTime() : 0,
                            new long[]{id});
            });
            holderChild.Num.setText(String.format("%s. ",myData.getPosition()));
            holderChild.Text.setText(myData.getText());
            holderChild.Kol.setText(String.format("%s: %s %s",
                    getString(R.string.quant),
                    NF.fin(myData.getQuantity()),
                    myData.getMeasure()));
            // perc appends the markup or discount for the record's ratio after the price.
            holderChild.Price.setText(String.format("%s: %s %s %s",
                    getString(R.string.price_value),
                    NF.fin(myData.getPrice()),
                    currency, perc(myData.getRatio(), myData.getPrice())));
            holderChild.Sum.setText(String.format("%s: %s %s",
                    getString(R.string.sum),
                    NF.fin(myData.getSum()),
                    currency));
            holderChild.check.setChecked(myData.getCheck_done() == 1);
            // The note row is hidden when the note is empty. Otherwise it shows the text through
            // ViewUtils.marquee.
            holderChild.Note.setVisibility(myData.getNote().isEmpty() ? View.GONE : View.VISIBLE);
            holderChild.Note.setText(myData.getNote().isEmpty()? "" : ViewUtils.marquee(myData.getNote()));
            holderChild.DateDone.setText(myData.getDate_done()!= 0? PrefsUtil.sdf_d_m_y().format(myData.getDate_done()): "");

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Writes the done flag b and the date to each id in the current page's table, then
         * reloads. A date of 0 is used when clearing.
         */
        public void updateDate(boolean b, long date, long[] ids) {
            String tab = pageNumber == 1 ? tab_JOB : tab_MAT;
            for (long id : ids) {
                mDBConnSmeta.done_setCheck(id, tab, b);
                mDBConnSmeta.updateDateDone(id, tab, date);
            }
            updateList();
        }

        /**
         * Collects the group's record ids in display order.
         */
        public long[] getChildList(int groupPosition) {
            long[] list = new long[getChildrenCount(groupPosition)];

            for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                list[i] = arrayMyData.get(groupPosition).get(i).getID();
            }
            return list;
        }

        /**
         * Counts records with check_done 1 and returns true only when that count equals the group
         * size.
         */
        public boolean getChildrenDone(int groupPosition) {
            int i = 0;
            for (int j = 0; j < arrayMyData.get(groupPosition).size(); j++) {
                i = i + (arrayMyData.get(groupPosition).get(j).getCheck_done() == 1 ? 1 : 0);
            }
            return getChildrenCount(groupPosition) == i;
        }

        /**
         * checked is the box state after the click. Checking starts the picker at today.
         * Unchecking starts it at the stored date and adds an Undo button that clears flag and
         * date. Choosing OK instead keeps the item done with the picked date.
         */
        public void setDate(boolean checked, long date, long[] ids) {
            Calendar calendar = Calendar.getInstance();
            if (!checked) calendar.setTime(new Date(date));
            DatePickerDialog dp = ViewUtils.dateDialog(ObjListEst.this, calendar.getTimeInMillis());

            if (!checked) {
                dp.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.undo), (dialog, which) ->
                        updateDate(false, 0, ids));
            }
            dp.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) ->
                    dp.cancel());
            dp.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> {
                // Only year, month and day are replaced. The time of day stays from the calendar's
                // starting value.
                calendar.set(Calendar.YEAR, dp.getDatePicker().getYear());
                calendar.set(Calendar.MONTH, dp.getDatePicker().getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, dp.getDatePicker().getDayOfMonth());
                updateDate(true, calendar.getTimeInMillis(), ids);
            });
            dp.show();
            // Reloading right away puts the checkbox back to the stored state while the dialog is
            // open, and after Cancel.
            updateList();
        }

        /**
         * Returns the heading of the group's first record, or "" if that record is null.
         */
        public String getItem_(int groupPosition) {
            MDSmeta smeta = arrayMyData.get(groupPosition).get(0);
            if (smeta != null) return smeta.getItem();
            else return "";
        }

        /**
         * Formats the ratio r as a percent change plus the adjusted price. Example: r 1.15 and
         * price 100 give the "+" sign, 15 for the percent, and 115 for the price. r 0.9 gives "-",
         * 10 and 90. r equal to 1 returns "".
         */
        String perc(double r, double price) {
            String znak = r > 1 ? "+" : "-";
            String p = NF.num(Math.abs(1 - r) * 100),
                    rus = getString(R.string.unit_percent),
                    rub = NF.fin(price * r);
            String val = String.format(" %s %s %s = %s %s", znak, p, rus, rub, currency);
            return r == 1 ? "" : val;
        }

        /**
         * View lookups cached per group row so reused views skip findViewById.
         */
        class ViewHolderGroup {
            TextView Num, Text, Sum, DateDone;
            CheckBox check;
        }

        /**
         * View lookups cached per record row, including the note and date fields.
         */
        class ViewHolderChild {
            TextView Num, Text, Kol, Price, Sum, DateDone, Note;
            CheckBox check;
        }
    }
}
