/*
 * Builds Faq models from two string-array resources and wraps them in a list adapter, pairing each
 * title with the content at the same index. The loop counts titles, so a shorter contents array
 * throws ArrayIndexOutOfBoundsException, and extra contents are ignored.
 */
package com.evrorix.kbox.dao;

import android.content.Context;

import com.evrorix.kbox.R;
import com.evrorix.kbox.adapter.FaqListAdapter;
import com.evrorix.kbox.model.Faq;

import java.util.ArrayList;

public class FaqDataSource extends DataSource {	
	public FaqDataSource(Context c) {
		super(c);
	}
	
	public static ArrayList<Faq> getData(Context context) {
		ArrayList<Faq> list = new ArrayList<>();
		Faq el;
		String[] titles = context.getResources().getStringArray(R.array.faq_titles);
		String[] contents = context.getResources().getStringArray(R.array.faq_contents);
		
		for (int i = 0; i < titles.length; i++) {
			el = new Faq();
			el.setTitle(titles[i]);
			el.setContent(contents[i]);
			
			list.add(el);
		}
		
		return list;
	}
	
	public static FaqListAdapter getListAdapter(Context context) {
		ArrayList<Faq> data = getData(context);
		FaqListAdapter el = new FaqListAdapter(context, data);
		
		return el;
	}
}
