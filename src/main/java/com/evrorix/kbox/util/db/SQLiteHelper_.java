/*
 * Singleton subclass that provides one shared helper and runs each statement array inside a single
 * database transaction, so a failing statement leaves none of the array applied.
 */
package com.evrorix.kbox.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SQLiteHelper_ extends SQLiteHelper {
    private Context context_;
    private static SQLiteHelper_ instance_;

    private SQLiteHelper_(Context context) {
        super(context);
        this.context_ = context;
    }

    /**
     * Builds the instance only on the first call; later calls return it and ignore their context
     * argument.
     */
    public static SQLiteHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept instead of the caller's, so the singleton does not
            // hold an activity.
            instance_ = new SQLiteHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

    public void execStmtArray(SQLiteDatabase db, String[] stmt) {
        db.beginTransaction();
        try {
            SQLiteHelper_.super.execStmtArray(db, stmt);
            // Reached only if every statement ran; without it, endTransaction rolls back the whole
            // array, while the exception is logged and rethrown.
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("SQLiteHelper_", "Error in transaction", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }
}
