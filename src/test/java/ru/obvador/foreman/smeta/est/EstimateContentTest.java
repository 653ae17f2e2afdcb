/*
 * Drives the estimate screens under Robolectric against a real DBSmeta database and checks the
 * totals it computes. One test writes price-list entries straight into the database and saves
 * estimate rows through the insert and update screens. It switches the estimate's currency setting
 * between saves, so the sums show how a price typed in the shown currency is stored. The other
 * test adds a job and a material through the whole chain of list screens, edits the job, applies a
 * ratio from Details, and deletes the material from the long-press menu. Helpers build each
 * activity with setup() and read the intents that taps start instead of letting screens open.
 */
package ru.obvador.foreman.smeta.est;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import ru.obvador.foreman.R;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDName;
import ru.obvador.foreman.smeta.db.MDPrice;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.details.Details;
import ru.obvador.foreman.tools.filters.NF;

@RunWith(RobolectricTestRunner.class)
public class EstimateContentTest {

    /**
     * Idling the main looper lets work queued by a click finish before the assertions that follow,
     * as after the delete confirmation.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates, starts and resumes the screen from the intent and returns it typed; any does the
     * same but returns a plain Activity, for callers that choose the class at run time.
     */
    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Activity any(Class<? extends Activity> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Taps the first row shown on a list screen and returns what it starts. */
    private static Intent tapFirst(Activity a) {
        ListView list = a.findViewById(R.id.list);
        // populateItems makes the list create its row views; without it there is no row to click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // The click's intent is read from the shadow rather than a screen opening, so the caller
        // builds the next activity from it.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The first row shown reads on the colour drawn behind it (contrast of at least 4.5:1). */
    public static TextView firstRowReads(Activity a) {
        ListView list = a.findViewById(R.id.list);
        shadowOf(list).populateItems();
        TextView row = list.getChildAt(0).findViewById(R.id.Text);
        // Walks up from the text view to the nearest view with a plain ColorDrawable background
        // and compares luminances as (L1 + 0.05) / (L2 + 0.05); black text on white gives 1.05 /
        // 0.05 = 21, which passes, while anything below 4.5 fails.
        View bg = row;
        while (!(bg.getBackground() instanceof ColorDrawable)) bg = (View) bg.getParent();
        float text = Color.luminance(row.getCurrentTextColor());
        float back = Color.luminance(((ColorDrawable) bg.getBackground()).getColor());
        assertTrue((Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05) >= 4.5);
        return row;
    }

    /**
     * Adds the first row of the first price-list group of the current page through the app's
     * screens (groups, their rows, the insert screen) and returns its price-list price.
     */
    private static double add(ListEst est, DBSmeta db, String quantity, String percent) {
        // The current page decides the path: page 1 goes through the job screens and selectPRICE,
        // any other page through the material screens and selectBASE.
        boolean jobs = est.pageNumber == 1;
        est.Add(null);
        Activity groups = any(jobs ? ListItems.class : ListItemsMat.class, shadowOf(est).getNextStartedActivity());
        Activity rows = any(jobs ? ListText.class : ListTextMat.class, tapFirst(groups));
        // The rows screen is also checked for readable contrast on its first row before it is
        // tapped.
        firstRowReads(rows);
        Intent insert = tapFirst(rows);
        Activity ins = any(jobs ? SmetaInsert.class : SmetaMatInsert.class, insert);
        ((EditText) ins.findViewById(R.id.quantity)).setText(quantity);
        ((EditText) ins.findViewById(R.id.percent)).setText(percent);
        ins.findViewById(R.id.finish).performClick();
        // The insert intent carries the price-list entry id under "id"; the price is stored as
        // text and parsed here, so callers can compute expected totals from it.
        long id = insert.getLongExtra("id", 0);
        return Double.parseDouble((jobs ? db.selectPRICE(id) : db.selectBASE(id)).getPrice());
    }

    /** Fills an insert or edit screen of an estimate row and saves it; a null price is left as shown. */
    private static void save(Class<? extends Activity> screen, Intent i, String quantity, String price, String percent) {
        Activity a = any(screen, i);
        ((EditText) a.findViewById(R.id.quantity)).setText(quantity);
        // With price null the field keeps the value the screen filled in from the price list.
        if (price != null) ((EditText) a.findViewById(R.id.price)).setText(price);
        ((EditText) a.findViewById(R.id.percent)).setText(percent);
        a.findViewById(R.id.finish).performClick();
    }

    @Test
    public void aConvertedEstimateKeepsTheEnteredPricesWithTheirMarkup() {
        // ListName only gives the database a context; the estimate itself comes from insertName
        // below.
        Activity host = Robolectric.setupActivity(ListName.class);
        DBSmeta db = new DBSmeta(host);
        long id = db.insertName(new MDName(-1, 0, 0, 0, "Дом", "Дом", -1, -1, ""));
        // The comments below read converted as showing prices at 75 a unit and plain as no
        // conversion; currency_update switches the estimate between the two.
        MDName converted = new MDName(id, 1, 75, 1), plain = new MDName(id, 0, 1, 0);
        db.currency_update(converted);
        db.insertPriceJob(new MDPrice(-1, "Кладка", "Стена", "м2", "150"));
        db.insertPriceJob(new MDPrice(-1, "Кладка", "Колонна", "шт", "1234567.89"));
        db.insertBaseMat(new MDPrice(-1, "Кладка", "Кирпич", "шт", "30"));
        Intent est = new Intent().putExtra("name_id", id);

        // shown at 75 a unit: the wall at 3 instead of 2 with 10 %, the column as the price list
        // has it, the brick at 0.5 instead of 0.4; conversion off, the rows are in the price-list currency
        save(SmetaInsert.class, new Intent(est).putExtra("id", db.list_text_job("Кладка", "Стена").get(0).getID()), "10", "3", "10");
        // The column keeps its shown price, 1234567.89 / 75 = 16460.9052, which the first sum
        // expects rounded to 16460.91.
        save(SmetaInsert.class, new Intent(est).putExtra("id", db.list_text_job("Кладка", "Колонна").get(0).getID()), "1", null, "0");
        save(SmetaMatInsert.class, new Intent(est).putExtra("id", db.list_text_mat("Кладка", "Кирпич").get(0).getID()), "100", "0.5", "0");
        // While converted, the sum reads in the shown currency: the wall 3 × 10 × 1.1 = 33 plus
        // 16460.91.
        assertEquals(3 * 10 * 1.1 + 16460.91, db.SumEst("Smeta", id), 0.001);
        db.currency_update(plain);
        // With conversion off, the typed 3 reads as 3 × 75 = 225, so the wall gives 2475; the
        // column returns at exactly 1234567.89, not 16460.91 × 75 = 1234568.25.
        assertEquals(3 * 75 * 10 * 1.1 + 1234567.89, db.SumEst("Smeta", id), 0.001);
        // The brick typed at 0.5 becomes 37.5, and 100 of them make 3750.
        assertEquals(0.5 * 75 * 100, db.SumEst("Materials", id), 0.001);

        // edited converted: the wall at 4, two columns at the price shown, the brick at 0.6
        db.currency_update(converted);
        // The test takes the wall at index 1 and the column at index 2 of the jobs.
        ArrayList<MDSmeta> jobs = db.out_list_est(id, "Smeta");
        save(SmetaUpdate.class, new Intent(est).putExtra("id", jobs.get(1).getID()), "10", "4", "10");
        // Two columns at the untouched shown price must total 2 × 1234567.89 once conversion is
        // off.
        save(SmetaUpdate.class, new Intent(est).putExtra("id", jobs.get(2).getID()), "2", null, "0");
        save(SmetaMatUpdate.class, new Intent(est).putExtra("id", db.out_list_est(id, "Materials").get(1).getID()), "100", "0.6", "0");
        db.currency_update(plain);
        // The edited wall gives 4 × 75 × 10 × 1.1 = 3300.
        assertEquals(4 * 75 * 10 * 1.1 + 2 * 1234567.89, db.SumEst("Smeta", id), 0.001);
        assertEquals(0.6 * 75 * 100, db.SumEst("Materials", id), 0.001);
    }

    @Test
    public void rowsAreAddedEditedDeletedWithTotals() {
        Activity host = Robolectric.setupActivity(ListName.class);
        DBSmeta db = new DBSmeta(host);
        long id = db.insertName(new MDName(-1, 0, 0, 0, "Дом", "Дом", -1, -1, ""));
        ListEst est = start(ListEst.class, new Intent().putExtra("name_id", id));

        // a job with 10 % on its price, a material without
        double price = add(est, db, "2", "10");
        // The test takes the added job at index 1; its id is used to tap its row later.
        MDSmeta job = db.out_list_est(id, "Smeta").get(1);
        assertEquals(2 * price * 1.1, db.SumEst("Smeta", id), 0.01);

        // After the pager moves to item 1, add takes the materials path, as the Materials total
        // below shows.
        est.mViewPager.setCurrentItem(1);
        double priceMat = add(est, db, "3", "0");
        assertEquals(3 * priceMat, db.SumEst("Materials", id), 0.01);

        // edit the job, tapped on the jobs page: 4 instead of 2
        ListView jobs = est.mSectionsPagerAdapter.page1.findViewById(R.id.list);
        jobs.performItemClick(null, 1, job.getID());
        SmetaUpdate upd = start(SmetaUpdate.class, shadowOf(est).getNextStartedActivity());
        ((EditText) upd.findViewById(R.id.quantity)).setText("4");
        // Only the quantity changes; the price and the 10 % from the insert still apply, so the
        // total goes from 2 to 4 × price × 1.1.
        upd.findViewById(R.id.finish).performClick();
        assertEquals(4 * price * 1.1, db.SumEst("Smeta", id), 0.01);

        // the ratio of the jobs (Details from the estimate's menu, DialogRatio) multiplies their total
        est.onOptionsItemSelected(new RoboMenuItem(R.id.details));
        Details det = start(Details.class, shadowOf(est).getNextStartedActivity());
        ListView rows = det.findViewById(R.id.list);
        // Row 2 of Details shows the jobs ratio dialog; executePendingTransactions commits it so
        // it can be found under "ratio_job".
        rows.performItemClick(null, 2, 0);
        det.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment ratio = (android.app.DialogFragment) det.getFragmentManager().findFragmentByTag("ratio_job");
        ((EditText) ratio.getDialog().findViewById(R.id.input)).setText("1.5");
        ratio.getDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(4 * price * 1.1 * 1.5, db.SumEstR("Smeta", id), 0.02);
        // updateList refreshes the estimate screen so that its title contains NF.fin of the
        // materials total.
        est.updateList();
        assertTrue(est.getTitle().toString().contains(NF.fin(3 * priceMat)));

        // delete the material row from the estimate's long-press menu
        ArrayList<MDSmeta> rowsMat = db.out_list_est(id, "Materials");
        // The menu info carries position 1 and the material row's id, as a long press on that row
        // would; item 1 leads to the delete confirmation.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 1, rowsMat.get(1).getID());
        est.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.SumEst("Materials", id), 0.001);
    }
}
