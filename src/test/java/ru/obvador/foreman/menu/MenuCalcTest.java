/*
 * Robolectric tests that walk the app's menu screens and check where each button leads. The routes
 * helper takes pairs of a button id and an activity class, clicks each button and compares the
 * next started activity with the class. The tap and count helpers reach into the child views of
 * composite menu buttons. The first test walks the whole tree: from the main menu through the
 * three calculator pages and their sub-menus to the area menu. It then checks that a calculator's
 * saved-count badge rises after a save and a pause and resume of the menu. The second test checks
 * that leaving a calculator closes it without showing a dialog.
 */
package ru.obvador.foreman.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import ru.obvador.foreman.R;
import ru.obvador.foreman.calc.angle.TriangleVar;
import ru.obvador.foreman.calc.area.Arc;
import ru.obvador.foreman.calc.area.Bevel;
import ru.obvador.foreman.calc.area.Card;
import ru.obvador.foreman.calc.area.Circle;
import ru.obvador.foreman.calc.area.G;
import ru.obvador.foreman.calc.area.Half_circle;
import ru.obvador.foreman.calc.area.House;
import ru.obvador.foreman.calc.area.Oriel;
import ru.obvador.foreman.calc.area.P;
import ru.obvador.foreman.calc.area.Parallelogram;
import ru.obvador.foreman.calc.area.T;
import ru.obvador.foreman.calc.area.Triangle;
import ru.obvador.foreman.calc.armature.Armature;
import ru.obvador.foreman.calc.armstrong.Armstrong;
import ru.obvador.foreman.calc.blocks.Block;
import ru.obvador.foreman.calc.brick.Brick;
import ru.obvador.foreman.calc.ceiling.Ceiling;
import ru.obvador.foreman.calc.cement.Concrete;
import ru.obvador.foreman.calc.cement.Solution;
import ru.obvador.foreman.calc.dry_floor.DryFloor;
import ru.obvador.foreman.calc.fence_brick.FenceBrick;
import ru.obvador.foreman.calc.fence_light.FenceLight;
import ru.obvador.foreman.calc.fence_picket.FencePicket;
import ru.obvador.foreman.calc.foundation.Foundation;
import ru.obvador.foreman.calc.gyps.GypsPart;
import ru.obvador.foreman.calc.gyps.GypsRoof;
import ru.obvador.foreman.calc.gyps.GypsWall;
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
import ru.obvador.foreman.calc.volume.Vol4;
import ru.obvador.foreman.calc.volume.Vol5;
import ru.obvador.foreman.calc.volume.VolB;
import ru.obvador.foreman.calc.volume.VolC;
import ru.obvador.foreman.calc.volume.VolP;
import ru.obvador.foreman.calc.wallpaper.Wallpaper;
import ru.obvador.foreman.save_calc.NameDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts with a fresh app and database, so saved counts begin at zero.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuCalcTest {

    /** Taps the caption (num 0) or the saved count (num 1) of a menu button. */
    static void tap(View button, int part) {
        ((ViewGroup) button).getChildAt(part).performClick();
    }

    /**
     * Reads the second child of a composite button as text, so the button must be a ViewGroup
     * whose child 1 is a TextView, or the casts throw.
     */
    static String count(View button) {
        return ((TextView) ((ViewGroup) button).getChildAt(1)).getText().toString();
    }

    /** Taps each button of the screen and checks the screen that it opens. */
    static void routes(Activity menu, View page, Object... idAndClass) {
        // The varargs hold id and class pairs, so the loop steps by two; an odd-length list would
        // throw on idAndClass[i + 1].
        for (int i = 0; i < idAndClass.length; i += 2) {
            View b = page.findViewById((Integer) idAndClass[i]);
            // Composite buttons take clicks on their caption child, while plain views are clicked
            // directly.
            if (b instanceof ViewGroup) tap(b, 0);
            else b.performClick();
            // getNextStartedActivity removes the intent from the queue, so each check reads
            // exactly the intent this tap started; a button that starts nothing yields null and
            // the chain throws.
            assertEquals(((Class<?>) idAndClass[i + 1]).getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void mainMenuOpensTheCalculatorsAndTheirCountersGoUp() {
        MenuMain main = Robolectric.buildActivity(MenuMain.class).setup().get();
        ListView sections = main.findViewById(R.id.menu_list);
        // The list's items are upper-cased titles, so the resource is upper-cased with the default
        // locale to match; if no item matches, getItem runs past the end and throws.
        String title = main.getString(R.string.main_calculators).toUpperCase(Locale.getDefault());
        int pos = 0;
        while (!title.equals(sections.getAdapter().getItem(pos))) pos++;
        sections.performItemClick(null, pos, pos);
        // The calculator menu is built from the very intent the main menu started, so any extras
        // it carries reach the screen.
        ActivityController<MenuCalc> ctl = Robolectric.buildActivity(MenuCalc.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MenuCalc menu = ctl.get();
        // The three pages are read straight from the adapter's fields, so their views exist only
        // after setup has run.
        MenuCalc.SectionsPagerAdapter pages = menu.mSectionsPagerAdapter;
        routes(menu, pages.page1, R.id.solution, Solution.class, R.id.concrete, Concrete.class,
                R.id.foundtion, MenuFoundation.class, R.id.brick, Brick.class, R.id.block, Block.class,
                R.id.pps, PpsInsulant.class, R.id.soft, SoftInsulant.class, R.id.balk, Balk.class,
                R.id.timbers, Timber.class, R.id.loose, Loose.class, R.id.armature, Armature.class,
                R.id.fence, MenuFence.class);
        routes(menu, pages.page2, R.id.gyps, MenuGyps.class, R.id.tile, Tile.class,
                R.id.wallpapers, Wallpaper.class, R.id.laminate, Laminate.class,
                R.id.linoleum, Linoleum.class, R.id.plinth, Plinth.class, R.id.pan, Panels.class,
                R.id.armstrong, Armstrong.class, R.id.floors, DryFloor.class, R.id.plasters, Plasters.class);
        routes(menu, pages.page3, R.id.angle, TriangleVar.class, R.id.volume, MenuVol.class);
        MenuFoundation found = Robolectric.buildActivity(MenuFoundation.class).setup().get();
        // Variant buttons are composite, so the tap goes to the caption child.
        tap(found.findViewById(R.id.variant_3), 0);
        Intent variant = shadowOf(found).getNextStartedActivity();
        assertEquals(Foundation.class.getName(), variant.getComponent().getClassName());
        // The default of 0 tells a missing extra apart from the expected variant number.
        assertEquals(3, variant.getIntExtra("var", 0));
        MenuFence fence = Robolectric.buildActivity(MenuFence.class).setup().get();
        // The decor view is the window's root, so findViewById there reaches every button on the
        // screen.
        routes(fence, fence.getWindow().getDecorView(), R.id.fence_l, FenceLight.class,
                R.id.fence_b, FenceBrick.class, R.id.fence_p, FencePicket.class);
        MenuGyps gyps = Robolectric.buildActivity(MenuGyps.class).setup().get();
        routes(gyps, gyps.getWindow().getDecorView(), R.id.gyps_wall, GypsWall.class,
                R.id.gyps_roof, GypsRoof.class, R.id.gyps_part, GypsPart.class);
        MenuVol vol = Robolectric.buildActivity(MenuVol.class).setup().get();
        routes(vol, vol.getWindow().getDecorView(), R.id.vol_p, VolP.class, R.id.vol_b, VolB.class,
                R.id.vol_c, VolC.class, R.id.vol_4, Vol4.class, R.id.vol_5, Vol5.class);
        String areas = main.getString(R.string.main_areas).toUpperCase(Locale.getDefault());
        // This is the same title search as above, this time for the areas section, and it reuses
        // pos.
        for (pos = 0; !areas.equals(sections.getAdapter().getItem(pos)); ) pos++;
        sections.performItemClick(null, pos, pos);
        MenuArea area = Robolectric.buildActivity(MenuArea.class, shadowOf(main).getNextStartedActivity()).setup().get();
        routes(area, area.getWindow().getDecorView(), R.id.arс, Arc.class, R.id.bevel, Bevel.class,
                R.id.card, Card.class, R.id.circle, Circle.class, R.id.g, G.class,
                R.id.half_circle, Half_circle.class, R.id.house, House.class, R.id.oriel, Oriel.class,
                R.id.p, P.class, R.id.parallelogram, Parallelogram.class, R.id.t, T.class,
                R.id.triangle, Triangle.class);

        // The counters of the second page are read when it is shown.
        menu.mViewPager.setCurrentItem(1);
        // The ceiling calculator has nothing saved yet, so its badge reads "0".
        View ceiling = pages.page2.findViewById(R.id.ceiling);
        assertEquals("0", count(ceiling));
        // A tap on the count opens the calculator into its saved list; one on the caption opens it new.
        tap(ceiling, 1);
        // A tap on the count passes menu = 1, while a tap on the caption starts the screen without
        // it.
        assertEquals(1, shadowOf(menu).getNextStartedActivity().getIntExtra("menu", 0));
        tap(ceiling, 0);
        // Ceiling is built from the caption tap's intent, so it starts as a new calculation.
        Ceiling c = Robolectric.buildActivity(Ceiling.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) c.findViewById(R.id.l_room)).setText("3");
        ((EditText) c.findViewById(R.id.w_room)).setText("2");
        ((EditText) c.findViewById(R.id.w_pan)).setText("250");
        // This stores the filled calculation under the given name, which is the only change the
        // counter should see.
        NameDialog.save(c, R.id.save_activity, "Кухня");
        // Pausing and resuming the menu makes it read its counters again; without this the badge
        // would still show "0".
        ctl.pause().resume();
        assertEquals("1", count(ceiling));
    }

    @Test
    public void leavingACalculatorIsNotBlockedByAnAd() {
        // The calculator is built with no intent, which is enough to test leaving it.
        ActivityController<Ceiling> ctl = Robolectric.buildActivity(Ceiling.class).setup();
        ctl.get().onBackPressed();
        assertTrue(ctl.get().isFinishing());
        // getLatestDialog is null when no dialog was shown during the test, so the back press did
        // not raise one.
        assertNull(ShadowDialog.getLatestDialog());
        // The rest of the lifecycle is run so the activity is torn down cleanly.
        ctl.pause().stop().destroy();
    }
}
