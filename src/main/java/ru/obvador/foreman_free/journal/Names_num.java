/*
 * Ties each calculation table key to a string resource id and an activity class, read back through
 * getTab, getResId and getCs. Every key equals its constant's name, so valueOf(key) returns the
 * matching constant. The 25 constants keep declaration order for ordinal() and values().
 */
package ru.obvador.foreman_free.journal;

import ru.obvador.foreman_free.calc.armature.Armature;
import ru.obvador.foreman_free.calc.blocks.Block;
import ru.obvador.foreman_free.calc.brick.Brick;
import ru.obvador.foreman_free.calc.ceiling.Ceiling;
import ru.obvador.foreman_free.calc.cement.Concrete;
import ru.obvador.foreman_free.calc.cement.Solution;
import ru.obvador.foreman_free.calc.dry_floor.DryFloor;
import ru.obvador.foreman_free.calc.foundation.Foundation;
import ru.obvador.foreman_free.calc.gyps.GypsPart;
import ru.obvador.foreman_free.calc.gyps.GypsRoof;
import ru.obvador.foreman_free.calc.gyps.GypsWall;
import ru.obvador.foreman_free.calc.insulant.PpsInsulant;
import ru.obvador.foreman_free.calc.insulant.SoftInsulant;
import ru.obvador.foreman_free.calc.laminate.Laminate;
import ru.obvador.foreman_free.calc.linoleum.Linoleum;
import ru.obvador.foreman_free.calc.loose_material.Loose;
import ru.obvador.foreman_free.calc.panels.Panels;
import ru.obvador.foreman_free.calc.plasters.Plasters;
import ru.obvador.foreman_free.calc.plinth.Plinth;
import ru.obvador.foreman_free.calc.room.Room;
import ru.obvador.foreman_free.calc.roomII.RoomII;
import ru.obvador.foreman_free.calc.tile.Tile;
import ru.obvador.foreman_free.calc.timber.Balk;
import ru.obvador.foreman_free.calc.timber.Timber;
import ru.obvador.foreman_free.calc.wallpaper.Wallpaper;

public enum Names_num {
    room("room", 2131755651, Room.class),
    /**
     * The key is room_r, while JournalCalc's button id is roomII; both lead to RoomII.
     */
    room_r("room_r", 2131755652, RoomII.class),
    solution("solution", 2131755644, Solution.class),
    concrete("concrete", 2131755148, Concrete.class),
    /**
     * JournalCalc opens MenuFoundation for this entry, but here the foundation key maps straight
     * to the Foundation class.
     */
    foundation("foundation", 2131755272, Foundation.class),
    brick("brick", 2131755086, Brick.class),
    blocks("blocks", 2131755084, Block.class),
    pps("pps", 2131755507, PpsInsulant.class),
    soft_insulant("soft_insulant", 2131755642, SoftInsulant.class),
    loose_materials("loose_materials", 2131755405, Loose.class),
    gyps_roof("gyps_roof", 2131755301, GypsRoof.class),
    gyps_wall("gyps_wall", 2131755306, GypsWall.class),
    gyps_part("gyps_part", 2131755297, GypsPart.class),
    tile("tile", 2131755715, Tile.class),
    wallpaper("wallpaper", 2131755871, Wallpaper.class),
    ceiling("ceiling", 2131755100, Ceiling.class),
    laminate("laminate", 2131755359, Laminate.class),
    linoleum("linoleum", 2131755401, Linoleum.class),
    plinth("plinth", 2131755496, Plinth.class),
    panels("panels", 2131755469, Panels.class),
    dry_floor("dry_floor", 2131755196, DryFloor.class),
    balk("balk", 2131755491, Balk.class),
    timber("timber", 2131755571, Timber.class),
    plasters("plasters", 2131755493, Plasters.class),
    armature("armature", 2131755069, Armature.class);

    /**
     * This public field is separate from Enum.name(), although for every constant both hold the
     * same text.
     */
    public String name;
    public int resId;
    public Class cls;

    Names_num(String name, int resId, Class cls) {
        this.name = name;
        this.resId = resId;
        this.cls = cls;
    }

    public int getResId() {
        return resId;
    }

    /**
     * Returns the raw activity class, which can be used directly as the target of an Intent.
     */
    public Class getCs() {
        return cls;
    }

    public String getTab() {
        return name;
    }
}
