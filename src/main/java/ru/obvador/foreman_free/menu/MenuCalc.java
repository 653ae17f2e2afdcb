/*
 * Presents the app's calculators as buttons spread over three swipeable pages and starts the
 * calculator activity that matches a tapped button. onCreate builds SectionsPagerAdapter, whose
 * constructor inflates all three pages at once and stores every button in fields of the enclosing
 * activity, with the activity as click listener. onClick and onLongClick route by view id, and
 * most cases forward the CustomButton selector as the "menu" extra. On each resume the Cache is
 * cleared and update() refreshes the buttons of the page named by section from the DBSave
 * database, which stays open until onDestroy.
 */
package ru.obvador.foreman_free.menu;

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

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.calc.angle.TriangleVar;
import ru.obvador.foreman_free.calc.armature.Armature;
import ru.obvador.foreman_free.calc.blocks.Block;
import ru.obvador.foreman_free.calc.brick.Brick;
import ru.obvador.foreman_free.calc.ceiling.Ceiling;
import ru.obvador.foreman_free.calc.cement.Concrete;
import ru.obvador.foreman_free.calc.cement.Solution;
import ru.obvador.foreman_free.calc.dry_floor.DryFloor;
import ru.obvador.foreman_free.calc.foundation.Foundation;
import ru.obvador.foreman_free.calc.insulant.PpsInsulant;
import ru.obvador.foreman_free.calc.insulant.SoftInsulant;
import ru.obvador.foreman_free.calc.laminate.Laminate;
import ru.obvador.foreman_free.calc.linoleum.Linoleum;
import ru.obvador.foreman_free.calc.loose_material.Loose;
import ru.obvador.foreman_free.calc.panels.Panels;
import ru.obvador.foreman_free.calc.plasters.Plasters;
import ru.obvador.foreman_free.calc.plinth.Plinth;
import ru.obvador.foreman_free.calc.tile.Tile;
import ru.obvador.foreman_free.calc.timber.Balk;
import ru.obvador.foreman_free.calc.timber.Timber;
import ru.obvador.foreman_free.calc.wallpaper.Wallpaper;
import ru.obvador.foreman_free.journal.Names_num;
import ru.obvador.foreman_free.other.Cache;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;
import ru.obvador.foreman_free.other.custom.CustomButton;
import ru.obvador.foreman_free.save_activity.DBSave;

import unnamed.PageChangeListener;
import unnamed.TextFieldUtils;

/**
 * Implements CustomButton.ClickListener so that every button on all three pages reports both short
 * and long clicks back to this activity.
 */
public class MenuCalc extends BaseActivity implements CustomButton.ClickListener {
    public SectionsPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    /**
     * context holds this activity and must be set before the adapter is built, because the
     * adapter's constructor reads it to get a LayoutInflater. section picks which page update()
     * refreshes; it starts at 1, and nothing in this class changes it.
     */
    public Context context; public int section=1;
    /**
     * These fields are filled by the SectionsPagerAdapter constructor, not by onCreate itself, so
     * they stay null until the adapter exists. update() and the click handlers rely on onCreate
     * having run first.
     */
    public CustomButton solutionButton,concreteButton,foundationButton,brickButton,blocksButton,ppsInsulantButton,
            softInsulantButton,balkButton,timberButton,looseMaterialsButton,armatureButton,triangleVarButton,
            tileButton,ceilingButton,wallpaperButton,laminateButton,linoleumButton,plinthButton,panelsButton,
            dryFloorButton,plastersButton,gypsumButton,volumeButton;
    /**
     * Opened in onCreate and closed in onDestroy; update() passes it to
     * TextFieldUtils.updateButton for every refreshed button.
     */
    public DBSave db;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_calc);
        // Must come before the adapter construction two lines below, which inflates the pages from
        // this context.
        context = this;
        db = new DBSave(this);
        // Building the adapter inflates all three pages and assigns every button field, so none of
        // them is null by the time onResume calls update().
        pagerAdapter = new SectionsPagerAdapter(this);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_home:
                // The CalcVar instance is not stored; its effect comes from construction with this
                // activity.
                new CalcVar(this);
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, MyPreferenceActivity.class));
                break;
        }
        // Returns false for every item, so even handled clicks are reported as not consumed.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; any update() after this point would read through
        // a closed handle.
        db.close();
    }
    /**
     * Holds three page views made up front instead of building pages on demand, so instantiateItem
     * and destroyItem only attach and detach the same views, and each button keeps its listener
     * across swipes. As an inner class it writes straight into the enclosing activity's button
     * fields; menuCalc is that same activity when the adapter is built from onCreate.
     */
    public class SectionsPagerAdapter extends PagerAdapter {
        public final MenuCalc menuCalc;
        public View firstPage, secondPage, thirdPage;
        public SectionsPagerAdapter(MenuCalc menuCalc) {
            this.menuCalc = menuCalc;
            LayoutInflater layoutInflaterPage = LayoutInflater.from(menuCalc.context);
            // Inflated with a null parent, so the page stays detached until instantiateItem adds
            // it to the pager.
            firstPage = layoutInflaterPage.inflate(R.layout.fragment_page_1, null);

            // Buttons are looked up in their own page view rather than through the activity,
            // because the pages are not yet attached to the activity's view tree.
            solutionButton = (CustomButton) firstPage.findViewById(R.id.solution);
            solutionButton.setOnClickListener(menuCalc);
            concreteButton = (CustomButton) firstPage.findViewById(R.id.concrete);
            concreteButton.setOnClickListener(menuCalc);
            foundationButton = (CustomButton) firstPage.findViewById(R.id.foundation);
            foundationButton.setOnClickListener(menuCalc);
            brickButton = (CustomButton) firstPage.findViewById(R.id.brick);
            brickButton.setOnClickListener(menuCalc);
            blocksButton = (CustomButton) firstPage.findViewById(R.id.blocks);
            blocksButton.setOnClickListener(menuCalc);
            ppsInsulantButton = (CustomButton) firstPage.findViewById(R.id.pps);
            ppsInsulantButton.setOnClickListener(menuCalc);
            softInsulantButton = (CustomButton) firstPage.findViewById(R.id.insulant);
            softInsulantButton.setOnClickListener(menuCalc);
            balkButton = (CustomButton) firstPage.findViewById(R.id.balk);
            balkButton.setOnClickListener(menuCalc);
            timberButton = (CustomButton) firstPage.findViewById(R.id.timber);
            timberButton.setOnClickListener(menuCalc);
            looseMaterialsButton = (CustomButton) firstPage.findViewById(R.id.loose_materials);
            looseMaterialsButton.setOnClickListener(menuCalc);
            armatureButton = (CustomButton) firstPage.findViewById(R.id.armature);
            armatureButton.setOnClickListener(menuCalc);

            // The second page holds the gypsum button plus nine calculator buttons, and only those
            // nine are refreshed by update() when section is 2.
            secondPage = layoutInflaterPage.inflate(R.layout.fragment_page_2, null);
            gypsumButton = (CustomButton) secondPage.findViewById(R.id.gypsumButton);
            gypsumButton.setOnClickListener(menuCalc);

            tileButton = (CustomButton) secondPage.findViewById(R.id.tile);
            tileButton.setOnClickListener(menuCalc);
            ceilingButton = (CustomButton) secondPage.findViewById(R.id.ceiling);
            ceilingButton.setOnClickListener(menuCalc);
            wallpaperButton = (CustomButton) secondPage.findViewById(R.id.wallpaper);
            wallpaperButton.setOnClickListener(menuCalc);
            laminateButton = (CustomButton) secondPage.findViewById(R.id.laminate);
            laminateButton.setOnClickListener(menuCalc);
            linoleumButton = (CustomButton) secondPage.findViewById(R.id.linoleum);
            linoleumButton.setOnClickListener(menuCalc);
            plinthButton = (CustomButton) secondPage.findViewById(R.id.plinth);
            plinthButton.setOnClickListener(menuCalc);
            panelsButton = (CustomButton) secondPage.findViewById(R.id.panels);
            panelsButton.setOnClickListener(menuCalc);
            dryFloorButton = (CustomButton) secondPage.findViewById(R.id.dry_floor);
            dryFloorButton.setOnClickListener(menuCalc);
            plastersButton = (CustomButton) secondPage.findViewById(R.id.plastersButton);
            plastersButton.setOnClickListener(menuCalc);

            // The third page carries only the triangle and volume buttons, which update() never
            // refreshes.
            thirdPage = layoutInflaterPage.inflate(R.layout.fragment_page_3, null);
            triangleVarButton = (CustomButton) thirdPage.findViewById(R.id.triangleVar);
            triangleVarButton.setOnClickListener(menuCalc);
            volumeButton = (CustomButton) thirdPage.findViewById(R.id.volumeButton);
            volumeButton.setOnClickListener(menuCalc);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as gone on notifyDataSetChanged and
            // rebuild it through destroyItem and instantiateItem; because the same views are
            // reused, this only detaches and re-adds them.
            return POSITION_NONE;
        }

        //Возвращает количество доступных страниц
        @Override
        public int getCount() {
            // Fixed at three to match the three pre-inflated pages; a larger count without a new
            // view would make instantiateItem return null for the extra position.
            return 3;
        }

        //Возвращает заголовок страницы
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale, so case rules follow the
            // user's language; positions outside 0 to 2 get null.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return menuCalc.getString(R.string.page_1).toUpperCase(l);
                case 1:
                    return menuCalc.getString(R.string.page_2).toUpperCase(l);
                case 2:
                    return menuCalc.getString(R.string.page_3).toUpperCase(l);
            }
            return null;
        }

        //Добавляет заранее созданную страницу в контейнер
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned key is the page view itself, which isViewFromObject relies on. addView
            // fails if the view still has a parent, so destroyItem must have removed it before the
            // same page is instantiated again.
            switch (position) {
                case 0:
                    container.addView(firstPage);
                    return firstPage;
                case 1:
                    container.addView(secondPage);
                    return secondPage;
                case 2:
                    container.addView(thirdPage);
                    return thirdPage;
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem hands back the very view it added.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires each page layout's root to be a ScrollView; any other root type
            // throws ClassCastException here.
            container.removeView((ScrollView) object);
        }

    }

    /**
     * Refreshes only the buttons of the current section, each from the database entry named by its
     * Names_num key. For example, section 2 refreshes the nine page-two calculators and leaves
     * page one untouched. The gypsum, triangle and volume buttons are never refreshed, and a
     * section other than 1 or 2 refreshes nothing.
     */
    public void update() {
        if (section==1) {
            TextFieldUtils.updateButton(Names_num.solution, db, solutionButton);
            TextFieldUtils.updateButton(Names_num.concrete, db, concreteButton);
            TextFieldUtils.updateButton(Names_num.foundation, db, foundationButton);
            TextFieldUtils.updateButton(Names_num.brick, db, brickButton);
            TextFieldUtils.updateButton(Names_num.blocks, db, blocksButton);
            TextFieldUtils.updateButton(Names_num.pps, db, ppsInsulantButton);
            TextFieldUtils.updateButton(Names_num.soft_insulant, db, softInsulantButton);
            TextFieldUtils.updateButton(Names_num.balk, db, balkButton);
            TextFieldUtils.updateButton(Names_num.timber, db, timberButton);
            TextFieldUtils.updateButton(Names_num.loose_materials, db, looseMaterialsButton);
            TextFieldUtils.updateButton(Names_num.armature, db, armatureButton);
        }
        if (section==2) {
            TextFieldUtils.updateButton(Names_num.tile, db, tileButton);
            TextFieldUtils.updateButton(Names_num.ceiling, db, ceilingButton);
            TextFieldUtils.updateButton(Names_num.wallpaper, db, wallpaperButton);
            TextFieldUtils.updateButton(Names_num.laminate, db, laminateButton);
            TextFieldUtils.updateButton(Names_num.linoleum, db, linoleumButton);
            TextFieldUtils.updateButton(Names_num.plinth, db, plinthButton);
            TextFieldUtils.updateButton(Names_num.panels, db, panelsButton);
            TextFieldUtils.updateButton(Names_num.dry_floor, db, dryFloorButton);
            TextFieldUtils.updateButton(Names_num.plasters, db, plastersButton);
        }
    }

    @Override
    public void onClick(View view, int selector) {
            // Most cases forward the CustomButton selector as the "menu" extra for the target
            // calculator; the gypsum, triangle and volume buttons open their screens without it.
            switch (view.getId()) {
                case R.id.brick :
                    startActivity(new Intent(context, Brick.class).putExtra("menu", selector));
                    break;
                case R.id.blocks:
                    startActivity(new Intent(context, Block.class).putExtra("menu", selector));
                    break;
                case R.id.balk:
                    startActivity(new Intent(context, Balk.class).putExtra("menu", selector));
                    break;
                case R.id.timber:
                    startActivity(new Intent(context, Timber.class).putExtra("menu", selector));
                    break;
                case R.id.solution:
                    startActivity(new Intent(context, Solution.class).putExtra("menu", selector));
                    break;
                case R.id.foundation:
                    // Selector 0 opens the MenuFoundation variant chooser. Any other selector
                    // skips the chooser and opens Foundation directly with that selector, so
                    // selector 2 starts Foundation with menu = 2.
                    if (selector == 0) startActivity(new Intent(context, MenuFoundation.class));
                    else startActivity(new Intent(context, Foundation.class).putExtra("menu", selector));
                    break;
                case R.id.pps:
                    startActivity(new Intent(context, PpsInsulant.class).putExtra("menu", selector));
                    break;
                case R.id.insulant:
                    startActivity(new Intent(context, SoftInsulant.class).putExtra("menu", selector));
                    break;
                case R.id.armature:
                    startActivity(new Intent(context, Armature.class).putExtra("menu", selector));
                    break;
                case R.id.concrete:
                    startActivity(new Intent(context, Concrete.class).putExtra("menu", selector));
                    break;
                case R.id.loose_materials:
                    startActivity(new Intent(context, Loose.class).putExtra("menu", selector));
                    break;
                case R.id.gypsumButton:
                    // Opens a further sub-menu and ignores the selector.
                    startActivity(new Intent(context, MenuGyps.class));
                    break;
                case R.id.tile:
                    startActivity(new Intent(context, Tile.class).putExtra("menu", selector));
                    break;
                case R.id.plinth:
                    startActivity(new Intent(context, Plinth.class).putExtra("menu", selector));
                    break;
                case R.id.dry_floor:
                    startActivity(new Intent(context, DryFloor.class).putExtra("menu", selector));
                    break;
                case R.id.wallpaper:
                    startActivity(new Intent(context, Wallpaper.class).putExtra("menu", selector));
                    break;
                case R.id.ceiling:
                    startActivity(new Intent(context, Ceiling.class).putExtra("menu", selector));
                    break;
                case R.id.plastersButton:
                    startActivity(new Intent(context, Plasters.class).putExtra("menu", selector));
                    break;
                case R.id.laminate:
                    startActivity(new Intent(context, Laminate.class).putExtra("menu", selector));
                    break;
                case R.id.linoleum:
                    startActivity(new Intent(context, Linoleum.class).putExtra("menu", selector));
                    break;
                case R.id.panels:
                    startActivity(new Intent(context, Panels.class).putExtra("menu", selector));
                    break;
                case R.id.triangleVar:
                    startActivity(new Intent(context, TriangleVar.class));
                    break;
                case R.id.volumeButton:
                    startActivity(new Intent(context, MenuVol.class));
                    break;
            }
    }

    @Override
    public void onLongClick(View view, int selector) {
        // Mirrors onClick for the calculators, but foundation always opens Foundation directly,
        // even for selector 0. Gypsum, triangle and volume have no case here, so a long press on
        // them starts nothing.
        switch (view.getId()) {
            case R.id.plinth:
                startActivity(new Intent(context, Plinth.class).putExtra("menu", selector));
                break;
            case R.id.brick :
                startActivity(new Intent(context, Brick.class).putExtra("menu", selector));
                break;
            case R.id.blocks:
                startActivity(new Intent(context, Block.class).putExtra("menu", selector));
                break;
            case R.id.balk:
                startActivity(new Intent(context, Balk.class).putExtra("menu", selector));
                break;
            case R.id.timber:
                startActivity(new Intent(context, Timber.class).putExtra("menu", selector));
                break;
            case R.id.solution:
                startActivity(new Intent(context, Solution.class).putExtra("menu", selector));
                break;
            case R.id.foundation:
                startActivity(new Intent(context, Foundation.class).putExtra("menu", selector));
                break;
            case R.id.pps:
                startActivity(new Intent(context, PpsInsulant.class).putExtra("menu", selector));
                break;
            case R.id.insulant:
                startActivity(new Intent(context, SoftInsulant.class).putExtra("menu", selector));
                break;
            case R.id.armature:
                startActivity(new Intent(context, Armature.class).putExtra("menu", selector));
                break;
            case R.id.concrete:
                startActivity(new Intent(context, Concrete.class).putExtra("menu", selector));
                break;
            case R.id.loose_materials:
                startActivity(new Intent(context, Loose.class).putExtra("menu", selector));
                break;
            case R.id.tile:
                startActivity(new Intent(context, Tile.class).putExtra("menu", selector));
                break;
            case R.id.wallpaper:
                startActivity(new Intent(context, Wallpaper.class).putExtra("menu", selector));
                break;
            case R.id.ceiling:
                startActivity(new Intent(context, Ceiling.class).putExtra("menu", selector));
                break;
            case R.id.laminate:
                startActivity(new Intent(context, Laminate.class).putExtra("menu", selector));
                break;
            case R.id.linoleum:
                startActivity(new Intent(context, Linoleum.class).putExtra("menu", selector));
                break;
            case R.id.panels:
                startActivity(new Intent(context, Panels.class).putExtra("menu", selector));
                break;
            case R.id.dry_floor:
                startActivity(new Intent(context, DryFloor.class).putExtra("menu", selector));
                break;
            case R.id.plastersButton:
                startActivity(new Intent(context, Plasters.class).putExtra("menu", selector));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Cache is reset each time this menu returns to the front, and only after that are the
        // buttons refreshed.
        new Cache();
        Cache.clear();

        // Runs on every resume, so the buttons are refreshed from the database each time the user
        // comes back from a calculator.
        update();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
