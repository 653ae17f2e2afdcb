/*
 * Stores and reads finance data in an SQLite database with two tables: named finance lists (Names)
 * and their income/expense entries (Finance), which point back to a name through name_id. Each
 * entry's pos is 1 for income and 0 for expense. Names and entries can also be tied to an object
 * through the object column, which is NULL when there is none. The constructor opens the database
 * for writing, and the same handle serves every method until close(). close() starts an AutoBackup
 * of "finance.db" when the database is not empty, then releases the handle.
 */
package ru.obvador.foreman.finance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.obvador.foreman.R;
import ru.obvador.foreman.backup.AutoBackup;
import ru.obvador.foreman.tools.filters.NF;
import ru.obvador.foreman.tools.utils.PrefsUtil;

public class DBFin {

	// Имена таблиц БД
	public static final String TAB_NAME_FIN = "Names", 
														 TAB_FIN = "Finance", 
														 OBJECT = "object";
	// Структура таблицы Names
	private static final String ID = "_id",
														NAME = "name",
														ARCHIVE = "archive";

	//Структура таблицы Finance
	private static final String POS = "position",
													TAG = "tag",
													NOTE = "note", 
													SUM = "sum",
													DATE = "date", 
													NAME_ID = "name_id",
													DATE_LONG = "date_l";

	/**
	 * Writable handle opened once in the constructor and shared by every query and write below
	 * until close().
	 */
	public SQLiteDatabase mDB;
	public Context ctx;
	
	/**
	 * Opening the helper's writable database here means each DBFin holds an open connection, so
	 * every instance must be closed.
	 */
	public DBFin (Context context) {
		ctx = context;
		FinDBHelper fDB = new FinDBHelper(context);
		mDB = fDB.getWritableDatabase();
	}
	
	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert.
	 */
	public long insert (String table, ContentValues values){
		return mDB.insert(table, null, values);
	}
	public long update (String table, ContentValues values, String where, String[] args)
	{
		return mDB.update(table, values, where, args);	
	}
	public void delete (String table, String where, String[] args)
	{
		mDB.delete(table, where, args);
	}

	//========== Запись новых записей в БД ==========

	//Новое наименование
	public long insertNameFin (MyDataFin data) {
		long name_id;
		ContentValues cv = new ContentValues();
		cv.put(NAME, data.getName());
		// An object id of 0 is stored as NULL, so 0 means "no object" and such names are the ones
		// matched by "object IS NULL" in names() and names_archive().
		cv.put(OBJECT, data.getObject_id() == 0 ? null : data.getObject_id());
		name_id = insert(TAB_NAME_FIN, cv);
		return name_id;
	}
	//Доход/Расход
	public void insertFin (MyDataFin data) {
		ContentValues cv = new ContentValues();
		cv.put(NOTE, data.getNote());
		cv.put(SUM, data.getSum());
		cv.put(POS, data.getPos());
		cv.put(TAG, data.getTag());
		cv.put(DATE, data.getDate());
		cv.put(NAME_ID, data.getNameID());
		cv.put(DATE_LONG, data.getDateLong());
		// Same 0-to-NULL rule as for names, so deleteObjFin and moveToObj only affect entries that
		// really carry the object id.
		cv.put(OBJECT, data.getObject_id() == 0 ? null : data.getObject_id());
		insert(TAB_FIN, cv);
	}


	//========== Правка записей в БД ==========

	//Наименование
	public void updateNameFin (MyDataFin data) {
			ContentValues cv = new ContentValues();
			cv.put(NAME, data.getName());
			// Only the name text changes; the archive flag and object link keep their values.
			mDB.update(TAB_NAME_FIN, cv, ID + " = ?", new String[]{String.valueOf(data.getID())});
		}
	//Доход/Расход
	public void updateFin (MyDataFin data) {
		ContentValues cv = new ContentValues();
		cv.put(NOTE, data.getNote());
		cv.put(SUM, data.getSum());
		cv.put(POS, data.getPos());
		cv.put(TAG, data.getTag());
		cv.put(DATE, data.getDate());
		cv.put(NAME_ID, data.getNameID());
		cv.put(DATE_LONG, data.getDateLong());
		// The object column is not written here, so an entry keeps its object link when edited.
		update(TAB_FIN, cv, ID + " = ?", new String[]{String.valueOf(data.getID())});
		}
	//Дата
	public void updateDateFin () {
		// Rebuilds date_l for every entry from its text date, so that sorting by DATE_LONG follows
		// the displayed dates.
		Calendar calendar = Calendar.getInstance();
		Cursor c = mDB.query(TAB_FIN, null, null,
				null, null, null, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			do {
				long id = c.getLong(c.getColumnIndex(ID)),
								timeInMillis;
				String date3 = c.getString(c.getColumnIndex(DATE));

				try {
					// A new formatter from PrefsUtil is taken for each row; its pattern must match
					// the stored date text or the row fails to parse.
					SimpleDateFormat sdf1 = PrefsUtil.sdf_date_min();
					Date d = sdf1.parse(date3);
					Date date2 = new Date(d.getTime());

					calendar.setTime(date2);
					timeInMillis = calendar.getTimeInMillis();

					ContentValues cv = new ContentValues();
					cv.put(DATE_LONG, timeInMillis);
					update(TAB_FIN, cv, ID + " = ?",
							new String[]{String.valueOf(id)});
				} catch (ParseException e) {
					// A row whose date does not parse keeps its old date_l, and the loop goes on
					// with the next row.
					e.printStackTrace();
				}
			}while (c.moveToNext());
		}
		c.close();
	}
	// Архив
	public void archive_update(long id, int arhive) {
		ContentValues cv = new ContentValues();
		// Stored as 0 or 1, the values names()/names_object() and
		// names_archive()/names_archive_object() filter on.
		cv.put(ARCHIVE, arhive);
		update(TAB_NAME_FIN, cv, ID + " = ?", new String[]{String.valueOf(id)});
	}

	//========== Удаление записей ==========

	//Удалить все записи из финанов объекта
	public void deleteObjFin (long id) {
		// Removes every name attached to the object, then every entry carrying the same object id;
		// entries get that id from insertFin or moveToObj.
		delete(TAB_NAME_FIN, OBJECT + " = ?",
				new String[]{String.valueOf(id)});
		delete(TAB_FIN, OBJECT + " = " + id, null);
	}

	//Удалить записи о доходах, расходах и наименование
	public void deleteNameFin (long id) {
		delete(TAB_NAME_FIN, ID + " = ?",
                new String[]{String.valueOf(id)});
		// Entries are removed by name_id, so every income and expense under the deleted name goes
		// with it.
		delete(TAB_FIN,	NAME_ID + " = " + id, null);
    }
	//Удалить запись о доходе/расходе
	public void deleteFin (long id) {
		delete(TAB_FIN, ID + " = ?",
                new String[]{String.valueOf(id)});
    }


	//========== Выборка, обработка данных из БД ==========

    //Данные одной записи Доход/Расход в MyDataFin
    public MyDataFin selectFin (long id) {
        int pos;
        long name_id, date_t, object_id;
        double sum;
        String note, date1, tag;
        MyDataFin myDataFin;
        // Expects a row with this id to exist: the cursor is read right after moveToFirst without
        // checking its result.
        Cursor c = mDB.query(TAB_FIN, null, ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        c.moveToFirst();
        pos = c.getInt(c.getColumnIndex(POS));
        tag = c.getString(c.getColumnIndex(TAG));
        note = c.getString(c.getColumnIndex(NOTE));
        sum = c.getDouble(c.getColumnIndex(SUM));
        date1 = c.getString(c.getColumnIndex(DATE));
        name_id = c.getLong(c.getColumnIndex(NAME_ID));
        date_t = c.getLong(c.getColumnIndex(DATE_LONG));
		object_id = c.getLong(c.getColumnIndex(OBJECT));
		c.close();
        myDataFin = new MyDataFin(id, pos, tag, note, sum, date1, name_id, date_t, object_id);
        return myDataFin;
    }

	//Разница доходов и расходов
    public Double Sum (long name_id) {
		// Income total minus expense total in BigDecimal, e.g. incomes 100 and 50 with an expense
		// of 30 give 150 - 30 = 120.
		return  new BigDecimal(0)
				.add(SumSort(name_id, 1))
				.subtract(SumSort(name_id, 0)).doubleValue();
    }
    public BigDecimal SumSort (long name_id, int pos) {
    	BigDecimal sum = new BigDecimal(0);
		// Grouping by _id keeps one row per entry, and the HAVING clause "name_id=NAME_ID" limits
		// the rows to the given name, so the loop adds each matching sum once.
		Cursor c = mDB.query(TAB_FIN, null, POS + " = ?",
                new String[]{String.valueOf(pos)}, ID, name_id + "=" + NAME_ID, null);
		if (c.moveToFirst()) {
			do {
				// BigDecimal.valueOf goes through the double's decimal string, so adding 0.1 and
				// 0.2 gives exactly 0.3, not the binary approximation.
				sum = sum.add(
						BigDecimal.valueOf(c.getDouble(c.getColumnIndexOrThrow(SUM))));
			} while (c.moveToNext());
		}
		c.close();
		return sum;
	}
	//Общая сумма
	public double SumItems (long name_id) {
		double sum_int = 0;
		// Same group-by-id and HAVING filter as SumSort but without a pos filter, so income and
		// expense are added together as plain doubles.
		Cursor cc = mDB.query(TAB_FIN, null, null,
                null, ID, name_id + "=" + NAME_ID, null);
		if (cc.moveToFirst()) {
			do {
				sum_int += cc.getDouble(cc.getColumnIndex(SUM));
			} while (cc.moveToNext());
		}
		cc.close();
		return sum_int;
	}

	//Вывод в текстовом виде
    public String Str (long name_id) {
		String cur = PrefsUtil.currency();
		String name;
		// Entries come in date_l order, so the numbering follows time and depends on updateDateFin
		// having filled date_l.
		Cursor c = mDB.query(TAB_FIN, null, NAME_ID + " = ?", new String[]{String.valueOf(name_id)}, null,
				null, DATE_LONG);
        StringBuilder str = new StringBuilder();
        c.moveToFirst();
        // i counts from 1 and goes up with each row, giving the "1.", "2." prefixes.
        for (int i = 1; !c.isAfterLast(); c.moveToNext(), i++) {
			int pos = c.getInt(c.getColumnIndex(POS));
			String note = c.getString(c.getColumnIndex(NOTE));
			double sum = c.getDouble(c.getColumnIndex(SUM));
			String date = c.getString(c.getColumnIndex(DATE));
			// pos 0 is labelled as expense; any other value is labelled as profit.
			name = pos == 0 ? ctx.getString(R.string.expense) : ctx.getString(R.string.profit);
			// An empty note adds nothing; otherwise the note goes on its own line, e.g. an expense
			// of 150 with no note gives "1. <expense> ", then "\n<sum>: <150 formatted>
			// <currency>", then the date and a blank line.
			String note_text = note.length() == 0 ? "" : "\n" + note;
			str.append(String.format("%s. %s %s", i, name, note_text));
			str.append(String.format("\n%s: %s %s", ctx.getString(R.string.sum),
					NF.fin(sum), cur));
			str.append("\n").append(date).append("\n\n");
		}
		c.close();
		return str.toString();
	}

	//Список расходов/доходов
	public ArrayList<MyDataFin> list_out (long name_id, int pos_in) {
		// Unlike listFin, the items carry only note, sum and date, so ids and pos are not
		// available to callers.
		Cursor c = mDB.query(TAB_FIN, null, NAME_ID + " = ? AND " + POS + " = ?",
				new String[]{String.valueOf(name_id), String.valueOf(pos_in)}, null, null, DATE_LONG);
		ArrayList<MyDataFin> listFin = new ArrayList<>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String note = c.getString(c.getColumnIndex(NOTE));
			double sum = c.getDouble(c.getColumnIndex(SUM));
			String date = c.getString(c.getColumnIndex(DATE));

			listFin.add(new MyDataFin(note, sum, date));
			c.moveToNext();
		}
		c.close();
		return listFin;
	}

	//Данные наименования в MyDataFin
    public MyDataFin selectName (long id) {
        MyDataFin myDataFin;
        String name;
        // The id is written into the SQL as a quoted literal; SQLite's type affinity still matches
        // it against the integer _id.
        String selection = ID + " = '" + id + "'";
        long object_id;
        int archive;
        // As in selectFin, a row with this id must exist because the cursor is read without
        // checking moveToFirst.
        Cursor c = mDB.query(TAB_NAME_FIN, null, selection, null, null, null, null);
        c.moveToFirst();
        name = c.getString(c.getColumnIndex(NAME));
        archive = c.getInt(c.getColumnIndex(ARCHIVE));
        object_id = c.getLong(c.getColumnIndex(OBJECT));
        c.close();
        myDataFin = new MyDataFin(id, name, archive, object_id);
        return myDataFin;
    }

	//Список доходов и расходов одного наименования
    public ArrayList<MyDataFin> listFin (long name_id) {
        long id, nameid, date_t, object_id;
                String note, date, tag;
        double sum;
        int pos;
        String selection = NAME_ID + " = '" + name_id + "'";

        // Returns every income and expense of the name, oldest date_l first, with all columns
        // filled.
        Cursor cc = mDB.query(TAB_FIN, null, selection, null, null, null, DATE_LONG);
        ArrayList<MyDataFin> listFin = new ArrayList<>();
        cc.moveToFirst();
        while (!cc.isAfterLast()) {
            id = cc.getLong(cc.getColumnIndex(ID));
            pos = cc.getInt(cc.getColumnIndex(POS));
            tag = cc.getString(cc.getColumnIndex(TAG));
            note = cc.getString(cc.getColumnIndex(NOTE));
            sum = cc.getDouble(cc.getColumnIndex(SUM));
            date = cc.getString(cc.getColumnIndex(DATE));
            nameid = cc.getLong(cc.getColumnIndex(NAME_ID));
            date_t = cc.getLong(cc.getColumnIndex(DATE_LONG));
			object_id = cc.getLong(cc.getColumnIndex(OBJECT));
            listFin.add(new MyDataFin(id, pos, tag, note, sum, date, nameid, date_t, object_id));
            cc.moveToNext();
        }

        cc.close();
        return listFin;
    }

	//Список доходов
    public ArrayList<MyDataFin> list_profit (long name_id) {
        long id, nameid, date_t, object_id;
        String note, date, tag;
        double sum;
        int pos;
        // Income only (pos 1), oldest first; list_expense below is the same query for pos 0.
        String selection = NAME_ID + " = '" + name_id + "' AND " + POS + " = '1'";

        Cursor cc = mDB.query(TAB_FIN, null, selection, null, null, null, DATE_LONG);
        ArrayList<MyDataFin> listProfit = new ArrayList<>();
        cc.moveToFirst();
        while (!cc.isAfterLast()) {
            id = cc.getLong(cc.getColumnIndex(ID));
            pos = cc.getInt(cc.getColumnIndex(POS));
            tag = cc.getString(cc.getColumnIndex(TAG));
            note = cc.getString(cc.getColumnIndex(NOTE));
            sum = cc.getDouble(cc.getColumnIndex(SUM));
            date = cc.getString(cc.getColumnIndex(DATE));
            nameid = cc.getLong(cc.getColumnIndex(NAME_ID));
            date_t = cc.getLong(cc.getColumnIndex(DATE_LONG));
			object_id = cc.getLong(cc.getColumnIndex(OBJECT));
            listProfit.add(new MyDataFin(id, pos, tag, note, sum, date, nameid, date_t, object_id));
            cc.moveToNext();
        }
        cc.close();
        return listProfit;
    }

	//Список расходов
    public ArrayList<MyDataFin> list_expense (long name_id) {
        long id, nameid, date_t, object_id;
        String note, date, tag;
        double sum;
        int pos;
        String selection = NAME_ID + " = '" + name_id + "' AND " + POS + " = '0'";

        Cursor cc = mDB.query(TAB_FIN, null, selection, null, null, null, DATE_LONG);
        ArrayList<MyDataFin> listExp = new ArrayList<>();
        cc.moveToFirst();
        while (!cc.isAfterLast()) {
            id = cc.getLong(cc.getColumnIndex(ID));
            pos = cc.getInt(cc.getColumnIndex(POS));
            tag = cc.getString(cc.getColumnIndex(TAG));
            note = cc.getString(cc.getColumnIndex(NOTE));
            sum = cc.getDouble(cc.getColumnIndex(SUM));
            date = cc.getString(cc.getColumnIndex(DATE));
            nameid = cc.getLong(cc.getColumnIndex(NAME_ID));
            date_t = cc.getLong(cc.getColumnIndex(DATE_LONG));
			object_id = cc.getLong(cc.getColumnIndex(OBJECT));
            listExp.add(new MyDataFin(id, pos, tag, note, sum, date, nameid, date_t, object_id));
            cc.moveToNext();
        }
        cc.close();
        return listExp;
    }

	//Список данных и id номера из таблицы наименования
    public ArrayList<MyDataFin> names (String filter) {
        long id, object_id;
        String name;
        // Only names without an object and not archived; the filter is wrapped in % so it matches
        // anywhere in the name, and an empty filter matches every name.
        String selection = OBJECT + " IS NULL AND " + ARCHIVE + " = ? AND " + NAME + " LIKE ?";
        Cursor c = mDB.query(TAB_NAME_FIN, null, selection,
                new String[]{"0", "%" + filter + "%"}, null, null, ID + " desc");
        ArrayList<MyDataFin> listNames = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            id = c.getLong(c.getColumnIndex(ID));
            name = c.getString(c.getColumnIndex(NAME));
            object_id = c.getLong(c.getColumnIndex(OBJECT));
            listNames.add(new MyDataFin(id, name, object_id));
            c.moveToNext();
        }

        c.close();
        return listNames;
    }

	//Список данных и id номера из таблицы наименования архив
	public ArrayList<MyDataFin> names_archive (String filter) {
		long id, object_id;
		String name;
		// Same query as names() but for archived names (archive = 1).
		String selection = OBJECT + " IS NULL AND " + ARCHIVE + " = ? AND " + NAME + " LIKE ?";
		Cursor c = mDB.query(TAB_NAME_FIN, null, selection,
				new String[]{"1", "%" + filter + "%"}, null, null, ID + " desc");
		ArrayList<MyDataFin> listNames = new ArrayList<>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			id = c.getLong(c.getColumnIndex(ID));
			name = c.getString(c.getColumnIndex(NAME));
			object_id = c.getLong(c.getColumnIndex(OBJECT));
			listNames.add(new MyDataFin(id, name, object_id));
			c.moveToNext();
		}

		c.close();
		return listNames;
	}

	//Список фин для одного объекта
    public ArrayList<MyDataFin> names_object (long obj_id) {
        long id;
        String name;
        // Names attached to one object that are not archived, newest first; the items carry only
        // id and name.
        String selection = OBJECT + " = ? AND " + ARCHIVE + " = ?";
        Cursor c = mDB.query(TAB_NAME_FIN, null, selection,
                    new String[]{String.valueOf(obj_id), "0"}, null, null, ID + " desc");
        ArrayList<MyDataFin> listNames = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            id = c.getLong(c.getColumnIndex(ID));
            name = c.getString(c.getColumnIndex(NAME));
            listNames.add(new MyDataFin(id, name));
            c.moveToNext();
        }
        c.close();
        return listNames;
    }

	//Архив фин для одного объекта
	public ArrayList<MyDataFin> names_archive_object (long obj_id) {
		long id;
		String name;
		// Archived counterpart of names_object, selecting archive = 1.
		String selection = OBJECT + " = ? AND " + ARCHIVE + " = ?";
		Cursor c = mDB.query(TAB_NAME_FIN, null, selection,
				new String[]{String.valueOf(obj_id), "1"}, null, null, ID + " desc");
		ArrayList<MyDataFin> listNames = new ArrayList<>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			id = c.getLong(c.getColumnIndex(ID));
			name = c.getString(c.getColumnIndex(NAME));
			listNames.add(new MyDataFin(id, name));
			c.moveToNext();
		}
		c.close();
		return listNames;
	}

	//Перенести финансы на объект
	public void moveToObj(long id, long obj_id, String name) {
		// Renames the name (bound as an argument) and attaches it to the object in one statement.
		mDB.execSQL("UPDATE " + TAB_NAME_FIN + " SET " + NAME + " = ?, "
				+ OBJECT + " = " + obj_id +
				" WHERE " + ID +" = " + id + ";", new Object[]{name});
		// The name's entries get the same object id so deleteObjFin removes them together with the
		// name.
		mDB.execSQL("UPDATE " + TAB_FIN + " SET " + OBJECT + " = " + obj_id +
				" WHERE " + NAME_ID +" = " + id + ";");
	}

	//Пустая база данных или нет
	public boolean empty_base () {
		boolean bool = false;
		// sqlite_sequence holds the last id issued for each AUTOINCREMENT table; no row at all is
		// taken as an empty database.
		String count = "select seq from sqlite_sequence";
		Cursor c = mDB.rawQuery(count, null);
		// The result is true when there is no cursor or it has no first row.
		if(c == null || !c.moveToFirst() || c.getCount() == 0) {
			bool = true;
		}
		c.close();
		return bool;
	}

	synchronized public void close (){
		// The backup runs before the handle is closed and only when empty_base() finds data; the
		// method is synchronized so two closes do not overlap.
		if (!empty_base())
			new AutoBackup(ctx, "finance.db");
		if (mDB!= null)
			mDB.close();
	}
}
