/*
 * Builds the legal screen the same way as the other help fragments. It inflates the layout, passes
 * the screen's string resource to App.sendScreen, then fills the ListView with the adapter from
 * LegalTextDataSource.getListAdapter for the hosting activity.
 */
package com.evrorix.kbox.fragment.root.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.adapter.LegalTextListAdapter;
import com.evrorix.kbox.dao.LegalTextDataSource;

/*
 *  legal Fragment is responsible for displaying the legal list view.
 */
public class LegalFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_root_help_legal, container, false);

        // Runs on the freshly inflated view, because getView() is still null at this point.
        init(v);

        return v;
    }

    /*
     *  Init the fragment
     */
    private void init(View v) {
        App.getInstance(getActivity()).sendScreen(R.string.supportl_screen);

        initListView(v);
    }

    /*
        Init the list view
     */
    private void initListView(View v) {
        ListView listView = (ListView) v.findViewById(R.id.legalListView);
        LegalTextListAdapter adapter = LegalTextDataSource.getListAdapter(getActivity());
        listView.setAdapter(adapter);
    }
}
