package com.evrorix.kbox.dao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrorix.kbox.util.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the bean data sources: maps one model type to and from JSON, Bundle, Intent and request
 * parameters. The generated subclass sets the shared helper and the context. Each mapping that a
 * subclass does not override gives nothing.
 */
@EBean
public class EnhancedDataSource<T> {

    protected SQLiteHelper dbHelper;
    protected Context context;

    public T getElement(JSONObject data) throws JSONException {
        return null;
    }

    /**
     * Gives a fresh empty list, never null, so callers can iterate without a check.
     */
    public ArrayList<T> getElements(JSONArray contents) throws JSONException {
        return new ArrayList<T>();
    }

    public Bundle addToBundle(Bundle bundle, T el) {
        return bundle;
    }

    /**
     * fromArgs and fromIntent give null unless overridden, so callers must check for null.
     */
    public T fromArgs(Bundle args) {
        return null;
    }

    /**
     * addToIntent and addToParams leave their arguments unchanged unless overridden.
     */
    public void addToIntent(Intent intent, T el) {
    }

    public T fromIntent(Intent intent) {
        return null;
    }

    public void addToParams(List<NameValuePair> params, T el) {
    }
}
