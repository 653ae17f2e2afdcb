/*
 * Builds an estimate's contents through the same screens a user would take: a job and a material
 * are picked from the price lists, refused when copied into a group that already holds them,
 * edited, deleted, and totalled at each step. tapFirst() moves from one list screen to the next by
 * tapping its first row and building whatever activity that starts. insert() types a quantity and
 * finishes, which returns to ObjListEst. Sums are checked through DBSmeta and DBObjects rather
 * than read off the screens.
 */
package ru.obvador.foreman.objects.est;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivityDL;
import ru.obvador.foreman.app.ForemanApp;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.db.MDMain;
import ru.obvador.foreman.objects.db.MDNameLocal;
import ru.obvador.foreman.objects.db.MDObject;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.est.EstimateContentTest;
import ru.obvador.foreman.tools.filters.NF;

@RunWith(RobolectricTestRunner.class)
public class ObjEstimateTest {

    /** Taps the first row of a list screen and returns the screen it starts. */
    private static <T extends Activity> T tapFirst(Activity a, Class<T> next) {
        ListView list = a.findViewById(R.id.list);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(next.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(next, i).setup().get();
    }

    /** Types a quantity into an insert screen and presses "finish". */
    private static void insert(Activity a, String quantity) {
        ((EditText) a.findViewById(R.id.quantity)).setText(quantity);
        a.findViewById(R.id.finish).performClick();
        assertEquals(ObjListEst.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jobsAndMaterialsAreAddedEditedDeletedAndTotalled() {
        DBObjects db = new DBObjects(Robolectric.setupActivity(Activity.class));
        long object = db.insertObject(new MDObject(-1, System.currentTimeMillis(), "Дом"));
        long now = System.currentTimeMillis();
        // A main estimate numbered 1 and one local estimate КУХНЯ give ObjListEst the three ids it
        // opens with.
        long main = db.insertMain(new MDMain(-1, now, now, now, 1, "", -1, -1, "", object));
        long name = db.insertNameLocal(new MDNameLocal(-1, 1, now, "КУХНЯ", "КУХНЯ", -1, "", main, object));
        Intent open = new Intent().putExtra("object_id", object).putExtra("main_id", main).putExtra("name_id", name);
        ObjListEst est = Robolectric.buildActivity(ObjListEst.class, open).setup().get();
        DBSmeta sm = new DBSmeta(est);

        // a job from the price list: group, job, quantity 2
        est.Add(null);
        ObjListItems groups = Robolectric.buildActivity(ObjListItems.class, shadowOf(est).getNextStartedActivity()).setup().get();
        ObjListText jobs = tapFirst(groups, ObjListText.class);
        ObjSmetaInsert job = tapFirst(jobs, ObjSmetaInsert.class);
        // The price is read from the same query the job list shows, the first row of group
        // base_item, so it equals the one just tapped. It is stored as text and has to be parsed.
        double price = Double.parseDouble(sm.list_text_job(jobs.base_item, "").get(0).getPrice());
        insert(job, "2");
        // Quantity 2 at price p is entered as 2 × p; with p = 500 the sum would be 1000.
        assertEquals(2 * price, sm.SumEst("Smeta", name), 0.001);
        // the job's row, yellow now that it is in the estimate, reads on its background in each theme
        for (String theme : new String[]{"INDIGO", "DARK", "LIGHT"}) {
            // commit rather than apply, so the new theme is written before the next activity reads
            // it on creation.
            ForemanApp.getInstance().getPreferences().edit().putString("THEME", theme).commit();
            // The theme is applied only when an activity is created, so the list is built again
            // for each one.
            Activity again = Robolectric.buildActivity(ObjListText.class, jobs.getIntent()).setup().get();
            assertEquals(Color.YELLOW, EstimateContentTest.firstRowReads(again).getCurrentTextColor());
        }

        // a material from the materials price list: quantity 3
        est.mViewPager.setCurrentItem(1);
        est.Add(null);
        ObjListItemsMat mgroups = Robolectric.buildActivity(ObjListItemsMat.class, shadowOf(est).getNextStartedActivity()).setup().get();
        ObjListTextMat mats = tapFirst(mgroups, ObjListTextMat.class);
        ObjSmetaMatInsert mat = tapFirst(mats, ObjSmetaMatInsert.class);
        // The material list's group travels in the intent extra "item" and not in a field.
        double mprice = Double.parseDouble(sm.list_text_mat(mats.getIntent().getStringExtra("item"), "").get(0).getPrice());
        insert(mat, "3");
        assertEquals(3 * mprice, sm.SumEst("Materials", name), 0.001);

        // "copy to" into the section that has the entry already is refused, for jobs and materials
        for (boolean jobList : new boolean[]{true, false}) {
            BaseActivityDL list = jobList ? jobs : mats;
            String group = jobList ? jobs.base_item : mats.getIntent().getStringExtra("item");
            int n = (jobList ? sm.list_text_job(group, "") : sm.list_text_mat(group, "")).size();
            // RoboMenuItem carries no menu info, so getMenuInfo is overridden to point at row 0;
            // item id 2 is the one that opens the "copy to" dialog.
            list.onContextItemSelected(new RoboMenuItem(2) {
                @Override
                public ContextMenu.ContextMenuInfo getMenuInfo() {
                    ListView l = list.findViewById(R.id.list);
                    return new AdapterView.AdapterContextMenuInfo(l.getChildAt(0), 0, l.getAdapter().getItemId(0));
                }
            });
            // The dialog is a DialogFragment added by a pending transaction, so that transaction
            // must run before the fragment can be found under the screen's simple class name.
            list.getSupportFragmentManager().executePendingTransactions();
            Dialog copy = ((DialogFragment) list.getSupportFragmentManager()
                    .findFragmentByTag(list.getClass().getSimpleName())).getDialog();
            ((EditText) copy.findViewById(R.id.item)).setText(group);
            copy.findViewById(R.id.ok).performClick();
            assertEquals(est.getString(R.string.error_item_exists), ShadowToast.getTextOfLatestToast());
            // The refusal must leave the group unchanged, so its row count is the same as before.
            assertEquals(n, (jobList ? sm.list_text_job(group, "") : sm.list_text_mat(group, "")).size());
        }

        // the job edited to quantity 5
        long jobId = db.list_est(name, "Smeta").get(0).get(0).getID();
        ObjSmetaUpdate edit = Robolectric.buildActivity(ObjSmetaUpdate.class,
                new Intent().putExtra("name_id", name).putExtra("id", jobId)).setup().get();
        ((EditText) edit.findViewById(R.id.quantity)).setText("5");
        edit.findViewById(R.id.finish).performClick();
        // The edit saves on its own, so the sum can be checked at once: 5 × p.
        assertEquals(5 * price, sm.SumEst("Smeta", name), 0.001);
        est.mViewPager.setCurrentItem(0);
        // The title total was computed when the screen loaded, so the list is reloaded after the
        // edit made in another activity.
        est.updateList();
        assertTrue(est.getTitle().toString().contains(NF.fin(5 * price)));

        // the job deleted through its context menu
        est.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new ExpandableListView.ExpandableListContextMenuInfo(null,
                        ExpandableListView.getPackedPositionForChild(0, 0), jobId);
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, sm.SumEst("Smeta", name), 0.001);
        // The material total at main level still holds 3 × mprice, since deleting the job did not
        // touch it.
        assertEquals(3 * mprice, db.SMain("Materials", main), 0.001);
    }
}
