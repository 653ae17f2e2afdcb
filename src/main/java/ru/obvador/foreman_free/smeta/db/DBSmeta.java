/*
 * Stores and reads construction estimates in one SQLite database: a Names row holds an estimate's
 * settings, Smeta holds its work lines and Materials its material lines, while Base and
 * Base_materials are price catalogues and Clients and Preferences hold contact data. Lines are
 * grouped into sections by the item column. pos_item orders the sections and position orders lines
 * inside a section, so the insert, delete and move methods renumber those columns to keep the
 * layout consistent. Totals take either the stored sum or, when the estimate's conversion flag is
 * 1, quantity times price_other, and are then scaled by the estimate's ratio unless that ratio is
 * 0 or 1. Most total and list methods read the Names row first, so it must exist, and the set
 * methods rewrite older rows into the current layout through the one database handle that close
 * releases.
 */
package ru.obvador.foreman_free.smeta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.obvador.foreman_free.R;
import ru.obvador.foreman_free.other.filters.BigD;
import ru.obvador.foreman_free.other.filters.NF;
import ru.obvador.foreman_free.other.utils.Logger;
import ru.obvador.foreman_free.other.utils.PrefsUtil;

public class DBSmeta {

    public static final String DATABASE_NAME = "smeta.db";
    /**
     * Used to read the currency array and the formatted total strings from resources.
     */
    public Context context;
    public static final String TAB_MAIN_SMETA = "Main_smeta";
    public static final String TAB_UNITS = "Units";
    public static final String MAIN_ID = "main_id";
    public static final String NDS_VAR = "nds_var";
    public static final String UNIT = "unit";
    /**
     * Opened once in the constructor and used by the other methods; after close() the handle is no
     * longer usable, so the object must not be queried again.
     */
    public SQLiteDatabase mDataBase;
    /**
     * Starts with the currency from preferences and is overwritten by Cur, so after SumTitleJob or
     * SumTitleMat it holds the symbol of the estimate formatted last rather than the default.
     */
    public String currency;

    public DBSmeta(Context context) {
        this.context = context;
        // Opening the writable database here lets each method use mDataBase directly instead of
        // reopening it per call.
        SmetaDBHelper mDatabaseHelper = new SmetaDBHelper(context);
        mDataBase = mDatabaseHelper.getWritableDatabase();
        currency = PrefsUtil.currency();
    }
    /**
     * Reads the whole Names row through selectName just to compare the conversion column with 1,
     * so each call costs one query; any other value, including 0, means the stored line sums are
     * used.
     */
    public boolean Convert(long id) {
        return selectName(id).getConversion()==1;
    }
    /**
     * With conversion on, the estimate's currency column is used as an index into currency_array,
     * so currency 2 picks the third entry and the value must stay inside that array. Otherwise the
     * default preference currency is used. Either way the chosen value is also written to the
     * currency field.
     */
    public String Cur(long id){
        String[] cur = context.getResources().getStringArray(R.array.currency_array);
        if(Convert(id)){
            currency = cur[selectName(id).getCurrency()];
        }else {
            currency = PrefsUtil.currency();
        }
        return currency;}
    /**
     * Counts catalogue rows in Base_materials that belong to the given section; the section name
     * is bound as an argument, so quotes in it need no escaping.
     */
    public int LenIBaseMat(String item) {
        String[] col = {item};
        int result;
        Cursor mCursor = mDataBase.query("Base_materials", null, "item = ?", col,
                null, null, "_id");
        result = mCursor.getCount();
        mCursor.close();
        return result;
    }

    /**
     * Counts the work lines of one section in one estimate; LenIMat and LenIPrice count the same
     * way for material lines and the work catalogue.
     */
    public int LenIJob(long name_id, String item) {
        int result;
        String[] col = {item,String.valueOf(name_id)};
        Cursor mCursor = mDataBase.query("Smeta", null, "item = ? AND name_id = ?",
                col, null, null, "_id");
        result = mCursor.getCount();
        mCursor.close();
        return result;
    }
    public int LenIMat(long name_id, String item) {
        int result;
        String[] col = {item,String.valueOf(name_id)};
        Cursor mCursor = mDataBase.query("Materials", null, "item = ? AND name_id = ?",
                col, null, null, "_id");
        result = mCursor.getCount();
        mCursor.close();
        return result;
    }

    public int LenIPrice(String item) {
        String[] col = {item};
        int result;
        Cursor mCursor = mDataBase.query("Base", null, "item = ?", col,
                null, null, "_id");
        result = mCursor.getCount();
        mCursor.close();
        return result;
    }

    /**
     * Returns the largest pos_item of the estimate by sorting ascending and reading the last row.
     * The estimate needs at least one work line, because on an empty result moveToLast leaves the
     * cursor off any row before getInt reads it.
     */
    public int LenItemJob(long name_id) {
        String selection = "name_id = '" + name_id + "'";
        int result;
        Cursor mCursor = mDataBase.query("Smeta", null, selection,
                null, null, null, "pos_item");
        mCursor.moveToLast();
               result = mCursor.getInt(mCursor.getColumnIndex("pos_item"));
        mCursor.close();
        return result;
    }
    /**
     * Materials counterpart of LenItemJob, with the same need for at least one line.
     */
    public int LenItemMat(long name_id) {
        String selection = "name_id = '" + name_id + "'";
        int result;
        Cursor mCursor = mDataBase.query("Materials", null, selection,
                null, null, null, "pos_item");
        mCursor.moveToLast();
               result = mCursor.getInt(mCursor.getColumnIndex("pos_item"));
        mCursor.close();
        return result;
    }

    /**
     * Counts the work lines of an estimate by grouping on _id and filtering in HAVING; since _id
     * is unique each group is one row, so the HAVING clause acts as a WHERE on name_id.
     */
    public int LenJob(long id) {
        int result;
        String[] cols = {"_id", "name_id"};
        Cursor mCursor = mDataBase.query("Smeta", null, null, null, "_id", cols[1] + "=" + id,
                "_id");
        result = mCursor.getCount();
        mCursor.close();
        return result;
    }

    /**
     * Materials counterpart of LenJob, using the same group-and-HAVING filter.
     */
    public int LenMat(long id) {
        int result;
        String[] cols = {"_id", "name_id"};
        Cursor mCursor = mDataBase.query("Materials", null, null, null, "_id", cols[1] + " = " + id,
                "_id");
        result = mCursor.getCount();
        mCursor.close();
        return result;
    }

    /**
     * Builds the client picker list sorted by name; each MDClient carries only the id and the
     * name, not the address or phone columns.
     */
    public ArrayList List_clients() {
        MDClient mdClient;
        Cursor mCursor = mDataBase.query("Clients", null, null,
                null, null, null, "client");

        ArrayList List = new ArrayList<MDClient>();
        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                long n = mCursor.getLong(mCursor.getColumnIndex("_id"));
                String m = mCursor.getString(mCursor.getColumnIndex("client"));
                mdClient = new MDClient(n, m);
                List.add(mdClient);
            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }

    /**
     * Collects values of the given Names column in _id order, skipping nulls and any value equal
     * to the one just added. Only adjacent repeats are dropped: values A, A, B, A give A, B, A.
     * The name passed in must be a real column of Names for getColumnIndex to find it.
     */
    public ArrayList List_object(String obj) {

        Cursor mCursor = mDataBase.query("Names", null, null,
                null, null, null, "_id");

        ArrayList List = new ArrayList();
        int CONTENT_TEXT_INDEX = mCursor.getColumnIndex(obj);

        String old_text = "";

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                if (mCursor.getString(CONTENT_TEXT_INDEX) != null) {
                    String m = mCursor.getString(CONTENT_TEXT_INDEX);
                    if (m.equals(old_text)) {
                        /*do nothing*/
                    } else {
                        List.add(m);
                        old_text = m;
                    }
                }

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }

    /**
     * Applies the same adjacent-duplicate filter as List_object to the measure column of whichever
     * table name is passed in, so that table must have a measure column.
     */
    public ArrayList List_unit(String db) {

        Cursor mCursor = mDataBase.query(db, null, null,
                null, null, null, "_id");

        ArrayList List = new ArrayList();
        int CONTENT_TEXT_INDEX = mCursor.getColumnIndex("measure");

        String old_text = "";

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                if (mCursor.getString(CONTENT_TEXT_INDEX) != null) {
                    String m = mCursor.getString(CONTENT_TEXT_INDEX);
                    if (m.equals(old_text)) {
                        /*do nothing*/
                    } else {
                        List.add(m);
                        old_text = m;
                    }
                }

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Finds the section number for a work line. If the section already exists in the estimate, its
     * pos_item is read from one of its rows, which relies on rows of a section sharing one
     * pos_item, as deleteItemSmetaJob and moveItem write it per section. For a new section the
     * count starts at 1 and grows whenever the item changes between consecutive rows of the
     * estimate, so rows A, A, B give 3.
     */
    public int PosIJob(long name_id, String item) {
        int result = 1;
        String[] col = {item,String.valueOf(name_id)};
        Cursor mCursor = mDataBase.query("Smeta", null, "item = ? AND name_id = ?",
                col, null, null, null);
        // No row matched, so the section is new to this estimate and its number is derived from
        // the other rows.
        if (mCursor.getCount()==0) {
            String selection = "name_id = '" + name_id + "'";
            Cursor mCursor2 = mDataBase.query("Smeta", null, selection,
                    null, null, null, null);
            String old_item = "";
            mCursor2.moveToFirst();
            if (!mCursor2.isAfterLast()) {
                do {
                    String it = mCursor2.getString(mCursor2.getColumnIndex("item"));

                    if (it.equals(old_item)) {
                /*do nothing*/
                    } else {

                        ++result;
                        old_item = it;
                    }

                } while (mCursor2.moveToNext());
            }

            mCursor2.close();
        }else {
            if (mCursor.moveToLast()) {
                result = mCursor.getInt(mCursor.getColumnIndex("pos_item"));
            }
        }
        mCursor.close();
        return result;
    }
    /**
     * Material-line counterpart of PosIJob, with the same counting rule on the Materials table.
     */
    public int PosIMat(long name_id, String item) {
        int result = 1;
        String[] col = {item,String.valueOf(name_id)};
        Cursor mCursor = mDataBase.query("Materials", null, "item = ? AND name_id = ?",
                col, null, null, null);
        if (mCursor.getCount()==0) {
            String selection = "name_id = '" + name_id + "'";
            Cursor mCursor2 = mDataBase.query("Materials", null, selection,
                    null, null, null, null);

            String old_item = "";
            mCursor2.moveToFirst();
            if (!mCursor2.isAfterLast()) {
                do {
                    String it = mCursor2.getString(mCursor2.getColumnIndex("item"));

                    if (it.equals(old_item)) {
                /*do nothing*/
                    } else {

                        ++result;
                        old_item = it;
                    }

                } while (mCursor2.moveToNext());
            }

            mCursor2.close();
        }else {
            if (mCursor.moveToLast()) {
                result = mCursor.getInt(mCursor.getColumnIndex("pos_item"));
            }
        }
        mCursor.close();
        return result;
    }
    /**
     * Reads the single preferences row with _id 1. On the first call it inserts that row with an
     * empty contractor and returns an MDPrefs with a null logo and empty strings, so later reads
     * and updateContractor, which updates _id 1, find the row.
     */
    public MDPrefs Prefs_info() {
        Cursor mCursor = mDataBase.query("Preferences", null, "_id = ?",
                new String[]{String.valueOf(1)}, null, null, null);
        if(mCursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("_id", 1);
            values.put("contractor", "");
            mDataBase.insert("Preferences", null, values);
            return new MDPrefs(null, "", "", "", "", "", "", "", "");
        }else {
            mCursor.moveToFirst();
            byte[] j = mCursor.getBlob(mCursor.getColumnIndex("logo"));
            String k = mCursor.getString(mCursor.getColumnIndex("name_price_job"));
            String l = mCursor.getString(mCursor.getColumnIndex("name_price_mat"));
            String m = mCursor.getString(mCursor.getColumnIndex("contractor"));
            String n = mCursor.getString(mCursor.getColumnIndex("contractor_address1"));
            String o = mCursor.getString(mCursor.getColumnIndex("contractor_email"));
            String p = mCursor.getString(mCursor.getColumnIndex("contractor_phone1"));
            String q = mCursor.getString(mCursor.getColumnIndex("contractor_phone2"));
            String r = mCursor.getString(mCursor.getColumnIndex("contractor_phone3"));
            mCursor.close();
            return new MDPrefs(j,k,l,m,n,o,p,q,r);
        }
    }

    /**
     * Builds the label shown for the work ratio. With the ratio_var preference on, the raw
     * coefficient is shown; otherwise a ratio above 1 becomes a markup percentage and one below 1
     * a discount percentage, so 1.15 gives (1.15 - 1) × 100 = 15 and 0.9 gives (1 - 0.9) × 100 =
     * 10. A ratio of 0 or 1 yields an empty string, matching the values the sum methods treat as
     * no scaling.
     */
    public String RatioJob(long id) {
        String str = "";
        double ratio = selectName(id).getRatio_job();
        if (PrefsUtil.ratio_var()){
            str = "Коэф.: "+ NF.num(ratio)+"";
        }else {
            if(ratio>1) {
                str = "Наценка: "+NF.num((ratio-1)*100)+" %";
            }else {
                str = "Скидка: "+NF.num((1-ratio)*100)+" %";
            }
        }
        // Checked last so that it overrides whichever label was built above.
        if(ratio==0||ratio==1){str="";}
        return str;
    }
    /**
     * Applies the same rules as RatioJob to the materials ratio.
     */
    public String RatioMat(long id) {
        String str = "";
        double ratio = selectName(id).getRatio_mat();
        if (PrefsUtil.ratio_var()){
            str = "Коэф.: "+ NF.num(ratio)+"";
        }else {
            if(ratio>1) {
                str = "Наценка: "+NF.num((ratio-1)*100)+" %";
            }else {
                str = "Скидка: "+NF.num((1-ratio)*100)+" %";
            }
        }
        if(ratio==0||ratio==1){str="";}
        return str;
    }
    /**
     * Variant of RatioJob that wraps the label in parentheses for titles; the 0 or 1 case stays an
     * empty string without parentheses.
     */
    public String RatioTitleJob(long id) {
        String str;
        double ratio = selectName(id).getRatio_job();
        if (PrefsUtil.ratio_var()){
            str = "(Коэф.: "+ NF.num(ratio)+")";
        }else {
            if(ratio>1) {
                str = "(Наценка: "+NF.num((ratio-1)*100)+" %)";
            }else {
                str = "(Скидка: "+NF.num((1-ratio)*100)+" %)";
            }
        }
        if(ratio==0||ratio==1){str="";}
        return str;
    }
    /**
     * Materials counterpart of RatioTitleJob.
     */
    public String RatioTitleMat(long id) {
        String str;
        double ratio = selectName(id).getRatio_mat();
        if (PrefsUtil.ratio_var()){
            str = "(Коэф.: "+ NF.num(ratio)+")";
        }else {
            if(ratio>1) {
                str = "(Наценка: "+NF.num((ratio-1)*100)+" %)";
            }else {
                str = "(Скидка: "+NF.num((1-ratio)*100)+" %)";
            }
        }
        if(ratio==0||ratio==1){str="";}
        return str;
    }

    /**
     * Lets SQLite compute the total as SUM(price × quantity × ratio) over the estimate's work
     * lines, using the ratio column of each Smeta row. With no matching rows SUM yields NULL,
     * which getDouble returns as 0.
     */
    public double SJob(long name_id) {
        Double result;
        Cursor mCursor = mDataBase.rawQuery("SELECT SUM(price * quantity * ratio) FROM Smeta WHERE name_id = ?",
                new String[]{String.valueOf(name_id)});

        mCursor.moveToFirst();
        result = mCursor.getDouble(0);
        Logger.L(name_id);
        mCursor.close();
        return result;
    }

    /**
     * Materials counterpart of SJob, using the same SQL sum on the Materials table.
     */
    public double SMat(long name_id) {

        Double result;
        Cursor mCursor = mDataBase.rawQuery("SELECT SUM(price * quantity * ratio) FROM Materials WHERE name_id = ?",
                new String[]{String.valueOf(name_id)});

        mCursor.moveToFirst();
        result = mCursor.getDouble(0);
        mCursor.close();
        return result;
    }
    /**
     * Adds up the estimate's work lines and applies the work ratio. Each line contributes
     * BigD.d(quantity × price_other) when conversion is on, else BigD.d(sum). The total is then
     * multiplied by the ratio unless it is 0 or 1, so lines of 100 and 50 with ratio 1.2 give 150
     * × 1.2 = 180.
     */
    public double SumJob(long name_id) {
        Cursor mCursor = mDataBase.query("Smeta", null, null, null,
                "_id", "name_id = " + name_id, null);
        int SUM_INDEX;
        int PRICE_OTHER_INDEX;
        int COUNT_INDEX;
        // Conversion is looked up once before the loop, so every line of the estimate is valued
        // the same way.
        boolean cured = Convert(name_id);

        double result = 0;
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {

                do {
                    double newValue;
                    if (cured) {
                        PRICE_OTHER_INDEX = mCursor.getColumnIndex("price_other");
                        COUNT_INDEX = mCursor.getColumnIndex("quantity");
                        double price_other = mCursor.getDouble(PRICE_OTHER_INDEX);
                        double count = mCursor.getDouble(COUNT_INDEX);
                        newValue = BigD.d(count * price_other);
                    } else {
                        SUM_INDEX = mCursor.getColumnIndex("sum");
                        double oldValue = mCursor.getDouble(SUM_INDEX);
                        newValue = BigD.d(oldValue);
                    }
                    result = result + newValue;
                } while (mCursor.moveToNext());
            }

            MDName mdName = selectName(name_id);
            double ratio = mdName.getRatio_job();
            // Ratios of 0 and 1 both mean unscaled, so a ratio stored as 0 does not zero the
            // total.
            if(ratio==0 || ratio == 1) {
            }else {
                result = BigD.d(result * ratio);
            }
            mCursor.close();
        }
        return BigD.d(result);
    }
    /**
     * Works like SumJob, but the ratio is applied only when ratio_job_vis is non-zero; with
     * ratio_job_vis 0 the plain sum of lines is returned even when a ratio is stored.
     */
    public double SumJobOut(long name_id) {
        Cursor mCursor = mDataBase.query("Smeta", null, null, null,
                "_id", "name_id = " + name_id, null);
        int PRICE_OTHER_INDEX;
        int COUNT_INDEX;
        boolean cured = Convert(name_id);
        double result = 0;
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {

                do {
                    double newValue;
                    if (cured) {
                        PRICE_OTHER_INDEX = mCursor.getColumnIndex("price_other");
                        COUNT_INDEX = mCursor.getColumnIndex("quantity");
                        double price_other = mCursor.getDouble(PRICE_OTHER_INDEX);
                        double count = mCursor.getDouble(COUNT_INDEX);
                        newValue = BigD.d(count * price_other);
                    } else {
                        int SUM_INDEX = mCursor.getColumnIndex("sum");
                        double oldValue = mCursor.getDouble(SUM_INDEX);
                        newValue = BigD.d(oldValue);
                    }
                    result = result + newValue;
                } while (mCursor.moveToNext());
            }

            MDName mdName = selectName(name_id);

            double mdName_ratio = 1;
            if (mdName.getRatio_job_vis() == 0) {
                mdName_ratio = 1;
            } else {
                mdName_ratio = mdName.getRatio_job();
            }
            if(mdName_ratio==0 || mdName_ratio==1) {
            }else {
                result = BigD.d(result * mdName_ratio);
            }
            mCursor.close();
        }
        return BigD.d(result);
    }
    /**
     * Materials counterpart of SumJob, scaling by ratio_mat under the same 0-or-1 rule.
     */
    public double SumMat(long name_id) {
        int SUM_INDEX;
        int PRICE_OTHER_INDEX;
        int COUNT_INDEX;

        Cursor mCursor = mDataBase.query("Materials", null, null, null,
                "_id", "name_id = " + name_id, null);
        boolean cured = Convert(name_id);

        double result = 0;
        if (mCursor.moveToFirst()) {
            do {
                double newValue;
                if (cured) {
                    PRICE_OTHER_INDEX = mCursor.getColumnIndex("price_other");
                    COUNT_INDEX = mCursor.getColumnIndex("quantity");
                    double price_other = mCursor.getDouble(PRICE_OTHER_INDEX);
                    double count = mCursor.getDouble(COUNT_INDEX);
                    newValue = BigD.d(count * price_other);
                } else {
                    SUM_INDEX = mCursor.getColumnIndex("sum");
                    double oldValue = mCursor.getDouble(SUM_INDEX);
                    newValue = BigD.d(oldValue);
                }

                result = result + newValue;
            } while (mCursor.moveToNext());
        }

        MDName mdName = selectName(name_id);
        double ratio = mdName.getRatio_mat();

        if(ratio==0 || ratio == 1) {
        }else {
            result = BigD.d(result * ratio);
        }

        mCursor.close();

        return BigD.d(result);
    }
    /**
     * Materials counterpart of SumJobOut, gated by ratio_mat_vis; the result is returned as a
     * boxed Double.
     */
    public Double SumMatOut(long name_id) {
        int SUM_INDEX;
        int PRICE_OTHER_INDEX;
        int COUNT_INDEX;

        Cursor mCursor = mDataBase.query("Materials", null, null, null,
                "_id", "name_id = " + name_id, null);
        boolean cured = Convert(name_id);

        double result = 0;
        if (mCursor.moveToFirst()) {
            do {
                double newValue;
                if (cured) {
                    PRICE_OTHER_INDEX = mCursor.getColumnIndex("price_other");
                    COUNT_INDEX = mCursor.getColumnIndex("quantity");
                    double price_other = mCursor.getDouble(PRICE_OTHER_INDEX);
                    double count = mCursor.getDouble(COUNT_INDEX);
                    newValue = BigD.d(count * price_other);
                } else {
                    SUM_INDEX = mCursor.getColumnIndex("sum");
                    double oldValue = mCursor.getDouble(SUM_INDEX);
                    newValue = BigD.d(oldValue);
                }

                result = result + newValue;
            } while (mCursor.moveToNext());
        }
        MDName mdName = selectName(name_id);

        double mdName_ratio = 1;
        if (mdName.getRatio_mat_vis() == 0) {
            mdName_ratio = 1;
        } else {
            mdName_ratio = mdName.getRatio_mat();

        }
        if(mdName_ratio==0 || mdName_ratio == 1) {
        }else {
            result = BigD.d(result * mdName_ratio);
        }


        mCursor.close();

        return BigD.d(result);
    }

    /**
     * Builds the formatted work total for a title. It refreshes currency through Cur and sums the
     * lines as SumJob does. With a ratio of 0 or 1 it formats the unscaled total through the
     * doc_sum_v1 resource; otherwise it multiplies by the ratio and joins the west_weights label,
     * the total, the currency and the RatioJob label in parentheses.
     */
    public String SumTitleJob(long name_id) {
        currency = Cur(name_id);
        String result;
        Cursor mCursor = mDataBase.query("Smeta", null, null, null,
                "_id", "name_id = " + name_id, null);
        boolean cured = Convert(name_id);

        double result2 = 0;

        if (mCursor != null) {
            if (mCursor.moveToFirst()) {

                do {
                    double newValue;
                    if (cured) {
                        int PRICE_OTHER_INDEX = mCursor.getColumnIndex("price_other");
                        int COUNT_INDEX = mCursor.getColumnIndex("quantity");
                        // Values are read as float here, so they carry float precision before
                        // BigD.d.
                        float price_other = mCursor.getFloat(PRICE_OTHER_INDEX);
                        float count = mCursor.getFloat(COUNT_INDEX);
                        newValue = BigD.d(count * price_other);
                    } else {
                        int SUM_INDEX = mCursor.getColumnIndex("sum");
                        float oldValue = mCursor.getFloat(SUM_INDEX);
                        newValue = BigD.d(oldValue);
                    }

                    result2 = result2 + newValue;
                } while (mCursor.moveToNext());
            }



            MDName mdName = selectName(name_id);
            double ratio = mdName.getRatio_job();
            if(ratio==0 || ratio == 1) {

                // The last format argument is empty because no ratio label applies to an unscaled
                // total.
                result = context.getString(R.string.doc_sum_v1, NF.fin(result2), currency,"");
            } else {
                result2 = BigD.d(result2 * ratio);
                String str=RatioJob(name_id);
                // RatioJob returns its label without parentheses, so they are added here.
                str =  String.format("(%1$s)", str);
                result = String.format("%1$s %2$s %3$s %4$s",
                        context.getString(R.string.west_weights), NF.fin(result2), currency, str);

            }


            mCursor.close();
        }else result = "";
        return result;
    }
    /**
     * Materials counterpart of SumTitleJob, reading doubles and taking the label from RatioMat.
     */
    public String SumTitleMat(long name_id) {
        currency = Cur(name_id);
        String result;
        Cursor mCursor = mDataBase.query("Materials", null, null, null,
                "_id", "name_id = " + name_id, null);
        boolean cured = Convert(name_id);
        double result2 = 0;
             if (mCursor != null) {
            if (mCursor.moveToFirst()) {

                do {
                    double newValue;
                    if (cured) {
                        int PRICE_OTHER_INDEX = mCursor.getColumnIndex("price_other");
                        int COUNT_INDEX = mCursor.getColumnIndex("quantity");
                        double price_other = mCursor.getDouble(PRICE_OTHER_INDEX);
                        double count = mCursor.getDouble(COUNT_INDEX);
                        newValue = BigD.d(count * price_other);
                    } else {
                        int SUM_INDEX = mCursor.getColumnIndex("sum");
                        double oldValue = mCursor.getDouble(SUM_INDEX);
                        newValue = BigD.d(oldValue);
                    }

                    result2 = result2 + newValue;
                } while (mCursor.moveToNext());
            }

            MDName mdName = selectName(name_id);
            double ratio = mdName.getRatio_mat();
            if(ratio==0 || ratio == 1) {
                result = context.getString(R.string.doc_sum_v1, NF.fin(result2), currency,"");
            } else {
                result2 = BigD.d(result2 * ratio);
                String str=RatioMat(name_id);
                str =  String.format("(%1$s)", str);
                result = String.format("%1$s %2$s %3$s %4$s",
                        context.getString(R.string.west_weights), NF.fin(result2), currency, str);
            }

            mCursor.close();
            result2 = BigD.d(result2);
        }else result = "";
        return result;
    }
    /**
     * Sums only the work lines marked done (check_done 1), values each as SumJob does and scales
     * by the work ratio unless it is 0 or 1, so done lines of 40 and 60 with ratio 1.1 give 110.
     */
    public double Sum_done_job(long name_id) {
        Cursor mCursor = mDataBase.query("Smeta", null, null, null,
                "_id", "name_id = " + name_id, null);
        boolean cured = Convert(name_id);
        double result = 0;
        if (mCursor != null) {
            double sum = 0;
            mCursor.moveToFirst();
            if (!mCursor.isAfterLast()) {
                do {
                    if (mCursor.getInt(mCursor.getColumnIndex("check_done")) == 1) {
                        double newValue;
                        if (cured) {
                            double price_other = mCursor.getDouble(mCursor.getColumnIndex("price_other"));
                            newValue = BigD.d(mCursor.getDouble(mCursor.getColumnIndex("quantity")) * price_other);
                        } else {
                            newValue = BigD.d(mCursor.getDouble(mCursor.getColumnIndex("sum")));
                        }
                        sum = sum + newValue;
                    }
                } while (mCursor.moveToNext());
            }
            double ratio = selectName(name_id).getRatio_job();
            double total = ratio != 0 && ratio != 1 ? sum * ratio : sum;
            mCursor.close();
            result = BigD.d(total);
        }
        return result;
    }
    /**
     * Materials counterpart of Sum_done_job.
     */
    public double Sum_done_mat(long name_id) {
        Cursor mCursor = mDataBase.query("Materials", null, null, null,
                "_id", "name_id = " + name_id, null);
        boolean cured = Convert(name_id);
        double result = 0;
        if (mCursor != null) {
            double sum = 0;
            mCursor.moveToFirst();
            if (!mCursor.isAfterLast()) {
                do {
                    if (mCursor.getInt(mCursor.getColumnIndex("check_done")) == 1) {
                        double newValue;
                        if (cured) {
                            double price_other = mCursor.getDouble(mCursor.getColumnIndex("price_other"));
                            newValue = BigD.d(mCursor.getDouble(mCursor.getColumnIndex("quantity")) * price_other);
                        } else {
                            newValue = BigD.d(mCursor.getDouble(mCursor.getColumnIndex("sum")));
                        }
                        sum = sum + newValue;
                    }
                } while (mCursor.moveToNext());
            }
            double ratio = selectName(name_id).getRatio_mat();
            double total = ratio != 0 && ratio != 1 ? sum * ratio : sum;
            mCursor.close();
            result = BigD.d(total);
        }
        return result;
    }
    /**
     * Sets the archive flag of an estimate; names lists rows with archive 0 and names_archive
     * those with archive 1.
     */
    public void archive_update(long id, int val) {
        ContentValues cv = new ContentValues();
        cv.put("archive", val);
        mDataBase.update("Names", cv, "_id = ?", new String[]{String.valueOf(id)});
    }
    /**
     * Lists catalogue entries of one materials section grouped by text, so entries with identical
     * text collapse into one result.
     */
    public ArrayList base(String item) {
        MDBase mdBase;
        Cursor mCursor = mDataBase.query("Base_materials", null, "item = ?", new String[]{String.valueOf(item)},
                "text", null, null);

        ArrayList List = new ArrayList();

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                long a = mCursor.getLong(mCursor.getColumnIndex("_id"));
                String c = mCursor.getString(mCursor.getColumnIndex("item"));
                String d = mCursor.getString(mCursor.getColumnIndex("text"));
                String e = mCursor.getString(mCursor.getColumnIndex("measure"));
                String f = mCursor.getString(mCursor.getColumnIndex("price"));

                mdBase = new MDBase (a,c,d,e,f);

                List.add(mdBase);

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Searches the work catalogue within a section for text containing s. s is wrapped in %
     * wildcards and bound as an argument, so a % or _ typed inside it also acts as a LIKE
     * wildcard.
     */
    public ArrayList base_search(String item, String s) {
        MDBase mdBase;
        Cursor mCursor = mDataBase.query("Base", null, "item = ? AND text LIKE ?",
                new String[]{item, "%" + s + "%"}, null, null, null);

        ArrayList List = new ArrayList();

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                long a = mCursor.getLong(mCursor.getColumnIndex("_id"));
                String c = mCursor.getString(mCursor.getColumnIndex("item"));
                String d = mCursor.getString(mCursor.getColumnIndex("text"));
                String e = mCursor.getString(mCursor.getColumnIndex("measure"));
                String f = mCursor.getString(mCursor.getColumnIndex("price"));

                mdBase = new MDBase (a,c,d,e,f);

                List.add(mdBase);

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Runs the same search as base_search on the materials catalogue.
     */
    public ArrayList base_search_mat(String item, String s) {
        MDBase mdBase;
        Cursor mCursor = mDataBase.query("Base_materials", null, "item = ? AND text LIKE ?",
                new String[]{item, "%" + s + "%"}, null, null, null);

        ArrayList List = new ArrayList();

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                long a = mCursor.getLong(mCursor.getColumnIndex("_id"));
                String c = mCursor.getString(mCursor.getColumnIndex("item"));
                String d = mCursor.getString(mCursor.getColumnIndex("text"));
                String e = mCursor.getString(mCursor.getColumnIndex("measure"));
                String f = mCursor.getString(mCursor.getColumnIndex("price"));

                mdBase = new MDBase (a,c,d,e,f);

                List.add(mdBase);

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Copies every work line of estimate clone_id into estimate name_id in item, position order,
     * keeping section, position, pos_item, visibility and note. Columns not put, such as _id and
     * check_done, are left to the insert, so the copies get new ids. Reusing one ContentValues
     * works because the same keys are overwritten on each row.
     */
    public void cloneSmetaJob(long clone_id, long name_id) {
        ContentValues values = new ContentValues();
        String[] cols = {"_id", "name_id"};
        Cursor source = mDataBase.query("Smeta", null, null,
                null, cols[0], cols[1] + " = " + clone_id, "item, position");

        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                values.put("position", source.getInt(source.getColumnIndex("position")));
                values.put("text", source.getString(source.getColumnIndex("text")));
                values.put("quantity", source.getString(source.getColumnIndex("quantity")));
                values.put("measure", source.getString(source.getColumnIndex("measure")));
                values.put("price", source.getString(source.getColumnIndex("price")));
                values.put("price_other", source.getString(source.getColumnIndex("price_other")));
                values.put("sum", source.getFloat(source.getColumnIndex("sum")));
                values.put("item", source.getString(source.getColumnIndex("item")));
                values.put("pos_item", source.getInt(source.getColumnIndex("pos_item")));
                values.put("visible", source.getInt(source.getColumnIndex("visible")));
                values.put("note", source.getString(source.getColumnIndex("note")));

                values.put("name_id", name_id);
                mDataBase.insert("Smeta", null, values);

            } while (source.moveToNext());
        }
        source.close();
    }
    /**
     * Materials counterpart of cloneSmetaJob.
     */
    public void cloneSmetaMat(long clone_id, long name_id) {
        ContentValues values = new ContentValues();
        String[] cols = {"_id", "name_id"};
        Cursor source = mDataBase.query("Materials", null, null,
                null, cols[0], cols[1] + " = " + clone_id, "item, position");

        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                values.put("position", source.getInt(source.getColumnIndex("position")));
                values.put("text", source.getString(source.getColumnIndex("text")));
                values.put("quantity", source.getString(source.getColumnIndex("quantity")));
                values.put("measure", source.getString(source.getColumnIndex("measure")));
                values.put("price", source.getString(source.getColumnIndex("price")));
                values.put("price_other", source.getString(source.getColumnIndex("price_other")));
                values.put("sum", source.getFloat(source.getColumnIndex("sum")));
                values.put("item", source.getString(source.getColumnIndex("item")));
                values.put("pos_item", source.getInt(source.getColumnIndex("pos_item")));
                values.put("visible", source.getInt(source.getColumnIndex("visible")));
                values.put("note", source.getString(source.getColumnIndex("note")));

                values.put("name_id", name_id);
                mDataBase.insert("Materials", null, values);

            } while (source.moveToNext());
        }
        source.close();
    }
    /**
     * Synchronized so that concurrent callers close the shared handle one at a time.
     */
    public synchronized void close () {
        if (mDataBase != null) {
            mDataBase.close();
        }
    }
    /**
     * Writes the conversion flag, rate and currency index of an estimate and returns the number of
     * updated rows, 0 when no row has that id.
     */
    public int  currency_update(MDName mdName) {
        ContentValues values = new ContentValues();
        long id = mdName.getID();
        values.put("conversion", mdName.getConversion());
        values.put("currency_rate", mdName.getCurrency_rate());
        values.put("currency", mdName.getCurrency());
        return mDataBase.update("Names", values, "_id = ?",
                new String[]{String.valueOf(id)});
    }
    public void del(long name_id, String item) {
        Cursor source = mDataBase.query("Smeta", null, "name_id = ? AND item = ?",
                new String[]{String.valueOf(name_id), item}, null, null, "position");
        ContentValues values = new ContentValues();
        source.moveToFirst();
        if (!source.isAfterLast()) {
            int iterator = 0;
            do {
                // The counter starts at 0 and is pre-incremented, so the first line gets 1.
                values.put("position", ++iterator);
                String[] col = {source.getString(source.getColumnIndex("_id"))};
                mDataBase.update("Smeta", values, "_id = ?", col);
            } while (source.moveToNext());
        }
        source.close();
    }
    /**
     * Removes catalogue duplicates in both Base and Base_materials by keeping, for each item and
     * text pair, only the row with the smallest _id.
     */
    public void delDoublPrice(){
        mDataBase.execSQL("DELETE FROM Base WHERE _id NOT IN (SELECT min(_id) FROM Base GROUP BY item ,text )");
        mDataBase.execSQL("DELETE FROM Base_materials WHERE _id NOT IN (SELECT min(_id) FROM Base_materials GROUP BY item ,text )");
    }
    /**
     * Materials counterpart of del, renumbering positions within one section.
     */
    public void del_mat(long name_id, String item) {
        Cursor source = mDataBase.query("Materials", null, "name_id = ? AND item = ?",
                new String[]{String.valueOf(name_id), item}, null, null, "position");
        ContentValues values = new ContentValues();
        source.moveToFirst();
        if (!source.isAfterLast()) {
            int iterator = 0;
            do {
                values.put("position", ++iterator);
                String[] col = {source.getString(source.getColumnIndex("_id"))};
                mDataBase.update("Materials", values, "_id = ?", col);
            } while (source.moveToNext());
        }
        source.close();
    }
    public void deleteBaseMat() {
        mDataBase.delete("Base_materials", null, null);
    }
    /**
     * Deletes a client, then moves its estimates to client -1, the id for which selectClient
     * returns an empty client, so no estimate keeps the deleted id.
     */
    public void deleteClient(long id) {
        mDataBase.delete("Clients", "_id = ?",
                new String[]{String.valueOf(id)});//delete client
        String selection = "client = '" + id + "'";
        Cursor source = mDataBase.query("Names", null, selection,
                null, null, null, null);
        ContentValues values = new ContentValues();
        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                long id1 = source.getLong(source.getColumnIndex("_id"));
                values.put("client", -1);//move the smeta to the default client
                mDataBase.update("Names",values,"_id = ?",
                        new String[]{String.valueOf(id1)});
            } while (source.moveToNext());
        }
        source.close();
    }
    public void deleteItemJob(String item) {
        mDataBase.delete("Base", "item = ?",
                new String[]{String.valueOf(item)});
    }
    public void deleteItemMat(String item) {
        mDataBase.delete("Base_materials", "item = ?",
                new String[]{String.valueOf(item)});
    }
    /**
     * Deletes a whole section from one estimate, then renumbers pos_item of the remaining sections
     * 1, 2, 3 in their old order. Grouping by item yields one row per section, so sections at 1,
     * 2, 3 with the second deleted become 1 and 2.
     */
    public void deleteItemSmetaJob(long name_id, String item) {
        mDataBase.delete("Smeta", "name_id = ? AND item = ?",
                new String[]{String.valueOf(name_id), String.valueOf(item)});
        String selection = "name_id = '" + name_id + "'";
        Cursor source = mDataBase.query("Smeta", null, selection,
                null, "item", null, "pos_item");
        ContentValues values = new ContentValues();
        source.moveToFirst();
        if (!source.isAfterLast()) {
            int iterator = 0;
            do {
                String it = source.getString(source.getColumnIndex("item"));
                // The new number is written to every row of the section, so lines inside a section
                // keep a shared pos_item.
                values.put("pos_item", ++iterator);
                mDataBase.update("Smeta", values,
                        "name_id = ? AND item = ?",
                        new String[]{String.valueOf(name_id), String.valueOf(it)});
            } while (source.moveToNext());
        }
        source.close();
    }
    /**
     * Materials counterpart of deleteItemSmetaJob.
     */
    public void deleteItemSmetaMat(long name_id, String item) {
        mDataBase.delete("Materials", "name_id = ? AND item = ?",
                new String[]{String.valueOf(name_id), String.valueOf(item)});
        String selection = "name_id = '" + name_id + "'";
        Cursor source = mDataBase.query("Materials", null, selection,
                null, "item", null, "pos_item");
        ContentValues values = new ContentValues();
        source.moveToFirst();
        if (!source.isAfterLast()) {
            int iterator = 0;
            do {
                String it = source.getString(source.getColumnIndex("item"));
                values.put("pos_item", ++iterator);
                mDataBase.update("Materials", values,
                        "name_id = ? AND item = ?",
                        new String[]{String.valueOf(name_id), String.valueOf(it)});
            } while (source.moveToNext());
        }
        source.close();
    }
    /**
     * Deletes the estimate row together with its work and material lines by name_id; Smeta_reports
     * rows are not touched here.
     */
    public void deleteName(long id) {
        mDataBase.delete("Names", "_id = ?",
                new String[]{String.valueOf(id)});
        mDataBase.delete("Smeta", "name_id = ?",
                new String[]{String.valueOf(id)});
        mDataBase.delete("Materials", "name_id = ?",
                new String[]{String.valueOf(id)});
    }
    public void deletePriceJob() {
        mDataBase.delete("Base", null, null);
    }
    /**
     * Deletes one work line by id; positions in its section are renumbered separately by del or
     * setPosJ.
     */
    public void deleteSmetaJob(long id) {

        mDataBase.delete("Smeta", "_id = ?",
                new String[]{String.valueOf(id)});
    }
    public void deleteSmetaMat(long id) {

        mDataBase.delete("Materials", "_id = ?",
                new String[]{String.valueOf(id)});
    }
    public void deleteText(long id) {
        mDataBase.delete("Base", "_id = ?",
                new String[]{String.valueOf(id)});
    }
    public void deleteTextMat(long id) {
        mDataBase.delete("Base_materials", "_id = ?",
                new String[]{String.valueOf(id)});
    }
    /**
     * Saves only the done flag of one work line, leaving its other columns unchanged.
     */
    public void done_setCheck_job(MDSmeta mdWest) {
        ContentValues values = new ContentValues();
        long id = mdWest.getID();
        values.put("check_done", mdWest.getCheck_done());
        mDataBase.update("Smeta", values, "_id = ?",
                new String[]{String.valueOf(id)});
    }
    public void done_setCheck_mat(MDSmeta mdWest) {
        ContentValues values = new ContentValues();
        long id = mdWest.getID();
        values.put("check_done", mdWest.getCheck_done());
        mDataBase.update("Materials", values, "_id = ?",
                new String[]{String.valueOf(id)});
    }
    /**
     * Reports whether a work catalogue section already has an entry with exactly this text. The
     * item is bound into the HAVING clause, and grouping by _id makes HAVING filter single rows.
     * The loop stops at the first match.
     */
    public boolean duplicate_base_job(String item, String text) {
        boolean result = false;

        Cursor source = mDataBase.query("Base", null, null,
                new String[]{item}, "_id", "item = ?", null);

        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                String textvar = source.getString(source.getColumnIndex("text"));

                if ((textvar.equals(text))) {
                    result = true;
                    break;
                }

            } while (source.moveToNext());
        }

        source.close();
        return result;
    }
    public boolean duplicate_base_mat(String item, String text) {
        boolean result = false;

        Cursor source = mDataBase.query("Base_materials", null, null,
                new String[]{item}, "_id", "item = ?", null);

        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                String textvar = source.getString(source.getColumnIndex("text"));

                if ((textvar.equals(text))) {
                    result = true;
                    break;
                }

            } while (source.moveToNext());
        }

        source.close();
        return result;
    }
    /**
     * True when some client has exactly this name. No moveToFirst is needed: a new cursor sits
     * before the first row, and isAfterLast is false there only when the result has rows.
     */
    public boolean duplicate_client(String client) {


        boolean result;

        String[] col = {client};
        Cursor source = mDataBase.query("Clients", null, "client = ?", col,
                "_id", null, null);

        if (source != null && !source.isAfterLast()) {
            result = true;
        } else {
            result = false;
        }

        source.close();
        return result;
    }
    /**
     * Applies the same row-exists test to a section name in the work catalogue; duplicate_item_mat
     * does it for the materials catalogue.
     */
    public boolean duplicate_item_job(String item) {


        boolean result;

        String[] col = {item};
        Cursor source = mDataBase.query("Base", null, "item = ?", col,
                "_id", null, null);

        if (source != null && !source.isAfterLast()) {
            result = true;
        } else {
            result = false;
        }

        source.close();
        return result;


    }
    public boolean duplicate_item_mat(String item) {


        boolean result;

        String[] col = {item};
        Cursor source = mDataBase.query("Base_materials", null, "item = ?", col,
                "_id", null, null);

        if (source != null && !source.isAfterLast()) {
            result = true;
        } else {
            result = false;
        }

        source.close();
        return result;


    }
    /**
     * Reports whether a section of the estimate already has a work line with exactly this text,
     * binding item and name_id into the HAVING clause.
     */
    public boolean duplicate_text_job(long name_id, String text, String item) {
        boolean result = false;

        Cursor source = mDataBase.query("Smeta", null, null,
                new String[]{item, String.valueOf(name_id)}, "_id", "item = ? AND name_id = ?", null);

        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                String textvar = source.getString(source.getColumnIndex("text"));

                if ((textvar.equals(text))) {
                    result = true;
                    break;
                }

            } while (source.moveToNext());
        }

        source.close();
        return result;


    }
    public boolean duplicate_text_mat(long name_id, String text, String item) {
        boolean result = false;

        Cursor source = mDataBase.query("Materials", null, null,
                new String[]{item, String.valueOf(name_id)}, "_id", "item = ? AND name_id = ?", null);

        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                String textvar = source.getString(source.getColumnIndex("text"));

                if ((textvar.equals(text))) {
                    result = true;
                    break;
                }

            } while (source.moveToNext());
        }

        source.close();
        return result;
    }
    /**
     * Adds a materials catalogue entry, turning a decimal comma into a point, so "12,5" is stored
     * as "12.5".
     */
    public void insertBaseMat(MDBase mdBase) {
        ContentValues values = new ContentValues();
        values.put("item", mdBase.getItems());
        values.put("text", mdBase.getText());
        values.put("measure", mdBase.getMeasure());
        values.put("price", mdBase.getPrice().replace(",","."));
        mDataBase.insert("Base_materials", null, values);
    }
    /**
     * Returns the new client's row id, or -1 when the insert fails, as SQLiteDatabase.insert
     * reports.
     */
    public long insertClient(MDClient mdClient) {
        long rowID;
        ContentValues values = new ContentValues();
        values.put("client", mdClient.getClient());
        values.put("client_address1", mdClient.getClient_address());
        values.put("client_email", mdClient.getClient_email());
        values.put("client_phone1", mdClient.getClient_phone1());
        values.put("client_phone2", mdClient.getClient_phone2());
        values.put("client_phone3", mdClient.getClient_phone3());
        rowID = mDataBase.insert("Clients", null, values);
        return rowID;

    }
    public long insertJob(MDSmeta mdWest) {
                // a new row inherits the visibility of its section
                int new_vis =1;
                    // The oldest row of the same section decides the visibility of the new line,
                    // so a hidden section stays hidden; a line that opens a new section starts
                    // visible with 1.
                    Cursor helper = mDataBase.query("Smeta", null, "item = ? AND name_id = ?",
                            new String[]{mdWest.getItem(), String.valueOf(mdWest.getNameId())}, null, null, "_id") ;

                    if(helper.moveToFirst()) {
                        new_vis = helper.getInt(helper.getColumnIndex("visible"));
                    }

            ContentValues cv = new ContentValues();
                cv.put("position", mdWest.getPosition());
                cv.put("text", mdWest.getText().replace(";",""));
                cv.put("quantity", mdWest.getQuantity());
                cv.put("measure", mdWest.getMeasure().replace(";",""));
                cv.put("price", BigD.d(mdWest.getPrice()));
                cv.put("sum", BigD.d(mdWest.getSum()));
                cv.put("item", mdWest.getItem());
                cv.put("name_id", mdWest.getNameId());
                cv.put("price_other", BigD.d(mdWest.getPrice_other()));
                cv.put("pos_item", mdWest.getItem_pos());
                cv.put("visible", new_vis);
                cv.put("note", mdWest.getNote());
                helper.close();

                long rowID = mDataBase.insert("Smeta", null, cv);

                return rowID;
    }
    /**
     * Materials counterpart of insertJob, with the same visibility rule.
     */
    public long insertMat(MDSmeta mdWest) {

        int new_vis =1;
        Cursor helper = mDataBase.query("Materials", null, "item = ? AND name_id = ?",
                new String[]{mdWest.getItem(), String.valueOf(mdWest.getNameId())}, null, null, "_id") ;

        if(helper.moveToFirst()) {
            new_vis = helper.getInt(helper.getColumnIndex("visible"));
        }

        ContentValues cv = new ContentValues();
        cv.put("position", mdWest.getPosition());
        cv.put("text", mdWest.getText().replace(";",""));
        cv.put("quantity", mdWest.getQuantity());
        cv.put("measure", mdWest.getMeasure().replace(";",""));
        cv.put("price", BigD.d(mdWest.getPrice()));
        cv.put("sum", BigD.d(mdWest.getSum()));
        cv.put("item", mdWest.getItem());
        cv.put("name_id", mdWest.getNameId());
        cv.put("price_other", BigD.d(mdWest.getPrice_other()));
        cv.put("pos_item", mdWest.getItem_pos());
        cv.put("visible", new_vis);
        cv.put("note", mdWest.getNote());
        helper.close();

        long rowID = mDataBase.insert("Materials", null, cv);

        return rowID;
    }
    /**
     * Creates an estimate with ratio "1", payment "0" and an empty contractor, so its sums start
     * unscaled and it counts as unpaid for names and names_pay.
     */
    public long insertName(MDName mdName) {
        long rowID;
        ContentValues cv = new ContentValues();
        cv.put("date", mdName.getDate());
        cv.put("name", mdName.getName());
        cv.put("object_name", mdName.getObject());
        cv.put("client", mdName.getClient());
        cv.put("contractor", "");
        cv.put("ratio", "1");
        cv.put("payment", "0");
        cv.put("note", mdName.getNote());

        rowID = mDataBase.insert("Names", null, cv);

        return rowID;
    }
    /**
     * Overwrites the payments text of an estimate with the given string; selectPay and sum_prepay
     * read it back.
     */
    public void insertPay(long id, String pay) {
        ContentValues values = new ContentValues();
        values.put("payments", pay);

        mDataBase.update("Names", values, "_id = ?",
                new String[]{String.valueOf(id)});

    }
    /**
     * Adds a work catalogue entry with the same comma-to-point price rule as insertBaseMat.
     */
    public void insertPriceJob(MDBase mdBase) {
        ContentValues values = new ContentValues();
        values.put("item", mdBase.getItems());
        values.put("text", mdBase.getText());
        values.put("measure", mdBase.getMeasure());
        values.put("price", mdBase.getPrice().replace(",","."));
        mDataBase.insert("Base", null, values);
    }
    /**
     * True when the estimate has a work line whose item, taken from the last row in item order, is
     * not null. SQLite sorts NULL first, so a non-null last value means at least one line has a
     * section.
     */
    public boolean item(long id) {
        Cursor cursor = mDataBase.query("Smeta", null, null,
                null, "_id", "name_id=" + id, "item");

        if(cursor.moveToLast()
                &&cursor.getString(cursor.getColumnIndex("item"))!=null) return true;
        cursor.close();
        return false;
    }
    /**
     * Materials counterpart of item.
     */
    public boolean item_mat(long id) {
        Cursor cursor = mDataBase.query("Materials", null, null,
                null, "_id", "name_id = " + id, "item");

        if(cursor.moveToLast()
                &&cursor.getString(cursor.getColumnIndex("item"))!=null) return true;
        cursor.close();
        return false;
    }
    /**
     * Lists the distinct sections of the work catalogue; sorting by item puts equal names next to
     * each other, so the adjacent-duplicate check removes every repeat here.
     */
    public ArrayList listItemsJob() {

        Cursor mCursor = mDataBase.query("Base", null, null, null,
                null, null, "item");

        ArrayList List = new ArrayList();
        int CONTENT_ITEM_INDEX = mCursor.getColumnIndex("item");
        String old_text = "";
        mCursor.moveToFirst();
        if (!mCursor.isAfterLast()) {
            do {
                String m = mCursor.getString(CONTENT_ITEM_INDEX);
                if (m.equals(old_text)) {
                /*do nothing*/
                } else {
                    List.add(m);
                    old_text = m;
                }
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return List;
    }
    /**
     * Materials counterpart of listItemsJob.
     */
    public ArrayList listItemsMat() {

        Cursor mCursor = mDataBase.query("Base_materials", null, null,
                null, null, null, "item");

        ArrayList List = new ArrayList();
        int CONTENT_ITEM_INDEX = mCursor.getColumnIndex("item");
        String old_text = "";
        mCursor.moveToFirst();
        if (!mCursor.isAfterLast()) {
            do {
                String m = mCursor.getString(CONTENT_ITEM_INDEX);
                if (m.equals(old_text)) {
                /*do nothing*/
                } else {
                    List.add(m);
                    old_text = m;
                }
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return List;
    }
    /**
     * Returns a flat list for the catalogue screen: a header MDBase holding the section name
     * before the first entry of each section, followed by one MDBase with text, measure and price
     * per row. Rows A/x, A/y, B/z give A, x, y, B, z.
     */
    public ArrayList list_base() {

        Cursor mCursor = mDataBase.query("Base", null, null,
                null, null, null, "item");

        ArrayList List = new ArrayList();
        int CONTENT_ITEM_INDEX = mCursor.getColumnIndex("item");
        int CONTENT_TEXT_INDEX = mCursor.getColumnIndex("text");
        int CONTENT_MEASURE_INDEX = mCursor.getColumnIndex("measure");
        int CONTENT_PRICE_INDEX = mCursor.getColumnIndex("price");
        String old_text = "";

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {


                String m = mCursor.getString(CONTENT_ITEM_INDEX);
                if (m.equals(old_text)) {
                /*do nothing*/
                } else {
                    List.add(new MDBase(m));
                    old_text = m;
                }

                String o = mCursor.getString(CONTENT_TEXT_INDEX);
                String p = mCursor.getString(CONTENT_MEASURE_INDEX);
                String q = mCursor.getString(CONTENT_PRICE_INDEX);
                List.add(new MDBase(o, p, q));

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Materials counterpart of list_base.
     */
    public ArrayList list_base_mat() {

        Cursor mCursor = mDataBase.query("Base_materials", null, null,
                null, null, null, "item");

        ArrayList List = new ArrayList();
        int CONTENT_ITEM_INDEX = mCursor.getColumnIndex("item");
        int CONTENT_TEXT_INDEX = mCursor.getColumnIndex("text");
        int CONTENT_MEASURE_INDEX = mCursor.getColumnIndex("measure");
        int CONTENT_PRICE_INDEX = mCursor.getColumnIndex("price");
        String old_text = "";

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {


                String m = mCursor.getString(CONTENT_ITEM_INDEX);
                if (m.equals(old_text)) {
                /*do nothing*/
                } else {
                    List.add(new MDBase(m));
                    old_text = m;
                }

                String o = mCursor.getString(CONTENT_TEXT_INDEX);
                String p = mCursor.getString(CONTENT_MEASURE_INDEX);
                String q = mCursor.getString(CONTENT_PRICE_INDEX);
                List.add(new MDBase(o, p, q));

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Builds the display list of an estimate's work lines, ordered by section and then position.
     * Each section yields an "item" header, an "element" per visible line and a "sum" footer. The
     * footer total includes hidden lines, because SumOfElement is added before the visibility
     * check.
     */
    public ArrayList list_job(long id) {
        ArrayList List = new ArrayList();
        Cursor mCursor = mDataBase.query("Smeta", null, null,
                null, "_id", "name_id = " + id,
                "pos_item, position");
        boolean cured = Convert(id);

        int ID_CONTENT_INDEX = mCursor.getColumnIndex("_id");
        int POSITION_INDEX = mCursor.getColumnIndex("position");
        int POS_ITEM_INDEX = mCursor.getColumnIndex("pos_item");
        int ITEM_INDEX = mCursor.getColumnIndex("item");
        int TEXT_INDEX = mCursor.getColumnIndex("text");
        int QUANTITY_INDEX = mCursor.getColumnIndex("quantity");
        int MEASURE_INDEX = mCursor.getColumnIndex("measure");
        int PRICE_INDEX = mCursor.getColumnIndex("price");
        int NAME_ID_INDEX = mCursor.getColumnIndex("name_id");
        int CHECK_DONE_INDEX = mCursor.getColumnIndex("check_done");
        int PRICE_OTHER_INDEX = mCursor.getColumnIndex("price_other");
        int SUM_INDEX = mCursor.getColumnIndex("sum");
        int VISIBLE_INDEX = mCursor.getColumnIndex("visible");
        int NOTE_INDEX = mCursor.getColumnIndex("note");

        double SumOfElement = 0;
        // With numeration "items" the line number restarts in each section; with any other value
        // it runs through the whole estimate, so two sections of two lines give 1, 2, 1, 2 or 1,
        // 2, 3, 4.
        String str = PrefsUtil.numeration_smeta();
        int NumElement = 0;

        String old_text = "";

        mCursor.moveToFirst();
        if (!mCursor.isAfterLast()) {
            do {

                long n = mCursor.getLong(ID_CONTENT_INDEX);
                int k = mCursor.getInt(POSITION_INDEX);
                int t = mCursor.getInt(POS_ITEM_INDEX);
                String m = mCursor.getString(ITEM_INDEX);
                String a = mCursor.getString(TEXT_INDEX);
                double b = mCursor.getDouble(QUANTITY_INDEX);
                String c = mCursor.getString(MEASURE_INDEX);
                double d = mCursor.getDouble(PRICE_INDEX);
                long e = mCursor.getLong(NAME_ID_INDEX);
                int f = mCursor.getInt(CHECK_DONE_INDEX);
                double g = mCursor.getFloat(PRICE_OTHER_INDEX);
                double h = mCursor.getDouble(SUM_INDEX);
                int v = mCursor.getInt(VISIBLE_INDEX);
                String vn = mCursor.getString(NOTE_INDEX);

                // A change of item marks a new section: the previous section's footer is emitted
                // first, except before the first section, where old_text is still empty.
                if (!m.equals(old_text)) {
                    if (!old_text.equals("")) {
                        MDSmeta mdNameSumMda = new MDSmeta(SumOfElement, "sum");
                        List.add(mdNameSumMda);
                        SumOfElement = 0;
                    }
                    // The header takes visibility and pos_item from the first line of its section.
                    MDSmeta mdSmeta = new MDSmeta(-1L, m, v, t, "item");
                    List.add(mdSmeta);
                    old_text = m;

                    if (str.equals("items")) {
                        NumElement = 0;
                    }
                }

                ++NumElement;

                /**************conversion**************/
                double h2;
                // With conversion on, the shown price becomes price_other narrowed to float and
                // the line total becomes quantity × price_other; otherwise the stored sum is used.
                if (cured) {
                    d = (float) g;
                    h2 = mCursor.getDouble(QUANTITY_INDEX) * g;
                } else {
                    h2 = h;
                }
                SumOfElement += h2;
                /**************conversion**************/
                if(v==1) {
                    MDSmeta mdSmeta2 = new MDSmeta(n, k, a, b, c, d, h2, e, NumElement, f, g, v, vn, "element");
                    List.add(mdSmeta2);
                }

                // The last row closes the final section, since no later item change will emit its
                // footer.
                if (mCursor.isLast()) {
                    MDSmeta mdNameSumMda = new MDSmeta(SumOfElement, "sum");
                    List.add(mdNameSumMda);
                }

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Materials counterpart of list_job; here price_other is read as a double and shown without
     * narrowing.
     */
    public ArrayList list_mat(long id) {
        ArrayList List = new ArrayList();
        Cursor mCursor = mDataBase.query("Materials", null, null,
                null, "_id", "name_id=" + id,
                "pos_item, position");
        boolean cured = Convert(id);

        int ID_CONTENT_INDEX = mCursor.getColumnIndex("_id");
        int POSITION_INDEX = mCursor.getColumnIndex("position");
        int POS_ITEM_INDEX = mCursor.getColumnIndex("pos_item");
        int ITEM_INDEX = mCursor.getColumnIndex("item");
        int TEXT_INDEX = mCursor.getColumnIndex("text");
        int QUANTITY_INDEX = mCursor.getColumnIndex("quantity");
        int MEASURE_INDEX = mCursor.getColumnIndex("measure");
        int PRICE_INDEX = mCursor.getColumnIndex("price");
        int NAME_ID_INDEX = mCursor.getColumnIndex("name_id");
        int CHECK_DONE_INDEX = mCursor.getColumnIndex("check_done");
        int PRICE_OTHER_INDEX = mCursor.getColumnIndex("price_other");
        int SUM_INDEX = mCursor.getColumnIndex("sum");
        int VISIBLE_INDEX = mCursor.getColumnIndex("visible");
        int NOTE_INDEX = mCursor.getColumnIndex("note");

        double SumOfElement = 0;
        String str = PrefsUtil.numeration_smeta();
        int NumElement = 0;

        String old_text = "";

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {

                long n = mCursor.getLong(ID_CONTENT_INDEX);
                int k = mCursor.getInt(POSITION_INDEX);
                int t = mCursor.getInt(POS_ITEM_INDEX);
                String m = mCursor.getString(ITEM_INDEX);
                String a = mCursor.getString(TEXT_INDEX);
                double b = mCursor.getDouble(QUANTITY_INDEX);
                String c = mCursor.getString(MEASURE_INDEX);
                double d = (mCursor.getDouble(PRICE_INDEX));
                long e = mCursor.getLong(NAME_ID_INDEX);
                int f = mCursor.getInt(CHECK_DONE_INDEX);
                double g = (mCursor.getDouble(PRICE_OTHER_INDEX));
                double h = mCursor.getDouble(SUM_INDEX);
                int v = mCursor.getInt(VISIBLE_INDEX);
                String vn = mCursor.getString(NOTE_INDEX);

                if (!m.equals(old_text)) {
                    if (!old_text.equals("")) {
                        MDSmeta mdNameSumMda = new MDSmeta(SumOfElement, "sum");
                        List.add(mdNameSumMda);
                        SumOfElement = 0;
                    }

                    MDSmeta mdSmeta = new MDSmeta(-1L, m, v, t, "item");
                    List.add(mdSmeta);
                    old_text = m;

                    if (str.equals("items")) {
                        NumElement = 0;
                    }

                }

                ++NumElement;
                double h2;
                /**************conversion**************/
                if (cured) {
                    d = g;
                    h2 = mCursor.getDouble(QUANTITY_INDEX) * g;
                } else {
                    h2 = h;
                }
                SumOfElement += h2;
                /**************conversion**************/
                if(v==1) {
                    MDSmeta mdSmeta2 = new MDSmeta(n, k, a, b, c, d, h2, e, NumElement, f, g, v, vn, "element");
                    List.add(mdSmeta2);
                }

                if (mCursor.isLast()) {
                    MDSmeta mdNameSumMda = new MDSmeta(SumOfElement, "sum");
                    List.add(mdNameSumMda);
                }

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Lists an estimate's reports newest first by sorting _id descending.
     */
    public ArrayList list_reports(long id) {

        Cursor mCursor = mDataBase.query("Smeta_reports", null, null,
                null, "_id", "name_id=" + id, "_id desc");

        ArrayList List = new ArrayList();

        int ID_CONTENT_INDEX = mCursor.getColumnIndex("_id");
        int DATE_INDEX = mCursor.getColumnIndex("date");
        int ITEM_INDEX = mCursor.getColumnIndex("item");
        int NOTE_INDEX = mCursor.getColumnIndex("note");
        int NAME_ID_INDEX = mCursor.getColumnIndex("name_id");

        mCursor.moveToFirst();
        if (!mCursor.isAfterLast()) {
            do {
                long a = mCursor.getLong(ID_CONTENT_INDEX);
                long b = mCursor.getLong(DATE_INDEX);
                int c = mCursor.getInt(ITEM_INDEX);
                String d = mCursor.getString(NOTE_INDEX);
                long e = mCursor.getLong(NAME_ID_INDEX);

                MDReport myRep = new MDReport(a, b, c, d, e);

                List.add(myRep);
            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Searches the work catalogue within a section, grouping by text so identical texts appear
     * once, and orders by the clause held in preferences.
     */
    public ArrayList list_text_job(String item, String text) {

        String sort = PrefsUtil.sorting_price_name();

        Cursor mCursor = mDataBase.query("Base", null, "item = ? AND text LIKE ?",
                new String[]{item, "%" + text + "%"}, "text", null, sort);

        ArrayList List = new ArrayList();

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                long a = mCursor.getLong(mCursor.getColumnIndex("_id"));
                String c = mCursor.getString(mCursor.getColumnIndex("item"));
                String d = mCursor.getString(mCursor.getColumnIndex("text"));
                String e = mCursor.getString(mCursor.getColumnIndex("measure"));
                String f = mCursor.getString(mCursor.getColumnIndex("price"));

                MDBase mdBase = new MDBase (a,c,d,e,f);

                List.add(mdBase);

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Materials counterpart of list_text_job, but without grouping, so identical texts appear as
     * separate entries.
     */
    public ArrayList list_text_mat(String item, String text) {

        String sort = PrefsUtil.sorting_price_name();

        Cursor mCursor = mDataBase.query("Base_materials", null, "item = ? AND text LIKE ?",
                new String[]{item, "%" + text + "%"}, null, null,sort);

        ArrayList List = new ArrayList();

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                long a = mCursor.getLong(mCursor.getColumnIndex("_id"));
                String c = mCursor.getString(mCursor.getColumnIndex("item"));
                String d = mCursor.getString(mCursor.getColumnIndex("text"));
                String e = mCursor.getString(mCursor.getColumnIndex("measure"));
                String f = mCursor.getString(mCursor.getColumnIndex("price"));

                MDBase mdBase = new MDBase (a,c,d,e,f);

                List.add(mdBase);

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Sets the position of one line in the named table and returns the number of updated rows; the
     * table name is used as given.
     */
    public int move(String table, long id, int value) {
        ContentValues values = new ContentValues();
        values.put("position", value);
        String [] col = {String.valueOf(id)};
        return mDataBase.update(table, values, "_id = ?", col);
    }
    // swaps the section with its neighbour below (value < 0) or above
    public void moveItem(String table, long name_id, String item, int value) {
        // The section's current number is read from its first row; a section with no rows leaves
        // everything unchanged.
        ContentValues values = new ContentValues();
        Cursor mCursor = mDataBase.query(table, null, "name_id = ? AND item = ?",
                new String[]{String.valueOf(name_id), String.valueOf(item)}, null, null, "_id");
        if(mCursor.moveToFirst()){
            int v1 = mCursor.getInt(mCursor.getColumnIndex("pos_item"));
            int v2;
            if(value<0){
                Cursor mCursor2 = mDataBase.query(table, null, "name_id = ? AND pos_item = ?",
                        new String[]{String.valueOf(name_id), String.valueOf(v1 + 1)}, null, null, "_id");
                if(mCursor2.moveToFirst()){
                    // The neighbour is set to the section's old number first, and the section,
                    // matched by item rather than by pos_item, is set afterwards, so the neighbour
                    // is not caught by the second update. With v1 = 2, the section below goes from
                    // 3 to 2 and this section from 2 to 3.
                    v2 = v1+1;
                    values.put("pos_item", v1);
                    mDataBase.update(table, values, "name_id = ? AND pos_item = ?",
                            new String[]{String.valueOf(name_id), String.valueOf(v2)});
                    values.put("pos_item", v2);
                    mDataBase.update(table, values, "name_id = ? AND item = ?",
                            new String[]{String.valueOf(name_id), String.valueOf(item)});
                }
                mCursor2.close();
            }else{
                Cursor mCursor3 = mDataBase.query(table, null, "name_id = ? AND pos_item = ?",
                        new String[]{String.valueOf(name_id), String.valueOf(v1 - 1)}, null, null, "_id");
                // When no section holds the neighbouring number, as at the first section, nothing
                // changes.
                if (mCursor3.moveToFirst()){
                    v2 = v1-1;
                    values.put("pos_item", v1);
                    mDataBase.update(table, values, "name_id = ? AND pos_item = ?",
                            new String[]{String.valueOf(name_id), String.valueOf(v2)});
                    values.put("pos_item", v2);
                    mDataBase.update(table, values, "name_id = ? AND item = ?",
                            new String[]{String.valueOf(name_id), String.valueOf(item)});
                }
                mCursor3.close();
            }
        }
        mCursor.close();
    }
    /**
     * Scans the estimates for an exact name match and returns its id, or -1 when none matches.
     */
    public long name_check(String s) {
        long id = -1;
        Cursor mCursor = mDataBase.query("Names", null, null,
                null, null, null, null);
        mCursor.moveToFirst();
        if (!mCursor.isAfterLast()) {
            do {
                String a = mCursor.getString(mCursor.getColumnIndex("name"));
                if (a.equals(s)) {
                    id = mCursor.getLong(mCursor.getColumnIndex("_id"));
                    break;
                }
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return id;
    }
    /**
     * Lists estimates that are not archived (archive 0), not marked paid (payment other than 1)
     * and whose name contains nameText; the sort string from preferences becomes the ORDER BY
     * clause.
     */
    public ArrayList names(String nameText) {
        MDName myRep;
        String sort = PrefsUtil.sorting_smeta_nameDb();

        Cursor mCursor = mDataBase.query("Names", null, "archive = ? AND payment != ? AND name LIKE ?",
                new String[]{String.valueOf(0),String.valueOf(1), "%"+nameText+"%"}, null, null, sort);

        ArrayList List = new ArrayList();

        int ID_CONTENT_INDEX = mCursor.getColumnIndex("_id");
        int DATE_INDEX = mCursor.getColumnIndex("date");
        int MES_NAME_INDEX = mCursor.getColumnIndex("name");
        int RATIO_JOB_INDEX = mCursor.getColumnIndex("ratio");
        int RATIO_MAT_INDEX = mCursor.getColumnIndex("ratio_mat");
        int PAYMENT_INDEX = mCursor.getColumnIndex("payment");
        int OBJECT_INDEX = mCursor.getColumnIndex("object_name");
        int CLIENT_INDEX = mCursor.getColumnIndex("client");
        int CONTRACTOR_INDEX = mCursor.getColumnIndex("contractor");
        int NOTE_INDEX = mCursor.getColumnIndex("note");

        int CONVERSION_INDEX = mCursor.getColumnIndex("conversion");
        int CURRENCY_RATE_INDEX = mCursor.getColumnIndex("currency_rate");
        int CURRENCY_INDEX = mCursor.getColumnIndex("currency");
        int ARCHIVE_INDEX = mCursor.getColumnIndex("archive");
        int RATIO_JOB_VIS_INDEX = mCursor.getColumnIndex("ratio_job_vis");
        int RATIO_MAT_VIS_INDEX = mCursor.getColumnIndex("ratio_mat_vis");
        int PAYMENTS_INDEX = mCursor.getColumnIndex("payments");

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()){
            do {
                long id = mCursor.getLong(ID_CONTENT_INDEX);
                long date = mCursor.getLong(DATE_INDEX);
                String mes_name = mCursor.getString(MES_NAME_INDEX);
                double ratio_job = mCursor.getDouble(RATIO_JOB_INDEX);
                double ratio_mat = mCursor.getDouble(RATIO_MAT_INDEX);
                int payment = mCursor.getInt(PAYMENT_INDEX);
                String object_name = mCursor.getString(OBJECT_INDEX);
                long client = mCursor.getLong(CLIENT_INDEX);
                String contractor = mCursor.getString(CONTRACTOR_INDEX);
                String note = mCursor.getString(NOTE_INDEX);
                int conv = mCursor.getInt(CONVERSION_INDEX);
                double cur_rate = mCursor.getDouble(CURRENCY_RATE_INDEX);
                int cur = mCursor.getInt(CURRENCY_INDEX);
                int arch = mCursor.getInt(ARCHIVE_INDEX);
                int ratio_job_vis = mCursor.getInt(RATIO_JOB_VIS_INDEX);
                int ratio_mat_vis = mCursor.getInt(RATIO_MAT_VIS_INDEX);
                String payments = mCursor.getString(PAYMENTS_INDEX);


                myRep = new MDName (id, date, mes_name,ratio_job , ratio_mat, payment, object_name, client, contractor, note, conv, cur_rate, cur, arch, ratio_job_vis, ratio_mat_vis, payments);
                List.add(myRep);
            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Lists archived estimates (archive 1) whose name contains nameText, whatever their payment
     * flag.
     */
    public ArrayList names_archive(String nameText) {
        MDName myRep;
        String sort = PrefsUtil.sorting_smeta_nameDb();

        Cursor mCursor = mDataBase.query("Names", null, "archive = ? AND name LIKE ?",
                new String[]{String.valueOf(1), "%" + nameText + "%"}, null, null, sort);

        ArrayList List = new ArrayList();

        int ID_CONTENT_INDEX = mCursor.getColumnIndex("_id");
        int DATE_INDEX = mCursor.getColumnIndex("date");
        int MES_NAME_INDEX = mCursor.getColumnIndex("name");
        int RATIO_JOB_INDEX = mCursor.getColumnIndex("ratio");
        int RATIO_MAT_INDEX = mCursor.getColumnIndex("ratio_mat");
        int PAYMENT_INDEX = mCursor.getColumnIndex("payment");
        int OBJECT_INDEX = mCursor.getColumnIndex("object_name");
        int CLIENT_INDEX = mCursor.getColumnIndex("client");
        int CONTRACTOR_INDEX = mCursor.getColumnIndex("contractor");
        int NOTE_INDEX = mCursor.getColumnIndex("note");
        int CONVERSION_INDEX = mCursor.getColumnIndex("conversion");
        int CURRENCY_RATE_INDEX = mCursor.getColumnIndex("currency_rate");
        int CURRENCY_INDEX = mCursor.getColumnIndex("currency");
        int ARCHIVE_INDEX = mCursor.getColumnIndex("archive");
        int RATIO_JOB_VIS_INDEX = mCursor.getColumnIndex("ratio_job_vis");
        int RATIO_MAT_VIS_INDEX = mCursor.getColumnIndex("ratio_mat_vis");
        int PAYMENTS_INDEX = mCursor.getColumnIndex("payments");

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                long id = mCursor.getLong(ID_CONTENT_INDEX);
                long date = mCursor.getLong(DATE_INDEX);
                String mes_name = mCursor.getString(MES_NAME_INDEX);
                double ratio_job = mCursor.getDouble(RATIO_JOB_INDEX);
                double ratio_mat = mCursor.getDouble(RATIO_MAT_INDEX);
                int payment= mCursor.getInt(PAYMENT_INDEX);
                String object_name = mCursor.getString(OBJECT_INDEX);
                long client = mCursor.getLong(CLIENT_INDEX);
                String contractor = mCursor.getString(CONTRACTOR_INDEX);
                String note = mCursor.getString(NOTE_INDEX);
                int conv = mCursor.getInt(CONVERSION_INDEX);
                double cur_rate = mCursor.getDouble(CURRENCY_RATE_INDEX);
                int cur = mCursor.getInt(CURRENCY_INDEX);
                int arch = mCursor.getInt(ARCHIVE_INDEX);
                int ratio_job_vis = mCursor.getInt(RATIO_JOB_VIS_INDEX);
                int ratio_mat_vis = mCursor.getInt(RATIO_MAT_VIS_INDEX);
                String payments = mCursor.getString(PAYMENTS_INDEX);


                myRep = new MDName (id, date, mes_name,ratio_job , ratio_mat, payment, object_name, client, contractor, note, conv, cur_rate, cur, arch, ratio_job_vis, ratio_mat_vis, payments);
                List.add(myRep);
            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }

    /**
     * Lists non-archived estimates marked paid (payment 1), so names and names_pay split active
     * estimates by payment.
     */
    public ArrayList names_pay(String nameText) {
        MDName myRep;
        String sort = PrefsUtil.sorting_smeta_nameDb();

        Cursor mCursor = mDataBase.query("Names", null, "archive = ? AND payment = ? AND name LIKE ?",
                new String[]{String.valueOf(0), String.valueOf(1), "%" + nameText + "%"}, null, null, sort);

        ArrayList List = new ArrayList();

        int ID_CONTENT_INDEX = mCursor.getColumnIndex("_id");
        int DATE_INDEX = mCursor.getColumnIndex("date");
        int MES_NAME_INDEX = mCursor.getColumnIndex("name");
        int RATIO_JOB_INDEX = mCursor.getColumnIndex("ratio");
        int RATIO_MAT_INDEX = mCursor.getColumnIndex("ratio_mat");
        int PAYMENT_INDEX = mCursor.getColumnIndex("payment");
        int OBJECT_INDEX = mCursor.getColumnIndex("object_name");
        int CLIENT_INDEX = mCursor.getColumnIndex("client");
        int CONTRACTOR_INDEX = mCursor.getColumnIndex("contractor");
        int NOTE_INDEX = mCursor.getColumnIndex("note");
        int CONVERSION_INDEX = mCursor.getColumnIndex("conversion");
        int CURRENCY_RATE_INDEX = mCursor.getColumnIndex("currency_rate");
        int CURRENCY_INDEX = mCursor.getColumnIndex("currency");
        int ARCHIVE_INDEX = mCursor.getColumnIndex("archive");
        int RATIO_JOB_VIS_INDEX = mCursor.getColumnIndex("ratio_job_vis");
        int RATIO_MAT_VIS_INDEX = mCursor.getColumnIndex("ratio_mat_vis");
        int PAYMENTS_INDEX = mCursor.getColumnIndex("payments");

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                long id = mCursor.getLong(ID_CONTENT_INDEX);
                long date = mCursor.getLong(DATE_INDEX);
                String mes_name = mCursor.getString(MES_NAME_INDEX);
                double ratio_job = mCursor.getDouble(RATIO_JOB_INDEX);
                double ratio_mat = mCursor.getDouble(RATIO_MAT_INDEX);
                int payment= mCursor.getInt(PAYMENT_INDEX);
                String object_name = mCursor.getString(OBJECT_INDEX);
                long client = mCursor.getLong(CLIENT_INDEX);
                String contractor = mCursor.getString(CONTRACTOR_INDEX);
                String note = mCursor.getString(NOTE_INDEX);
                int conv = mCursor.getInt(CONVERSION_INDEX);
                double cur_rate = mCursor.getDouble(CURRENCY_RATE_INDEX);
                int cur = mCursor.getInt(CURRENCY_INDEX);
                int arch = mCursor.getInt(ARCHIVE_INDEX);
                int ratio_job_vis = mCursor.getInt(RATIO_JOB_VIS_INDEX);
                int ratio_mat_vis = mCursor.getInt(RATIO_MAT_VIS_INDEX);
                String payments = mCursor.getString(PAYMENTS_INDEX);


                myRep = new MDName (id, date, mes_name,ratio_job , ratio_mat, payment, object_name, client, contractor, note, conv, cur_rate, cur, arch, ratio_job_vis, ratio_mat_vis, payments);
                List.add(myRep);
            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Builds the same header, element and sum layout as list_job for output, but adds each line
     * whether visible or not.
     */
    public ArrayList out_list_job(long id) {
        ArrayList List = new ArrayList();

        Cursor mCursor = mDataBase.query("Smeta", null, null,
                null, "_id", "name_id = " + id,
                "pos_item, position");
        boolean cured = Convert(id);

        int ID_CONTENT_INDEX = mCursor.getColumnIndex("_id");
        int POSITION_INDEX = mCursor.getColumnIndex("position");
        int POS_ITEM_INDEX = mCursor.getColumnIndex("pos_item");
        int ITEM_INDEX = mCursor.getColumnIndex("item");
        int TEXT_INDEX = mCursor.getColumnIndex("text");
        int QUANTITY_INDEX = mCursor.getColumnIndex("quantity");
        int MEASURE_INDEX = mCursor.getColumnIndex("measure");
        int PRICE_INDEX = mCursor.getColumnIndex("price");
        int NAME_ID_INDEX = mCursor.getColumnIndex("name_id");
        int CHECK_DONE_INDEX = mCursor.getColumnIndex("check_done");
        int PRICE_OTHER_INDEX = mCursor.getColumnIndex("price_other");
        int SUM_INDEX = mCursor.getColumnIndex("sum");
        int VISIBLE_INDEX = mCursor.getColumnIndex("visible");
        int NOTE_INDEX = mCursor.getColumnIndex("note");

        double SumOfElement = 0;
        String str = PrefsUtil.numeration_smeta();
        int NumElement = 0;

        String old_text = "";

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {

                long n = mCursor.getLong(ID_CONTENT_INDEX);
                int k = mCursor.getInt(POSITION_INDEX);
                int t = mCursor.getInt(POS_ITEM_INDEX);
                String m = mCursor.getString(ITEM_INDEX);
                String a = mCursor.getString(TEXT_INDEX);
                double b = (mCursor.getDouble(QUANTITY_INDEX));
                String c = mCursor.getString(MEASURE_INDEX);
                double d = (mCursor.getDouble(PRICE_INDEX));
                long e = mCursor.getLong(NAME_ID_INDEX);
                int f = mCursor.getInt(CHECK_DONE_INDEX);
                double g = (mCursor.getDouble(PRICE_OTHER_INDEX));
                double h = mCursor.getDouble(SUM_INDEX);
                int v = mCursor.getInt(VISIBLE_INDEX);
                String vn = mCursor.getString(NOTE_INDEX);

                if (!m.equals(old_text)) {

                    if (!old_text.equals("")) {
                        MDSmeta mdNameSumMda = new MDSmeta(SumOfElement, "sum");
                        List.add(mdNameSumMda);
                        SumOfElement = 0;
                    }

                    MDSmeta mdSmeta = new MDSmeta(-1L, m, v, t, "item");
                    List.add(mdSmeta);
                    old_text = m;


                    if (str.equals("items")) {
                        NumElement = 0;
                    }
                }

                ++NumElement;
                double h2;
                /**************conversion**************/
                if (cured) {
                    d = g;
                    h2 = mCursor.getDouble(QUANTITY_INDEX) * g;
                } else {
                    h2 = h;
                }
                SumOfElement += h2;
                /**************conversion**************/
                MDSmeta mdSmeta2 = new MDSmeta(n, k, a, b, c, d, h2, e, NumElement, f, g, v, vn, "element");
                List.add(mdSmeta2);

                if (mCursor.isLast()) {
                    MDSmeta mdNameSumMda = new MDSmeta(SumOfElement, "sum");
                    List.add(mdNameSumMda);
                }

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Materials counterpart of out_list_job.
     */
    public ArrayList out_list_mat(long id) {
        ArrayList List = new ArrayList();

        Cursor mCursor = mDataBase.query("Materials", null, null,
                null, "_id", "name_id=" + id,
                "pos_item, position");
        boolean cured = Convert(id);

        int ID_CONTENT_INDEX = mCursor.getColumnIndex("_id");
        int POSITION_INDEX = mCursor.getColumnIndex("position");
        int POS_ITEM_INDEX = mCursor.getColumnIndex("pos_item");
        int ITEM_INDEX = mCursor.getColumnIndex("item");
        int TEXT_INDEX = mCursor.getColumnIndex("text");
        int QUANTITY_INDEX = mCursor.getColumnIndex("quantity");
        int MEASURE_INDEX = mCursor.getColumnIndex("measure");
        int PRICE_INDEX = mCursor.getColumnIndex("price");
        int NAME_ID_INDEX = mCursor.getColumnIndex("name_id");
        int CHECK_DONE_INDEX = mCursor.getColumnIndex("check_done");
        int PRICE_OTHER_INDEX = mCursor.getColumnIndex("price_other");
        int SUM_INDEX = mCursor.getColumnIndex("sum");
        int VISIBLE_INDEX = mCursor.getColumnIndex("visible");
        int NOTE_INDEX = mCursor.getColumnIndex("note");

        double SumOfElement = 0;
        String str = PrefsUtil.numeration_smeta();
        int NumElement = 0;

        String old_text = "";

        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {

                long n = mCursor.getLong(ID_CONTENT_INDEX);
                int k = mCursor.getInt(POSITION_INDEX);
                int t = mCursor.getInt(POS_ITEM_INDEX);
                String m = mCursor.getString(ITEM_INDEX);
                String a = mCursor.getString(TEXT_INDEX);
                double b = mCursor.getDouble(QUANTITY_INDEX);
                String c = mCursor.getString(MEASURE_INDEX);
                double d = (mCursor.getDouble(PRICE_INDEX));
                long e = mCursor.getLong(NAME_ID_INDEX);
                int f = mCursor.getInt(CHECK_DONE_INDEX);
                double g = (mCursor.getDouble(PRICE_OTHER_INDEX));
                double h = mCursor.getDouble(SUM_INDEX);
                int v = mCursor.getInt(VISIBLE_INDEX);
                String vn = mCursor.getString(NOTE_INDEX);

                if (!m.equals(old_text)) {

                    if (!old_text.equals("")) {
                        MDSmeta mdNameSumMda = new MDSmeta(SumOfElement, "sum");
                        List.add(mdNameSumMda);
                        SumOfElement = 0;
                    }

                    MDSmeta mdSmeta = new MDSmeta(-1L, m, v, t, "item");
                    List.add(mdSmeta);
                    old_text = m;


                    if (str.equals("items")) {
                        NumElement = 0;
                    }
                }

                ++NumElement;
                double h2;
                /**************conversion**************/
                if (cured) {
                    d = g;
                    h2 = mCursor.getDouble(QUANTITY_INDEX) * g;
                } else {
                    h2 = h;
                }
                SumOfElement += h2;
                /**************conversion**************/
                MDSmeta mdSmeta2 = new MDSmeta(n, k, a, b, c, d, h2, e, NumElement, f, g, v, vn, "element");
                List.add(mdSmeta2);

                if (mCursor.isLast()) {
                    MDSmeta mdNameSumMda = new MDSmeta(SumOfElement, "sum");
                    List.add(mdNameSumMda);
                }

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return List;
    }
    /**
     * Sets the payment flag that names and names_pay filter on.
     */
    public void pay_update(long id, int payment) {
        ContentValues cv = new ContentValues();
        cv.put("payment", payment);
        mDataBase.update("Names", cv, "_id = ?",
                new String[]{String.valueOf(id)});
    }
    /**
     * Returns the share of the estimate's work lines marked done as a whole percent. The division
     * happens in int before assignment, so 1 done of 3 gives 100 / 3 = 33, not 33.33; with no done
     * lines it returns 0 without dividing, which also covers an empty estimate.
     */
    public float percent_done_job(long id) {

        Cursor mCursor = mDataBase.query("Smeta", null, null,
                null, "_id", "name_id=" + id, "_id");
        int percent = 0;
        float currentPercent = 0;

        int DONE_INDEX = mCursor.getColumnIndex("check_done");
        int count = mCursor.getCount();
        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                int done = mCursor.getInt(DONE_INDEX);
                if(done==1){
                    ++percent;
                }
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        if(percent==0){
            currentPercent = 0;
        }else currentPercent = (percent*100)/count;

        return currentPercent;
    }
    /**
     * Materials counterpart of percent_done_job.
     */
    public float percent_done_mat(long id) {

        Cursor mCursor = mDataBase.query("Materials", null, null,
                null, "_id", "name_id=" + id, "_id");
        int percent = 0;
        float currentPercent = 0;

        int DONE_INDEX = mCursor.getColumnIndex("check_done");
        int count = mCursor.getCount();
        mCursor.moveToFirst();

        if (!mCursor.isAfterLast()) {
            do {
                int done = mCursor.getInt(DONE_INDEX);
                if(done==1){
                    ++percent;
                }
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        if(percent==0){
            currentPercent = 0;
        }else currentPercent = (percent*100)/count;

        return currentPercent;
    }
    /**
     * Stores the work ratio that the sum and label methods read through selectName; 1 or 0 means
     * no scaling.
     */
    public void ratio_job_update(long id, double ratio) {
        ContentValues cv = new ContentValues();
        cv.put("ratio", ratio);
        mDataBase.update("Names", cv, "_id = ?",
                new String[]{String.valueOf(id)});
    }
    public void ratio_mat_update(long id, double ratio) {
        ContentValues cv = new ContentValues();
        cv.put("ratio_mat", ratio);
        mDataBase.update("Names", cv, "_id = ?",
                new String[]{String.valueOf(id)});
    }
    /**
     * Exports the materials catalogue as lines of item;text;measure;price sorted by section,
     * turning the decimal point back into a comma, the reverse of the conversion in insertBaseMat,
     * so "12.5" is written as "12,5".
     */
    public StringBuilder saveBase(){
        Cursor mCursor = mDataBase.query("Base_materials", null, null,
                null, null, null, "item");

        StringBuilder exportVar = new StringBuilder();
        mCursor.moveToFirst();
        if (!mCursor.isAfterLast()) {
            do {
                String group = mCursor.getString(mCursor.getColumnIndex("item"));
                String name = mCursor.getString(mCursor.getColumnIndex("text"));
                String measure = mCursor.getString(mCursor.getColumnIndex("measure"));
                String price = mCursor.getString(mCursor.getColumnIndex("price")).replace(".",",");

                exportVar.append(group + ";" + name + ";" + measure + ";" + price + "\n");
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return exportVar;
    }
    /**
     * Applies the same export to the work catalogue.
     */
    public StringBuilder savePrice(){
        Cursor mCursor = mDataBase.query("Base", null, null,
                null, null, null, "item");

        StringBuilder exportVar = new StringBuilder();
        mCursor.moveToFirst();
        if (!mCursor.isAfterLast()) {
            do {
                String group = mCursor.getString(mCursor.getColumnIndex("item"));
                String name = mCursor.getString(mCursor.getColumnIndex("text"));
                String measure = mCursor.getString(mCursor.getColumnIndex("measure"));
                String price = mCursor.getString(mCursor.getColumnIndex("price")).replace(".",",");

                exportVar.append(group + ";" + name + ";" + measure + ";" + price + "\n");
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return exportVar;
    }
    /**
     * Loads one materials catalogue entry; the id must exist, since the row is read right after
     * moveToFirst without a check.
     */
    public MDBase selectBASE(long _Id) {
        Cursor mCursor = mDataBase.query("Base_materials", null, "_id = ?",
                new String[]{String.valueOf(_Id)}, null, null, null);
        mCursor.moveToFirst();

        String g = mCursor.getString(mCursor.getColumnIndex("item"));
        String h = mCursor.getString(mCursor.getColumnIndex("text"));
        String q = mCursor.getString(mCursor.getColumnIndex("measure"));
        String r = mCursor.getString(mCursor.getColumnIndex("price"));

        mCursor.close();
        return new MDBase (_Id, g, h, q, r);
    }
    /**
     * Id -1 is the default client written by deleteClient and setClients, so it gets an empty
     * client without a query.
     */
    public MDClient selectClient(long _Id) {

        if(_Id==-1) return new MDClient(_Id,"","","","","","");
        Cursor mCursor = mDataBase.query("Clients", null, "_id = ?",
                new String[]{String.valueOf(_Id)}, null, null, null);
        mCursor.moveToFirst();

        String b = mCursor.getString(mCursor.getColumnIndex("client"));
        String c = mCursor.getString(mCursor.getColumnIndex("client_address1"));
        String d = mCursor.getString(mCursor.getColumnIndex("client_email"));
        String e = mCursor.getString(mCursor.getColumnIndex("client_phone1"));
        String f = mCursor.getString(mCursor.getColumnIndex("client_phone2"));
        String g = mCursor.getString(mCursor.getColumnIndex("client_phone3"));

        mCursor.close();
        return new MDClient(_Id, b, c, d, e, f, g);
    }
    /**
     * Loads one work line by id, which must exist; price_other is read as float here.
     */
    public MDSmeta selectJob(long _Id) {
        Cursor mCursor = mDataBase.query("Smeta", null, "_id = ?",
                new String[]{String.valueOf(_Id)}, null, null, null);
        mCursor.moveToFirst();

        int b = mCursor.getInt(mCursor.getColumnIndex("position"));
        String c = mCursor.getString(mCursor.getColumnIndex("text"));
        double d = mCursor.getDouble(mCursor.getColumnIndex("quantity"));
        String e = mCursor.getString(mCursor.getColumnIndex("measure"));
        double f = mCursor.getDouble(mCursor.getColumnIndex("price"));
        double g = mCursor.getDouble(mCursor.getColumnIndex("sum"));
        String h = mCursor.getString(mCursor.getColumnIndex("item"));
        long q = mCursor.getLong(mCursor.getColumnIndex("name_id"));
        int r = mCursor.getInt(mCursor.getColumnIndex("check_done"));
        float s = mCursor.getFloat(mCursor.getColumnIndex("price_other"));
        int d1 = mCursor.getInt(mCursor.getColumnIndex("pos_item"));
        String ns = mCursor.getString(mCursor.getColumnIndex("note"));

        mCursor.close();
        return new MDSmeta(_Id, b, c, d, e, f, g, h, q, r, s, d1, ns);
    }
    /**
     * Loads one material line by id, which must exist; here price is read as float and price_other
     * as double.
     */
    public MDSmeta selectMat(long _Id) {
        Cursor mCursor = mDataBase.query("Materials", null, "_id = ?",
                new String[]{String.valueOf(_Id)}, null, null, null);
        mCursor.moveToFirst();

        int b = mCursor.getInt(mCursor.getColumnIndex("position"));
        String c = mCursor.getString(mCursor.getColumnIndex("text"));
        double d = mCursor.getDouble(mCursor.getColumnIndex("quantity"));
        String e = mCursor.getString(mCursor.getColumnIndex("measure"));
        float f = mCursor.getFloat(mCursor.getColumnIndex("price"));
        double g = mCursor.getDouble(mCursor.getColumnIndex("sum"));
        String h = mCursor.getString(mCursor.getColumnIndex("item"));
        long q = mCursor.getLong(mCursor.getColumnIndex("name_id"));
        int r = mCursor.getInt(mCursor.getColumnIndex("check_done"));
        double s = mCursor.getDouble(mCursor.getColumnIndex("price_other"));
        int d1 = mCursor.getInt(mCursor.getColumnIndex("pos_item"));
        String ns = mCursor.getString(mCursor.getColumnIndex("note"));


        mCursor.close();
        return new MDSmeta(_Id, b, c, d, e, f, g, h, q, r, s, d1, ns);
    }
    /**
     * Loads every setting of an estimate; most other methods reach the ratio, conversion and
     * visibility flags through it. The id must exist. Ratios and the currency rate are read as
     * float.
     */
    public MDName selectName(long _Id) {
        Cursor mCursor = mDataBase.query("Names", null, "_id = ?",
                new String[]{String.valueOf(_Id)}, null, null, "date");
        mCursor.moveToFirst();
        long b = mCursor.getLong(mCursor.getColumnIndex("date"));
        String c = mCursor.getString(mCursor.getColumnIndex("name"));
        float d = mCursor.getFloat(mCursor.getColumnIndex("ratio"));
        float k = mCursor.getFloat(mCursor.getColumnIndex("ratio_mat"));
        int z = mCursor.getInt(mCursor.getColumnIndex("payment"));
        String e = mCursor.getString(mCursor.getColumnIndex("object_name"));
        long f = mCursor.getLong(mCursor.getColumnIndex("client"));
        String g = mCursor.getString(mCursor.getColumnIndex("contractor"));
        String h = mCursor.getString(mCursor.getColumnIndex("note"));
        int j = mCursor.getInt(mCursor.getColumnIndex("conversion"));
        float l = mCursor.getFloat(mCursor.getColumnIndex("currency_rate"));
        int m = mCursor.getInt(mCursor.getColumnIndex("currency"));
        int s = mCursor.getInt(mCursor.getColumnIndex("archive"));
        int ratio_job_vis = mCursor.getInt(mCursor.getColumnIndex("ratio_job_vis"));
        int ratio_mat_vis = mCursor.getInt(mCursor.getColumnIndex("ratio_mat_vis"));
        String payments = mCursor.getString(mCursor.getColumnIndex("payments"));

        mCursor.close();
        return new MDName(_Id, b, c, d, k, z, e, f, g, h, j, l, m, s, ratio_job_vis, ratio_mat_vis, payments);
    }
    /**
     * Loads only the conversion flag, currency rate and currency index of an estimate.
     */
    public MDName selectNameCur(long _Id) {
        Cursor mCursor = mDataBase.query("Names", null, "_id = ?",
                new String[]{String.valueOf(_Id)}, null, null, "date");
        mCursor.moveToFirst();
        int j = mCursor.getInt(mCursor.getColumnIndex("conversion"));
        float l = mCursor.getFloat(mCursor.getColumnIndex("currency_rate"));
        int m = mCursor.getInt(mCursor.getColumnIndex("currency"));

        mCursor.close();
        return new MDName(_Id, j, l, m);
    }
    public MDBase selectPRICE(long _Id) {
        Cursor mCursor = mDataBase.query("Base", null, "_id = ?",
                new String[]{String.valueOf(_Id)}, null, null, null);
        mCursor.moveToFirst();

        String g = mCursor.getString(mCursor.getColumnIndex("item"));
        String h = mCursor.getString(mCursor.getColumnIndex("text"));
        String q = mCursor.getString(mCursor.getColumnIndex("measure"));
        String r = mCursor.getString(mCursor.getColumnIndex("price"));

        mCursor.close();
        return new MDBase (_Id, g, h, q, r);
    }
    /**
     * Returns the raw payments text of an estimate, which is null when the column holds NULL.
     */
    public String selectPay(long _Id) {
        Cursor mCursor = mDataBase.query("Names", null , "_id = ?",
                new String[]{String.valueOf(_Id)}, null, null, "date");
        mCursor.moveToFirst();
        String b = mCursor.getString(mCursor.getColumnIndex("payments"));
        mCursor.close();
        return b;
    }
    // fills in defaults for empty columns of older records
    public void set() {
        // Rows are walked in _id order, and each empty column found is written with its own
        // update.
        Cursor source = mDataBase.query("Names", null, null,
                null, null, null, "_id");

        ContentValues cv = new ContentValues();
        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                // Cleared per row so that a value put for an earlier row is not written to this
                // one; within a row, later updates repeat the columns already put.
                cv.clear();

                if (source.getString(source.getColumnIndex("ratio")) == null) {
                    cv.put("ratio", "1");
                    mDataBase.update("Names", cv, "_id = ?",
                            new String[]{source.getString(source.getColumnIndex("_id"))});
                }
                if (source.getString(source.getColumnIndex("payment")) == null) {
                    cv.put("payment", "0");
                    mDataBase.update("Names", cv, "_id = ?",
                            new String[]{source.getString(source.getColumnIndex("_id"))});
                }
                if (source.getString(source.getColumnIndex("contractor")) == null) {
                    cv.put("contractor", "");
                    mDataBase.update("Names", cv, "_id = ?",
                            new String[]{source.getString(source.getColumnIndex("_id"))});
                }
                if (source.getString(source.getColumnIndex("note")) == null) {
                    cv.put("note", "");
                    mDataBase.update("Names", cv, "_id = ?",
                            new String[]{source.getString(source.getColumnIndex("_id"))});
                }
                // An estimate with a null or empty client gets -1, the default client.
                if (source.getString(source.getColumnIndex("client")) == null || source.getString(source.getColumnIndex("client")).equals("")) {
                    cv.put("client", -1);
                    mDataBase.update("Names", cv, "_id = ?",
                            new String[]{source.getString(source.getColumnIndex("_id"))});
                }


            } while (source.moveToNext());
        }
        source.close();
    }
    /**
     * Upgrades older lines: work lines without a section get the default section name and pos_item
     * 1, and material lines without a note get an empty string.
     */
    public void set2() {

        Cursor source = mDataBase.query("Smeta", null, null,
                null, null, null, "_id");


        ContentValues cv = new ContentValues();


        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {

                if (source.getString(source.getColumnIndex("item")) == null) {
                    cv.put("item", "ОБЩИЙ РАЗДЕЛ");
                    cv.put("pos_item", "1");
                    mDataBase.update("Smeta", cv, "_id = ?",
                            new String[]{source.getString(source.getColumnIndex("_id"))});
                }


            } while (source.moveToNext());
        }
        source.close();

        Cursor source2 = mDataBase.query("Materials", null, null,
                null, null, null, "_id");


        ContentValues cv2 = new ContentValues();


        source2.moveToFirst();
        if (!source2.isAfterLast()) {
            do {

                if (source2.getString(source2.getColumnIndex("note")) == null) {
                    cv2.put("note", "");
                    mDataBase.update("Materials", cv2, "_id = ?",
                            new String[]{source2.getString(source2.getColumnIndex("_id"))});
                }


            } while (source2.moveToNext());
        }
        source2.close();
    }
    /**
     * Replaces a stored work ratio of 0 with 1.
     */
    public void set3() {

        Cursor source = mDataBase.query("Names", null, null,
                null, null, null, "_id");

        ContentValues cv = new ContentValues();
        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                if (source.getFloat(source.getColumnIndex("ratio")) == 0) {
                    cv.put("ratio", "1");
                    mDataBase.update("Names", cv, "_id = ?",
                            new String[]{source.getString(source.getColumnIndex("_id"))});
                }


            } while (source.moveToNext());
        }
        source.close();
    }
    // moves client names stored in Names into the Clients table and replaces them with ids
    public void setClients() {
        // Rows are ordered by client so equal names are adjacent, letting one inserted Clients row
        // serve every estimate with that name.
        Cursor source = mDataBase.query("Names", null, null,
                null, null, null, "client");
        ContentValues cv = new ContentValues();
        String old_clientName = "";
        long old_id = -1;

        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                long clientId;
                String clientName = source.getString(source.getColumnIndex("client"));

                // A null name maps to -1. An empty name also ends as -1: empty strings sort right
                // after NULLs and old_clientName starts empty, so an empty name matches it and is
                // not inserted.
                if (!(clientName == null)) {
                    if (clientName.equals(old_clientName)) {
                        clientId = old_id;
                    } else {
                        // The same ContentValues serves the insert and the update; the put below
                        // replaces the name with the id before the update.
                        cv.put("client", clientName);
                        clientId = mDataBase.insert("Clients", null, cv);
                        old_clientName = clientName;
                        old_id = clientId;
                    }

                    cv.put("client", clientName.equals("") ? -1 : clientId);
                } else {
                    clientId = -1;
                    cv.put("client", clientId);
                }

                mDataBase.update("Names", cv, "_id = ?",
                        new String[]{source.getString(source.getColumnIndex("_id"))});


            } while (source.moveToNext());
        }
        source.close();
    }
    // rewrites stored payments with readable keys in Gson format
    public void setGson() {

        // Converts each estimate's payments JSON from objects keyed a, b, c, d into objects keyed
        // note, date, value and currency, serialised with Gson. A row whose text raises
        // JSONException is left as it was, as is a row with an empty array.
        Cursor source = mDataBase.query("Names", null, null,
                null, null, null, null);


        ContentValues cv = new ContentValues();


        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                ArrayList<HashMap<String, Object>> items = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(source.getString(source.getColumnIndex("payments")));
                    HashMap<String, Object> item;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        item = new HashMap<>();
                        item.put("note", jsonObject.getString("a"));
                        // The b field must be an integer; otherwise getInt throws JSONException
                        // and the whole row keeps its old text.
                        item.put("date", jsonObject.getInt("b"));
                        item.put("value", jsonObject.getString("c"));
                        item.put("currency", jsonObject.getString("d"));

                        items.add(item);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    items.clear();
                }

                // Only rows that produced entries are rewritten.
                if(!(items.size()==0)){
                    Gson gson = new Gson();
                    cv.put("payments", gson.toJson(items));
                    mDataBase.update("Names", cv, "_id = ?",
                            new String[]{source.getString(source.getColumnIndex("_id"))});
                }
            } while (source.moveToNext());
        }
        source.close();

    }
    /**
     * Copies the object and main_id values of estimates that have both into their work and
     * material lines that lack either. The | operator evaluates both null checks, and both columns
     * are written together.
     */
    public void setObj() {
        Cursor source = mDataBase.query("Names", null, "object NOT NULL AND " + MAIN_ID +" NOT NULL",
                null, null, null, null);

        ContentValues cv = new ContentValues();

        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                long nameId = source.getLong(source.getColumnIndex("_id"));
                Cursor mdWestCursor = mDataBase.query("Smeta", null, "name_id = ?",
                        new String[]{String.valueOf(nameId)}, null, null, null);
                mdWestCursor.moveToFirst();
                if (!mdWestCursor.isAfterLast()) {
                    do {
                        if (mdWestCursor.isNull(mdWestCursor.getColumnIndex(MAIN_ID))
                                |mdWestCursor.isNull(mdWestCursor.getColumnIndex("object"))) {
                            cv.put(MAIN_ID, source.getLong(source.getColumnIndex(MAIN_ID)));
                            cv.put("object", source.getLong(source.getColumnIndex("object")));
                            mDataBase.update("Smeta", cv, "_id = ?",
                                    new String[]{mdWestCursor.getString(mdWestCursor.getColumnIndex("_id"))});
                        }


                    } while (mdWestCursor.moveToNext());
                }

                mdWestCursor.close();

                Cursor mdMatCursor = mDataBase.query("Materials", null, "name_id = ?",
                        new String[]{String.valueOf(nameId)}, null, null, null);
                mdMatCursor.moveToFirst();
                if (!mdMatCursor.isAfterLast()) {
                    do {

                        if (mdMatCursor.isNull(mdMatCursor.getColumnIndex(MAIN_ID))
                                |mdMatCursor.isNull(mdMatCursor.getColumnIndex("object"))) {
                            cv.put(MAIN_ID, source.getLong(source.getColumnIndex(MAIN_ID)));
                            cv.put("object", source.getLong(source.getColumnIndex("object")));
                            mDataBase.update("Materials", cv, "_id = ?",
                                    new String[]{mdMatCursor.getString(mdMatCursor.getColumnIndex("_id"))});
                        }

                    } while (mdMatCursor.moveToNext());
                }

                mdMatCursor.close();


            } while (source.moveToNext());
        }
        source.close();

    }
    /**
     * Renumbers positions in one work section to 1..n. When the section has no lines left,
     * deleteItemSmetaJob is called; its delete removes nothing, and it then renumbers the
     * remaining sections' pos_item, closing the gap the empty section left.
     */
    public void setPosJ(long name_id, String item) {
        Cursor source = mDataBase.query("Smeta", null, "name_id = ? AND item = ?",
                new String[]{String.valueOf(name_id),item},
                null, null, "position");


        ContentValues cv = new ContentValues();
        if(source.getCount() == 0){
            this.deleteItemSmetaJob(name_id, item);
        }

        source.moveToFirst();
        if (!source.isAfterLast()) {
            int iterator = 0;
            do {
                cv.put("position", ++iterator);
                mDataBase.update("Smeta", cv, "_id = ?",
                        new String[]{source.getString(source.getColumnIndex("_id"))});


            } while (source.moveToNext());
        }
        source.close();
    }
    /**
     * Materials counterpart of setPosJ.
     */
    public void setPosM(long name_id, String item) {
        Cursor source = mDataBase.query("Materials", null, "name_id = ? AND item = ?",
                new String[]{String.valueOf(name_id),item},
                null, null, "position");


        ContentValues cv = new ContentValues();
        if(source.getCount() == 0){
            this.deleteItemSmetaMat(name_id, item);
        }

        source.moveToFirst();
        if (!source.isAfterLast()) {
            int iterator = 0;
            do {
                cv.put("position", ++iterator);
                mDataBase.update("Materials", cv, "_id = ?",
                        new String[]{source.getString(source.getColumnIndex("_id"))});


            } while (source.moveToNext());
        }
        source.close();
    }
    /**
     * Adds up prepayments from the payments text: it is split on the ¦ separator into entries,
     * each entry on the ￫ separator, and the third field is parsed as a number and passed through
     * BigD.d. An empty string gives 0; each entry needs at least three fields with a numeric
     * third.
     */
    public double sum_prepay(long id) {
        double sum = 0;
        String payments = selectPay(id);
        int pay_len = payments.length();
        if(pay_len!=0) {
            String[] pay = payments.split("¦");
            for (String s : pay) {
                String[] some_prepay = s.split("￫");
                double prepay_sum = Double.parseDouble(some_prepay[2]);
                sum = sum + BigD.d(prepay_sum);
            }
        }
        return sum;
    }
    /**
     * Replaces the four catalogue columns of the entry with the given id; the price string is
     * stored as given.
     */
    public void updateBase(MDBase mdBase) {
        ContentValues values = new ContentValues();
        values.put("item", mdBase.getItems());
        values.put("text", mdBase.getText());
        values.put("measure", mdBase.getMeasure());
        values.put("price", mdBase.getPrice());
        mDataBase.update("Base", values, "_id = ?",
                new String[]{String.valueOf(mdBase.getID())});
    }
    public void updateBaseMat(MDBase mdBase) {
        ContentValues values = new ContentValues();
        values.put("item", mdBase.getItems());
        values.put("text", mdBase.getText());
        values.put("measure", mdBase.getMeasure());
        values.put("price", mdBase.getPrice());
        mDataBase.update("Base_materials", values, "_id = ?",
                new String[]{String.valueOf(mdBase.getID())});
    }
    /**
     * Replaces the name and contact columns of one client.
     */
    public void updateClient(MDClient mdClient) {
        ContentValues values = new ContentValues();
        long id = mdClient.getID();
        values.put("client", mdClient.getClient());
        values.put("client_address1", mdClient.getClient_address());
        values.put("client_email", mdClient.getClient_email());
        values.put("client_phone1", mdClient.getClient_phone1());
        values.put("client_phone2", mdClient.getClient_phone2());
        values.put("client_phone3", mdClient.getClient_phone3());

        mDataBase.update("Clients", values, "_id = ?",
                new String[]{String.valueOf(id)});
    }
    /**
     * Writes contractor details to preferences row 1, which Prefs_info creates on first read.
     */
    public void updateContractor(MDPrefs mdPrefs) {
        ContentValues values = new ContentValues();
        values.put("contractor", mdPrefs.getContractor());
        values.put("contractor_address1", mdPrefs.getContractor_address());
        values.put("contractor_email", mdPrefs.getContractor_email());
        values.put("contractor_phone1", mdPrefs.getContractor_phone1());
        values.put("contractor_phone2", mdPrefs.getContractor_phone2());
        values.put("contractor_phone3", mdPrefs.getContractor_phone3());

        mDataBase.update("Preferences", values, "_id = ?",
                new String[]{String.valueOf(1)});
    }
    /**
     * Recomputes price_other for the work and material lines of every estimate, not just one, as
     * price / currency_rate rounded half up to 2 decimals, so price 100 at rate 3 gives 33.33. The
     * division is done in float. A rate of 0 gives an infinite or NaN quotient, which new
     * BigDecimal rejects with NumberFormatException, so the rate must be non-zero.
     */
    public void updateDetails(float currency_rate) {
        Cursor source = mDataBase.query("Smeta", null, null,
                null, null, null, "_id");

        ContentValues cv = new ContentValues();
        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                float price = source.getFloat(source.getColumnIndex("price"));
                BigDecimal bd;

                bd = new BigDecimal(price/currency_rate);
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                cv.put("price_other", bd.doubleValue());

                mDataBase.update("Smeta", cv, "_id = ?",
                        new String[]{source.getString(source.getColumnIndex("_id"))});
            } while (source.moveToNext());
        }
        source.close();
        Cursor source2 = mDataBase.query("Materials", null, null,
                null, null, null, "_id");

        ContentValues cv2 = new ContentValues();
        source2.moveToFirst();
        if (!source2.isAfterLast()) {
            do {
                float price2 = source2.getFloat(source2.getColumnIndex("price"));
                BigDecimal bd2;

                bd2 = new BigDecimal(price2/currency_rate);
                bd2 = bd2.setScale(2, BigDecimal.ROUND_HALF_UP);
                cv2.put("price_other", bd2.doubleValue());

                mDataBase.update("Materials", cv2, "_id = ?",
                        new String[]{source2.getString(source2.getColumnIndex("_id"))});
            } while (source2.moveToNext());
        }
        source2.close();


    }
    /**
     * Renames a work catalogue section. The first update inside the loop already renames every
     * matching row, so later passes match nothing; with no matching rows nothing is written.
     */
    public void updateItem(String item_old, String item_new) {
        Cursor source = mDataBase.query("Base", null, "item = ?",
                new String[]{item_old}, null, null, "_id");

        ContentValues cv = new ContentValues();
        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                cv.put("item", item_new);
                mDataBase.update("Base", cv, "item = ?",
                        new String[]{String.valueOf(item_old)});
            } while (source.moveToNext());
        }
        source.close();
    }
    /**
     * Materials counterpart of updateItem.
     */
    public void updateItemMat(String item_old, String item_new) {
        Cursor source = mDataBase.query("Base_materials", null, "item = ?",
                new String[]{item_old}, null, null, "_id");

        ContentValues cv = new ContentValues();
        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                cv.put("item", item_new);
                mDataBase.update("Base_materials", cv, "item = ?",
                        new String[]{String.valueOf(item_old)});
            } while (source.moveToNext());
        }
        source.close();
    }
    /**
     * Renames a section in the work lines of every estimate, since the update is not limited by
     * name_id.
     */
    public void updateItemSmeta(String item_old, String item_new) {
        Cursor source = mDataBase.query("Smeta", null, "item = ?",
                new String[]{item_old}, null, null, "_id");

        ContentValues cv = new ContentValues();
        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                cv.put("item", item_new);
                mDataBase.update("Smeta", cv, "item = ?",
                        new String[]{String.valueOf(item_old)});
            } while (source.moveToNext());
        }
        source.close();
    }
    public void updateItemSmetaMat(String item_old, String item_new) {
        Cursor source = mDataBase.query("Materials", null, "item = ?",
                new String[]{item_old}, null, null, "_id");

        ContentValues cv = new ContentValues();
        source.moveToFirst();
        if (!source.isAfterLast()) {
            do {
                cv.put("item", item_new);
                mDataBase.update("Materials", cv, "item = ?",
                        new String[]{String.valueOf(item_old)});
            } while (source.moveToNext());
        }
        source.close();
    }
    /**
     * Updates the editable fields of one material line; position, section, pos_item, visibility
     * and done flag keep their stored values.
     */
    public void updateMat(MDSmeta mdWest) {

        ContentValues values = new ContentValues();
        values.put("text", mdWest.getText().replace(";", ""));
        values.put("quantity", mdWest.getQuantity());
        values.put("measure", mdWest.getMeasure().replace(";", ""));
        values.put("price", BigD.d(mdWest.getPrice()));
        values.put("sum", BigD.d(mdWest.getSum()));
        values.put("price_other", BigD.d(mdWest.getPrice_other()));
        values.put("note", mdWest.getNote());
        mDataBase.update("Materials", values, "_id = ?",
                new String[]{String.valueOf(mdWest.getID())});
    }
    /**
     * Updates the header fields of an estimate; ratios, payment, currency and archive flags keep
     * their values.
     */
    public void updateName(MDName mdName) {
        ContentValues values = new ContentValues();
        long id = mdName.getID();

        values.put("date", mdName.getDate());
        values.put("name", mdName.getName());

        values.put("object_name", mdName.getObject());
        values.put("client", mdName.getClient());
        values.put("note", mdName.getNote());
        mDataBase.update("Names", values, "_id = ?",
                new String[]{String.valueOf(id)});
    }
    public void updateNameClient(MDName mdName) {
        ContentValues values = new ContentValues();
        long id = mdName.getID();
        values.put("client", mdName.getClient());
        mDataBase.update("Names", values, "_id = ?",
                new String[]{String.valueOf(id)});
    }
    /**
     * Work-line counterpart of updateMat, writing the same columns.
     */
    public void updateSmeta(MDSmeta mdSmeta) {

        ContentValues values = new ContentValues();
        values.put("text", mdSmeta.getText().replace(";", ""));
        values.put("quantity", mdSmeta.getQuantity());
        values.put("measure", mdSmeta.getMeasure().replace(";", ""));
        values.put("price", BigD.d(mdSmeta.getPrice()));
        values.put("sum", BigD.d(mdSmeta.getSum()));
        values.put("price_other", BigD.d(mdSmeta.getPrice_other()));
        values.put("note", mdSmeta.getNote());
        mDataBase.update("Smeta", values, "_id = ?",
                new String[]{String.valueOf(mdSmeta.getID())});
    }
    /**
     * Toggles a section's visibility: the first returned row's flag is inverted, 0 becoming 1 and
     * any other value 0, and written to every row of the section. The section must have at least
     * one line, since the row is read without checking moveToFirst.
     */
    public void vis_update_job(long name_id, String item) {
        String selection = "name_id = ? AND item = ?";
        String[] args = {String.valueOf(name_id), item};
        Cursor source = mDataBase.query("Smeta", null, selection,
                args, null, null, null);
        source.moveToFirst();
        ContentValues cv = new ContentValues();
        int vis = source.getInt(source.getColumnIndex("visible"));
        int new_vis = vis == 0 ? 1 : 0;
        cv.put("visible", new_vis);
        mDataBase.update("Smeta", cv, selection, args);
        source.close();
    }
    /**
     * Materials counterpart of vis_update_job.
     */
    public void vis_update_mat(long name_id, String item) {
        String selection = "name_id = ? AND item = ?";
        String[] args = {String.valueOf(name_id), item};
        Cursor source = mDataBase.query("Materials", null, selection,
                args, null, null, null);
        source.moveToFirst();
        ContentValues cv = new ContentValues();
        int vis = source.getInt(source.getColumnIndex("visible"));
        int new_vis = vis == 0 ? 1 : 0;
        cv.put("visible", new_vis);
        mDataBase.update("Materials", cv, selection, args);
        source.close();
    }
}
