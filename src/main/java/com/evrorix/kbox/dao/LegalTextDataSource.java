package com.evrorix.kbox.dao;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.BaseActivity;
import com.evrorix.kbox.adapter.LegalTextListAdapter;
import com.evrorix.kbox.fragment.dialog.LegalFragment;
import com.evrorix.kbox.model.LegalText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legal text helper
 */
public class LegalTextDataSource extends DataSource {
	/**
	 * Column identifiers
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CONTENT = "content";
	/**
	 * Content type for web view
	 */
	public static final String CONTENT_HTML = "text/html; charset=UTF-8";
	/**
	 * Charset for web view
	 */
	public static final String ENCODING_UTF8 = "UTF-8";
	/**
	 * Terms id
	 */
	public static final long ID_TERMS = 0;
	/**
	 * Privacy id
	 */
	public static final long ID_PRIVACY = 1;
	/**
	 * Tabs id's
	 */
	public static final long[] ID_LIST = {ID_TERMS, ID_PRIVACY};
	
	public LegalTextDataSource(Context c) {
		super(c);
	}
	
	/**
	 * titleIds and ID_LIST are paired by index, so both arrays must keep the same length and
	 * order.
	 */
	public static ArrayList<LegalText> getData(Context context) {
		ArrayList<LegalText> list = new ArrayList<>();
		// tabs
		int[] titleIds = {R.string.legal_terms_title, R.string.legal_privacy_title};
		LegalText el;
		String title;
		long id;
		
		for (int i = 0; i < titleIds.length; i++) {
			el = new LegalText();
			title = context.getString(titleIds[i]);
			id = ID_LIST[i];
			
			el.setId(id);
			el.setTitle(title);
			
			list.add(el);
		}
		
		return list;
	}
	
	public static LegalTextListAdapter getListAdapter(Context context) {
		ArrayList<LegalText> data = getData(context);
		LegalTextListAdapter el = new LegalTextListAdapter(context, data);
		
		return el;
	}
	
	/**
	 * Render content on web view
	 * 
	 * @param el
	 * @param webView
	 */
	public static void renderWebView(LegalText el, WebView webView) {
		// The content is read as is, so a hash or percent sign in the HTML is kept; a null encoding
		// lets the charset in CONTENT_HTML apply.
		webView.loadDataWithBaseURL(null, el.getContent(), CONTENT_HTML, null, null);
	}
	
	/**
	 * Show legal dialog 
	 * 
	 * @param id
	 * @param ctx
	 * @param bundle
	 */
	public static void showLegalDialog(long id, BaseActivity ctx, Bundle bundle) {
		// The element carries only the id; content is not set here.
		LegalText el = getElementById(id);
		FragmentManager manager = ctx.getSupportFragmentManager();
	    // The passed bundle is filled in place and becomes the dialog arguments.
	    bundle = getBundle(el, bundle);
	    DialogFragment fragment = new LegalFragment();
		fragment.setArguments(bundle);
		String tag = fragment.getClass().getName();

		fragment.show(manager, tag);
	}
	
	/**
	 * Get title using legal id 
	 * 
	 * @param ctx
	 * @param el
	 * 
	 * @return String
	 */
	public static String getTitle(Context ctx, LegalText el) {
		String str = null;
		int resId = NULL_INT;
		long id = el.getId();
		
		// Unknown ids give a null title.
		if (id == ID_TERMS) {
			resId = R.string.legal_terms_title;
		} else if (id == ID_PRIVACY) {
			resId = R.string.legal_privacy_title;
		}
		
		if (resId != NULL_INT) {
			str = ctx.getString(resId);
		}
		
		return str;
	}
	
	/**
	 * Get a legal element bundle
	 * 
	 * @param el
	 * @param bundle
	 * 
	 * @return Bundle
	 */
	public static Bundle getBundle(LegalText el, Bundle bundle) {
		long tmp_long = el.getId();
		// NULL_INT is the unset marker, so an id of -1 is never stored and reads back unset.
		if (tmp_long != NULL_INT) {
			bundle.putLong(LegalTextDataSource.COLUMN_ID, tmp_long);
		}
		
		String tmp_str = el.getContent();
		if (tmp_str != null) {
			bundle.putString(LegalTextDataSource.COLUMN_CONTENT, tmp_str);
		}
		
		return bundle;
	}
	
	/**
	 * Get element by id
	 * 
	 * @param id
	 * 
	 * @return LegalText
	 */
	public static LegalText getElementById(long id) {
		LegalText el = new LegalText();
		el.setId(id);
		
		return el;
	}
	
	/**
	 * Get a legal element from bundle
	 * 
	 * @param bundle
	 * 
	 * @return LegalText
	 */
	public static LegalText getElement(Bundle bundle) {
		LegalText el = new LegalText();
		
		// A missing id reads as NULL_INT and leaves the model's own default id.
		long tmp_long = bundle.getLong(LegalTextDataSource.COLUMN_ID, NULL_INT);
		if (tmp_long != NULL_INT) {
			el.setId(tmp_long);
		}
		
		String tmp_str = bundle.getString(LegalTextDataSource.COLUMN_CONTENT);
		if (tmp_str != null) {
			el.setContent(tmp_str);
		}
		
		return el;
	}
	
	/**
	 * Get terms model from JSON
	 * 
	 * @param el
	 * @param raw data
	 * 
	 * @return LegalText
	 * @throws JSONException 
	 */
	public static LegalText setElement(LegalText el, JSONObject data) throws JSONException {
		// The server key is "contents", while the bundle key COLUMN_CONTENT is "content".
		el.setContent(data.getString("contents"));
		
		return el;
	}
	
	/**
	 * Get legal POST data
	 * 
	 * @param el
	 * @param params
	 * 
	 * @return List
	 */
	public static List<NameValuePair> getParams(LegalText el, List<NameValuePair> params) {
		// id
		params.add(new BasicNameValuePair(COLUMN_ID, String.valueOf(el.getId())));
		return params;
	}
}
