/*
 * Keeps favorites in the SQLite table "favorite", each row an integer id and a text tid. Every
 * method opens the writable database, runs one statement or query and closes it again, so no
 * connection is held between calls. A version change drops the table and recreates it empty.
 */
package com.welviro.WelviRoRE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "Storefavorite";
	
	private static final String TABLE = "favorite";
	
	private static final String KEY_ID = "id";
	
	private static final String KEY_TID  ="tid";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// INTEGER PRIMARY KEY makes id an alias of SQLite's rowid, so inserts that leave it out
		// get the next number.
		String CREATE_FAV_TABLE = "CREATE TABLE " + TABLE + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_TID + " TEXT)";
		
		db.execSQL(CREATE_FAV_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);

		// Create tables again
		onCreate(db);

	}

	// Adding new favorite
	void addFavorite(Favorite fav) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The tid is stored trimmed, and nothing stops the same tid being stored twice;
		// deleteSingleFavorite matches the exact text and removes every matching row.
		values.put(KEY_TID, fav.getTid().trim()); 

		// Inserting Row
		db.insert(TABLE, null, values);
		db.close(); // Closing database connection
	}

		
	// Getting all favorites
	public List<Favorite> getAllFav() {
		List<Favorite> favList = new ArrayList<Favorite>();
		String selectQuery = "SELECT  * FROM " + TABLE;

		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				
				Favorite favorite = new Favorite();
				// Columns are read by position in CREATE order: 0 is id, 1 is tid.
				favorite.setID(Integer.parseInt(cursor.getString(0)));
				favorite.setTid(cursor.getString(1));
				
				favList.add(favorite);

				
			} while (cursor.moveToNext());
		}

		// return favorite list
		cursor.close();
		db.close();
		return favList;
		
	}
	
	public void deleteSingleFavorite(String favtid)                                                                {           
		Log.i("favtid=>",favtid+"");   
	    SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE, KEY_TID + "=?", new String[] { favtid });
		db.close();
	 }

	public void deleteFavorite()
     { 
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Removes every row but keeps the table.
		String Query =  "Delete From "+ TABLE;
		db.execSQL(Query); 
				 
		db.close();
     }
}
