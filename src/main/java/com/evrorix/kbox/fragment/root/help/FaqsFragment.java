/*
 * Builds the FAQ screen. onCreateView inflates the layout, then init passes the screen's string
 * resource to App.sendScreen. It then fills the ExpandableListView with the adapter from
 * FaqDataSource.getListAdapter, after also giving that adapter the hosting activity.
 */
package com.evrorix.kbox.fragment.root.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.adapter.FaqListAdapter;
import com.evrorix.kbox.dao.FaqDataSource;

/*
 *  FaqsFragment is responsible for displaying the faqs expandable list view.
 */
public class FaqsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated unattached, since the fragment manager places the returned view in the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_root_help_faqs, container, false);

        init(v);

        return v;
    }

    /*
     *  Init the fragment
     */
    private void init(View v) {
        App.getInstance(getActivity()).sendScreen(R.string.supportf_screen);

        initExpandableListView(v);
    }

    /*
        Init the expandable list view
     */
    private void initExpandableListView(View v) {
        ExpandableListView listView = (ExpandableListView) v.findViewById(R.id.faqsExpandableListView);
        FaqListAdapter adapter = FaqDataSource.getListAdapter(getActivity());
        // The activity is set on the adapter before it is attached to the list, so the adapter
        // already holds it when the list first asks it for rows.
        adapter.setActivity(getActivity());
        listView.setAdapter(adapter);


    }
}
