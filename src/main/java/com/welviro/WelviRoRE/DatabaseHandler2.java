/*
 * Stores saved searches in one SQLite table of an integer id and thirteen text columns, and reads
 * them back. addHistory inserts a row, getAllHistory returns every row in id order, and the three
 * lookups share isNew, which is true only when no row matches the given columns. Each of these
 * opens the database and closes it before returning. A new schema version drops the table, so
 * every saved search is lost.
 */
package com.welviro.WelviRoRE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the saved searches in one table, history, one row a search.
 */
public class DatabaseHandler2 extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLite run onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "Storehistory";

	private static final String TABLE = "history";

	private static final String KEY_ID = "id";
	private static final String KEY_NEARBY = "nearby";
	private static final String KEY_MAXPRICE = "maxprice";
	private static final String KEY_RADIUS = "radius";
	private static final String KEY_OPENHOME = "openhome";
	private static final String KEY_PTYPE = "ptype";
	private static final String KEY_BATHS = "baths";
	private static final String KEY_MINPRICE = "minprice";
	private static final String KEY_BEDS = "beds";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_CSZ = "csz";
	private static final String KEY_MLSNO = "mlsno";
	private static final String KEY_SEARCHTYPE = "searchtype";
	private static final String KEY_ORDERBY = "orderby";

	public DatabaseHandler2(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: getAllHistory reads columns 1 to 13 by position and passes them to
		// History in this order.
		db.execSQL("CREATE TABLE " + TABLE + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NEARBY + " TEXT," + KEY_MAXPRICE + " TEXT,"
				+ KEY_RADIUS + " TEXT," + KEY_OPENHOME + " TEXT," + KEY_PTYPE + " TEXT," + KEY_BATHS + " TEXT," + KEY_MINPRICE + " TEXT,"
				+ KEY_BEDS + " TEXT," + KEY_ADDRESS + " TEXT," + KEY_CSZ + " TEXT," + KEY_MLSNO + " TEXT," + KEY_SEARCHTYPE + " TEXT,"
				+ KEY_ORDERBY + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops rather than migrates, then rebuilds the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	// Adding a saved search
	void addHistory(History history) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NEARBY, history.getNearby());
		values.put(KEY_MAXPRICE, history.getMaxPrice());
		values.put(KEY_RADIUS, history.getRadius());
		values.put(KEY_OPENHOME, history.getOpenhome());
		values.put(KEY_PTYPE, history.getPtype());
		values.put(KEY_BATHS, history.getBaths());
		values.put(KEY_MINPRICE, history.getMinPrice());
		values.put(KEY_BEDS, history.getBeds());
		values.put(KEY_ADDRESS, history.getAddress());
		values.put(KEY_CSZ, history.getCsz());
		values.put(KEY_MLSNO, history.getMls());
		values.put(KEY_SEARCHTYPE, history.getSearchtype());
		values.put(KEY_ORDERBY, history.getOrderby());
		// No id is put, so SQLite assigns the INTEGER PRIMARY KEY column the row's rowid.
		db.insert(TABLE, null, values);
		db.close();
	}

	// Every saved search, oldest first; a missing value reads as "".
	public List<History> getAllHistory() {
		List<History> historyList = new ArrayList<History>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE + " ORDER BY " + KEY_ID, null);
		if (cursor.moveToFirst()) {
			do {
				// Sized 14 so each slot matches its column index; slot 0 stays unused because the
				// id is read as an int below.
				String[] v = new String[14];
				for (int c = 1; c < 14; c++) {
					v[c] = cursor.isNull(c) ? "" : cursor.getString(c);
				}
				History history = new History(v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13]);
				history.setID(cursor.getInt(0));
				historyList.add(history);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return historyList;
	}

	// True when no nearby search of this kind is saved yet.
	public boolean getNearByType(String searchtype) {
		// Matches on search type alone, so once any row of this type exists the answer is false
		// whatever its other criteria.
		return isNew(KEY_SEARCHTYPE + "=?", new String[] { searchtype });
	}

	// True when no MLS # search of this number is saved yet.
	public boolean getMlsByType(String mlsno) {
		// The type is fixed to mlsnosearch, and both columns must match for a row to count.
		return isNew(KEY_SEARCHTYPE + "=? AND " + KEY_MLSNO + "=?", new String[] { "mlsnosearch", mlsno });
	}

	// True when no advanced search with these criteria is saved yet.
	public boolean getAdvancedByType(String maxprice, String radius, String openhome, String ptype, String baths, String minprice,
			String beds, String address, String csz, String orderby) {
		// Nearby and mlsno are not compared; the ten criteria plus the fixed type advancesearch
		// must all be equal as text.
		return isNew(KEY_SEARCHTYPE + "=? AND " + KEY_MAXPRICE + "=? AND " + KEY_RADIUS + "=? AND " + KEY_OPENHOME + "=? AND " + KEY_PTYPE
				+ "=? AND " + KEY_BATHS + "=? AND " + KEY_MINPRICE + "=? AND " + KEY_BEDS + "=? AND " + KEY_ADDRESS + "=? AND " + KEY_CSZ
				+ "=? AND " + KEY_ORDERBY + "=?", new String[] { "advancesearch", maxprice, radius, openhome, ptype, baths, minprice, beds,
				address, csz, orderby });
	}

	private boolean isNew(String where, String[] args) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Only the id column is fetched, since just the row count is used.
		Cursor cursor = db.query(TABLE, new String[] { KEY_ID }, where, args, null, null, null);
		boolean none = cursor.getCount() == 0;
		cursor.close();
		db.close();
		return none;
	}
}
