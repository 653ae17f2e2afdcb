/*
 * Shows the jobs and materials of one estimate name on two ViewPager pages, each a RecyclerView
 * driven by its own ExpandableRecyclerAdapter over list_job3 rows of one table. Both pages are
 * built once in onCreate and reused by the pager. pageNumber tracks the visible page and steers
 * both the add button and the title. updateList reloads both adapters on every resume and page
 * switch, and onDestroy releases the adapters before closing both connections.
 */
package ru.obvador.foreman.objects.est;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnykov.fab.FloatingActionButton;

import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.objects.adapters.ExpandableRecyclerAdapter;
import ru.obvador.foreman.objects.adapters.exp_adapter.util.ItemDecoration;
import ru.obvador.foreman.objects.adapters.exp_adapter.util.ItemTouchHelperCallback;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.smeta.db.DBSmeta;

/**
 * One local estimate of an object as two expandable lists (jobs, materials) of
 * ExpandableRecyclerAdapter: a tap on a group folds it, a long press drags a row or group, a
 * sideways swipe deletes it after a confirmation, a tap on a row opens its editor.
 */
public class ObjListEstExp extends BaseActivityDL {
    /**
     * These are table names handed to list_job3 and SumTitle, not display text.
     */
    private static final String tab_JOB = "Smeta", tab_MAT = "Materials";
    DBObjects mDBConnObj;
    DBSmeta mDBConnSmeta;
    ExpandableRecyclerAdapter mAdapterJob, mAdapterMat;
    View page1, page2;
    ViewPager mViewPager;
    /**
     * name_id selects the rows listed; main_id and object_id are only passed on to the add
     * screens.
     */
    long object_id, main_id, name_id;
    // 1 = jobs, 2 = materials, as in ObjListEst
    int pageNumber = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = findViewById(R.id.activity_frame);
        // With a null root the inflated view is returned unattached and is then added to the
        // frame.
        frame.addView(getLayoutInflater().inflate(R.layout.sample_pager1_fab_center, null, true));
        object_id = getIntent().getLongExtra("object_id", 0);
        main_id = getIntent().getLongExtra("main_id", 0);
        name_id = getIntent().getLongExtra("name_id", 0);
        mDBConnObj = new DBObjects(this);
        mDBConnSmeta = new DBSmeta(this);
        getSupportActionBar().setSubtitle(mDBConnSmeta.selectName(name_id).getName());

        FloatingActionButton add = findViewById(R.id.add);
        // These first loads are replaced by updateList in onResume before the screen is shown.
        mAdapterJob = new ExpandableRecyclerAdapter(this, mDBConnObj.list_job3(name_id, tab_JOB), name_id);
        mAdapterMat = new ExpandableRecyclerAdapter(this, mDBConnObj.list_job3(name_id, tab_MAT), name_id);
        // A single button serves both pages and is attached to each list.
        page1 = page(mAdapterJob, add);
        page2 = page(mAdapterMat, add);

        mViewPager = findViewById(R.id.pager);
        // The pager never builds views: instantiateItem adds one of the two prebuilt pages and
        // destroyItem only detaches it, so each RecyclerView and its adapter survive paging.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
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
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.work : R.string.materials).toUpperCase(Locale.getDefault());
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 becomes pageNumber 1 (jobs) and position 1 becomes 2 (materials);
                // updateList then retitles with the sum of the new page.
                pageNumber = position + 1;
                updateList();
            }
        });
        // Only the presence of the extra matters, not its value.
        if (getIntent().hasExtra("materials")) mViewPager.setCurrentItem(1);
    }

    /**
     * The adapter is also the ItemTouchHelper listener, so drags and swipes reach it directly, and
     * it scrolls the list through the scrollToPosition reference it is given.
     */
    View page(ExpandableRecyclerAdapter adapter, FloatingActionButton add) {
        View page = getLayoutInflater().inflate(R.layout.fragment_main_dummy_, null);
        RecyclerView list = page.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new ItemDecoration(this));
        list.setAdapter(adapter);
        adapter.setOnScrollListener(list::scrollToPosition);
        new ItemTouchHelper(new ItemTouchHelperCallback(adapter)).attachToRecyclerView(list);
        add.attachToRecyclerView(list);
        return page;
    }

    public void Add(View view) {
        // pageNumber picks both the target screen and the base table it is given: 1 opens
        // ObjListItems over Base, 2 opens ObjListItemsMat over Base_materials.
        startActivity(new Intent(this, pageNumber == 1 ? ObjListItems.class : ObjListItemsMat.class)
                .putExtra("base_name", pageNumber == 1 ? "Base" : "Base_materials")
                .putExtra("name_id", name_id)
                .putExtra("main_id", main_id)
                .putExtra("object_id", object_id));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateList();
    }

    /**
     * Reloads both lists from the database (children, totals, folded groups) and shows the total
     * of the page in view as the title.
     */
    public void updateList() {
        // Both lists are reloaded, not only the visible one, so a change made from either page
        // shows on both.
        mAdapterJob.setArrayMyData(mDBConnObj.list_job3(name_id, tab_JOB));
        mAdapterMat.setArrayMyData(mDBConnObj.list_job3(name_id, tab_MAT));
        // Each page shows its own empty label, based on its own adapter's item count.
        page1.findViewById(R.id.empty).setVisibility(mAdapterJob.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        page2.findViewById(R.id.empty).setVisibility(mAdapterMat.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // The title follows pageNumber, so a page switch changes it along with the reload.
        setTitle(mDBConnSmeta.SumTitle(pageNumber == 1 ? tab_JOB : tab_MAT, name_id));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapterJob.onDestroy();
        mAdapterMat.onDestroy();
        mDBConnObj.close();
        mDBConnSmeta.close();
    }
}
