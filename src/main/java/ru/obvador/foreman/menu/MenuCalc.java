/*
 * Shows the main calculator menu as a three-page ViewPager whose pages hold CustomButton tiles,
 * each opening a calculator or submenu activity. SectionsPagerAdapter inflates all three pages
 * once in its constructor and assigns the activity's button fields, so it must be built in
 * onCreate before update() first runs from onResume. A page change stores the one-based page
 * number, and update() then puts a count beside each button on pages one and two. That count is
 * the size of the list DBSave.getAll returns for the button's table. The DBSave connection is
 * opened in onCreate and closed in onDestroy.
 */
package ru.obvador.foreman.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;
import ru.obvador.foreman.app.MyPreferenceActivity;
import ru.obvador.foreman.calc.angle.TriangleVar;
import ru.obvador.foreman.calc.armature.Armature;
import ru.obvador.foreman.calc.armstrong.Armstrong;
import ru.obvador.foreman.calc.blocks.Block;
import ru.obvador.foreman.calc.brick.Brick;
import ru.obvador.foreman.calc.ceiling.Ceiling;
import ru.obvador.foreman.calc.cement.Concrete;
import ru.obvador.foreman.calc.cement.Solution;
import ru.obvador.foreman.calc.dry_floor.DryFloor;
import ru.obvador.foreman.calc.foundation.Foundation;
import ru.obvador.foreman.calc.insulant.PpsInsulant;
import ru.obvador.foreman.calc.insulant.SoftInsulant;
import ru.obvador.foreman.calc.laminate.Laminate;
import ru.obvador.foreman.calc.linoleum.Linoleum;
import ru.obvador.foreman.calc.loose_material.Loose;
import ru.obvador.foreman.calc.panels.Panels;
import ru.obvador.foreman.calc.plasters.Plasters;
import ru.obvador.foreman.calc.plinth.Plinth;
import ru.obvador.foreman.calc.tile.Tile;
import ru.obvador.foreman.calc.timber.Balk;
import ru.obvador.foreman.calc.timber.Timber;
import ru.obvador.foreman.calc.wallpaper.Wallpaper;
import ru.obvador.foreman.journal.Names_num;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.MyCache;
import ru.obvador.foreman.tools.calc_utils.CalcVar;
import ru.obvador.foreman.tools.custom.CustomButton;

public class MenuCalc extends BaseActivity implements CustomButton.ClickListener {

    /**
     * Single connection for the activity's lifetime; update() calls it once per counted button
     * every time a page is selected or the activity resumes.
     */
    DBSave mDBConnector;
    ViewPager mViewPager;
    /**
     * One-based index of the visible page. It starts at 1 because the ViewPager first shows
     * position 0, so the first onResume refreshes page one's counters.
     */
    int pageNumber = 1;
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Set to this in onCreate; the adapter constructor reads it for its LayoutInflater, and the
     * click handlers use it as the Intent context.
     */
    Context mContext;
    /**
     * These are not found in the activity's content view: the adapter constructor looks each one
     * up inside its own inflated page.
     */
    CustomButton block, brick, pps, soft, loose, tile, laminate, linoleum, plinth,
            foundation, fence, wallpapers, angle, gyps, ceiling, volume, solution,
            concrete, plasters, floors, timber, balk, armature, pan, armstrong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_pager_menu);

        // Must come before the adapter is constructed, since the constructor calls
        // LayoutInflater.from(mContext) and would otherwise be handed null.
        mContext = this;
        mDBConnector = new DBSave(mContext);
        // Constructing the adapter also fills every button field, which update() depends on when
        // onResume follows.
        mSectionsPagerAdapter = new SectionsPagerAdapter();

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Converts the zero-based position to pageNumber: position 0 gives 1, position 1
                // gives 2, and position 2 gives 3, for which update() changes nothing.
                pageNumber = position + 1;
                update();
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache is cleared each time the menu comes back into view, before the counters are
        // refreshed.
        new MyCache().clear();
        // Only the counters on the current page are recounted; the other page refreshes when it is
        // selected.
        update();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate. No update() call can follow once the activity
        // is destroyed.
        mDBConnector.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Uses the same gen_menu resource as MenuFence, so both screens offer the pref and calc
        // items.
        getMenuInflater().inflate(R.menu.gen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.pref:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
            case R.id.calc:
                new CalcVar(this);
                break;
        }
        // Returns false even for items it handled, including those outside the two cases.
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v, int num) {
        switch (v.getId()){
            case R.id.angle:
                startActivity(new Intent(mContext, TriangleVar.class));
                break;
            case R.id.solution:
                startActivity(new Intent(mContext, Solution.class).putExtra("menu", num));
                break;
            case R.id.concrete:
                startActivity(new Intent(mContext, Concrete.class).putExtra("menu", num));
                break;
            case R.id.block:
                startActivity(new Intent(mContext, Block.class).putExtra("menu", num));
                break;
            case R.id.brick:
                startActivity(new Intent(mContext, Brick.class).putExtra("menu", num));
                break;
            case R.id.fence:
                startActivity(new Intent(mContext, MenuFence.class).putExtra("menu", num));
                break;
            case R.id.laminate:
                startActivity(new Intent(mContext, Laminate.class).putExtra("menu", num));
                break;
            case R.id.linoleum:
                startActivity(new Intent(mContext, Linoleum.class).putExtra("menu", num));
                break;
            case R.id.loose:
                startActivity(new Intent(mContext, Loose.class).putExtra("menu", num));
                break;
            case R.id.tile:
                startActivity(new Intent(mContext, Tile.class).putExtra("menu", num));
                break;
            case R.id.plinth:
                startActivity(new Intent(mContext, Plinth.class).putExtra("menu", num));
                break;
            case R.id.volume:
                startActivity(new Intent(mContext, MenuVol.class));
                break;
            case R.id.wallpapers:
                startActivity(new Intent(mContext, Wallpaper.class).putExtra("menu", num));
                break;
            case R.id.pps:
                startActivity(new Intent(mContext, PpsInsulant.class).putExtra("menu", num));
                break;
            case R.id.soft:
                startActivity(new Intent(mContext, SoftInsulant.class).putExtra("menu", num));
                break;
            case R.id.foundtion:
                // Foundation is the only button whose target depends on num. With num 0 the
                // MenuFoundation submenu opens; with num 2, for example, Foundation opens with
                // "menu" set to 2.
                if (num == 0)
                    startActivity(new Intent(mContext, MenuFoundation.class));
                else
                    startActivity(new Intent(mContext, Foundation.class).putExtra("menu", num));
                break;
            case R.id.gyps:
                startActivity(new Intent(mContext, MenuGyps.class));
                break;
            case R.id.ceiling:
                startActivity(new Intent(mContext, Ceiling.class).putExtra("menu", num));
                break;
            case R.id.balk:
                startActivity(new Intent(mContext, Balk.class).putExtra("menu", num));
                break;
            case R.id.timbers:
                startActivity(new Intent(mContext, Timber.class).putExtra("menu", num));
                break;
            case R.id.plasters:
                startActivity(new Intent(mContext, Plasters.class).putExtra("menu", num));
                break;
            case R.id.floors:
                startActivity(new Intent(mContext, DryFloor.class).putExtra("menu", num));
                break;
            case R.id.armature:
                startActivity(new Intent(mContext, Armature.class).putExtra("menu", num));
                break;
            case R.id.pan:
                startActivity(new Intent(mContext, Panels.class).putExtra("menu", num));
                break;
            case R.id.armstrong:
                startActivity(new Intent(mContext, Armstrong.class).putExtra("menu", num));
                break;

        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onLongClick(View v, int num) {
        switch (v.getId()) {
            case R.id.solution:
                startActivity(new Intent(mContext, Solution.class).putExtra("menu", num));
                break;
            case R.id.concrete:
                startActivity(new Intent(mContext, Concrete.class).putExtra("menu", num));
                break;
            case R.id.block:
                startActivity(new Intent(mContext, Block.class).putExtra("menu", num));
                break;
            case R.id.brick:
                startActivity(new Intent(mContext, Brick.class).putExtra("menu", num));
                break;
            case R.id.laminate:
                startActivity(new Intent(mContext, Laminate.class).putExtra("menu", num));
                break;
            case R.id.linoleum:
                startActivity(new Intent(mContext, Linoleum.class).putExtra("menu", num));
                break;
            case R.id.loose:
                startActivity(new Intent(mContext, Loose.class).putExtra("menu", num));
                break;
            case R.id.tile:
                startActivity(new Intent(mContext, Tile.class).putExtra("menu", num));
                break;
            case R.id.plinth:
                startActivity(new Intent(mContext, Plinth.class).putExtra("menu", num));
                break;
            case R.id.wallpapers:
                startActivity(new Intent(mContext, Wallpaper.class).putExtra("menu", num));
                break;
            case R.id.pps:
                startActivity(new Intent(mContext, PpsInsulant.class).putExtra("menu", num));
                break;
            case R.id.soft:
                startActivity(new Intent(mContext, SoftInsulant.class).putExtra("menu", num));
                break;
            case R.id.foundtion:
                startActivity(new Intent(mContext, Foundation.class).putExtra("menu", num));
                break;
            case R.id.ceiling:
                startActivity(new Intent(mContext, Ceiling.class).putExtra("menu", num));
                break;
            case R.id.balk:
                startActivity(new Intent(mContext, Balk.class).putExtra("menu", num));
                break;
            case R.id.timbers:
                startActivity(new Intent(mContext, Timber.class).putExtra("menu", num));
                break;
            case R.id.plasters:
                startActivity(new Intent(mContext, Plasters.class).putExtra("menu", num));
                break;
            case R.id.floors:
                startActivity(new Intent(mContext, DryFloor.class).putExtra("menu", num));
                break;
            case R.id.armature:
                startActivity(new Intent(mContext, Armature.class).putExtra("menu", num));
                break;
            case R.id.pan:
                startActivity(new Intent(mContext, Panels.class).putExtra("menu", num));
                break;
            case R.id.armstrong:
                startActivity(new Intent(mContext, Armstrong.class).putExtra("menu", num));
                break;

        }
    }

    /**
     * Sets each counted button's info text to the decimal size of getAll for that button's table.
     * For example, three entries in the brick table show as "3".
     */
    public void update() {
        // Page one: every button here except fence gets a counter.
        if (pageNumber == 1){
            solution.setInfo(String.valueOf(mDBConnector.getAll(Names_num.solution.getTab()).size()));
            concrete.setInfo(String.valueOf(mDBConnector.getAll(Names_num.concrete.getTab()).size()));
            foundation.setInfo(String.valueOf(mDBConnector.getAll(Names_num.foundation.getTab()).size()));
            brick.setInfo(String.valueOf(mDBConnector.getAll(Names_num.brick.getTab()).size()));
            block.setInfo(String.valueOf(mDBConnector.getAll(Names_num.blocks.getTab()).size()));
            pps.setInfo(String.valueOf(mDBConnector.getAll(Names_num.pps.getTab()).size()));
            soft.setInfo(String.valueOf(mDBConnector.getAll(Names_num.soft_insulant.getTab()).size()));
            balk.setInfo(String.valueOf(mDBConnector.getAll(Names_num.balk.getTab()).size()));
            timber.setInfo(String.valueOf(mDBConnector.getAll(Names_num.timber.getTab()).size()));
            loose.setInfo(String.valueOf(mDBConnector.getAll(Names_num.loose_materials.getTab()).size()));
            armature.setInfo(String.valueOf(mDBConnector.getAll(Names_num.armature.getTab()).size()));
        }
        // Page two: every button here except gyps gets a counter. The third page has no branch, so
        // angle and volume never show a count.
        if (pageNumber == 2) {
            tile.setInfo(String.valueOf(mDBConnector.getAll(Names_num.tile.getTab()).size()));
            ceiling.setInfo(String.valueOf(mDBConnector.getAll(Names_num.ceiling.getTab()).size()));
            wallpapers.setInfo(String.valueOf(mDBConnector.getAll(Names_num.wallpaper.getTab()).size()));
            laminate.setInfo(String.valueOf(mDBConnector.getAll(Names_num.laminate.getTab()).size()));
            linoleum.setInfo(String.valueOf(mDBConnector.getAll(Names_num.linoleum.getTab()).size()));
            plinth.setInfo(String.valueOf(mDBConnector.getAll(Names_num.plinth.getTab()).size()));
            pan.setInfo(String.valueOf(mDBConnector.getAll(Names_num.panels.getTab()).size()));
            floors.setInfo(String.valueOf(mDBConnector.getAll(Names_num.dry_floor.getTab()).size()));
            plasters.setInfo(String.valueOf(mDBConnector.getAll(Names_num.plasters.getTab()).size()));
            armstrong.setInfo(String.valueOf(mDBConnector.getAll(Names_num.armstrong.getTab()).size()));
        }
    }

    /**
     * Serves three prebuilt views rather than creating them on demand. The same View object is
     * returned every time a position is instantiated.
     */
    public class SectionsPagerAdapter extends PagerAdapter {

        /**
         * Inflated once and kept for the adapter's lifetime. ViewPager removes a page through
         * destroyItem before adding it again, so a view never has two parents.
         */
        View page1, page2, page3;

        /**
         * Inflates each page with a null parent and wires every button to MenuCalc.this. This
         * makes onClick and onLongClick the only click handlers for all pages.
         */
        SectionsPagerAdapter() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            //First page
            page1 = inflater.inflate(R.layout.menu_calc_build, null);

            solution = page1.findViewById(R.id.solution);
            solution.setOnClickListener(MenuCalc.this);

            concrete = page1.findViewById(R.id.concrete);
            concrete.setOnClickListener(MenuCalc.this);

            foundation = page1.findViewById(R.id.foundtion);
            foundation.setOnClickListener(MenuCalc.this);

            brick = page1.findViewById(R.id.brick);
            brick.setOnClickListener(MenuCalc.this);

            block = page1.findViewById(R.id.block);
            block.setOnClickListener(MenuCalc.this);

            pps = page1.findViewById(R.id.pps);
            pps.setOnClickListener(MenuCalc.this);

            soft = page1.findViewById(R.id.soft);
            soft.setOnClickListener(MenuCalc.this);

            balk = page1.findViewById(R.id.balk);
            balk.setOnClickListener(MenuCalc.this);

            timber = page1.findViewById(R.id.timbers);
            timber.setOnClickListener(MenuCalc.this);

            loose = page1.findViewById(R.id.loose);
            loose.setOnClickListener(MenuCalc.this);

            armature = page1.findViewById(R.id.armature);
            armature.setOnClickListener(MenuCalc.this);

            //ограждение
            fence = page1.findViewById(R.id.fence);
            fence.setOnClickListener(MenuCalc.this);
            //Second page
            page2 = inflater.inflate(R.layout.menu_calc_finish, null);

            gyps = page2.findViewById(R.id.gyps);
            gyps.setOnClickListener(MenuCalc.this);

            tile = page2.findViewById(R.id.tile);
            tile.setOnClickListener(MenuCalc.this);

            ceiling = page2.findViewById(R.id.ceiling);
            ceiling.setOnClickListener(MenuCalc.this);

            wallpapers = page2.findViewById(R.id.wallpapers);
            wallpapers.setOnClickListener(MenuCalc.this);

            laminate = page2.findViewById(R.id.laminate);
            laminate.setOnClickListener(MenuCalc.this);

            linoleum = page2.findViewById(R.id.linoleum);
            linoleum.setOnClickListener(MenuCalc.this);

            plinth = page2.findViewById(R.id.plinth);
            plinth.setOnClickListener(MenuCalc.this);

            pan = page2.findViewById(R.id.pan);
            pan.setOnClickListener(MenuCalc.this);

            armstrong = page2.findViewById(R.id.armstrong);
            armstrong.setOnClickListener(MenuCalc.this);

            floors = page2.findViewById(R.id.floors);
            floors.setOnClickListener(MenuCalc.this);

            plasters = page2.findViewById(R.id.plasters);
            plasters.setOnClickListener(MenuCalc.this);

            //Third page
            page3 = inflater.inflate(R.layout.menu_calc_other, null);
            //Кнопка треугольника
            angle = page3.findViewById(R.id.angle);
            angle.setOnClickListener(MenuCalc.this);

            volume = page3.findViewById(R.id.volume);
            volume.setOnClickListener(MenuCalc.this);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale; any position other than 0,
            // 1 or 2 gets a null title.
            final Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_sec_1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_sec_2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_sec_3).toUpperCase(l);
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat each page as removed whenever
            // notifyDataSetChanged is called, so it re-instantiates every page from the held
            // views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Adds the stored page view itself to the container and returns it as the key, which
            // isViewFromObject then compares by identity.
            switch (position) {
                case 0:
                    container.addView(page1);
                    return page1;
                case 1:
                    container.addView(page2);
                    return page2;
                case 2:
                    container.addView(page3);
                    return page3;
            }
            // Reached only for positions outside 0 to 2, which getCount keeps ViewPager from
            // requesting.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Casts the key to ScrollView, so each of the three page layouts must have a
            // ScrollView root or this cast throws.
            container.removeView((ScrollView) object);
        }

        @Override
        public int getCount() {
            // Must match the number of cases in instantiateItem and getPageTitle.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }
}
