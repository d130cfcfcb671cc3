/*
 * Builds the help screen: sets the activity title, then fills a FragmentTabHost with one tab per
 * title in the help_tabs array. Tab i hosts FaqsFragment, ContactFragment or LegalFragment by
 * position, created through the child fragment manager, and each tab is tagged with its fragment's
 * class name. Each indicator is a small inflated layout holding the tab's title.
 */
package com.evrorix.kbox.fragment.root;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.fragment.root.help.ContactFragment;
import com.evrorix.kbox.fragment.root.help.FaqsFragment;
import com.evrorix.kbox.fragment.root.help.LegalFragment;

public class HelpFragment extends BaseFragment {
	
	public static final int SECTION = 8;

	public HelpFragment(){
		super();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_root_help, container, false);
        if(isFragmentValid()){
			init(rootView, inflater);
        }
        return rootView;
    }
	
	private void init(View rootView, LayoutInflater inflater){
		// Init title
		initTitle();
		
		// Init tabHost : one tab per help section, each managed with its own fragment
		initTabHost(rootView, inflater);
	}
	
	private void initTitle(){
		RootActivity activity = (RootActivity)getActivity();
		String title = getString(R.string.help_title);
		activity.updateTitle(title);
	}
	
	private void initTabHost(View rootView, LayoutInflater inflater){
		FragmentTabHost helpTabHost = (FragmentTabHost) rootView.findViewById(R.id.helpTabHost);
		TabWidget tabWidget = helpTabHost.getTabWidget();
		String[] tabs = getResources().getStringArray(R.array.help_tabs);
		// Titles and classes are matched by index, so the array's order must match this one, and
		// an array with more than three titles would throw here.
		Class<?>[] fragmentClasses = {FaqsFragment.class, ContactFragment.class, LegalFragment.class};
		for(int i =0; i < tabs.length; i++){
			String title = tabs[i];
			View tabView = getTabView(inflater, tabWidget, title);
			// setup runs on every pass before addTab, always with the same activity, child
			// fragment manager and content container.
			helpTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
			Class<?> clazz = fragmentClasses[i];
			// The fragment's class name serves as the tab tag, so each tab's tag is unique.
			TabHost.TabSpec tabSpec = helpTabHost.newTabSpec(clazz.getName());
			setTabSpec(tabSpec, tabView);
			helpTabHost.addTab(tabSpec, clazz, null);
		}
	}
	
	private void setTabSpec(TabHost.TabSpec tabSpec, final View view){
		tabSpec.setIndicator(view);
		tabSpec.setContent(new TabHost.TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				return view;
			}
		});
	}
	
	private View getTabView(LayoutInflater inflater, ViewGroup tabWidget, String title){
		// Inflated with the tab widget as parent for layout params only; addTab places the view
		// through the tab spec.
		View view = inflater.inflate(R.layout.view_tab_element, tabWidget, false);
		TextView tabTextView = (TextView)view.findViewById(R.id.tab_label);
		tabTextView.setText(title);
		return view;
	}
}
