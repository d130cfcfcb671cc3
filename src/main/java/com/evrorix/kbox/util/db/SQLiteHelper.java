/*
 * Creates and upgrades the kbox.db database at schema version 1. On first open it runs the create
 * statements from Config, and on an upgrade it runs the delete statements and then the create
 * statements again.
 */
package com.evrorix.kbox.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrorix.kbox.Config;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.Transactional;

@EBean(scope = EBean.Scope.Singleton)
public class SQLiteHelper extends SQLiteOpenHelper {

    public SQLiteHelper(Context context) {
        // A null cursor factory means the default one is used; raising the version number is what
        // makes the platform call onUpgrade.
        super(context, "kbox.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        execStmtArray(db, Config.Database.SQL_CREATE_STMT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        execStmtArray(db, Config.Database.SQL_DELETE_STMT);
        onCreate(db);
    }

    /**
     * The annotation takes effect only through the generated subclass, which overrides this method
     * to wrap the loop in one transaction.
     */
    @Transactional
    public void execStmtArray(SQLiteDatabase db, String[] stmt) {
        for (String aStmt : stmt) {
            db.execSQL(aStmt);
        }
    }
}
