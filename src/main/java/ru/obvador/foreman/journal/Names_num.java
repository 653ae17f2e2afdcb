/*
 * Lists every calculator the app offers as an enum constant that carries a tab key, a string
 * resource id for its display name and the activity class that runs it. Callers read one constant
 * through its getters, or take all constants at once through getArray and getNames. Both of those
 * walk values() in declaration order, so position i in one list matches position i in the other.
 */
package ru.obvador.foreman.journal;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.ForemanApp;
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
import ru.obvador.foreman.calc.room.Room;
import ru.obvador.foreman.calc.roomII.RoomII;
import ru.obvador.foreman.calc.tile.Tile;
import ru.obvador.foreman.calc.timber.Balk;
import ru.obvador.foreman.calc.timber.Timber;
import ru.obvador.foreman.calc.wallpaper.Wallpaper;

/**
 * Declaration order below is the order of both lists built by getArray and getNames, so inserting
 * or moving a constant shifts every later index in them; each constant's tab key is written to
 * equal its own name.
 */
public enum Names_num {
    room("room", R.string.square_room1, Room.class),
    room_r("room_r", R.string.square_room2, RoomII.class),
    solution("solution", R.string.solution, Solution.class),//Раствор
    concrete("concrete", R.string.concrete, Concrete.class),//Бетон
    foundation("foundation", R.string.foundation, Foundation.class),//Фундамент
    brick("brick", R.string.brick, Brick.class),//Кирпич
    blocks("blocks", R.string.block, Block.class),//Блоки
    pps("pps", R.string.pps, PpsInsulant.class),
    soft_insulant("soft_insulant", R.string.soft_insulant, SoftInsulant.class),
    loose_materials("loose_materials", R.string.loose_mat, Loose.class),
    gyps_roof("gyps_roof", R.string.gyps_roof, GypsRoof.class),
    gyps_wall("gyps_wall", R.string.gyps_wall, GypsWall.class),
    gyps_part("gyps_part", R.string.gyps_part, GypsPart.class),
    tile("tile", R.string.tile, Tile.class),//Плитка
    wallpaper("wallpaper", R.string.wallpaper, Wallpaper.class),//Обои
    ceiling("ceiling", R.string.ceiling, Ceiling.class),//Потолок
    laminate("laminate", R.string.laminate, Laminate.class),//Ламинат
    linoleum("linoleum", R.string.linoleum, Linoleum.class),//Линолеум
    plinth("plinth", R.string.plinth, Plinth.class),//Плинтус
    panels("panels", R.string.panels, Panels.class),//ПВХ панели
    dry_floor("dry_floor", R.string.dry_floor, DryFloor.class),//Сухая стяжка
    balk("balk", R.string.plank_balk, Balk.class),
    timber("timber", R.string.round_timbers, Timber.class),
    plasters("plasters", R.string.plaster_, Plasters.class),
    armature("armature", R.string.armature, Armature.class),
    fence_light("fence_light", R.string.fence_l, FenceLight.class),
    fence_brick("fence_brick", R.string.fence_b, FenceBrick.class),
    fence_picket("fence_picket", R.string.fence_picket, FencePicket.class),
    armstrong("armstrong", R.string.armstrong_roof, Armstrong.class);


    /**
     * Holds the first constructor argument, which for every constant here repeats the constant's
     * own name, e.g. room_r carries "room_r".
     */
    final String mTab;
    /**
     * Holds a resource id, not text; getNames turns it into a string.
     */
    final int Name;
    /**
     * Only AppCompatActivity subclasses are accepted here, so every entry is a screen class.
     */
    final Class<? extends AppCompatActivity> mC;

    Names_num(String tab, int name, Class<? extends AppCompatActivity> co) {
        mTab = tab;
        Name = name;
        mC = co;

    }

    public String getTab() {
        return mTab;
    }

    public int getName() {
        return Name;
    }

    public Class<? extends AppCompatActivity> getCs() {
        return mC;
    }

    /**
     * Builds a new list on each call with one activity class per constant; for example, index 0 is
     * Room.class and index 1 is RoomII.class.
     */
    public static ArrayList<Class<? extends AppCompatActivity>> getArray() {
        ArrayList<Class<? extends AppCompatActivity>> menu = new ArrayList<>();
        for (Names_num type : Names_num.values()) {
            menu.add(type.getCs());
        }
        return menu;
    }

    /**
     * Resolves each name resource through the static ForemanApp.ctx, which must already hold a
     * context when this runs; the result lines up index for index with getArray, e.g. index 2 is
     * the text of R.string.solution beside Solution.class.
     */
    public static ArrayList<String> getNames() {
        ArrayList<String> menu = new ArrayList<>();
        for (Names_num type : Names_num.values()) {
            menu.add(ForemanApp.ctx.getString(type.getName()));
        }
        return menu;
    }
}
