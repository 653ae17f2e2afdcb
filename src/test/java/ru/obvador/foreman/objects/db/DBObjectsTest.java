package ru.obvador.foreman.objects.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.tools.filters.NF;

/**
 * The rules the objects' totals and lists rest on: estimate ratios, payment state, done share and
 * the renumbering of local estimates.
 */
@RunWith(RobolectricTestRunner.class)
public class DBObjectsTest {

    @Test
    public void totalsRatiosPaymentsAndRenumbering() {
        Activity a = Robolectric.setupActivity(Activity.class);
        DBObjects db = new DBObjects(a);
        DBSmeta sm = new DBSmeta(a);
        long object = db.insertObject(new MDObject(-1, 0, "Дом"));
        long main = db.insertMain(new MDMain(-1, 0, 0, 0, 1, "", -1, -1, "", object));
        long n1 = db.insertNameLocal(new MDNameLocal(-1, 1, 0, "A", "A", -1, "", main, object));
        long n2 = db.insertNameLocal(new MDNameLocal(-1, 2, 0, "B", "B", -1, "", main, object));
        long n3 = db.insertNameLocal(new MDNameLocal(-1, 3, 0, "C", "C", -1, "", main, object));
        sm.insertJob(new MDSmeta(-1, 1, "Стяжка", 10, "м2", 100, 1000, "ПОЛ", n1, 0, 0, 1, 1, "", main, object));
        sm.insertJob(new MDSmeta(-1, 2, "Грунт", 10, "м2", 20, 200, "ПОЛ", n1, 0, 0, 1, 1, "", main, object));
        sm.insertMat(new MDSmeta(-1, 1, "Цемент", 5, "меш.", 100, 500, "ПОЛ", n2, 0, 0, 1, 1, "", main, object));

        // a job markup of 10 % and a materials discount of 20 %
        db.ratio_job_update(main, 1.1);
        db.ratio_mat_update(main, 0.8);
        assertEquals(1320, db.SumMainR("Smeta", main), 0.001);
        assertEquals(400, db.SumMainR("Materials", main), 0.001);
        assertTrue(db.SumTitleLocal(main).contains(NF.fin(1720.0)));
        assertTrue(db.SumTitleLocal2(main).contains(NF.fin(1700.0)));
        assertEquals("Коэф.: " + NF.num(1.1), db.RatioText("Smeta", main));
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("ratio_smeta", "percent").commit();
        assertTrue(db.RatioText("Smeta", main).matches("Наценка: 10 %"));
        assertTrue(db.RatioText("Materials", main).matches("Скидка: 20 %"));

        // paid only when the prepayments cover the total with the ratios
        assertFalse(db.pay(main));
        ArrayList<TPay> pays = new ArrayList<>(Collections.singletonList(new TPay("", 0, "1719.99", "")));
        db.insertPay(main, new Gson().toJson(pays));
        assertFalse(db.pay(main));
        pays.add(new TPay("", 0, "0.01", ""));
        db.insertPay(main, new Gson().toJson(pays));
        assertTrue(db.pay(main));

        // one of the two jobs done: half by count
        sm.done_setCheck(db.list_est(n1, "Smeta").get(0).get(0).getID(), "Smeta", true);
        assertEquals(50, db.percent_done("Smeta", main), 0.001);

        // deleting the first local estimate takes its rows and renumbers the others 1, 2
        db.deleteNameLocal(n1, main);
        assertEquals(0, db.SMain("Smeta", main), 0.001);
        assertEquals(2, db.names_local(main).size());
        assertEquals(n2, (long) db.ListLocalEst(main).get(0));
        assertEquals(n3, (long) db.ListLocalEst(main).get(1));
        android.database.Cursor c = db.mDB.rawQuery("SELECT position FROM Names WHERE _id = ?", new String[]{String.valueOf(n3)});
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        c.close();
    }
}
