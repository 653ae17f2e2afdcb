/*
 * Recomputes a stored ceiling calculation without any views. load reads the record's name and its
 * TArm JSON for an id, copies a, b and var_cell, and then runs Result. Result fills the same
 * counts with the same formulas the activity uses. The caller must set mDBConnector and tab_name
 * before calling load, because this class uses both but never assigns them.
 */
package ru.obvador.foreman.calc.armstrong;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.obvador.foreman.calc.adapters.TypeRes;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.tools.utils.Divmod;
import ru.obvador.foreman.tools.utils.Logger;

class Res {
    String filename = "";
    TArm json;
    DBSave mDBConnector;
    public String tab_name;
	int plt, pu, pr, pd, p_1_2, p_0_6, dg;
	double a, b, p, s;
	int var_cell;
    ArrayList<TypeRes> arr = new ArrayList<>();

    /**
     * The row must exist: select throws when the id matches nothing.
     */
    public void load(long id) {

        filename = mDBConnector.select(id, tab_name, "name");
        json = select(id);
        a = json.getA();
        b = json.getB();
        var_cell = json.getVar_cell();

        Result();
    }

    /**
     * Unlike the activity's version, there is no input check: the stored a and b are used as they
     * are.
     */
    public void Result() {
        s = a * b;
        p = (a + b) * 2;
        pu = (int) Math.ceil(p / 3.0);

        if (var_cell == 0) {
            plt = (int) Math.ceil(s / 0.36);
            int izDelo = Divmod.dm(a, 3.7);
            // Length left in a row after the whole 3.7 m profiles counted in izDelo.
            double ost = a - izDelo * 3.7;
            int aizDlb = Divmod.dm(b, 1.2);
            if (ost > 1.85) {
                pr = (int) (Math.ceil(a / 3.7) * Divmod.dm(b, 1.2));
            } else pr = (int) ((izDelo * aizDlb) + (Math.ceil((aizDlb * ost) / 3.7)));

            p_1_2 = (int) (Divmod.dm(a, 0.6) * Math.ceil(b / 1.2));
            p_0_6 = (int) (Math.ceil(a / 0.6) * Math.ceil(b / 1.2));

        } else if (var_cell == 1) {
            plt = (int) Math.ceil(s / 0.72);
            int izDelo = Divmod.dm(a, 3.7);
            // Length left in a row after the whole 3.7 m profiles counted in izDelo.
            double ost = a - izDelo * 3.7;
            int aizDlb = Divmod.dm(b, 1.2);
            if (ost > 1.85) {
                pr = (int) (Math.ceil(a / 3.7) * Divmod.dm(b, 1.2));
            } else pr = (int) ((izDelo * aizDlb) + (Math.ceil((aizDlb * ost) / 3.7)));

            p_1_2 = (int) (Divmod.dm(a, 0.6) * Math.ceil(b / 1.2));
            p_0_6 = 0;
        }

        // Both casts truncate: pr = 3 and pu = 7 give pd = 10 and dg = 27.
        pd = (int) (pr * 3.7 / 1.1);
        dg = (int) (pd + (pu / 0.4));

        Logger.L(Math.ceil(b / 1.2) * Divmod.dm(a, 0.6));
    }

    /**
     * Queries the armstrong table by _id using a bound argument, and parses the json column of the
     * first row as TArm.
     */
    public TArm select(long id) {
        String table = "armstrong";
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};

        Cursor cursor = mDBConnector.mDB.query(
                table,
                null,
                selection,
                selectionArgs,
                null,
                null,
                null
        );
        cursor.moveToFirst();
        Gson gson = new Gson();

        String json = cursor.getString(cursor.getColumnIndexOrThrow("json"));
        TArm t = gson.fromJson(json, TArm.class);
        cursor.close();
        return t;
    }
}
