/*
 * Shows a choice of construction calculators for one object and opens the one the user picks.
 * onCreate reads the object id from the launching intent. onClick maps the clicked view's id to a
 * calculator activity and passes that id on under the same key. The options menu offers a CalcVar
 * action and the settings screen. The object id is the only state: it is written once in onCreate
 * and read by every launch.
 */
package ru.obvador.foreman_free.journal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.app.BaseActivity;
import ru.obvador.foreman_free.calc.armature.Armature;
import ru.obvador.foreman_free.calc.blocks.Block;
import ru.obvador.foreman_free.calc.brick.Brick;
import ru.obvador.foreman_free.calc.ceiling.Ceiling;
import ru.obvador.foreman_free.calc.cement.Concrete;
import ru.obvador.foreman_free.calc.cement.Solution;
import ru.obvador.foreman_free.calc.dry_floor.DryFloor;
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
import ru.obvador.foreman_free.menu.MenuFoundation;
import ru.obvador.foreman_free.menu.MyPreferenceActivity;
import ru.obvador.foreman_free.other.calc_utils.CalcVar;

public class JournalCalc extends BaseActivity {
    /**
     * Id of the object this screen works for, boxed from the primitive that getLongExtra returns.
     */
    public Long objectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493000);
        // Must run before any click, since every launch reads objectId. With no "object_id" extra
        // the value is the default 0, and 0 is forwarded as it is.
        objectId = getIntent().getLongExtra("object_id", 0);
    }

    /**
     * Handles clicks from the calculator buttons. The view id picks the target class, and every
     * branch attaches objectId under "object_id", the same key this screen reads, so the next
     * screen can read it the same way. Ids with no case fall through the switch and nothing
     * starts.
     */
    public void onClick(View v) {
        switch (v.getId()) {
	    case R.id.room:
		startActivity(new Intent(this, Room.class).
		    putExtra("object_id", objectId));
		break;

	    case R.id.roomII:
    		startActivity(new Intent(this, RoomII.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.solution:
    		startActivity(new Intent(this, Solution.class).
    		    putExtra("object_id", objectId));
		break;
	    
	    case R.id.concrete:
    		startActivity(new Intent(this, Concrete.class).
    		    putExtra("object_id", objectId));
		break;

	    // Foundation is the one entry that opens MenuFoundation instead of a calculator class; the
	    // object id is still passed to it.
	    case R.id.foundation:
    		startActivity(new Intent(this, MenuFoundation.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.brick:
    		startActivity(new Intent(this, Brick.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.blocks:
    		startActivity(new Intent(this, Block.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.pps:
    		startActivity(new Intent(this, PpsInsulant.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.soft_insulant:
    		startActivity(new Intent(this, SoftInsulant.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.loose:
    		startActivity(new Intent(this, Loose.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.gyps_roof:
    		startActivity(new Intent(this, GypsRoof.class).
    		    putExtra("object_id", objectId));
		break;
	    
	    case R.id.gyps_wall:
    		startActivity(new Intent(this, GypsWall.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.gyps_part:
    		startActivity(new Intent(this, GypsPart.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.tile:
    		startActivity(new Intent(this, Tile.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.wallpaper:
    		// The fully qualified name refers to the same Wallpaper class that is imported above.
    		startActivity(new Intent(this, ru.obvador.foreman_free.calc.wallpaper.Wallpaper.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.ceiling:
    		startActivity(new Intent(this, Ceiling.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.laminate:
    		startActivity(new Intent(this, Laminate.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.linoleum:
    		startActivity(new Intent(this, Linoleum.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.plinth:
    		startActivity(new Intent(this, Plinth.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.panels:
    		startActivity(new Intent(this, Panels.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.dry_floor:
    		startActivity(new Intent(this, DryFloor.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.balk:
    		startActivity(new Intent(this, Balk.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.timber:
    		startActivity(new Intent(this, Timber.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.plasters:
    		startActivity(new Intent(this, Plasters.class).
    		    putExtra("object_id", objectId));
		break;

	    case R.id.armature:
    		startActivity(new Intent(this, Armature.class).
    		    putExtra("object_id", objectId));
		break;

        }
    }

    /**
     * Returning true makes the inflated menu show; JournalName inflates the same menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(2131558407, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items fall through to return false, like unhandled ones, which lets normal
        // menu processing continue after the action.
        int id = item.getItemId();

        switch (id) {
	    case R.id.prof:
    		// CalcVar is built with this activity and the instance is not kept, so anything it
    		// does is started from its constructor.
    		new CalcVar(this);
    		break;
	    case R.id.action_settings:
		// As the last case this needs no break; the settings screen gets no object id.
		startActivity(new Intent(this, MyPreferenceActivity.class));

        }
        return false;
    }
}
