/*
 * Round-trips an object through the share file: one object with a single job is exported from
 * ListObjects into a file in the cache directory, and ImportShare is used to load that file back.
 * The test then checks that a second object exists whose estimate keeps its number, its job sum
 * and its local estimate name.
 */
package ru.obvador.foreman.objects.est;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import ru.obvador.foreman.R;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.share.ImportShare;

@RunWith(RobolectricTestRunner.class)
public class ShareObjectTest {

    @Test
    public void objectIsSharedAsJsonAndLoadedBack() {
        // AsyncTask work is run on the calling thread, so both the export and the import finish
        // before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DBObjects db = new DBObjects(Robolectric.setupActivity(Activity.class));
        long object = db.insertObject(new MDObject(-1, 0, "Дом"));
        long main = db.insertMain(new MDMain(-1, 0, 0, 0, 1, "", -1, -1, "", object));
        long name = db.insertNameLocal(new MDNameLocal(-1, 1, 0, "КУХНЯ", "КУХНЯ", -1, "", main, object));
        new DBSmeta(Robolectric.setupActivity(Activity.class)).insertJob(
                new MDSmeta(-1, 1, "Укладка плитки", 10, "м2", 500, 5000, "ПОЛ", name, 0, 0, 1, 1, "", main, object));

        // share: the object goes to a JSON file
        ListObjects a = Robolectric.buildActivity(ListObjects.class).setup().get();
        RecyclerView rv = a.mSectionsPagerAdapter.pageLast.findViewById(R.id.list);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        // The list is laid out so its first row exists, and the long click selects it for the
        // share action.
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        a.onActionItemClicked(null, new RoboMenuItem(R.id.share));
        shadowOf(Looper.getMainLooper()).idle();
        // The share file is named after the object, with the .prb extension.
        File json = new File(a.getCacheDir(), "Дом.prb");

        // the shared file opened with the app loads it back as a second object
        new ImportShare(a, Uri.fromFile(json));
        shadowOf(Looper.getMainLooper()).idle();
        // The import waits for this confirmation before it writes anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.objects("").size());
        // The imported object is found under the original name with "#" appended, since an object
        // named Дом already exists.
        long copy = db.name_check_obj("Дом#");
        long copyMain = db.ListMainEst(copy).get(0);
        assertEquals(1, db.selectMain(copyMain).getNum());
        // The one job's 10 × 500 = 5000 comes through as the job total of the copied estimate.
        assertEquals(5000, db.SMain("Smeta", copyMain), 0.001);
        assertEquals("КУХНЯ", db.names_local(copyMain).get(0).getName());
    }
}
