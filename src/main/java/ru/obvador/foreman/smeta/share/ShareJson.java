/*
 * Converts one object or one estimate between local SQLite rows and a JSON text, in both
 * directions. insertObj and insertEst read rows through the cursor helpers into named arrays.
 * loadObj and loadEst parse such text back and insert copies as new rows. Each child row is first
 * matched to its parent by the parent's old _id, then rewritten with the id its parent received on
 * insert, so parents must be inserted before their children. Every column value travels as a
 * string.
 */
package ru.obvador.foreman.smeta.share;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.obvador.foreman.R;
import ru.obvador.foreman.finance.DBFin;
import ru.obvador.foreman.journal.MDItem;
import ru.obvador.foreman.notes.DBNotes;
import ru.obvador.foreman.objects.db.DBObjects;
import ru.obvador.foreman.objects.est.ListObjects;
import ru.obvador.foreman.save_calc.DBSave;
import ru.obvador.foreman.smeta.db.DBSmeta;
import ru.obvador.foreman.smeta.est.ListName;
import ru.obvador.foreman.tools.MyCrash;
import ru.obvador.foreman.tools.utils.Info;
import ru.obvador.foreman.tools.utils.Logger;

public class ShareJson {

	private static final String FIN_NAMES = "fin_names";
	private static final String FIN_ITEMS = "fin_items";
	private static final String ID = "_id";
	private static final String NAME_ID = "name_id";
	private static final String MAIN_ID = "main_id";
	private static final String NOTES = "notes";
	private static final String CALCULATIONS = "calculations";
	private static final String EST_REPORTS = "est_reports";
	private static final String EST_MAT = "est_mat";
	private static final String EST_JOB = "est_job";
	private static final String EST_NAMES = "est_names";
	private static final String EST_MAIN = "est_main";
	private static final String OBJECT = "object";
	private static final String OBJECT_ID = "object";
	private static final String TAB_NAMES = "Names";
	private static final String TAB_SMETA_REPORTS = "Smeta_reports";
	private static final String TAB_SMETA_MAT = "Materials";
	private static final String TAB_SMETA_JOB = "Smeta";
	private static final String TAB_MAIN_SMETA = "Main_smeta";
	private static final String TAB_OBJECTS = "Objects";
	private static final String TAB_CLIENTS = "Clients";
	private static final int DATABASE_VERSION = 26;
	private static final String ESTIMATE = "estimate";
	/**
	 * Used by every helper and loader to open the databases and, after a load, to start the next
	 * screen.
	 */
	Context ctx;

	public ShareJson(Context context) {
		this.ctx = context;
	}

	/**
	 * Reads every row of nameTable whose column col equals id, ordered by _id, into one JSON
	 * object per row keyed by column name. Passing "_id" fetches a single row, while "object" or
	 * "name_id" fetches all children of a parent. A JSONException drops only that row, and the
	 * loop goes on.
	 */
	private JSONArray EstCur(String nameTable, long id, String col) {
		DBSmeta mDBHelper = new DBSmeta(ctx);
		JSONArray json = new JSONArray();
		Cursor mCursor = mDBHelper.mDB.query(nameTable, null, col
				+ " = ?", new String[] { String.valueOf(id) }, null,
				null, ID);
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			try {
				JSONObject cur = new JSONObject();
				for (int i = 0; i < mCursor.getColumnCount(); i++) {
					// JSONObject.put with a null value removes the key, so NULL columns are absent
					// from the export.
					cur.put(mCursor.getColumnName(i),
							mCursor.getString(i));
				}
				json.put(cur);
			} catch (JSONException e) {
				new MyCrash().setCrash(e);
			}
			mCursor.moveToNext();
		}
		mCursor.close();
		mDBHelper.close();
		return json;
	}

	/**
	 * Collects rows from every table that DBSave.list_object reports for this object. Each row
	 * keeps its source table name under "table", so loadCalc can tell where to put it back.
	 */
	private JSONArray CalcCur(long id) {
		DBSave db = new DBSave(ctx);
		JSONArray json = new JSONArray();

		ArrayList<MDItem> itemList = new ArrayList<>(db.list_object(id));
		for (MDItem item : itemList) {
			Cursor c = db.mDB.query(item.getTable(), null, OBJECT_ID + " = ?",
					new String[] { String.valueOf(id) }, null, null, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				try {
					JSONObject cur = new JSONObject();
					cur.put("table", item.getTable());

					for (int i = 0; i < c.getColumnCount(); i++) {
						// putOpt skips null values, so NULL columns are left out here as well.
						cur.putOpt(c.getColumnName(i), c.getString(i));
					}
					json.put(cur);
				} catch (JSONException e) {
					new MyCrash().setCrash(e);
				}
				c.moveToNext();
			}
			c.close();

		}
		db.close();
		return json;
	}

	/**
	 * Same row-to-JSON copy as EstCur, but on the finance database and always filtered by the
	 * "object" column.
	 */
	private JSONArray FinCur(String nameTable, long id) {
		DBFin mDBHelper = new DBFin(ctx);
		JSONArray json = new JSONArray();
		Cursor cur = mDBHelper.mDB.query(nameTable, null, OBJECT_ID + " = ?",
				new String[] { String.valueOf(id) }, null, null, ID);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			try {
				JSONObject curr = new JSONObject();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					curr.put(cur.getColumnName(i), cur.getString(i));
				}
				json.put(curr);
			} catch (JSONException e) {
				// A bad row is only printed here, not passed to MyCrash, and the remaining rows
				// are still read.
				e.printStackTrace();
			}
			cur.moveToNext();
		}
		cur.close();
		mDBHelper.close();
		return json;
	}

	/**
	 * Copies the notes whose "object" column equals mLogId.
	 */
	private JSONArray NoteCur(long mLogId) {
		DBNotes mDBHelper = new DBNotes(ctx);
		JSONArray json = new JSONArray();
		Cursor cur = mDBHelper.mDB.query("note", null,
				OBJECT_ID + " = ?", new String[] { String.valueOf(mLogId) }, null, null, ID);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			try {
				JSONObject curr = new JSONObject();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					curr.put(cur.getColumnName(i), cur.getString(i));
				}
				json.put(curr);
			} catch (JSONException e) {
				new MyCrash().setCrash(e);
			}
			cur.moveToNext();
		}
		cur.close();
		mDBHelper.close();
		return json;
	}

	/**
	 * Builds the full export of one object: its own row, the estimate tables, calculations,
	 * finance names and items, and notes. app_version is read back by loadFin to choose a
	 * conversion. If any put fails, the text built up to that point is still returned.
	 */
	String insertObj(long mLogId) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("app_version", Info.ver_code(ctx));
			jobj.put("date_created", (new Date()).getTime());

			jobj.put("object", EstCur(TAB_OBJECTS, mLogId, ID));

			jobj.put(EST_MAIN, EstCur(TAB_MAIN_SMETA, mLogId, OBJECT));

			jobj.put(EST_NAMES, EstCur(TAB_NAMES, mLogId, OBJECT));

			jobj.put(EST_JOB, EstCur(TAB_SMETA_JOB, mLogId, OBJECT));

			jobj.put(EST_MAT, EstCur(TAB_SMETA_MAT, mLogId, OBJECT));

			jobj.put(EST_REPORTS, EstCur(TAB_SMETA_REPORTS, mLogId, OBJECT));

			jobj.put(CALCULATIONS, CalcCur(mLogId));

			jobj.put(FIN_NAMES, FinCur("Names", mLogId));

			jobj.put(FIN_ITEMS, FinCur("Finance", mLogId));

			jobj.put(NOTES, NoteCur(mLogId));
		} catch (JSONException e) {
			new MyCrash().setCrash(e);
		}
		Logger.L(jobj);
		return jobj.toString();
	}

	private static String quoteIdentifier(String name) {
		// Wraps the name in double quotes and doubles any inner quote, so my"col becomes "my""col"
		// and is read as one identifier.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	// Skips the first key of the object
	private ContentValues CV(JSONObject cur) {
		// Every value is read with getString, so numbers are stored as their text form and keys
		// become quoted column names.
		ContentValues CV = new ContentValues();
		JSONArray n = cur.names();
		if (n != null)
			try {
				for (int l = 1; l < n.length(); l++) {
					CV.put(quoteIdentifier(n.getString(l)), cur.getString(n.getString(l)));
				}
			} catch (JSONException e) {
				new MyCrash().setCrash(e);
			}
		return CV;
	}

	/**
	 * Imports an object export. The object row is inserted first, and its new id replaces "object"
	 * in every child row. A JSONException stops the import where it happened, and rows already
	 * inserted stay in place.
	 */
	public void loadObj(String string) {
		DBObjects mDBHelper = new DBObjects(ctx);
		DBSmeta mDB = new DBSmeta(ctx);
		JSONObject jobj;
		try {
			jobj = new JSONObject(string);
			JSONArray obj = jobj.getJSONArray("object");
			JSONObject cur = obj.getJSONObject(0);
			String name = cur.getString("name");
			// Appends "#" until the name is unused: if "House" and "House#" exist, the copy is
			// named "House##".
			while (mDBHelper.name_check_obj(name) != -1)
				name = name + "#";
			cur.putOpt("name", name);
			long object_id = mDB.mDB.insert(TAB_OBJECTS, null, CV(cur));

			JSONArray main_smeta = jobj.optJSONArray(EST_MAIN);
			if (main_smeta != null) {
				for (int i = 0; i < main_smeta.length(); i++) {
					JSONObject main_cur = main_smeta.getJSONObject(i);
					// Keeps the exported _id, because names and reports point at their main
					// estimate through this old value.
					long main_id = main_cur.getLong(ID);
					main_cur.putOpt(OBJECT, object_id);
					long last_main_id = mDB.mDB.insert(TAB_MAIN_SMETA, null,
							CV(main_cur));

					// The whole names array is scanned once per main row, and only names whose old
					// main_id matches are inserted.
					JSONArray names = jobj.optJSONArray(EST_NAMES);
					if (names != null) {
						for (int il = 0; il < names.length(); il++) {
							JSONObject names_cur = names.getJSONObject(il);
							if (names_cur.getLong(MAIN_ID) == main_id) {
								long name_id = names_cur.getLong(ID);
								names_cur.putOpt(MAIN_ID, last_main_id);
								names_cur.putOpt(OBJECT, object_id);
								// Client and contractor links are reset to -1 rather than copied.
								names_cur.putOpt("client", -1);
								names_cur.putOpt("contractor", -1);
								long last_name_id = mDB.mDB.insert(TAB_NAMES,
										null, CV(names_cur));

								JSONArray job = jobj.optJSONArray(EST_JOB);
								if (job != null) {
									for (int ll = 0; ll < job.length(); ll++) {
										JSONObject job_cur = job
												.getJSONObject(ll);
										// Jobs and materials are matched on the name's old _id.
										// For example, a job with name_id 7 whose name was
										// reinserted as 31 is stored with name_id 31.
										if (job_cur.getLong(NAME_ID) == name_id) {
											job_cur.putOpt(OBJECT, object_id);
											job_cur.putOpt(MAIN_ID,
													last_main_id);
											job_cur.putOpt(NAME_ID,
													last_name_id);
											mDB.mDB.insert(TAB_SMETA_JOB, null,
													CV(job_cur));
										}
									}
								}

								JSONArray mat = jobj.optJSONArray(EST_MAT);
								if (mat != null) {
									for (int l = 0; l < mat.length(); l++) {
										JSONObject job_cur = mat
												.getJSONObject(l);
										if (job_cur.getLong(NAME_ID) == name_id) {
											job_cur.putOpt(OBJECT, object_id);
											job_cur.putOpt(MAIN_ID,
													last_main_id);
											job_cur.putOpt(NAME_ID,
													last_name_id);
											mDB.mDB.insert(TAB_SMETA_MAT, null,
													CV(job_cur));
										}
									}
								}
							}
						}
					}
					JSONArray rep = jobj.optJSONArray(EST_REPORTS);
					if (rep != null) {
						for (int il = 0; il < rep.length(); il++) {
							JSONObject rep_cur = rep.getJSONObject(il);
							// Reports belong to a main estimate, not to a name, so they are
							// matched on the old main_id and get only the new main_id and object.
							if (rep_cur.getLong(MAIN_ID) == main_id) {
								rep_cur.putOpt(OBJECT, object_id);
								rep_cur.putOpt(MAIN_ID, last_main_id);
								mDB.mDB.insert(TAB_SMETA_REPORTS, null,
										CV(rep_cur));
							}
						}
					}
				}
			}

			loadCalc(object_id, jobj);

			loadFin(object_id, jobj);

			loadNote(object_id, jobj);
		} catch (JSONException e) {
			new MyCrash().setCrash(e);
			Logger.L(e);
		} finally {
			mDB.close();
			// Runs in finally, so the objects list opens whether or not the import succeeded. mDB
			// is closed before it starts.
			ctx.startActivity(new Intent(ctx, ListObjects.class));
		}

	}

	/**
	 * Inserts each saved calculation into the table named by its "table" field. The field is
	 * removed first so it is not stored as a column, and "object" is set to the new object id.
	 */
	void loadCalc(long lastId, JSONObject jobj) {
		DBSave mDB = new DBSave(ctx);
		try {
			JSONArray calc = jobj.optJSONArray(CALCULATIONS);
			if (calc != null) {
				for (int i = 0; i < calc.length(); i++) {
					JSONObject calc_cur = calc.getJSONObject(i);
					String table = calc_cur.getString("table");
					calc_cur.remove("table");
					calc_cur.put(OBJECT_ID, lastId);
					mDB.mDB.insert(quoteIdentifier(table), null, CV(calc_cur));
					Logger.L(calc_cur);
				}
			}
		} catch (JSONException e) {
			new MyCrash().setCrash(e);
		} finally {
			mDB.close();
		}
	}

	/**
	 * Inserts each finance name, then the items whose name_id equals that name's old _id, remapped
	 * to the new name and object ids.
	 */
	void loadFin(long object_id, JSONObject jobj) {
		DBFin db = new DBFin(ctx);
		try {
			// Names
			JSONArray allName = jobj.optJSONArray(FIN_NAMES);
			if (allName != null)
				for (int i = 0; i < allName.length(); i++) {
					JSONObject curName = allName.getJSONObject(i);
					curName.putOpt(OBJECT_ID, object_id);
					long name_id = curName.getLong(ID);
					long nName_id = db.mDB.insert("Names", null,
							CV(curName));

					// Items
					JSONArray allItems = jobj.optJSONArray(FIN_ITEMS);
					if (allItems != null)
						for (int j = 0; j < allItems.length(); j++) {
							JSONObject curItem = allItems.getJSONObject(j);
							if (curItem.getLong(NAME_ID) == name_id) {
								// getInt throws if "app_version" is missing, which ends the
								// finance import through the catch below.
								if (jobj.getInt("app_version") < 159) {
									// For exports whose app_version is below 159, position is
									// derived from the tag: 1 if it equals the title_profit string
									// in the current locale, otherwise 0.
									curItem.putOpt("position", curItem.getString("tag").equals(ctx.getString(R.string.title_profit)) ? 1:0);
								}
								curItem.putOpt(OBJECT_ID, object_id);
								curItem.putOpt(NAME_ID, nName_id);
								db.mDB.insert("Finance", null,
										CV(curItem));
							}
						}
				}
		} catch (JSONException e) {
			new MyCrash().setCrash(e);
		} finally {
			db.close();
		}
	}

	/**
	 * Notes have no child rows, so each one only gets the new object id before it is inserted.
	 */
	void loadNote(long object_id, JSONObject jobj) {
		DBNotes db = new DBNotes(ctx);
		try {
			JSONArray allNotes = jobj.optJSONArray(NOTES);
			if (allNotes != null)
				for (int i = 0; i < allNotes.length(); i++) {
					JSONObject curNot = allNotes.getJSONObject(i);
					curNot.putOpt(OBJECT_ID, object_id);
					db.mDB.insert("note", null, CV(curNot));
				}
		} catch (JSONException e) {
			new MyCrash().setCrash(e);
		} finally {
			db.close();
		}
	}

	/**
	 * Exports one estimate: its row in Names selected by _id, plus the jobs, materials and reports
	 * whose name_id is that id.
	 */
	String insertEst(long id) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("app_version", Info.ver_code(ctx));
			jobj.put("date_created", (new Date()).getTime());

			jobj.put(ESTIMATE, EstCur(TAB_NAMES, id, ID));

			jobj.put(EST_JOB, EstCur(TAB_SMETA_JOB, id, NAME_ID));

			jobj.put(EST_MAT, EstCur(TAB_SMETA_MAT, id, NAME_ID));

			jobj.put(EST_REPORTS, EstCur(TAB_SMETA_REPORTS, id, NAME_ID));
		} catch (JSONException e) {
			new MyCrash().setCrash(e);
		}
		return jobj.toString();
	}

	/**
	 * Imports a single estimate. Only the first element of "estimate" is used, and its name gets
	 * "#" appended while name_check reports a clash. Every job, material and report is attached to
	 * the new name_id without filtering, because the export already held only that estimate's
	 * rows.
	 */
	public void loadEst(String string) {
		DBSmeta mDB = new DBSmeta(ctx);
		JSONObject jobj;
		try {
			jobj = new JSONObject(string);
			JSONArray names = jobj.getJSONArray(ESTIMATE);

			JSONObject cur = names.getJSONObject(0);
			String name = cur.getString("name");
			while (mDB.name_check(name))
				name = name + "#";
			cur.putOpt("name", name);
			long name_id = mDB.mDB.insert(TAB_NAMES, null, CV(cur));

			JSONArray job = jobj.optJSONArray(EST_JOB);
			if (job != null) {
				for (int i = 0; i < job.length(); i++) {
					JSONObject job_cur = job.getJSONObject(i);
					job_cur.putOpt(NAME_ID, name_id);
					mDB.mDB.insert(TAB_SMETA_JOB, null, CV(job_cur));
				}
			}

			JSONArray mat = jobj.optJSONArray(EST_MAT);
			if (mat != null) {
				for (int l = 0; l < mat.length(); l++) {
					JSONObject job_cur = mat.getJSONObject(l);
					job_cur.putOpt(NAME_ID, name_id);
					mDB.mDB.insert(TAB_SMETA_MAT, null, CV(job_cur));
				}
			}

			JSONArray rep = jobj.optJSONArray(EST_REPORTS);
			if (rep != null) {
				for (int il = 0; il < rep.length(); il++) {
					JSONObject rep_cur = rep.getJSONObject(il);
					rep_cur.putOpt(NAME_ID, name_id);
					mDB.mDB.insert(TAB_SMETA_REPORTS, null, CV(rep_cur));
				}
			}
		} catch (JSONException e) {
			new MyCrash().setCrash(e);
		} finally {
			mDB.close();
			// Opens the estimate list even when parsing or an insert failed.
			ctx.startActivity(new Intent(ctx, ListName.class));
		}
	}
}
