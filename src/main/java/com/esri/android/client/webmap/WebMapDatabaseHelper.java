/*
 * Keeps a SQLite database with a single "webmaps" table, and empties it on each open. Each time
 * the database is opened, the table is dropped and recreated, and MapUtils.clearAppDirectory is
 * called with "cache", so stored rows last only for that session. onUpgrade also drops the table
 * and rebuilds it through onCreate.
 */
package com.esri.android.client.webmap;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.esri.android.client.MapUtils;

final class WebMapDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Kept only so onOpen can pass it to the cache clearing.
	 */
	private Context context;

	public WebMapDatabaseHelper(Context context, String name) {
		// Raising the version number from 1 makes SQLiteOpenHelper call onUpgrade on an existing
		// database file.
		super(context, name, null, 1);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + "webmaps" + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "title TEXT,"
				+ "snippet TEXT," + "rating FLOAT," + "owner TEXT,"
				+ "description TEXT," + "modified INTEGER,"
				+ "uploaded INTEGER," + "tags TEXT," + "extent INTEGER,"
				+ "item INTEGER," + "groupid INTEGER," + "subgroupid INTEGER,"
				+ "_data TEXT" + ");");
	}

	@Override
	public final void onOpen(SQLiteDatabase db) {
		// onOpen also runs right after onCreate on a first open, so the new table is simply
		// rebuilt; on later opens this drop discards the previous session's rows.
		db.execSQL("DROP TABLE IF EXISTS " + "webmaps");
		db.execSQL("CREATE TABLE " + "webmaps" + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "title TEXT,"
				+ "snippet TEXT," + "rating FLOAT," + "owner TEXT,"
				+ "description TEXT," + "modified INTEGER,"
				+ "uploaded INTEGER," + "tags TEXT," + "extent INTEGER,"
				+ "item INTEGER," + "groupid INTEGER," + "subgroupid INTEGER,"
				+ "_data TEXT" + ");");
		MapUtils.clearAppDirectory(context, "cache");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w("CatalogContentProvider", "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + "webmaps");
		onCreate(db);
	}
}
