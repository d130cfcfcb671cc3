/*
 * Checks that SQLiteHelper_.getInstance_ returns one shared helper whose database has queue and
 * users tables, and that onUpgrade from version 1 to 2 leaves both tables empty.
 */
package com.evrorix.kbox.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    private static int count(SQLiteDatabase db, String table) {
        // COUNT(*) always returns exactly one row, so moving to the first row cannot fail.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void sharedHelperCreatesTheSchemaAndAnUpgradeDropsItsRows() {
        SQLiteHelper helper = SQLiteHelper_.getInstance_(RuntimeEnvironment.getApplication());
        assertSame(helper, SQLiteHelper_.getInstance_(RuntimeEnvironment.getApplication()));
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", 7);
        cv.put("position", 1);
        db.insert("queue", null, cv);
        assertEquals(1, count(db, "queue"));

        // Called directly with versions 1 and 2 on the open database, without changing the
        // helper's version.
        helper.onUpgrade(db, 1, 2);

        assertEquals(0, count(db, "queue"));
        assertEquals(0, count(db, "users"));
    }
}
