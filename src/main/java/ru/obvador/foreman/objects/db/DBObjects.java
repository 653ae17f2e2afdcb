/*
 * Wraps one writable SQLite connection to the estimate database and gives the rest of the app
 * typed reads, writes and totals. It covers objects, main estimates (Main_smeta), local estimates
 * (Names), job and material rows, reports, clients, contractors, units and preferences. Every
 * write made through insert, update or delete first calls empty_base and, when Names has rows,
 * constructs an AutoBackup before touching the table. Rows are linked through the object, main_id
 * and name_id columns, which the cascading deletes and the listings follow from an object down to
 * its job and material rows. The currency field is set in the constructor and overwritten by Cur,
 * and the SumTitleLocal methods print whichever value it holds at the time.
 */
package ru.obvador.foreman.objects.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.journal.MDItem;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.objects.adapters.domain.ChildItem1;
import ru.obvador.foreman.objects.adapters.domain.Childs;
import ru.obvador.foreman.objects.adapters.domain.GrouptItem;
import ru.obvador.foreman.objects.adapters.domain.Item1;
import ru.obvador.foreman.objects.adapters.domain.ParentItem1;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.smeta.db.MDClient;
import ru.obvador.foreman.smeta.db.MDContractor;
import ru.obvador.foreman.smeta.db.MDPrefs;
import ru.obvador.foreman.smeta.db.MDSmeta;
import ru.obvador.foreman.smeta.db.MDUnits;
import ru.obvador.foreman.smeta.db.SmetaDBHelper;
import ru.obvador.foreman.tools.filters.BigD;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.EstUtil;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class DBObjects {

	/**
	 * Table names of this database. DATABASE_NAME is also the name handed to AutoBackup on every
	 * guarded write, and the public ones are reachable from other classes.
	 */
	public static final String DATABASE_NAME = "smeta.db";
	public static final String TAB_UNITS = "Units";
	public static final String TAB_MAIN_SMETA = "Main_smeta";
	private static final String TAB_SMETA_JOB = "Smeta";
	private static final String TAB_SMETA_MAT = "Materials";
	private static final String TAB_SMETA_REPORTS = "Smeta_reports";
	private static final String TAB_REPORT_IMAGES = "Report_images";
	public static final String TAB_OBJECTS = "Objects";
	private static final String TAB_CLIENTS = "Clients";
	private static final String TAB_BASE_JOB = "Base";
	private static final String TAB_BASE_MAT = "Base_materials";
	private static final String TAB_CONTRACTORS = "Contractors";
	private static final String TAB_PREFS = "Preferences";
	private static final String TAB_NAMES = "Names";
	/**
	 * Column names shared across tables. The same name, such as ratio, note, archive or sum,
	 * appears in several tables, so each constant is only meaningful together with the table it is
	 * used on.
	 */
	private static final String ID = "_id";
	private static final String NAME = "name";
	public static final String NPD_L_VAR = "npd_locale_var";
	private static final String NPD_VAR = "npd_var";
	private static final String NDS_VAR = "nds_var";
	private static final String RATIO_PRICE = "ratio_price";
	private static final String PREPAY = "prepay";
	private static final String VISIBLE = "visible";
	private static final String POS_ITEM = "pos_item";
	private static final String TYPE = "type";
	private static final String CONTRACTOR_PHONE3 = "contractor_phone3";
	private static final String CONTRACTOR_PHONE2 = "contractor_phone2";
	private static final String CONTRACTOR_PHONE1 = "contractor_phone1";
	private static final String CONTRACTOR_EMAIL = "contractor_email";
	private static final String CONTRACTOR_ADDRESS1 = "contractor_address1";
	private static final String CONTRACTOR_WEBSITE = "contractor_website";
	private static final String CLIENT_WEBSITE = "client_website";
	private static final String CONTRACTOR_ADDRESS2 = "contractor_address2";
	private static final String CLIENT_ADDRESS2 = "client_address2";
	private static final String END_DATE = "end_date";
	private static final String START_DATE = "start_date";
	private static final String NAME_ID = "name_id";
	private static final String CLIENT_PHONE3 = "client_phone3";
	private static final String CLIENT_PHONE2 = "client_phone2";
	private static final String CLIENT_PHONE1 = "client_phone1";
	private static final String CLIENT_EMAIL = "client_email";
	private static final String CLIENT_ADDRESS1 = "client_address1";
	/**
	 * In Clients this column holds the client's name, while updateNameClient and selectMain write
	 * and read it in Main_smeta as a numeric client id.
	 */
	private static final String CLIENT = "client";
	private static final String COMPANY = "company";
	private static final String SUM = "sum";
	private static final String RATIO_JOB_VIS = "ratio_job_vis";
	private static final String RATIO_MAT_VIS = "ratio_mat_vis";
	private static final String RATIO_MAT = "ratio_mat";
	private static final String RATIO_JOB = "ratio_job";
	private static final String IMAGES = "images";
	private static final String CONTRACTOR = "contractor";
	private static final String QUANTITY = "quantity";
	private static final String CHECK_DONE = "check_done";
	private static final String DATE_DONE = "date_done";
	private static final String PAYMENTS = "payments";
	private static final String TEXT = "text";
	private static final String ITEM = "item";
	private static final String URI = "images_uri";
	private static final String THUMB = "thumbnail";
	private static final String NAME_PRICE_MAT = "name_price_mat";
	private static final String NAME_PRICE_JOB = "name_price_job";
	private static final String MEASURE = "measure";
	private static final String PRICE = "price";
	private static final String CURRENCY = "currency";
	private static final String DATE = "date";
	private static final String LOGO = "logo";
	private static final String CONVERSION = "conversion";
	private static final String CUR_RATE = "currency_rate";
	private static final String NUM = "number";
	private static final String POSITION = "position";
	private static final String PATH = "path_uri";
	/**
	 * main_id, name_id and the column named "object" link rows to their parent rows. deleteMain,
	 * deleteNameLocal and deleteObject delete by these columns to cascade.
	 */
	private static final String MAIN_ID = "main_id";
	private static final String OBJECT_NAME = "object_name";
	private static final String NOTE = "note";
	private static final String PAY = "payment";
	private static final String OBJECT_ID = "object";
	private static final String ARCHIVE = "archive";
	private static final String CONTRACTOR_ID = "contractor_id";
	private static final String PRICE_O = "price_other";
	private static final String RATIO = "ratio";
	private static final String RELATION = "relation";
	private static final String UNIT = "unit";
	/**
	 * Public so callers can run their own statements on the same connection; it is opened once in
	 * the constructor and released by close.
	 */
	public SQLiteDatabase mDB;
	private Context ctx;
	/**
	 * Display currency used by SumTitleLocal and SumTitleLocal2. The constructor seeds it from
	 * PrefsUtil, and Cur replaces it with a per-estimate currency when conversion is on.
	 */
	private String currency;

	/**
	 * Opens the writable database through SmetaDBHelper at construction time, so each DBObjects
	 * holds its own connection until close is called.
	 */
	public DBObjects(Context context) {
		this.ctx = context;
		SmetaDBHelper mSM = new SmetaDBHelper(ctx);
		mDB = mSM.getWritableDatabase();
		currency = PrefsUtil.currency();
	}

	/**
	 * Guarded insert: when Names already has rows an AutoBackup is constructed first, then the row
	 * is inserted. Returns the value of SQLiteDatabase.insert, which is the new row id or -1 on
	 * failure.
	 */
	public long insert(String tab, ContentValues cv) {
		if (!empty_base()) new AutoBackup(ctx, DATABASE_NAME);
		return mDB.insert(tab, null, cv);
	}

	/**
	 * Same backup guard as insert, then a plain update. Returns the number of rows changed.
	 */
	public long update(String tab, ContentValues cv, String where, String[] whereArgs) {
		if (!empty_base()) new AutoBackup(ctx, DATABASE_NAME);
		return mDB.update(tab, cv, where, whereArgs);
	}

	/**
	 * Same backup guard as insert. The count of deleted rows is discarded.
	 */
	public void delete(String tab, String where, String[] whereArgs) {
		if (!empty_base()) new AutoBackup(ctx, DATABASE_NAME);
		mDB.delete(tab, where, whereArgs);
	}

	/**
	 * Stores only the date and name. The archive column is left to its table default, and
	 * objects() lists only rows whose archive is 0.
	 */
	public long insertObject(MDObject md){
		ContentValues cv = new ContentValues();
		cv.put(DATE, md.getDate());
		cv.put(NAME, md.getName());
		return insert(TAB_OBJECTS, cv);
	}

	/**
	 * Sets only the header fields. Ratios, tax variants, payments, conversion and note are left to
	 * the table defaults and are changed later by the single-column update methods.
	 */
	public long insertMain(MDMain md) {
		ContentValues cv = new ContentValues();
		cv.put(DATE, md.getDate());
		cv.put(START_DATE, md.getDate_start());
		cv.put(END_DATE, md.getDate_end());
		cv.put(NUM, md.getNum());
		cv.put(NAME, md.getName());
		cv.put(CLIENT, md.getClient());
		cv.put(CONTRACTOR_ID, md.getContractor_id());
		cv.put(OBJECT_ID, md.getObject_id());
		return insert(TAB_MAIN_SMETA, cv);
	}

	/**
	 * Creates a Names row from the local estimate. The date fills date, start_date and end_date
	 * alike, contractor and note start empty, ratio starts at "1" and payment at "0". A main or
	 * object id of 0 is stored as NULL rather than 0; for example main_id 0 with object_id 7 gives
	 * main_id NULL and object 7.
	 */
	public long insertNameLocal(MDNameLocal md) {
		ContentValues cv = new ContentValues();
		cv.put(POSITION, md.getPos());
		cv.put(DATE, md.getDate());
		cv.put(START_DATE, md.getDate());
		cv.put(END_DATE, md.getDate());
		cv.put(NAME, md.getName());
		cv.put(OBJECT_NAME, md.getObject());
		cv.put(CLIENT, md.getClient());
		cv.put(CONTRACTOR, "");
		cv.put(RATIO, "1");
		cv.put(PAY, "0");
		cv.put(NOTE, "");
		cv.put(MAIN_ID, md.getMain_id() == 0 ? null : md.getMain_id());
		cv.put(OBJECT_ID, md.getObject_id() == 0 ? null : md.getObject_id());
		return insert(TAB_NAMES, cv);
	}

	/**
	 * Stores the full contractor card. insertContr and updateContr put the same seven columns, so
	 * a field added to one must be added to the other.
	 */
	public long insertContr(MDContractor md) {
		ContentValues cv = new ContentValues();
		cv.put(CONTRACTOR, md.getName());
		cv.put(CONTRACTOR_ADDRESS1, md.getAddress());
		cv.put(CONTRACTOR_EMAIL, md.getEmail());
		cv.put(CONTRACTOR_PHONE1, md.getPhone1());
		cv.put(CONTRACTOR_PHONE2, md.getPhone2());
		cv.put(CONTRACTOR_PHONE3, md.getPhone3());
		cv.put(CONTRACTOR_WEBSITE, md.getWeb_site());
		return insert(TAB_CONTRACTORS, cv);
	}

	/**
	 * Stores the client name in the client column of Clients. Unlike the contractor card, no
	 * website is written here.
	 */
	public long insertClient(MDClient md) {
		ContentValues cv = new ContentValues();
		cv.put(CLIENT, md.getClientName());
		cv.put(CLIENT_ADDRESS1, md.getClient_address());
		cv.put(CLIENT_EMAIL, md.getClient_email());
		cv.put(CLIENT_PHONE1, md.getClient_phone1());
		cv.put(CLIENT_PHONE2, md.getClient_phone2());
		cv.put(CLIENT_PHONE3, md.getClient_phone3());
		return insert(TAB_CLIENTS, cv);
	}

	/**
	 * Rewrites every contractor card column of the row whose _id equals md.getID().
	 */
	public void updateContr(MDContractor md){
		ContentValues cv = new ContentValues();
		final long id = md.getID();
		cv.put(CONTRACTOR, md.getName());
		cv.put(CONTRACTOR_ADDRESS1, md.getAddress());
		cv.put(CONTRACTOR_EMAIL, md.getEmail());
		cv.put(CONTRACTOR_PHONE1, md.getPhone1());
		cv.put(CONTRACTOR_PHONE2, md.getPhone2());
		cv.put(CONTRACTOR_PHONE3, md.getPhone3());
		cv.put(CONTRACTOR_WEBSITE, md.getWeb_site());
		update(TAB_CONTRACTORS, cv, "_id = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Rewrites every client card column of the row whose _id equals md.getClientID(); the website
	 * column is not touched.
	 */
	public void updateClient(MDClient md){
		ContentValues cv = new ContentValues();
		final long id = md.getClientID();
		cv.put(CLIENT, md.getClientName());
		cv.put(CLIENT_ADDRESS1, md.getClient_address());
		cv.put(CLIENT_EMAIL, md.getClient_email());
		cv.put(CLIENT_PHONE1, md.getClient_phone1());
		cv.put(CLIENT_PHONE2, md.getClient_phone2());
		cv.put(CLIENT_PHONE3, md.getClient_phone3());
		update(TAB_CLIENTS, cv, "_id = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Points the main estimate _id at contractor id md by writing contractor_id in Main_smeta.
	 */
	public void updateNameContr(long _id, long md) {
		ContentValues cv = new ContentValues();
		cv.put(CONTRACTOR_ID, md);
		update(TAB_MAIN_SMETA, cv, "_id = ?", new String[]{String.valueOf(_id)});
	}

	/**
	 * Writes the client id md into the client column of the main estimate _id, which selectMain
	 * later reads back as a long.
	 */
	public void updateNameClient(long _id, long md) {
		ContentValues cv = new ContentValues();
		cv.put(CLIENT, md);
		update(TAB_MAIN_SMETA, cv, "_id = ?", new String[]{String.valueOf(_id)});
	}

	/**
	 * Rewrites the object's date and name; archive is changed only through archive_update.
	 */
	public void updateObjectName(MDObject md){
		ContentValues cv = new ContentValues();
		final long _id = md.getID();
		cv.put(DATE, md.getDate());
		cv.put(NAME, md.getName());
		update(TAB_OBJECTS, cv, "_id = ?", new String[]{String.valueOf(_id)});
	}

	/**
	 * Rewrites the header fields of a main estimate, including the note. contractor_id and object
	 * are not part of this update.
	 */
	public void updateNameMain(MDMain md){
		ContentValues cv = new ContentValues();
		final long _id = md.getID();
		cv.put(DATE, md.getDate());
		cv.put(START_DATE, md.getDate_start());
		cv.put(END_DATE, md.getDate_end());
		cv.put(NUM, md.getNum());
		cv.put(NAME, md.getName());
		cv.put(CLIENT, md.getClient());
		cv.put(NOTE, md.getNote());
		update(TAB_MAIN_SMETA, cv, "_id = ?", new String[]{String.valueOf(_id)});
	}

	/**
	 * Only the name of the Names row changes; dates, ratio and links stay as they are.
	 */
	public void updateNameLocal(MDNameLocal md){
		ContentValues cv = new ContentValues();
		final long _id = md.getID();
		cv.put(NAME, md.getName());
		update(TAB_NAMES, cv, "_id = ?", new String[]{String.valueOf(_id)});
	}

	/**
	 * The following single-column setters share one pattern: put one value and update the
	 * Main_smeta row with that _id through the guarded update.
	 */
	public void updateNDS(long _id, int md) {
		ContentValues cv = new ContentValues();
		cv.put(NDS_VAR, md);
		update(TAB_MAIN_SMETA, cv, BaseColumns._ID + " = ?", new String[]{String.valueOf(_id)});
	}

	public void updateNPD(long _id, int md) {
		ContentValues cv = new ContentValues();
		cv.put(NPD_VAR, md);
		update(TAB_MAIN_SMETA, cv, BaseColumns._ID + " = ?", new String[]{String.valueOf(_id)});
	}

	public void updateNPD_L(long _id, int md) {
		ContentValues cv = new ContentValues();
		cv.put(NPD_L_VAR, md);
		update(TAB_MAIN_SMETA, cv, BaseColumns._ID + " = ?", new String[]{String.valueOf(_id)});
	}

	public void pay_update(long _id, int md) {
		ContentValues cv = new ContentValues();
		cv.put(PAY, md);
		update(TAB_MAIN_SMETA, cv, BaseColumns._ID + " = ?", new String[]{String.valueOf(_id)});
	}

	/**
	 * Sets the archive flag of an object. objects() lists rows with 0 and object_archive lists
	 * rows with 1.
	 */
	public void archive_update(long _id, int md){
		ContentValues cv = new ContentValues();
		cv.put(ARCHIVE, md);
		update(TAB_OBJECTS, cv, BaseColumns._ID + " = ?", new String[]{String.valueOf(_id)});
	}

	/**
	 * The job ratio stored here is what SumMainR, SumJobOutAkt, Sum_done_job_out, SumTitleLocal
	 * and RatioText read back through selectMain.
	 */
	public void ratio_job_update(long _id, double md){
		ContentValues cv = new ContentValues();
		cv.put(RATIO_JOB, md);
		update(TAB_MAIN_SMETA, cv, BaseColumns._ID + " = ?", new String[]{String.valueOf(_id)});
	}

	/**
	 * The material counterpart of ratio_job_update, read back by the material totals and by
	 * RatioText when the table is not Smeta.
	 */
	public void ratio_mat_update(long _id, double md){
		ContentValues cv = new ContentValues();
		cv.put(RATIO_MAT, md);
		update(TAB_MAIN_SMETA, cv, BaseColumns._ID + " = ?", new String[]{String.valueOf(_id)});
	}

	/**
	 * Cascades an object delete across this database and the save, finance and notes databases.
	 * Only the first delete goes through the guarded wrapper, so the backup check runs once before
	 * anything is removed; the dependent rows are then deleted on mDB directly by the object
	 * column.
	 */
	public void deleteObject(long _id){
		delete(TAB_OBJECTS, BaseColumns._ID + " = ?", new String[]{String.valueOf(_id)});
		mDB.delete(TAB_MAIN_SMETA, OBJECT_ID + " = ?", new String[]{String.valueOf(_id)});
		mDB.delete(TAB_NAMES, OBJECT_ID + " = ?", new String[]{String.valueOf(_id)});
		mDB.delete(TAB_SMETA_JOB, OBJECT_ID + " = ?", new String[]{String.valueOf(_id)});
		mDB.delete(TAB_SMETA_MAT, OBJECT_ID + " = ?", new String[]{String.valueOf(_id)});
		mDB.delete(TAB_SMETA_REPORTS, OBJECT_ID + " = ?", new String[]{String.valueOf(_id)});
		// DBSave.list_object returns entries for this object, and each entry names the table to
		// delete from, so rows are removed from every table it lists.
		DBSave mDBSave = new DBSave(ctx);
		ArrayList<MDItem> sa = new ArrayList<>(mDBSave.list_object(_id));
		for (int i = 0; i < sa.size(); i++) {
			MDItem md = sa.get(i);
			mDBSave.mDB.delete(md.getTable(), OBJECT_ID + " = ?", new String[]{String.valueOf(_id)});
		}
		// The finance and notes databases are reached through their own helpers' mDB fields and
		// closed at the end. This object's own connection stays open.
		DBFin mDBFin = new DBFin(ctx);
		mDBFin.mDB.delete("Names", OBJECT_ID + " = ?", new String[]{String.valueOf(_id)});
		mDBFin.mDB.delete("Finance", OBJECT_ID + " = ?", new String[]{String.valueOf(_id)});
		DBNotes mDBNotes = new DBNotes(ctx);
		mDBNotes.mDB.delete("note", OBJECT_ID + " = ?", new String[]{String.valueOf(_id)});
		mDBSave.close();
		mDBFin.close();
		mDBNotes.close();
	}

	/**
	 * Deletes only the report row; any images in Report_images are not touched here.
	 */
	public void deleteReport(long _id){
		delete(TAB_SMETA_REPORTS, BaseColumns._ID + " = ?", new String[]{String.valueOf(_id)});
	}

	/**
	 * Deletes the main estimate, then every local estimate, job row, material row and report whose
	 * main_id equals md. Only the first statement goes through the backup guard.
	 */
	public void deleteMain(long md){
		delete(TAB_MAIN_SMETA, BaseColumns._ID + " = ?", new String[]{String.valueOf(md)});
		mDB.delete(TAB_NAMES, MAIN_ID + " = ?", new String[]{String.valueOf(md)});
		mDB.delete(TAB_SMETA_JOB, MAIN_ID + " = ?", new String[]{String.valueOf(md)});
		mDB.delete(TAB_SMETA_MAT, MAIN_ID + " = ?", new String[]{String.valueOf(md)});
		mDB.delete(TAB_SMETA_REPORTS, MAIN_ID + " = ?", new String[]{String.valueOf(md)});
	}

	/**
	 * _id is the local estimate (Names row) and md is its main estimate. Job, material and report
	 * rows are removed by name_id before the remaining siblings are renumbered.
	 */
	public void deleteNameLocal(long _id, long md){
		delete(TAB_NAMES, BaseColumns._ID + " = ?", new String[]{String.valueOf(_id)});
		mDB.delete(TAB_SMETA_JOB, NAME_ID + " = ?", new String[]{String.valueOf(_id)});
		mDB.delete(TAB_SMETA_MAT, NAME_ID + " = ?", new String[]{String.valueOf(_id)});
		mDB.delete(TAB_SMETA_REPORTS, NAME_ID + " = ?", new String[]{String.valueOf(_id)});
		// renumber the remaining local estimates of this main estimate
		Cursor c = mDB.query(TAB_NAMES, null, MAIN_ID + " = '" + md + "'", null, null, null, POSITION);
		// One ContentValues is reused for every sibling because only the position key is set, and
		// it is overwritten on each pass. Positions become cursor index + 1 in the current
		// position order, so remaining positions 1, 3, 4 become 1, 2, 3.
		ContentValues cv = new ContentValues();
		if (c != null) {
			while (c.moveToNext()) {
				long iid = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				cv.put(POSITION, c.getPosition() + 1);
				mDB.update(TAB_NAMES, cv, BaseColumns._ID + " = ?", new String[]{String.valueOf(iid)});
			}
			c.close();
		}
	}

	/**
	 * Returns id and name only for each contractor, sorted by name. selectContractor loads the
	 * full card.
	 */
	public ArrayList<MDContractor> List_contractor() {
		Cursor c = mDB.query(TAB_CONTRACTORS, null, null, null, null, null, CONTRACTOR);
		ArrayList<MDContractor> saveList = new ArrayList<>();
		if (c != null && c.moveToFirst()) {
			do {
				long _id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				String item = c.getString(c.getColumnIndexOrThrow(CONTRACTOR));
				saveList.add(new MDContractor(_id, item));
			} while (c.moveToNext());
		}
		c.close();
		return saveList;
	}

	/**
	 * Returns id and name only for each client, sorted by client name. selectClient loads the full
	 * card.
	 */
	public ArrayList<MDClient> List_clients() {
		Cursor c = mDB.query(TAB_CLIENTS, null, null, null, null, null, CLIENT);
		ArrayList<MDClient> saveList = new ArrayList<>();
		if (c != null && c.moveToFirst()) {
			do {
				long _id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				String item = c.getString(c.getColumnIndexOrThrow(CLIENT));
				saveList.add(new MDClient(_id, item));
			} while (c.moveToNext());
			c.close();
		}
		return saveList;
	}

	/**
	 * Ids of the local estimates of main estimate md, in position order. The list is empty when
	 * there are none.
	 */
	public List<Long> ListLocalEst(long md) {
		Cursor c = mDB.query(TAB_NAMES, null, MAIN_ID + " = '" + md + "'", null, null, null, POSITION);
		List<Long> _ids = new ArrayList<>();
		if (c != null && c.moveToFirst()) {
			do {
				long _id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				_ids.add(_id);
			} while (c.moveToNext());
			c.close();
		}
		return _ids;
	}

	/**
	 * Ids of the main estimates of object md, in the order the table returns them; no sort is
	 * given.
	 */
	public List<Long> ListMainEst(long md) {
		Cursor c = mDB.query(TAB_MAIN_SMETA, null, OBJECT_ID + " = '" + md + "'", null, null, null, null);
		List<Long> _ids = new ArrayList<>();
		if (c != null && c.moveToFirst()) {
			do {
				long _id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				_ids.add(_id);
			} while (c.moveToNext());
			c.close();
		}
		return _ids;
	}

	/**
	 * Collects the local estimates that have done job rows in the period. GROUP BY name_id yields
	 * one row per local estimate, so each id appears once. BETWEEN is inclusive at both ends, so a
	 * row done exactly at date1 is counted.
	 */
	public List<Long> List_smet_akt(long md, long date, long date1) {
		String[] whereArgs = new String[]{String.valueOf(md),
				String.valueOf(1),
				String.valueOf(date),
				String.valueOf(date1)};
		Cursor c = mDB.query(TAB_SMETA_JOB, null, MAIN_ID + " = ? AND "
				+ CHECK_DONE + " = ? AND "
				+ DATE_DONE + " BETWEEN ? AND ?", whereArgs, NAME_ID, null, null);
		List<Long> _ids = new ArrayList<>();
		if (c != null && c.moveToFirst()) {
			do {
				long _id = c.getLong(c.getColumnIndexOrThrow(NAME_ID));
				_ids.add(_id);
			} while (c.moveToNext());
			c.close();
		}
		return _ids;
	}

	/**
	 * Builds a flat list for an act of done work: an "item" header when the group name changes, an
	 * "element" per row, and a "sum" footer after each group. The footer is emitted when the next
	 * group starts and after the last row. For rows a1, a2 in group A and b1 in B, the result is
	 * A, a1, a2, sum A, B, b1, sum B.
	 */
	public ArrayList<MDSmeta> akt_list_job(String tab, long main, long name, long date, long date1) {
		String[] whereArgs = new String[]{String.valueOf(main),
				String.valueOf(name),
				String.valueOf(1),
				String.valueOf(date),
				String.valueOf(date1)};
		Cursor c = mDB.query(tab, null, MAIN_ID + " = ? AND "
				+ NAME_ID + " = ? AND "
				+ CHECK_DONE + " = ? AND "
				+ DATE_DONE + " BETWEEN ? AND ?", whereArgs, BaseColumns._ID, null, POS_ITEM + ", " + POSITION);
		ArrayList<MDSmeta> saveList = new ArrayList<>();
		// Convert looks the id up in Main_smeta, so the main estimate id `main` is passed here.
		boolean foreign = Convert(main);
		// Running row number passed to each element. When the numeration preference is "items" it
		// restarts at 1 for each group, otherwise it continues, so b1 above gets 1 or 3.
		int count = 0;
		String pos = PrefsUtil.numeration_smeta();
		if (c != null && c.moveToFirst()) {
			String item_ = "";
			double sum = 0.0;
			do {
				long _id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				int position = c.getInt(c.getColumnIndexOrThrow(POSITION));
				int pos_item = c.getInt(c.getColumnIndexOrThrow(POS_ITEM));
				String item = c.getString(c.getColumnIndexOrThrow(ITEM));
				String text = c.getString(c.getColumnIndexOrThrow(TEXT));
				double quantity = c.getDouble(c.getColumnIndexOrThrow(QUANTITY));
				String measure = c.getString(c.getColumnIndexOrThrow(MEASURE));
				double price = c.getDouble(c.getColumnIndexOrThrow(PRICE));
				long name_id = c.getLong(c.getColumnIndexOrThrow(NAME_ID));
				int check = c.getInt(c.getColumnIndexOrThrow(CHECK_DONE));
				long date_done = c.getLong(c.getColumnIndexOrThrow(DATE_DONE));
				double price_o = c.getDouble(c.getColumnIndexOrThrow(PRICE_O));
				double ratio = c.getDouble(c.getColumnIndexOrThrow(RATIO));
				double Sum = c.getDouble(c.getColumnIndexOrThrow(SUM));
				int vis = c.getInt(c.getColumnIndexOrThrow(VISIBLE));
				String note = c.getString(c.getColumnIndexOrThrow(NOTE));
				if (!item.equals(item_)) {
					if (!item_.equals("")) {
						saveList.add(new MDSmeta(sum, "sum"));
						sum = 0.0;
					}
					saveList.add(new MDSmeta(-1, item, vis, pos_item, "item"));
					if (pos.equals("items")) count = 0;
					item_ = item;
				}
				count++;
				// With conversion on, the displayed price and the row sum are recomputed from
				// price_other. For example price_other 10, quantity 3 and ratio 1.5 give price 15
				// and sum 45. Otherwise the price is price × ratio and the stored sum is used
				// unchanged.
				double priceR = price * ratio;
				if (foreign) {
					priceR = price_o * ratio;
					Sum = price_o * quantity * ratio;
				}
				sum += Sum;
				saveList.add(new MDSmeta(_id, position, text, quantity, measure, priceR, Sum, name_id, count, check, date_done, price_o, vis, ratio, note, "element"));
				if (c.isLast()) saveList.add(new MDSmeta(sum, "sum"));
			} while (c.moveToNext());
			c.close();
		}
		return saveList;
	}

	/**
	 * Reports whether any row of the given table under main estimate md is marked done (check_done
	 * = 1).
	 */
	public boolean done_akt(String tab, long md){
		Cursor c = mDB.query(tab, null, MAIN_ID + " = '" + md + "'" + " AND " + CHECK_DONE + " = '1'", null, null, null, null);
		c.moveToFirst();
		if (c.getCount() != 0)
			return true;
		c.close();
		return false;
	}

	/**
	 * Returns 1 when the check_done values of all rows of this item in the local estimate add up
	 * to the row count, that is when every row has check_done 1. For checks 1, 1, 0 the sum is 2
	 * against 3 rows, so the result is 0. A group with no rows also gives 0.
	 */
	public int done_group_check(long name_id, String tab, String item) {
		Cursor c;
		c = mDB.query(tab, null, NAME_ID + " = ? AND " + ITEM + " = ?", new String[]{String.valueOf(name_id), String.valueOf(item)}, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				int res = 0;
				do {
					res += c.getInt(c.getColumnIndexOrThrow(CHECK_DONE));
				}
				while (c.moveToNext());
				if (res == c.getCount())
					return 1;
				else
					c.close();
			}
		}
		return 0;
	}

	/**
	 * Preferences live in the row with _id 1. When no such row exists, a row is inserted holding
	 * the contractor name from PrefsUtil, and an MDPrefs with a null logo and empty strings is
	 * returned for this call.
	 */
	public MDPrefs Prefs_info() {
		Cursor c;
		c = mDB.query(TAB_PREFS, null, BaseColumns._ID + " = ?", new String[]{String.valueOf(1)}, null, null, null);
		if (c.getCount() == 0) {
			ContentValues cv = new ContentValues();
			cv.put(CONTRACTOR, PrefsUtil.contractor());
			insert(TAB_PREFS, cv);
			return new MDPrefs(null, "", "", "", "", "", "", "", "", "");
		}
		c.moveToFirst();
		byte[] logo = c.getBlob(c.getColumnIndexOrThrow(LOGO));
		String price = c.getString(c.getColumnIndexOrThrow(NAME_PRICE_JOB));
		String matt = c.getString(c.getColumnIndexOrThrow(NAME_PRICE_MAT));
		String contractor = c.getString(c.getColumnIndexOrThrow(CONTRACTOR));
		String address = c.getString(c.getColumnIndexOrThrow(CONTRACTOR_ADDRESS1));
		String email = c.getString(c.getColumnIndexOrThrow(CONTRACTOR_EMAIL));
		String phone1 = c.getString(c.getColumnIndexOrThrow(CONTRACTOR_PHONE1));
		String phone2 = c.getString(c.getColumnIndexOrThrow(CONTRACTOR_PHONE2));
		String phone3 = c.getString(c.getColumnIndexOrThrow(CONTRACTOR_PHONE3));
		String web_site = c.getString(c.getColumnIndexOrThrow(CONTRACTOR_WEBSITE));
		c.close();
		return new MDPrefs(logo, price, matt, contractor, address, email, phone1, phone2, phone3, web_site);
	}

	/**
	 * Loads the full contractor card. An unknown id gives a placeholder with id -1 and empty
	 * fields, so callers test the id instead of null.
	 */
	public MDContractor selectContractor(long id) {
		Cursor c;
		c = mDB.query(TAB_CONTRACTORS, null, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
		if (c != null && c.moveToFirst()) {
			String contractor = c.getString(c.getColumnIndexOrThrow(CONTRACTOR));
			String address = c.getString(c.getColumnIndexOrThrow(CONTRACTOR_ADDRESS1));
			String email = c.getString(c.getColumnIndexOrThrow(CONTRACTOR_EMAIL));
			String phone1 = c.getString(c.getColumnIndexOrThrow(CONTRACTOR_PHONE1));
			String phone2 = c.getString(c.getColumnIndexOrThrow(CONTRACTOR_PHONE2));
			String phone3 = c.getString(c.getColumnIndexOrThrow(CONTRACTOR_PHONE3));
			String web_site = c.getString(c.getColumnIndexOrThrow(CONTRACTOR_WEBSITE));
			c.close();
			return new MDContractor(id, contractor, address, email, phone1, phone2, phone3, web_site);
		}
		return new MDContractor(-1, "", "", "", "", "", "", "");
	}

	/**
	 * Same shape as selectContractor for clients, with the id placed directly in the selection. An
	 * unknown id gives a placeholder with id -1.
	 */
	public MDClient selectClient(long id) {
		Cursor c;
		c = mDB.query(TAB_CLIENTS, null, BaseColumns._ID + " = '" + id + "'", null, null, null, null);
		if (c != null && c.moveToFirst()) {
			String client = c.getString(c.getColumnIndexOrThrow(CLIENT));
			String address = c.getString(c.getColumnIndexOrThrow(CLIENT_ADDRESS1));
			String email = c.getString(c.getColumnIndexOrThrow(CLIENT_EMAIL));
			String phone1 = c.getString(c.getColumnIndexOrThrow(CLIENT_PHONE1));
			String phone2 = c.getString(c.getColumnIndexOrThrow(CLIENT_PHONE2));
			String phone3 = c.getString(c.getColumnIndexOrThrow(CLIENT_PHONE3));
			c.close();
			return new MDClient(id, client, address, email, phone1, phone2, phone3);
		}
		return new MDClient(-1, "", "", "", "", "", "");
	}

	/**
	 * Unlike the contractor and client lookups, an unknown id returns an object that keeps the
	 * requested id, with date 0, an empty name and archive 0.
	 */
	public MDObject selectObject(long id) {
		Cursor c;
		c = mDB.query(TAB_OBJECTS, null, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)}, null, null, DATE);
		if (c != null && c.moveToFirst()) {
			long date = c.getLong(c.getColumnIndexOrThrow(DATE));
			String name = c.getString(c.getColumnIndexOrThrow(NAME));
			int archive = c.getInt(c.getColumnIndexOrThrow(ARCHIVE));
			c.close();
			return new MDObject(id, date, name, archive);
		}
		return new MDObject(id, 0, "", 0);
	}

	/**
	 * Loads every column of one main estimate. Returns null when no row matches, so the many
	 * callers that chain a getter onto selectMain rely on the id existing.
	 */
	public MDMain selectMain(long id) {
		Cursor c;
		c = mDB.query(TAB_MAIN_SMETA, null, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)}, null, null, DATE);
		if (c != null && c.moveToFirst()) {
			long date = c.getLong(c.getColumnIndexOrThrow(DATE));
			long startDate = c.getLong(c.getColumnIndexOrThrow(START_DATE));
			long endDate = c.getLong(c.getColumnIndexOrThrow(END_DATE));
			int num = c.getInt(c.getColumnIndexOrThrow(NUM));
			String name = c.getString(c.getColumnIndexOrThrow(NAME));
			double ratio_job = c.getDouble(c.getColumnIndexOrThrow(RATIO_JOB));
			double ratio_mat = c.getDouble(c.getColumnIndexOrThrow(RATIO_MAT));
			int pay = c.getInt(c.getColumnIndexOrThrow(PAY));
			int nds_var = c.getInt(c.getColumnIndexOrThrow(NDS_VAR));
			int npd_var = c.getInt(c.getColumnIndexOrThrow(NPD_VAR));
			int npd_l_var = c.getInt(c.getColumnIndexOrThrow(NPD_L_VAR));
			long client = c.getLong(c.getColumnIndexOrThrow(CLIENT));
			long contractor = c.getLong(c.getColumnIndexOrThrow(CONTRACTOR_ID));
			String note = c.getString(c.getColumnIndexOrThrow(NOTE));
			int conversion = c.getInt(c.getColumnIndexOrThrow(CONVERSION));
			double currrency_rate = c.getDouble(c.getColumnIndexOrThrow(CUR_RATE));
			int currency = c.getInt(c.getColumnIndexOrThrow(CURRENCY));
			int archive = c.getInt(c.getColumnIndexOrThrow(ARCHIVE));
			String pay_value = c.getString(c.getColumnIndexOrThrow(PAYMENTS));
			long object_id = c.getLong(c.getColumnIndexOrThrow(OBJECT_ID));
			c.close();
			return new MDMain(id, date, startDate, endDate, num, name, ratio_job, ratio_mat, pay, nds_var, npd_var, npd_l_var, client, contractor, note, conversion, currrency_rate, currency, archive, pay_value, object_id);
		}
		return null;
	}

	/**
	 * Reads one Names row. ratio_job is taken from the ratio column, which insertNameLocal sets to
	 * "1", and SumItem reads it from here.
	 */
	public MDNameLocal selectNameLocal(long id) {
		Cursor c;
		c = mDB.query(TAB_NAMES, null, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)}, null, null, DATE);
		c.moveToFirst();
		long date = c.getLong(c.getColumnIndexOrThrow(DATE));
		String name = c.getString(c.getColumnIndexOrThrow(NAME));
		double ratio_job = c.getDouble(c.getColumnIndexOrThrow(RATIO));
		double ratio_mat = c.getDouble(c.getColumnIndexOrThrow(RATIO_MAT));
		int pay = c.getInt(c.getColumnIndexOrThrow(PAY));
		String object_name = c.getString(c.getColumnIndexOrThrow(OBJECT_NAME));
		long client_id = c.getLong(c.getColumnIndexOrThrow(CLIENT));
		String contractor_id = c.getString(c.getColumnIndexOrThrow(CONTRACTOR));
		String note = c.getString(c.getColumnIndexOrThrow(NOTE));
		int conversion = c.getInt(c.getColumnIndexOrThrow(CONVERSION));
		double currrency_rate = c.getDouble(c.getColumnIndexOrThrow(CUR_RATE));
		int currency_id = c.getInt(c.getColumnIndexOrThrow(CURRENCY));
		int archive = c.getInt(c.getColumnIndexOrThrow(ARCHIVE));
		int ratio_job_vis = c.getInt(c.getColumnIndexOrThrow(RATIO_JOB_VIS));
		int ratio_mat_vis = c.getInt(c.getColumnIndexOrThrow(RATIO_MAT_VIS));
		String pay_value = c.getString(c.getColumnIndexOrThrow(PAYMENTS));
		long main_id = c.getLong(c.getColumnIndexOrThrow(MAIN_ID));
		long object_id = c.getLong(c.getColumnIndexOrThrow(OBJECT_ID));
		c.close();
		return new MDNameLocal(id, date, name, ratio_job, ratio_mat, pay, object_name, client_id, contractor_id, note, conversion, currrency_rate, currency_id, archive, ratio_job_vis, ratio_mat_vis, pay_value, main_id, object_id);
	}

	/**
	 * Stores the payments list as one string in the payments column; selectPay parses it with Gson
	 * as a list of TPay.
	 */
	public void insertPay(long _id, String md) {
		ContentValues cv = new ContentValues();
		cv.put(PAYMENTS, md);
		update(TAB_MAIN_SMETA, cv, BaseColumns._ID + " = ?", new String[]{String.valueOf(_id)});
	}

	/**
	 * Parses the payments column as JSON into a TPay list. An empty string gives an empty list in
	 * place of Gson's result.
	 */
	public ArrayList<TPay> selectPay(long id) {
		Cursor c;
		c = mDB.query(TAB_MAIN_SMETA, null, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)}, null, null, DATE);
		c.moveToFirst();
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<TPay>>() {
		}.getType();
		ArrayList<TPay> mlist = gson.fromJson(c.getString(c.getColumnIndexOrThrow(PAYMENTS)), type);
		if (c.getString(c.getColumnIndexOrThrow(PAYMENTS)).length() == 0) {
			mlist = new ArrayList<>();
		}
		c.close();
		return mlist;
	}

	/**
	 * Saves the report header with its date, item count, note and its main estimate and object
	 * links, so deleteMain and deleteObject can find it.
	 */
	public void insertReport(MDReportMain md) {
		ContentValues cv = new ContentValues();
		cv.put(DATE, md.getDate());
		cv.put(ITEM, md.getItems());
		cv.put(NOTE, md.getNote());
		cv.put(MAIN_ID, md.getMain_id());
		cv.put(OBJECT_ID, md.getObject_id());
		insert(TAB_SMETA_REPORTS, cv);
	}

	/**
	 * Rewrites every header column of the report with the id from md.getID(), including its links.
	 */
	public void updateReport(MDReportMain md) {
		ContentValues cv = new ContentValues();
		cv.put(DATE, md.getDate());
		cv.put(ITEM, md.getItems());
		cv.put(NOTE, md.getNote());
		cv.put(MAIN_ID, md.getMain_id());
		cv.put(OBJECT_ID, md.getObject_id());
		update(TAB_SMETA_REPORTS, cv, BaseColumns._ID + " = ?", new String[]{String.valueOf(md.getID())});
	}

	/**
	 * Lists one main estimate's reports, newest id first. GROUP BY _id puts each row in its own
	 * group, and the HAVING clause keeps only groups whose main_id equals main_id.
	 */
	public ArrayList<MDReportMain> list_reports(long main_id) {
		Cursor c = mDB.query(TAB_SMETA_REPORTS, null, null, null, BaseColumns._ID, main_id + "=" + MAIN_ID, BaseColumns._ID + " desc");
		ArrayList<MDReportMain> saveList = new ArrayList<>();
		if (c != null && c.moveToFirst()) {
			do {
				long _id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				long date = c.getLong(c.getColumnIndexOrThrow(DATE));
				int items = c.getInt(c.getColumnIndexOrThrow(ITEM));
				String note = c.getString(c.getColumnIndexOrThrow(NOTE));
				saveList.add(new MDReportMain(_id, date, items, note));
			} while (c.moveToNext());
			c.close();
		}
		return saveList;
	}

	/**
	 * An unknown id returns a report with the requested id, date 0, 0 items and an empty note.
	 */
	public MDReportMain selectReport(long id) {
		Cursor c;
		c = mDB.query(TAB_SMETA_REPORTS, null, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
		if (c != null && c.moveToFirst()) {
			long date = c.getLong(c.getColumnIndexOrThrow(DATE));
			int item = c.getInt(c.getColumnIndexOrThrow(ITEM));
			String note = c.getString(c.getColumnIndexOrThrow(NOTE));
			c.close();
			return new MDReportMain(id, date, item, note);
		}
		return new MDReportMain(id, 0, 0, "");
	}

	/**
	 * Active (archive 0) objects whose name contains filter, newest date first. An empty filter
	 * gives "%%", which matches every non-null name. % or _ typed into the filter act as LIKE
	 * wildcards.
	 */
	public ArrayList<MDObject> objects(String filter) {
		Cursor cursor = mDB.query(TAB_OBJECTS, null, "archive = ? AND name LIKE ?", new String[]{String.valueOf(0), "%" + filter + "%"}, null, null, DATE + " desc");
		ArrayList<MDObject> saveList = new ArrayList<>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				long _id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
				long date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE));
				String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
				int archive = cursor.getInt(cursor.getColumnIndexOrThrow(ARCHIVE));
				saveList.add(new MDObject(_id, date, name, archive));
			} while (cursor.moveToNext());
			cursor.close();
		}
		return saveList;
	}

	/**
	 * Same listing as objects() but for archived rows (archive 1).
	 */
	public ArrayList<MDObject> object_archive(String filter) {
		Cursor cursor = mDB.query(TAB_OBJECTS, null, "archive = ? AND name LIKE ?", new String[]{String.valueOf(1), "%" + filter + "%"}, null, null, DATE + " desc");
		ArrayList<MDObject> saveList = new ArrayList<>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				long _id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
				long date = cursor.getLong(cursor.getColumnIndexOrThrow(DATE));
				String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
				int archive = cursor.getInt(cursor.getColumnIndexOrThrow(ARCHIVE));
				saveList.add(new MDObject(_id, date, name, archive));
			} while (cursor.moveToNext());
			cursor.close();
		}
		return saveList;
	}

	/**
	 * All local estimates of main estimate md, in position order. The per-row mapping matches
	 * selectNameLocal, including ratio_job read from the ratio column.
	 */
	public ArrayList<MDNameLocal> names_local(long md) {
		Cursor cur = mDB.query(TAB_NAMES, null, MAIN_ID + " = ?", new String[]{String.valueOf(md)}, null, null, POSITION);
		ArrayList<MDNameLocal> saveList = new ArrayList<>();
		if (cur != null && cur.moveToFirst()) {
			do {
				long _id = cur.getLong(cur.getColumnIndexOrThrow(BaseColumns._ID));
				long date = cur.getLong(cur.getColumnIndexOrThrow(DATE));
				String name = cur.getString(cur.getColumnIndexOrThrow(NAME));
				double ratio_job = cur.getDouble(cur.getColumnIndexOrThrow(RATIO));
				double ratio_mat = cur.getDouble(cur.getColumnIndexOrThrow(RATIO_MAT));
				int pay = cur.getInt(cur.getColumnIndexOrThrow(PAY));
				String object_name = cur.getString(cur.getColumnIndexOrThrow(OBJECT_NAME));
				long client_id = cur.getLong(cur.getColumnIndexOrThrow(CLIENT));
				String contractor_id = cur.getString(cur.getColumnIndexOrThrow(CONTRACTOR));
				String note = cur.getString(cur.getColumnIndexOrThrow(NOTE));
				int conversion = cur.getInt(cur.getColumnIndexOrThrow(CONVERSION));
				double currrency_rate = cur.getDouble(cur.getColumnIndexOrThrow(CUR_RATE));
				int currency_id = cur.getInt(cur.getColumnIndexOrThrow(CURRENCY));
				int archive = cur.getInt(cur.getColumnIndexOrThrow(ARCHIVE));
				int ratio_job_vis = cur.getInt(cur.getColumnIndexOrThrow(RATIO_JOB_VIS));
				int ratio_mat_vis = cur.getInt(cur.getColumnIndexOrThrow(RATIO_MAT_VIS));
				String pay_value = cur.getString(cur.getColumnIndexOrThrow(PAYMENTS));
				long main_id = cur.getLong(cur.getColumnIndexOrThrow(MAIN_ID));
				long object_id = cur.getLong(cur.getColumnIndexOrThrow(OBJECT_ID));
				saveList.add(new MDNameLocal(_id, date, name, ratio_job, ratio_mat, pay, object_name, client_id, contractor_id, note, conversion, currrency_rate,
						currency_id, archive, ratio_job_vis, ratio_mat_vis, pay_value, main_id, object_id));
			} while (cur.moveToNext());
			cur.close();
		}
		return saveList;
	}

	/**
	 * All main estimates of object md, ordered by their number column. The per-row mapping matches
	 * selectMain.
	 */
	public ArrayList<MDMain> names_main(long md) {
		Cursor cur = mDB.query(TAB_MAIN_SMETA, null, OBJECT_ID + " = ?", new String[]{String.valueOf(md)}, null, null, NUM);
		ArrayList<MDMain> saveList = new ArrayList<>();
		if (cur != null && cur.moveToFirst()) {
			do {
				long _id = cur.getLong(cur.getColumnIndexOrThrow(BaseColumns._ID));
				long date = cur.getLong(cur.getColumnIndexOrThrow(DATE));
				long startDate = cur.getLong(cur.getColumnIndexOrThrow(START_DATE));
				long endDate = cur.getLong(cur.getColumnIndexOrThrow(END_DATE));
				int num = cur.getInt(cur.getColumnIndexOrThrow(NUM));
				String name = cur.getString(cur.getColumnIndexOrThrow(NAME));
				double ratio_job = cur.getDouble(cur.getColumnIndexOrThrow(RATIO_JOB));
				double ratio_mat = cur.getDouble(cur.getColumnIndexOrThrow(RATIO_MAT));
				int pay = cur.getInt(cur.getColumnIndexOrThrow(PAY));
				int nds_var = cur.getInt(cur.getColumnIndexOrThrow(NDS_VAR));
				int npd_var = cur.getInt(cur.getColumnIndexOrThrow(NPD_VAR));
				int npd_l_var = cur.getInt(cur.getColumnIndexOrThrow(NPD_L_VAR));
				long client = cur.getLong(cur.getColumnIndexOrThrow(CLIENT));
				long contractor_id = cur.getLong(cur.getColumnIndexOrThrow(CONTRACTOR_ID));
				String note = cur.getString(cur.getColumnIndexOrThrow(NOTE));
				int conversion = cur.getInt(cur.getColumnIndexOrThrow(CONVERSION));
				double currrency_rate = cur.getDouble(cur.getColumnIndexOrThrow(CUR_RATE));
				int currency = cur.getInt(cur.getColumnIndexOrThrow(CURRENCY));
				int archive = cur.getInt(cur.getColumnIndexOrThrow(ARCHIVE));
				String pay_value = cur.getString(cur.getColumnIndexOrThrow(PAYMENTS));
				long object_id = cur.getLong(cur.getColumnIndexOrThrow(OBJECT_ID));
				saveList.add(new MDMain(_id, date, startDate, endDate, num, name, ratio_job, ratio_mat,
						pay, nds_var, npd_var, npd_l_var, client, contractor_id, note, conversion, currrency_rate, currency, archive,
						pay_value, object_id));
			} while (cur.moveToNext());
			cur.close();
		}
		return saveList;
	}

	/**
	 * Splits one local estimate's rows into lists of consecutive rows with the same item. Rows
	 * come ordered by pos_item then position, and HAVING filters on name_id. The first row's item
	 * seeds the comparison, so no empty list is added at the start. Items A, A, B give [[A1, A2],
	 * [B1]], and the last list is added on the last row.
	 */
	public ArrayList<ArrayList<MDSmeta>> list_est(long md, String table) {
		Cursor c = mDB.query(table, null, null, null, BaseColumns._ID, md + "=" + NAME_ID, POS_ITEM + ", " + POSITION);
		ArrayList<ArrayList<MDSmeta>> saveList = new ArrayList<>();
		ArrayList<MDSmeta> saveList1 = new ArrayList<>();
		if (c != null && c.moveToFirst()) {
			String item_ = c.getString(c.getColumnIndexOrThrow(ITEM));
			do {
				long _id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				int position = c.getInt(c.getColumnIndexOrThrow(POSITION));
				int pos_item = c.getInt(c.getColumnIndexOrThrow(POS_ITEM));
				String item = c.getString(c.getColumnIndexOrThrow(ITEM));
				String text = c.getString(c.getColumnIndexOrThrow(TEXT));
				float quantity = c.getFloat(c.getColumnIndexOrThrow(QUANTITY));
				String measure = c.getString(c.getColumnIndexOrThrow(MEASURE));
				double price = c.getDouble(c.getColumnIndexOrThrow(PRICE));
				long name_id = c.getLong(c.getColumnIndexOrThrow(NAME_ID));
				int check = c.getInt(c.getColumnIndexOrThrow(CHECK_DONE));
				long date_done = c.getLong(c.getColumnIndexOrThrow(DATE_DONE));
				double price_o = c.getDouble(c.getColumnIndexOrThrow(PRICE_O));
				double ratio = c.getDouble(c.getColumnIndexOrThrow(RATIO));
				double Sum = c.getDouble(c.getColumnIndexOrThrow(SUM));
				int vis = c.getInt(c.getColumnIndexOrThrow(VISIBLE));
				String note = c.getString(c.getColumnIndexOrThrow(NOTE));
				if (item.equals(item_))
					saveList1.add(new MDSmeta(_id, position, text, quantity, measure, price, Sum, item, name_id, check, date_done, price_o, pos_item, vis, ratio, note));
				else {
					saveList.add(saveList1);
					saveList1 = new ArrayList<>();
					saveList1.add(new MDSmeta(_id, position, text, quantity, measure, price, Sum, item, name_id, check, date_done, price_o, pos_item, vis, ratio, note));
					item_ = item;
				}
				if (c.isLast()) saveList.add(saveList1);
			} while (c.moveToNext());
			c.close();
		}
		return saveList;
	}

	/**
	 * Builds expandable groups for one local estimate. The outer query has GROUP BY item, giving
	 * one cursor row per item in pos_item order. For each group, a second query over the same
	 * name_id and item loads its rows as children in position order.
	 */
	public List<GrouptItem> list_est2(long md, String table) {
		final List<GrouptItem> groups = new ArrayList<>();
		Cursor groupCursor = mDB.query(table, null, NAME_ID + " = ?", new String[]{String.valueOf(md)}, ITEM, null, POS_ITEM);
		if (groupCursor != null && groupCursor.moveToFirst()) {
			do {
				long _id = groupCursor.getLong(groupCursor.getColumnIndexOrThrow(BaseColumns._ID));
				int pos_item = groupCursor.getInt(groupCursor.getColumnIndexOrThrow(POS_ITEM));
				String item = groupCursor.getString(groupCursor.getColumnIndexOrThrow(ITEM));
				long name_id = groupCursor.getLong(groupCursor.getColumnIndexOrThrow(NAME_ID));
				long date_done = groupCursor.getLong(groupCursor.getColumnIndexOrThrow(DATE_DONE));
				int vis = groupCursor.getInt(groupCursor.getColumnIndexOrThrow(VISIBLE));
				String[] name = new String[]{String.valueOf(name_id), item};
				// Latest done date among the group's rows, computed separately because the grouped
				// row carries the date of only one row.
				Cursor date_m = mDB.rawQuery("SELECT MAX(date_done) FROM (" + table + ") WHERE name_id = ? and item = ?", name);
				date_m.moveToFirst();
				long date = date_m.getLong(0);
				date_m.close();
				// The group total includes the local estimate's ratio, applied by SumItem, and the
				// group's done flag is 1 only when every row is done.
				double summ = SumItem(name_id, table, item);
				int check = done_group_check(md, table, item);
				MDSmeta group = new MDSmeta(_id, name_id, item, vis, pos_item, summ, check, date, table);
				GrouptItem groupItem = new GrouptItem(group);
				// Placeholders stand for the values on the left of each comparison, so "? =
				// name_id AND ? = item" binds md and the item name just like the usual column = ?
				// form.
				String mDefaultSelection = "? = " + NAME_ID + " AND ? = " + ITEM;
				Cursor childCursor = mDB.query(table, null, mDefaultSelection, new String[]{String.valueOf(md), String.valueOf(item)}, null, null, POSITION);
				if (childCursor != null && childCursor.moveToFirst()) {
					do {
						long group_id = childCursor.getLong(childCursor.getColumnIndexOrThrow(BaseColumns._ID));
						int position = childCursor.getInt(childCursor.getColumnIndexOrThrow(POSITION));
						String item_t = childCursor.getString(childCursor.getColumnIndexOrThrow(ITEM));
						String text = childCursor.getString(childCursor.getColumnIndexOrThrow(TEXT));
						float quantity = childCursor.getFloat(childCursor.getColumnIndexOrThrow(QUANTITY));
						String measure = childCursor.getString(childCursor.getColumnIndexOrThrow(MEASURE));
						double price = childCursor.getDouble(childCursor.getColumnIndexOrThrow(PRICE));
						long name_gr = childCursor.getLong(childCursor.getColumnIndexOrThrow(NAME_ID));
						int check_ch = childCursor.getInt(childCursor.getColumnIndexOrThrow(CHECK_DONE));
						long date_d = childCursor.getLong(childCursor.getColumnIndexOrThrow(DATE_DONE));
						double price_o = childCursor.getDouble(childCursor.getColumnIndexOrThrow(PRICE_O));
						double ratio = childCursor.getDouble(childCursor.getColumnIndexOrThrow(RATIO));
						double Sum = childCursor.getDouble(childCursor.getColumnIndexOrThrow(SUM));
						int vis2 = childCursor.getInt(childCursor.getColumnIndexOrThrow(VISIBLE));
						String note = childCursor.getString(childCursor.getColumnIndexOrThrow(NOTE));
						List<Childs> childsList = groupItem.children;
						MDSmeta childs = new MDSmeta(group_id, position, text, quantity, measure, price, Sum, name_gr, check_ch, date_d, price_o, vis2, ratio, note, item_t, table);
						childsList.add(new Childs(childs));
					} while (childCursor.moveToNext());
					childCursor.close();
				}
				groups.add(groupItem);
			} while (groupCursor.moveToNext());
			groupCursor.close();
		}
		return groups;
	}

	/**
	 * Flattens one local estimate into a single list, putting a ParentItem1 before the first row
	 * of each item and a ChildItem1 for every row. The order is pos_item then position, so rows of
	 * one item follow its header.
	 */
	public ArrayList<Item1> list_job3(long md, String table) {
		Cursor c = mDB.query(table, null, null, null, BaseColumns._ID, md + "=" + NAME_ID, POS_ITEM + ", " + POSITION);
		ArrayList<Item1> saveList = new ArrayList<>();
		if (c != null && c.moveToFirst()) {
			MDSmeta group = null;
			String item_ = "";
			do {
				long _id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				int position = c.getInt(c.getColumnIndexOrThrow(POSITION));
				int pos_item = c.getInt(c.getColumnIndexOrThrow(POS_ITEM));
				String item = c.getString(c.getColumnIndexOrThrow(ITEM));
				String text = c.getString(c.getColumnIndexOrThrow(TEXT));
				float quantity = c.getFloat(c.getColumnIndexOrThrow(QUANTITY));
				String measure = c.getString(c.getColumnIndexOrThrow(MEASURE));
				double price = c.getDouble(c.getColumnIndexOrThrow(PRICE));
				long name_id = c.getLong(c.getColumnIndexOrThrow(NAME_ID));
				int check = c.getInt(c.getColumnIndexOrThrow(CHECK_DONE));
				long date_done = c.getLong(c.getColumnIndexOrThrow(DATE_DONE));
				double price_o = c.getDouble(c.getColumnIndexOrThrow(PRICE_O));
				double ratio = c.getDouble(c.getColumnIndexOrThrow(RATIO));
				double Sum = c.getDouble(c.getColumnIndexOrThrow(SUM));
				int vis = c.getInt(c.getColumnIndexOrThrow(VISIBLE));
				String note = c.getString(c.getColumnIndexOrThrow(NOTE));
				// A new header is made whenever the item differs from the previous row. Its total
				// comes from SumItem and its done flag from done_group_check, and its date starts
				// at 0 before the rows raise it.
				if (!item.equals(item_)) {
					double summ = SumItem(name_id, table, item);
					int check_g = done_group_check(md, table, item);
					group = new MDSmeta(_id, name_id, item, vis, pos_item, summ, check_g, 0, table);
					saveList.add(new ParentItem1(group));
					item_ = item;
				}
				MDSmeta child = new MDSmeta(_id, position, text, quantity, measure, price, Sum, name_id, check, date_done, price_o, vis, ratio, note, item, table);
				saveList.add(new ChildItem1(child));
				// The group date is the latest done date of its rows.
				group.setDate_done(Math.max(group.getDate_done(), date_done));
			} while (c.moveToNext());
			c.close();
		}
		return saveList;
	}

	/**
	 * True when the number of done rows of main estimate md with date_done in the inclusive range
	 * equals the number of all its rows. Five rows with five done in range give true and four give
	 * false. A main estimate with no rows gives 0 == 0, which is true.
	 */
	public boolean check_all_done(long md, String table, long date, long date1) {
		Cursor cAll = mDB.query(table, null, null, null, BaseColumns._ID, md + "=" + MAIN_ID, POS_ITEM + ", " + POSITION);
		int est = cAll.getCount();
		cAll.close();
		String[] whereArgs = new String[]{String.valueOf(md),
				String.valueOf(1),
				String.valueOf(date),
				String.valueOf(date1)};
		Cursor cDone = mDB.query(table, null, MAIN_ID + " = ? AND "
				+ CHECK_DONE + " = ? AND "
				+ DATE_DONE + " BETWEEN ? AND ?", whereArgs, BaseColumns._ID, null, POS_ITEM + ", " + POSITION);
		int check_est = cDone.getCount();
		cDone.close();
		return est == check_est;
	}

	/**
	 * Sets the visible flag on every row of the given item in local estimate _id, so a whole group
	 * is shown or hidden at once.
	 */
	public void vis_update(long _id, String tab, String item, int md) {
		ContentValues cv = new ContentValues();
		cv.put(VISIBLE, md);
		update(tab, cv, ITEM + " = ? AND " + NAME_ID + " = ?", new String[]{item, String.valueOf(_id)});
	}

	/**
	 * All measurement units sorted by unit text, with their ids.
	 */
	public ArrayList<MDUnits> units() {
		Cursor c = mDB.query(TAB_UNITS, null, null, null, null, null, UNIT);
		ArrayList<MDUnits> saveList = new ArrayList<>();
		if (c != null && c.moveToFirst()) {
			do {
				long _id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
				String units = c.getString(c.getColumnIndexOrThrow(UNIT));
				saveList.add(new MDUnits(_id, units));
			} while (c.moveToNext());
			c.close();
		}
		return saveList;
	}

	/**
	 * Highest estimate number used within the object. With no main estimates, MAX yields NULL and
	 * the cursor reads 0, so the caller's next number starts from 0.
	 */
	public int getNum(long obj){
		String select = "SELECT MAX (" + NUM + ") FROM " + TAB_MAIN_SMETA + " WHERE " + OBJECT_ID + " = " + obj;
		Cursor cursor = mDB.rawQuery(select, null);
		cursor.moveToFirst();
		int num = cursor.getInt(0);
		cursor.close();
		return num;
	}

	/**
	 * Adds the stored sums of one item's rows with BigDecimal, then applies the local estimate's
	 * ratio from selectNameLocal(md). A ratio of 0 or 1 leaves the total unchanged. Sums 100 and
	 * 50 with ratio 1.2 give 180.
	 */
	public double SumItem(long md, String table, String item){
		String[] whereArgs = new String[]{String.valueOf(md), item};
		Cursor c = mDB.query(table, null, NAME_ID + " = ? AND " + ITEM + " = ?", whereArgs, null, null, null);
		BigDecimal sumBD = BigDecimal.ZERO;
		if (c != null && c.moveToFirst()) {
			do {
				double sum = c.getDouble(c.getColumnIndexOrThrow(SUM));
				sumBD = sumBD.add(BigD.big(sum));
			} while (c.moveToNext());
			c.close();
		}
		double ratio_job = selectNameLocal(md).getRatio_job();
		if (ratio_job != 0 && ratio_job != 1) sumBD = BigD.big(sumBD.doubleValue() * ratio_job);
		return sumBD.doubleValue();
	}

	/**
	 * Builds the ratio label for the job table or for any other table from the main estimate's job
	 * or material ratio. When PrefsUtil.ratio_var() is true, the raw coefficient is shown.
	 * Otherwise a ratio above 1 shows (ratio − 1) × 100 percent with one label, for example 1.15
	 * gives 15, and any other ratio shows (1 − ratio) × 100 percent with the other, for example
	 * 0.9 gives 10.
	 */
	public String RatioText(String table, long main_id){
		double ratio_job;
		if (table.equals(TAB_SMETA_JOB))
			ratio_job = selectMain(main_id).getRatio_job();
		else
			ratio_job = selectMain(main_id).getRatio_mat();
		double val;
		String text = "Коэф.: " + NF.num(ratio_job);
		if (!PrefsUtil.ratio_var()){
			if (ratio_job > 1) {
				val =  (ratio_job - 1) * 100;
				text = "Наценка: " + NF.num(val) + " %";
			} else {
				val = (1 - ratio_job) * 100;
				text = "Скидка: " + NF.num(val) + " %";
			}
		}
		// A ratio of 0 or 1 means no adjustment, so the label is blanked whatever branch ran
		// above.
		if (ratio_job == 0 | ratio_job == 1) text = "";
		return text;
	}

	/**
	 * Short form of RatioText using the same rules: "* coefficient", "+ percent" for ratios above
	 * 1, "- percent" otherwise, and an empty string for 0 or 1.
	 */
	public String RatioTxt(String table, long main_id){
		double ratio_job;
		if (table.equals(TAB_SMETA_JOB))
			ratio_job = selectMain(main_id).getRatio_job();
		else
			ratio_job = selectMain(main_id).getRatio_mat();
		double val;
		String text = "* " + NF.num(ratio_job);
		if (!PrefsUtil.ratio_var()){
			if (ratio_job > 1) {
				val =  (ratio_job - 1) * 100;
				text = "+ " + NF.num(val) + " %";
			} else {
				val = (1 - ratio_job) * 100;
				text = "- " + NF.num(val) + " %";
			}
		}
		if (ratio_job == 0 | ratio_job == 1) text = "";
		return text;
	}

	/**
	 * Raw total of the stored sums of main estimate md in the given table, with no ratio and no
	 * conversion applied.
	 */
	public double SMain(String table, long md){
		String[] whereArgs = new String[]{String.valueOf(md)};
		Cursor c = mDB.query(table, null, MAIN_ID + " = ?", whereArgs, null, null, null);
		BigDecimal sumBD = BigDecimal.ZERO;
		if (c != null && c.moveToFirst()) {
			do {
				double sum = c.getDouble(c.getColumnIndexOrThrow(SUM));
				sumBD = sumBD.add(BigD.big(sum));
			} while (c.moveToNext());
			c.close();
		}
		return BigD.d(sumBD.doubleValue());
	}

	/**
	 * Total line for a main estimate: SQL SUM of the job and material sums, each multiplied by its
	 * ratio, where 0 or 1 count as 1. Job 1000 with ratio 1.1 and material 500 with ratio 0 give
	 * 1600. The currency shown is the current value of the currency field.
	 */
	public String SumTitleLocal(long id){
		String sql = "SELECT SUM(sum) sales FROM " + TAB_SMETA_JOB + " WHERE " + MAIN_ID + " = ?";
		Cursor cJ = mDB.rawQuery(sql, new String[]{String.valueOf(id)});
		cJ.moveToFirst();
		double jobSum = cJ.getDouble(0);
		cJ.close();
		String sq = "SELECT SUM(sum) sales FROM " + TAB_SMETA_MAT + " WHERE " + MAIN_ID + " = ?";
		Cursor cM = mDB.rawQuery(sq, new String[]{String.valueOf(id)});
		cM.moveToFirst();
		double matSum = cM.getDouble(0);
		cM.close();
		double ratio_job = selectMain(id).getRatio_job();
		if (ratio_job == 0 | ratio_job == 1) ratio_job = 1.0;
		double ratio_mat = selectMain(id).getRatio_mat();
		if (ratio_mat == 0 | ratio_mat == 1) ratio_mat = 1.0;
		double sum = BigD.d(jobSum * ratio_job + matSum * ratio_mat);
		return String.format("%s: %s %s %s", ctx.getString(R.string.total), NF.fin(sum), currency, "");
	}

	/**
	 * Same total line without ratios: job and material sums simply added.
	 */
	public String SumTitleLocal2(long id){
		String sql = "SELECT SUM(sum) sales FROM " + TAB_SMETA_JOB + " WHERE " + MAIN_ID + " = ?";
		Cursor cJ = mDB.rawQuery(sql, new String[]{String.valueOf(id)});
		cJ.moveToFirst();
		double jobSum = cJ.getDouble(0);
		cJ.close();
		String sq = "SELECT SUM(sum) sales FROM " + TAB_SMETA_MAT + " WHERE " + MAIN_ID + " = ?";
		Cursor cM = mDB.rawQuery(sq, new String[]{String.valueOf(id)});
		cM.moveToFirst();
		double matSum = cM.getDouble(0);
		cM.close();
		double sum = BigD.d(jobSum + matSum);
		return String.format("%s: %s %s %s", ctx.getString(R.string.total), NF.fin(sum), currency, "");
	}

	/**
	 * Total of a main estimate's table including conversion and ratio. With conversion on, each
	 * row contributes price_other × quantity × row ratio; otherwise its stored sum. The
	 * table-level job or material ratio is then applied unless it is 0 or 1. A converted row with
	 * price_other 20, quantity 2 and ratio 1 gives 40, or 60 under a main ratio of 1.5.
	 */
	public double SumMainR(String table, long md){
		Cursor c;
		String[] whereArgs = new String[]{String.valueOf(md)};
		c = mDB.query(table, null, MAIN_ID + " = ?", whereArgs, null, null, null);
		double price;
		double ratio;
		double quantity;
		double sum;
		boolean foreign = Convert(md);
		BigDecimal sumBD = BigDecimal.ZERO;
		if (c != null && c.moveToFirst()) {
			do {
				if (foreign){
					quantity = c.getDouble(c.getColumnIndexOrThrow(QUANTITY));
					price = c.getDouble(c.getColumnIndexOrThrow(PRICE_O));
					ratio = c.getDouble(c.getColumnIndexOrThrow(RATIO));
					sum = price * quantity * ratio;
					sumBD = sumBD.add(BigD.big(sum));
				} else {
					sum = c.getDouble(c.getColumnIndexOrThrow(SUM));
					sumBD = sumBD.add(BigD.big(sum));
				}
			} while (c.moveToNext());
			c.close();
		}
		double ratio_job;
		if (table.equals(TAB_SMETA_JOB))
			ratio_job = selectMain(md).getRatio_job();
		else
			ratio_job = selectMain(md).getRatio_mat();
		if (ratio_job != 0 && ratio_job != 1) sumBD = sumBD.multiply(BigD.big(ratio_job));
		return sumBD.doubleValue();
	}

	/**
	 * Adds the two tax amounts that EstUtil.taxes_obj reports for the main estimate, with both job
	 * and material flags passed as true.
	 */
	public double SumTaxes(long md){
		double ndsSum = EstUtil.taxes_obj(md, true, true).getNds_sum();
		double npdSum = EstUtil.taxes_obj(md, true, true).getNpd_sum();
		return BigD.big(ndsSum).add(BigD.big(npdSum)).doubleValue();
	}

	/**
	 * Done job rows of the main estimate within the inclusive date range, added from their stored
	 * sums and then scaled by the job ratio unless it is 0 or 1.
	 */
	public double SumJobOutAkt(long main, long date, long date1){
		String[] whereArgs = new String[]{String.valueOf(main),
				String.valueOf(1),
				String.valueOf(date),
				String.valueOf(date1)};
		Cursor c = mDB.query(TAB_SMETA_JOB, null, MAIN_ID + " = ? AND "
				+ CHECK_DONE + " = ? AND "
				+ DATE_DONE + " BETWEEN ? AND ?", whereArgs, BaseColumns._ID, null, null);
		boolean foreign = Convert(main);
		BigDecimal summ = BigDecimal.ZERO;
		if (c != null && c.moveToFirst()) {
			do {
				double sumStr = c.getDouble(c.getColumnIndexOrThrow(SUM));
				summ = summ.add(BigD.big(sumStr));
			} while (c.moveToNext());
			c.close();
		}
		double ratio_job = selectMain(main).getRatio_job();
		if (ratio_job != 0 && ratio_job != 1) summ = summ.multiply(BigD.big(ratio_job));
		return summ.doubleValue();
	}

	/**
	 * Material counterpart of SumJobOutAkt, scaled by the material ratio unless it is 0 or 1.
	 */
	public double SumMatOutAkt(long main, long date, long date1){
		String[] whereArgs = new String[]{String.valueOf(main),
				String.valueOf(1),
				String.valueOf(date),
				String.valueOf(date1)};
		Cursor c = mDB.query(TAB_SMETA_MAT, null, MAIN_ID + " = ? AND "
				+ CHECK_DONE + " = ? AND "
				+ DATE_DONE + " BETWEEN ? AND ?", whereArgs, BaseColumns._ID, null, null);
		boolean foreign = Convert(main);
		BigDecimal summ = BigDecimal.ZERO;
		if (c != null && c.moveToFirst()) {
			do {
				double sumStr = c.getDouble(c.getColumnIndexOrThrow(SUM));
				summ = summ.add(BigD.big(sumStr));
			} while (c.moveToNext());
			c.close();
		}
		double ratio_mat = selectMain(main).getRatio_mat();
		if (ratio_mat != 0 && ratio_mat != 1) summ = summ.multiply(BigD.big(ratio_mat));
		return summ.doubleValue();
	}

	/**
	 * Stored sums of all done rows of the main estimate in the given table, added through SumDB.
	 */
	public double Sum_done(String table, long main){
		BigDecimal sum = BigD.big(SumDB(table, MAIN_ID + " = ? AND " + CHECK_DONE + " = ?", new String[]{String.valueOf(main), "1"}));
		// the ratio and the taxes are looked up but not applied to the result
		double ratio_job;
		if (table.equals(TAB_SMETA_JOB))
			ratio_job = selectMain(main).getRatio_job();
		else
			ratio_job = selectMain(main).getRatio_mat();
		EstUtil.taxes_obj(main, table.equals(TAB_SMETA_JOB), table.equals(TAB_SMETA_MAT)).getNds_sum();
		EstUtil.taxes_obj(main, table.equals(TAB_SMETA_JOB), table.equals(TAB_SMETA_MAT)).getNpd_sum();
		return sum.doubleValue();
	}

	/**
	 * Done job rows of one local estimate (name) added from their stored sums, then scaled by the
	 * job ratio of main estimate main unless it is 0 or 1.
	 */
	public double Sum_done_job_out(long name, long main){
		Cursor c = mDB.query(TAB_SMETA_JOB, null, NAME_ID + " = ? AND " + CHECK_DONE + " = ?", new String[]{String.valueOf(name), "1"}, BaseColumns._ID, null, null);
		boolean foreign = Convert(main);
		BigDecimal sumBD = BigDecimal.ZERO;
		if (c != null && c.moveToFirst()) {
			do {
				int checkSum = c.getInt(c.getColumnIndexOrThrow(CHECK_DONE));
				if (checkSum == 1){
					double sum = c.getDouble(c.getColumnIndexOrThrow(SUM));
					sumBD = sumBD.add(BigD.big(sum));
				}
			} while (c.moveToNext());
			c.close();
		}
		double ratio_job = selectMain(main).getRatio_job();
		if (ratio_job != 0 && ratio_job != 1) sumBD = sumBD.multiply(BigD.big(ratio_job));
		return sumBD.doubleValue();
	}

	/**
	 * Material counterpart of Sum_done_job_out, scaled by the main estimate's material ratio.
	 */
	public double Sum_done_mat_out(long name, long main){
		Cursor c = mDB.query(TAB_SMETA_MAT, null, NAME_ID + " = ? AND " + CHECK_DONE + " = ?", new String[]{String.valueOf(name), "1"}, BaseColumns._ID, null, null);
		boolean foreign = Convert(main);
		BigDecimal sumBD = BigDecimal.ZERO;
		if (c != null && c.moveToFirst()) {
			do {
				int checkSum = c.getInt(c.getColumnIndexOrThrow(CHECK_DONE));
				if (checkSum == 1){
					double sum = c.getDouble(c.getColumnIndexOrThrow(SUM));
					sumBD = sumBD.add(BigD.big(sum));
				}
			} while (c.moveToNext());
			c.close();
		}
		double ratio_mat = selectMain(main).getRatio_mat();
		if (ratio_mat != 0 && ratio_mat != 1) sumBD = sumBD.multiply(BigD.big(ratio_mat));
		return sumBD.doubleValue();
	}

	/**
	 * Generic BigDecimal total of the sum column over any selection; an empty result gives 0
	 * before BigD.d.
	 */
	public double SumDB(String table, String selection, String[] whereArgs){
		Cursor c = mDB.query(table, null, selection, whereArgs, null, null, null);
		BigDecimal sumBD = BigDecimal.ZERO;
		if (c != null && c.moveToFirst()) {
			do {
				double sum = c.getDouble(c.getColumnIndexOrThrow(SUM));
				sumBD = sumBD.add(BigD.big(sum));
			} while (c.moveToNext());
			c.close();
		}
		return BigD.d(sumBD.doubleValue());
	}

	/**
	 * Raw job and material totals multiplied directly by the stored ratios. When the main
	 * estimate's NDS variant is 2, another 20 percent is added: 1000 × 1 + 500 × 1 = 1500 becomes
	 * 1500 + 1500 / 100 × 20 = 1800.
	 */
	public double Sum_nds(long md){
		double summ = SMain(TAB_SMETA_JOB, md) * selectMain(md).getRatio_job() + SMain(TAB_SMETA_MAT, md) * selectMain(md).getRatio_mat();
		if (selectMain(md).getNDS_var() == 2) summ = summ + summ / 100 * 20;
		return BigD.d(summ);
	}

	/**
	 * Adds the value of every stored payment using BigDecimal. No payments give 0.
	 */
	public double sum_prepay(long id) {
		BigDecimal r = BigDecimal.ZERO;
		for (TPay mdclasses : selectPay(id)) {
			BigDecimal num = BigD.big(mdclasses.getValue());
			r = r.add(num);
		}
		return r.doubleValue();
	}

	/**
	 * True only when the job or the material total is non-zero and the combined total does not
	 * exceed the payments. Totals 800 + 200 against payments 600 + 400 give true. An estimate with
	 * no sums gives false whatever was paid.
	 */
	public boolean pay(long id) {
		double sms = sum_prepay(id);
		double summ = SumMainR(TAB_SMETA_JOB, id) + SumMainR(TAB_SMETA_MAT, id);
		boolean bool = false;
		if (SumMainR(TAB_SMETA_JOB, id) != 0 | SumMainR(TAB_SMETA_MAT, id) != 0){
			if (summ <= sms) bool = true;
		}
		return bool;
	}

	/**
	 * The preference picks the measure. By sum it is the floor of done sum / total × 100, so 250
	 * of 1000 gives 25. By count it is done rows × 100 / all rows without flooring, so 3 of 8
	 * gives 37.5. A table with no rows stays 0.
	 */
	public double percent_done(String table, long id){
		double perc = 0;
		if (PrefsUtil.done_var_sum()){
			double sum = Sum_done(table, id);
			perc = Math.floor((sum / SMain(table, id) * 100));
		} else {
			Cursor c = mDB.query(table, null, MAIN_ID + " = ?", new String[]{String.valueOf(id)}, BaseColumns._ID, null, null);
			int len = c.getCount();
			if (c.moveToFirst()) {
				int check = 0;
				do {
					if (c.getInt(c.getColumnIndexOrThrow(CHECK_DONE)) == 1) check++;
				} while (c.moveToNext());
				c.close();
				if (check == 0)
					perc = 0;
				else
					perc = check * 100.0 / len;
			}
		}
		return perc;
	}

	/**
	 * Always the sum-based measure, floored: done sum / total × 100.
	 */
	public double percent_done_sum(String table, long id){
		double perc;
		double sum = Sum_done(table, id);
		perc = Math.floor((sum / SMain(table, id) * 100));
		return perc;
	}

	/**
	 * Row count of the table for main estimate id.
	 */
	public int LenMain(String table, long id){
		Cursor c = mDB.query(table, null, MAIN_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
		int len = c.getCount();
		c.close();
		return len;
	}

	/**
	 * Earliest done date across the job and material rows of a main estimate. A table result of 0,
	 * including NULL read as 0 when there are no rows, counts as no date. Job 500 and material 300
	 * give 300, job 0 and material 300 give 300, and both 0 give the current time.
	 */
	public long minDoneDate(long id){
		String select = "SELECT MIN(" + DATE_DONE + ") FROM " + TAB_SMETA_JOB + " WHERE " + MAIN_ID + " = ?";
		Cursor cJ = mDB.rawQuery(select, new String[]{String.valueOf(id)});
		cJ.moveToFirst();
		long dateJob = cJ.getLong(0);
		cJ.close();
		String sql = "SELECT MIN(" + DATE_DONE + ") FROM " + TAB_SMETA_MAT + " WHERE " + MAIN_ID + " = ?";
		Cursor cM = mDB.rawQuery(sql, new String[]{String.valueOf(id)});
		cM.moveToFirst();
		long dateMat = cM.getLong(0);
		cM.close();
		long date;
		if (dateJob != 0 && dateMat != 0)
			date = Math.min(dateJob, dateMat);
		else if (dateJob != 0)
			date = dateJob;
		else if (dateMat != 0)
			date = dateMat;
		else
			date = new Date().getTime();
		return date;
	}

	/**
	 * Latest done date by the same rules as minDoneDate: a 0 result is ignored, and the current
	 * time is returned when both tables give 0.
	 */
	public long maxDoneDate(long id){
		String select = "SELECT MAX(" + DATE_DONE + ") FROM " + TAB_SMETA_JOB + " WHERE " + MAIN_ID + " = ?";
		Cursor cJ = mDB.rawQuery(select, new String[]{String.valueOf(id)});
		cJ.moveToFirst();
		long dateJob = cJ.getLong(0);
		cJ.close();
		String sql = "SELECT MAX(" + DATE_DONE + ") FROM " + TAB_SMETA_MAT + " WHERE " + MAIN_ID + " = ?";
		Cursor cM = mDB.rawQuery(sql, new String[]{String.valueOf(id)});
		cM.moveToFirst();
		long dateMat = cM.getLong(0);
		cM.close();
		long date;
		if (dateJob != 0 && dateMat != 0)
			date = Math.max(dateJob, dateMat);
		else if (dateJob != 0)
			date = dateJob;
		else if (dateMat != 0)
			date = dateMat;
		else
			date = new Date().getTime();
		return date;
	}

	/**
	 * Copies a local estimate: insertNameLocal creates the new Names row from m, then every job
	 * and material row of the old id (m.getID()) is inserted under the new name_id with m's main
	 * and object links. check_done, date_done and price_other are not copied, so the copies take
	 * the table defaults for those columns.
	 */
	public void cloneLocal(MDNameLocal m){
		// One ContentValues serves every copied row of both tables. Each pass puts the same full
		// set of keys, so no value carries over from the row before.
		ContentValues cvv = new ContentValues();
		long myID = insertNameLocal(m);
		String mDefaultSelection = m.getID() + " = " + NAME_ID;
		Cursor cJ = mDB.query(TAB_SMETA_JOB, null, null, null, BaseColumns._ID, mDefaultSelection, ITEM + ", " + POSITION);
		if (cJ != null && cJ.moveToFirst()) {
			do {
				int position = cJ.getInt(cJ.getColumnIndexOrThrow(POSITION));
				String text = cJ.getString(cJ.getColumnIndexOrThrow(TEXT));
				// Quantity and price are read and written back as text, so their stored text form
				// is carried over without a round trip through float.
				String quantity = cJ.getString(cJ.getColumnIndexOrThrow(QUANTITY));
				String measure = cJ.getString(cJ.getColumnIndexOrThrow(MEASURE));
				String price = cJ.getString(cJ.getColumnIndexOrThrow(PRICE));
				double sum = cJ.getDouble(cJ.getColumnIndexOrThrow(SUM));
				String item = cJ.getString(cJ.getColumnIndexOrThrow(ITEM));
				int pos = cJ.getInt(cJ.getColumnIndexOrThrow(POS_ITEM));
				int visible = cJ.getInt(cJ.getColumnIndexOrThrow(VISIBLE));
				String note = cJ.getString(cJ.getColumnIndexOrThrow(NOTE));
				float ratio = cJ.getFloat(cJ.getColumnIndexOrThrow(RATIO));
				cvv.put(POSITION, position);
				cvv.put(TEXT, text);
				cvv.put(QUANTITY, quantity);
				cvv.put(MEASURE, measure);
				cvv.put(PRICE, price);
				cvv.put(SUM, sum);
				cvv.put(ITEM, item);
				cvv.put(POS_ITEM, pos);
				cvv.put(VISIBLE, visible);
				cvv.put(NOTE, note);
				cvv.put(RATIO, ratio);
				cvv.put(NAME_ID, myID);
				cvv.put(MAIN_ID, m.getMain_id());
				cvv.put(OBJECT_ID, m.getObject_id());
				insert(TAB_SMETA_JOB, cvv);
			} while (cJ.moveToNext());
			cJ.close();
		}
		Cursor cM = mDB.query(TAB_SMETA_MAT, null, null, null, BaseColumns._ID, mDefaultSelection, ITEM + ", " + POSITION);
		if (cM != null && cM.moveToFirst()) {
			do {
				int position = cM.getInt(cM.getColumnIndexOrThrow(POSITION));
				String text = cM.getString(cM.getColumnIndexOrThrow(TEXT));
				String quantity = cM.getString(cM.getColumnIndexOrThrow(QUANTITY));
				String measure = cM.getString(cM.getColumnIndexOrThrow(MEASURE));
				String price = cM.getString(cM.getColumnIndexOrThrow(PRICE));
				double sum = cM.getDouble(cM.getColumnIndexOrThrow(SUM));
				String item = cM.getString(cM.getColumnIndexOrThrow(ITEM));
				int pos = cM.getInt(cM.getColumnIndexOrThrow(POS_ITEM));
				int visible = cM.getInt(cM.getColumnIndexOrThrow(VISIBLE));
				String note = cM.getString(cM.getColumnIndexOrThrow(NOTE));
				float ratio = cM.getFloat(cM.getColumnIndexOrThrow(RATIO));
				cvv.put(POSITION, position);
				cvv.put(TEXT, text);
				cvv.put(QUANTITY, quantity);
				cvv.put(MEASURE, measure);
				cvv.put(PRICE, price);
				cvv.put(SUM, sum);
				cvv.put(ITEM, item);
				cvv.put(POS_ITEM, pos);
				cvv.put(VISIBLE, visible);
				cvv.put(NOTE, note);
				cvv.put(RATIO, ratio);
				cvv.put(NAME_ID, myID);
				cvv.put(MAIN_ID, m.getMain_id());
				cvv.put(OBJECT_ID, m.getObject_id());
				insert(TAB_SMETA_MAT, cvv);
			} while (cM.moveToNext());
			cM.close();
		}
	}

	/**
	 * Picks the currency name for display and stores it in the currency field, which the
	 * SumTitleLocal methods print. The id is looked up in Main_smeta by both Convert and
	 * selectMain. With conversion on, the estimate's currency value indexes the currency string
	 * array; otherwise the PrefsUtil currency is used.
	 */
	public String Cur(long objectId){
		Resources res = ctx.getResources();
		String[] mCurrArray = res.getStringArray(R.array.currency);
		if (Convert(objectId))
			currency = mCurrArray[selectMain(objectId).getCurrency()];
		else
			currency = PrefsUtil.currency();
		return currency;
	}

	/**
	 * The conversion flag is 1 when the main estimate uses price_other in place of the stored
	 * price in SumMainR and akt_list_job.
	 */
	public boolean Convert(long mainId){
		return selectMain(mainId).getConversion() == 1;
	}

	/**
	 * Linear scan of all objects for an exact, case-sensitive name match. Returns the first
	 * matching id, or -1 when none matches.
	 */
	public long name_check_obj(String name) {
		String dbName;
		Cursor c;
		c = mDB.query(TAB_OBJECTS, null, null, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					dbName = c.getString(c.getColumnIndexOrThrow(NAME));
					if (dbName.equals(name)) {
						return c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
					}
				} while (c.moveToNext());
				c.close();
			}
		}
		return -1;
	}

	/**
	 * Scans every row of Main_smeta, reading the number column as text and comparing it with name.
	 * Returns the first matching id or -1.
	 */
	public long name_check_main(long object, String name) {
		String dbName;
		Cursor c;
		c = mDB.query(TAB_MAIN_SMETA, null, null, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					dbName = c.getString(c.getColumnIndexOrThrow(NUM));
					if (dbName.equals(name)) {
						return c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
					}
				} while (c.moveToNext());
				c.close();
			}
		}
		return -1;
	}

	/**
	 * True when the main estimate has at least one row in the table whose quantity equals 0.
	 */
	public boolean Check_empty_item(String table, long id) {
		Cursor c = mDB.query(table, null,
				MAIN_ID + " = ? AND " + QUANTITY + " = ?",
				new String[]{String.valueOf(id), String.valueOf(0)}, null, null, null);
		if (c != null && c.moveToFirst() && c.getCount() > 0)
			return true;
		if (c != null)
			c.close();
		return false;
	}

	/**
	 * Looks for a main estimate of object md whose number equals name and returns its id, or -1
	 * when the number is free.
	 */
	public long nameNum_check(long md, int name) {
		Cursor c;
		c = mDB.query(TAB_MAIN_SMETA, null, OBJECT_ID + " = ?", new String[]{String.valueOf(md)}, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					int dbName = c.getInt(c.getColumnIndexOrThrow(NUM));
					if (dbName == name) {
						return c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
					}
				} while (c.moveToNext());
				c.close();
			}
		}
		return -1;
	}

	/**
	 * True when a client with exactly this name already exists; an empty result leaves it false.
	 */
	public boolean duplicate_client(String md) {
		Cursor c;
		boolean res = false;
		c = mDB.query(TAB_CLIENTS, null, CLIENT + " = ?", new String[]{md}, BaseColumns._ID, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				res = c.getCount() > 0;
				c.close();
			}
		}
		return res;
	}

	/**
	 * True when the Names table has no rows. insert, update and delete construct an AutoBackup
	 * only when this is false, so writes to a database with no local estimates skip the backup.
	 */
	public boolean empty_base() {
		Cursor c;
		boolean res = true;
		c = mDB.rawQuery("select * from " + "Names", null);
		if (c != null) {
			if (c.moveToFirst()) {
				res = c.getCount() == 0;
				c.close();
			}
		}
		return res;
	}

	/**
	 * Closes only this object's connection. Helpers such as DBSave, DBFin and DBNotes opened
	 * elsewhere must be closed by their own callers.
	 */
	public synchronized void close() {
		if (mDB != null) {
			mDB.close();
		}
	}
}
