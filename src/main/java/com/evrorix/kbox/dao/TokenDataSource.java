package com.evrorix.kbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrorix.kbox.model.Token;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the session token in the local tokens table; the table holds at most the one token of the
 * signed-in user.
 */
public class TokenDataSource extends DataSource {

    public static final String TABLE_NAME = "tokens";
    public static final String COLUMN_TOKEN = "token";

    public TokenDataSource(Context c) {
        super(c);
    }

    /**
     * Reads the "token" key of the login response's token object; a missing key throws.
     */
    public Token getToken(JSONObject data) throws JSONException {
        Token el = new Token();
        el.setToken(data.getString(COLUMN_TOKEN));
        return el;
    }

    /**
     * The stored token, or null when there is none.
     */
    public Token getToken() {
        Token el = null;
        // The limit "1" reads at most one row; with no ordering, which row comes back is not fixed
        // if more than one were stored.
        Cursor c = getDb().query(TABLE_NAME, new String[]{COLUMN_TOKEN}, null, null, null, null, null, "1");
        if (c.moveToFirst()) {
            el = new Token();
            el.setToken(c.getString(0));
        }
        // Closed on both paths, found or not.
        c.close();
        return el;
    }

    /**
     * Returns the row id, or -1 on failure.
     */
    public long insertToken(Token el) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TOKEN, el.getToken());
        // Nothing older is removed here; call deleteTokens first to keep the one-token rule.
        return getDb().insert(TABLE_NAME, null, cv);
    }

    public int deleteTokens() {
        // Gives the number of rows removed, 0 when none were stored.
        return getDb().delete(TABLE_NAME, null, null);
    }
}
