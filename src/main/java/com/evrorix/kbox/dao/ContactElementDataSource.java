/*
 * Reads two string-array resources on each call and turns them into ContactElement rows for a
 * ContactElementListAdapter, with every row given the same contact icon.
 */
package com.evrorix.kbox.dao;

import android.content.Context;

import com.evrorix.kbox.R;
import com.evrorix.kbox.adapter.ContactElementListAdapter;
import com.evrorix.kbox.model.ContactElement;

import java.util.ArrayList;

/**
 * The ways to reach support, from the contact_titles and contact_contents arrays, paired by index.
 */
public class ContactElementDataSource {

	public static ContactElementListAdapter getListAdapter(Context context) {
		ArrayList<ContactElement> list = new ArrayList<ContactElement>();
		String[] titles = context.getResources().getStringArray(R.array.contact_titles);
		String[] contents = context.getResources().getStringArray(R.array.contact_contents);
		// The loop is bounded by titles, so contents needs at least as many entries. Extra
		// contents entries are ignored, and a shorter contents array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < titles.length; i++) {
			ContactElement el = new ContactElement();
			el.setResId(R.drawable.ic_contact);
			el.setTitle(titles[i]);
			el.setContent(contents[i]);
			list.add(el);
		}
		return new ContactElementListAdapter(context, list);
	}
}
