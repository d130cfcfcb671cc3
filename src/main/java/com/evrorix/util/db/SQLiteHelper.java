/*
 * Opens the "kbox.db" database at schema version 1 and builds it by running each statement of
 * Config.Database.SQL_CREATE_STMT in array order.
 */
package com.evrorix.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrorix.kbox.Config;

public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context) {
		super(context, "kbox.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execStmtArray(db, Config.Database.SQL_CREATE_STMT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any version change, whatever oldVersion and newVersion are, runs the delete statements
		// and then onCreate again.
		execStmtArray(db, Config.Database.SQL_DELETE_STMT);

		onCreate(db);
	}

	public void execStmtArray(SQLiteDatabase db, String[] stmt) {

		for (int i = 0; i < stmt.length; i++) {
			db.execSQL(stmt[i]);
		}
	}

}
