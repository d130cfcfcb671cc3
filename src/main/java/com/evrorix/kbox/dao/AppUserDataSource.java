/*
 * Converts the app user model between several forms: Android Bundles, HTTP form parameters named
 * app_user[field], a plain string map, JSON objects, and rows of a local users table reached
 * through the database handle inherited from DataSource. The Bundle and parameter conversions skip
 * null strings and a county id of -1, which marks the county as unset. The table holds id, name,
 * last names and mail; getUser reads one row, insertUser adds one, updateUser rewrites the name
 * and mail of the row matching the id, and deleteAll clears the table. The static getInfo,
 * getLocation and getPassword copy groups of fields into a new or given AppUser, and getAll chains
 * them into a single copy.
 */
package com.evrorix.kbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.evrorix.kbox.R;
import com.evrorix.kbox.model.AppUser;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUserDataSource extends DataSource {
    private static final String TABLE_NAME = "users";

    public static final String PARAMS_KEY = "app_user";
    public static final String FIELD_ID = "app_user_id";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_COUNTY_ID = "county_id";
    public static final String COLUMN_COUNTY_NAME = "county_name";
    public static final String COLUMN_STATE_NAME = "state_name";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LAST_NAMES = "last_names";
    public static final String COLUMN_MAIL = "mail";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_PASSWORD_CONFIRMATION = "password_confirmation";
    public static final String COLUMN_POSTAL_CODE = "postal_code";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_TERMS_AND_CONDITIONS = "terms_and_conditions";
    public static final String COLUMN_FB_TOKEN = "fb_token";
    public static final String COLUMN_OLD_PASSWORD = "old_password";
    public static final String COLUMN_IS_ACTIVE = "is_active";

    /**
     * The order here fixes the cursor indices read in cursorToAppUser: 0 id, 1 name, 2 last names,
     * 3 mail.
     */
    private String columns[] = {
            FIELD_ID,
            COLUMN_NAME,
            COLUMN_LAST_NAMES,
            COLUMN_MAIL
    };

    /**
     * Matches on the table's app_user_id column, while JSON responses carry the id under the plain
     * "id" key.
     */
    public static final String CLAUSE_FILTER_BY_ID = FIELD_ID + " = ?";

    public AppUserDataSource(Context c) {
        super(c);
    }

    /**
     * Reuses the open database handle of the given data source, so both objects work on the same
     * database.
     */
    public AppUserDataSource(Context c, DataSource ds) {
        super(c);
        this.setDb(ds.getDb());
    }

    /**
     * A null bundle gives an empty AppUser; absent keys leave the model's defaults. Only county
     * id, name, last names, mail, both password fields, postal code, phone and address are read.
     */
    public static AppUser getAppUser(Bundle bundle) {
        AppUser el = new AppUser();

        if (bundle != null) {
            long tmp_long;
            String tmp_str;

            // -1 is the default returned when the key is missing, so a stored county id of -1 is
            // treated the same as no county.
            tmp_long = bundle.getLong(COLUMN_COUNTY_ID, -1L);
            if (tmp_long != -1L) {
                el.setCountyId(tmp_long);
            }
            tmp_str = bundle.getString(COLUMN_NAME);
            if (tmp_str != null) {
                el.setName(tmp_str);
            }
            tmp_str = bundle.getString(COLUMN_LAST_NAMES);
            if (tmp_str != null) {
                el.setLastNames(tmp_str);
            }
            tmp_str = bundle.getString(COLUMN_MAIL);
            if (tmp_str != null) {
                el.setMail(tmp_str);
            }
            tmp_str = bundle.getString(COLUMN_PASSWORD);
            if (tmp_str != null) {
                el.setPassword(tmp_str);
            }
            tmp_str = bundle.getString(COLUMN_PASSWORD_CONFIRMATION);
            if (tmp_str != null) {
                el.setPasswordConfirmation(tmp_str);
            }
            tmp_str = bundle.getString(COLUMN_POSTAL_CODE);
            if (tmp_str != null) {
                el.setPostalCode(tmp_str);
            }
            tmp_str = bundle.getString(COLUMN_PHONE);
            if (tmp_str != null) {
                el.setPhone(tmp_str);
            }
            tmp_str = bundle.getString(COLUMN_ADDRESS);
            if (tmp_str != null) {
                el.setAddress(tmp_str);
            }
        }

        return el;
    }

    /**
     * Writes into the given bundle and returns that same instance, using the same keys and skip
     * rules that getAppUser reads, so these nine fields survive a round trip.
     */
    public static Bundle getBundle(AppUser appUser, Bundle bundle) {
        long tmp_long;
        String tmp_str;

        tmp_long = appUser.getCountyId();
        if (tmp_long != -1L) {
            bundle.putLong(COLUMN_COUNTY_ID, tmp_long);
        }
        tmp_str = appUser.getName();
        if (tmp_str != null) {
            bundle.putString(COLUMN_NAME, tmp_str);
        }
        tmp_str = appUser.getLastNames();
        if (tmp_str != null) {
            bundle.putString(COLUMN_LAST_NAMES, tmp_str);
        }
        tmp_str = appUser.getMail();
        if (tmp_str != null) {
            bundle.putString(COLUMN_MAIL, tmp_str);
        }
        tmp_str = appUser.getPassword();
        if (tmp_str != null) {
            bundle.putString(COLUMN_PASSWORD, tmp_str);
        }
        tmp_str = appUser.getPasswordConfirmation();
        if (tmp_str != null) {
            bundle.putString(COLUMN_PASSWORD_CONFIRMATION, tmp_str);
        }
        tmp_str = appUser.getPostalCode();
        if (tmp_str != null) {
            bundle.putString(COLUMN_POSTAL_CODE, tmp_str);
        }
        tmp_str = appUser.getPhone();
        if (tmp_str != null) {
            bundle.putString(COLUMN_PHONE, tmp_str);
        }
        tmp_str = appUser.getAddress();
        if (tmp_str != null) {
            bundle.putString(COLUMN_ADDRESS, tmp_str);
        }

        return bundle;
    }

    public static AppUser getDefaultUser(Context ctx) {
        AppUser el = new AppUser();

        el.setName(ctx.getString(R.string.default_user_name));
        el.setLastNames(ctx.getString(R.string.default_user_last_names));

        return el;
    }

    public static String getFieldName(String fieldName) {
        // For example, "name" becomes "app_user[name]".
        return PARAMS_KEY + "[" + fieldName + "]";
    }

    /**
     * Each of the four keys is required; JSONObject getLong and getString throw JSONException when
     * a key is missing.
     */
    public AppUser getUser(JSONObject object) throws JSONException {
        AppUser el = new AppUser();

        el.setId(object.getLong(COLUMN_ID));
        el.setName(object.getString(COLUMN_NAME));
        el.setLastNames(object.getString(COLUMN_LAST_NAMES));
        el.setMail(object.getString(COLUMN_MAIL));

        return el;
    }

    /**
     * Appends to the given list and returns it, using app_user[...] names, so the caller can mix
     * these with other parameters.
     */
    public static List<NameValuePair> getParams(AppUser appUser, List<NameValuePair> fields) {
        long tmp_long;
        String tmp_str;
        boolean tmp_bool;

        tmp_long = appUser.getCountyId();
        if (tmp_long != -1L) {
            fields.add(new BasicNameValuePair(getFieldName(COLUMN_COUNTY_ID), String.valueOf(tmp_long)));
        }
        tmp_str = appUser.getName();
        if (tmp_str != null) {
            fields.add(new BasicNameValuePair(getFieldName(COLUMN_NAME), tmp_str));
        }
        tmp_str = appUser.getLastNames();
        if (tmp_str != null) {
            fields.add(new BasicNameValuePair(getFieldName(COLUMN_LAST_NAMES), tmp_str));
        }
        tmp_str = appUser.getMail();
        if (tmp_str != null) {
            fields.add(new BasicNameValuePair(getFieldName(COLUMN_MAIL), tmp_str));
        }
        tmp_str = appUser.getPassword();
        if (tmp_str != null) {
            fields.add(new BasicNameValuePair(getFieldName(COLUMN_PASSWORD), tmp_str));
        }
        tmp_str = appUser.getPasswordConfirmation();
        if (tmp_str != null) {
            fields.add(new BasicNameValuePair(getFieldName(COLUMN_PASSWORD_CONFIRMATION), tmp_str));
        }
        tmp_str = appUser.getPostalCode();
        if (tmp_str != null) {
            fields.add(new BasicNameValuePair(getFieldName(COLUMN_POSTAL_CODE), tmp_str));
        }
        tmp_str = appUser.getPhone();
        if (tmp_str != null) {
            fields.add(new BasicNameValuePair(getFieldName(COLUMN_PHONE), tmp_str));
        }
        tmp_str = appUser.getAddress();
        if (tmp_str != null) {
            fields.add(new BasicNameValuePair(getFieldName(COLUMN_ADDRESS), tmp_str));
        }
        tmp_bool = appUser.acceptsTermsAndConditions();
        // Added even when false, as the int string produced by the inherited getBooleanIntString,
        // so the request always carries the terms field.
        fields.add(new BasicNameValuePair(getFieldName(COLUMN_TERMS_AND_CONDITIONS), getBooleanIntString(tmp_bool)));
        tmp_str = appUser.getFbToken();
        if (tmp_str != null) {
            fields.add(new BasicNameValuePair(getFieldName(COLUMN_FB_TOKEN), tmp_str));
        }

        return fields;
    }

    /**
     * The mail is sent under the plain "mail" name, without the app_user[...] wrapping used by
     * getParams.
     */
    public static List<NameValuePair> getRecoverParams(AppUser appUser, List<NameValuePair> fields) {
        String tmp_str;

        tmp_str = appUser.getMail();
        if (tmp_str != null) {
            fields.add(new BasicNameValuePair(COLUMN_MAIL, tmp_str));
        }

        return fields;
    }

    /**
     * Keys and values are parallel arrays paired by index, so a new field must go in the same
     * position in both.
     */
    public static HashMap<String, String> getHashMap(AppUser appUser) {
        HashMap<String, String> hash = new HashMap<String, String>();
        String[] keys = {
                COLUMN_COUNTY_ID,
                COLUMN_LAST_NAMES,
                COLUMN_NAME,
                COLUMN_MAIL,
                COLUMN_PASSWORD,
                COLUMN_POSTAL_CODE,
                COLUMN_PHONE,
                COLUMN_ADDRESS,
                COLUMN_COUNTY_NAME,
                COLUMN_STATE_NAME
        };
        String[] values = {
                String.valueOf(appUser.getCountyId()),
                appUser.getLastNames(),
                appUser.getName(),
                appUser.getMail(),
                appUser.getPassword(),
                appUser.getPostalCode(),
                getFieldOrEmpty(appUser.getPhone()),
                getFieldOrEmpty(appUser.getAddress()),
                appUser.getCountyName(),
                appUser.getStateName()
        };

        // Null values are left out of the map, so callers find no key rather than a null value.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                hash.put(keys[i], values[i]);
            }
        }

        return hash;
    }

    /**
     * Only the four columns in the table are stored; the insert's returned row id is passed back
     * unchanged.
     */
    public long insertUser(AppUser el) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ID, el.getId());
        cv.put(COLUMN_NAME, el.getName());
        cv.put(COLUMN_LAST_NAMES, el.getLastNames());
        cv.put(COLUMN_MAIL, el.getMail());

        return getDb().insert(
                TABLE_NAME,
                null,
                cv
        );
    }

    public int deleteAll() {
        // With a null where clause every row is deleted; the count of removed rows is returned.
        return getDb().delete(TABLE_NAME, null, null);
    }

    /**
     * Limited to one row with no ordering, so if several rows exist, which one is returned is not
     * fixed; an empty table gives null. The cursor is closed before returning in both cases.
     */
    public AppUser getUser() {
        AppUser el = null;
        String limit = "1";
        Cursor c;

        c = getDb().query(
                TABLE_NAME,
                this.columns,
                null,
                null,
                null,
                null,
                null,
                limit
        );

        if (c.moveToFirst()) {
            el = this.cursorToAppUser(c);
        }

        c.close();

        return el;
    }

    /**
     * Expects the cursor's columns in the order of the columns array.
     */
    public AppUser cursorToAppUser(Cursor c) {
        AppUser el = new AppUser();

        el.setId(c.getLong(0));
        el.setName(c.getString(1));
        el.setLastNames(c.getString(2));
        el.setMail(c.getString(3));

        return el;
    }

    /**
     * getInfo creates the copy, and getLocation and getPassword then fill that same instance;
     * county, terms and token fields are not copied.
     */
    public static AppUser getAll(AppUser appUser) {
        AppUser el = getInfo(appUser);

        el = getLocation(appUser, el);
        el = getPassword(appUser, el);

        return el;
    }

    public static AppUser getInfo(AppUser appUser) {
        return getInfo(appUser, new AppUser());
    }

    /**
     * Fills and returns the given object, which lets getAll and other callers build one copy in
     * steps.
     */
    public static AppUser getInfo(AppUser appUser, AppUser newAppUser) {
        newAppUser.setId(appUser.getId());
        newAppUser.setName(appUser.getName());
        newAppUser.setLastNames(appUser.getLastNames());
        newAppUser.setMail(appUser.getMail());
        newAppUser.setPhone(appUser.getPhone());

        return newAppUser;
    }

    public static AppUser getLocation(AppUser appUser) {
        return getLocation(appUser, new AppUser());
    }

    public static AppUser getLocation(AppUser appUser, AppUser newAppUser) {
        newAppUser.setAddress(appUser.getAddress());
        newAppUser.setPostalCode(appUser.getPostalCode());

        return newAppUser;
    }

    public static AppUser getPassword(AppUser appUser) {
        return getPassword(appUser, new AppUser());
    }

    public static AppUser getPassword(AppUser appUser, AppUser newAppUser) {
        newAppUser.setPassword(appUser.getPassword());
        newAppUser.setPasswordConfirmation(appUser.getPasswordConfirmation());

        return newAppUser;
    }

    /**
     * Only name, last names and mail change, in the row whose app_user_id equals the model's id;
     * if no row matches nothing changes, and the count returned by update is ignored.
     */
    public void updateUser(AppUser appUser) {
        ContentValues cv = new ContentValues();
        String whereClause = CLAUSE_FILTER_BY_ID;
        String whereArgs[] = {
                String.valueOf(appUser.getId())
        };

        cv.put(AppUserDataSource.COLUMN_NAME, appUser.getName());
        cv.put(AppUserDataSource.COLUMN_LAST_NAMES, appUser.getLastNames());
        cv.put(AppUserDataSource.COLUMN_MAIL, appUser.getMail());

        getDb().update(
                TABLE_NAME,
                cv,
                whereClause,
                whereArgs
        );
    }
}
