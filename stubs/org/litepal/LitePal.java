package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Small working replacement for the LitePal ORM over Android's SQLite: one database, a table per
 * model class, made when the class is first saved.
 */
public class LitePal {
	static Context context;
	static SQLiteDatabase db;

	public static void initialize(Context context) {
		LitePal.context = context.getApplicationContext();
		db = null;
	}

	public static SQLiteDatabase getDatabase() {
		if (db == null) {
			db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
		}
		return db;
	}
}
