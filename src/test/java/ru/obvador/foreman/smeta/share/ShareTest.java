/*
 * A Robolectric test that shares an estimate from its menu as a .prb file in the cache folder,
 * opens that file through MenuMain as a viewed URI, confirms the import and checks that a second
 * estimate with the same total appears. A truncated file opened the same way must give the error
 * toast instead.
 */
package ru.obvador.foreman.smeta.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import ru.obvador.foreman.R;
import ru.obvador.foreman.menu.MenuMain;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.est.ListEst;
import ru.obvador.foreman.smeta.est.ListName;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void estimateIsSharedAsJsonAndLoadedBack() throws Exception {
        // Runs each AsyncTask inline, so writing and reading the file finish in the idle calls
        // that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity list = Robolectric.setupActivity(ListName.class);
        DBSmeta db = new DBSmeta(list);
        long id = db.insertName(new MDName(-1, 0, 0, 0, "Крыльцо", "Крыльцо", -1, -1, ""));
        // A single job whose total of 8000 is what SumEst must give for the loaded copy.
        db.insertJob(new MDSmeta(-1, 1, "Бетонирование", 2, "м3", 4000, 8000, "БЕТОН", id, 0, 0, 1, 1, "", 0, 0));

        // shared from the estimate's menu as a .prb file
        ListEst est = Robolectric.buildActivity(ListEst.class, new Intent().putExtra("name_id", id)).setup().get();
        est.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        idle();
        // The share starts a chooser that wraps the send intent in EXTRA_INTENT; the stream URI
        // inside names the file after the estimate.
        Intent sent = shadowOf(est).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Крыльцо.prb", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // The test counts on the shared file being written into the cache folder under that name.
        File prb = new File(est.getCacheDir(), "Крыльцо.prb");

        // the file opened with the app (the main menu gets it as its data) is loaded back as a
        // second estimate
        Robolectric.buildActivity(MenuMain.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(prb))).setup();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, db.names1("").size());
        // names1("") lists every estimate; the copy is the one whose id is not the original's,
        // since the order is not assumed.
        long copy = db.names1("").get(0).getID() == id ? db.names1("").get(1).getID() : db.names1("").get(0).getID();
        // The loaded estimate keeps the name with # added, so it differs from the original.
        assertEquals("Крыльцо#", db.selectName(copy).getName());
        assertEquals(8000, db.SumEst("Smeta", copy), 0.001);

        // a broken file gives the code's message
        File broken = new File(est.getCacheDir(), "broken.prb");
        try (FileWriter w = new FileWriter(broken)) {
            // JSON that stops after its first bracket, which the loader must reject.
            w.write("{\"estimate\": [");
        }
        Robolectric.buildActivity(MenuMain.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(broken))).setup();
        idle();
        assertEquals(list.getString(R.string.error_no_type_file), ShadowToast.getTextOfLatestToast());
    }
}
