package com.evrorix.kbox.dao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrorix.kbox.adapter.CategoryListAdapter;
import com.evrorix.kbox.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts categories to and from JSON, Intent and Bundle, and builds the request for one level
 * of the category tree.
 */
public class CategoryDataSource {

	public static final String FIELD_ID = "id";
	public static final String FIELD_PARENT_ID = "parent_id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_FULL_NAME = "full_name";
	public static final String FIELD_THUMB_URL = "thumb_url";
	public static final String FIELD_HAS_CHILDREN = "has_children";

	/**
	 * Keys for Bundles and Intents; they share a Bundle with the artist and navigation keys.
	 */
	public static final String KEY_ID = "category_element_id";
	public static final String KEY_PARENT_ID = "category_element_parent_id";
	public static final String KEY_NAME = "category_element_name";
	public static final String KEY_FULL_NAME = "category_element_full_name";

	/**
	 * id, name and has_children are required; a null parent marks a root, a null thumb none.
	 */
	public static Category getElement(JSONObject data) throws JSONException {
		Category el = new Category();
		el.setId(data.getLong(FIELD_ID));
		el.setName(data.getString(FIELD_NAME));
		// The fallback is the name read just above, so the name must be set before this line; a
		// missing full_name gives the short name.
		el.setFullName(data.optString(FIELD_FULL_NAME, el.getName()));
		el.setChildren(data.getBoolean(FIELD_HAS_CHILDREN));
		// isNull is true for an absent key and for JSON null alike, so either leaves parentId at
		// -1 and the category reads as a root.
		if (!data.isNull(FIELD_PARENT_ID)) el.setParentId(data.getLong(FIELD_PARENT_ID));
		// Either case leaves the thumb URL null.
		if (!data.isNull(FIELD_THUMB_URL)) el.setThumbUrl(data.getString(FIELD_THUMB_URL));
		return el;
	}

	public static CategoryListAdapter getListAdapter(JSONArray data, Context context) throws JSONException {
		ArrayList<Category> list = new ArrayList<Category>();
		// One malformed entry aborts the whole list with JSONException; an empty array gives an
		// empty adapter.
		for (int i = 0; i < data.length(); i++) {
			list.add(getElement(data.getJSONObject(i)));
		}
		return new CategoryListAdapter(context, list);
	}

	/**
	 * The top level (a new category) asks for the roots; any other category for its children.
	 */
	public static List<NameValuePair> getListParams(Category el, List<NameValuePair> params) {
		if (!el.isNew()) {
			// For a category with id 7 this adds parent_id=7.
			params.add(new BasicNameValuePair(FIELD_PARENT_ID, String.valueOf(el.getId())));
		}
		return params;
	}

	/**
	 * An absent id gives a new category.
	 */
	public static Category getElement(Bundle bundle) {
		Category el = new Category();
		// The -1 defaults match the model's, so a bundle without these keys gives a new root
		// category with null name and full name.
		el.setId(bundle.getLong(KEY_ID, -1));
		el.setParentId(bundle.getLong(KEY_PARENT_ID, -1));
		el.setName(bundle.getString(KEY_NAME));
		el.setFullName(bundle.getString(KEY_FULL_NAME));
		return el;
	}

	public static Category getElement(Intent intent) {
		Bundle extras = intent.getExtras();
		// An Intent without extras reads as a new category rather than failing on a null Bundle.
		return getElement(extras == null ? new Bundle() : extras);
	}

	public static Bundle getBundle(Category el, Bundle bundle) {
		// Only id, parent, name and full name are carried; the thumb URL and has_children are
		// lost, so a category read back from a Bundle has no thumb and reports no children.
		bundle.putLong(KEY_ID, el.getId());
		bundle.putLong(KEY_PARENT_ID, el.getParentId());
		bundle.putString(KEY_NAME, el.getName());
		bundle.putString(KEY_FULL_NAME, el.getFullName());
		return bundle;
	}

	/**
	 * The arguments of the CategoriesFragment that lists this category's children.
	 */
	public static Bundle getListBundle(Category el, Bundle bundle) {
		return getBundle(el, bundle);
	}

	public static Intent getIntent(Category el, Intent intent) {
		return intent.putExtras(getBundle(el, new Bundle()));
	}
}
