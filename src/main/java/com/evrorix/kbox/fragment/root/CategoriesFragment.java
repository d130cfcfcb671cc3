/*
 * Shows one level of a category tree fetched from the server. When the view is created, the
 * category is read from the arguments merged with any saved state, the title is set, the widgets
 * are found and /categories/list.json is posted for that category. The response drives loading()
 * and loaded(), which switch the progress bar, empty label, error view and list adapter. Tapping a
 * category with children pushes a new instance of this fragment for it; any other category opens
 * SongsActivity.
 */
package com.evrorix.kbox.fragment.root;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.activity.SongsActivity;
import com.evrorix.kbox.adapter.CategoryListAdapter;
import com.evrorix.kbox.dao.CategoryDataSource;
import com.evrorix.kbox.model.Category;
import com.evrorix.kbox.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends BaseFragment implements ErrorView.OnRetryClickListener, AdapterView.OnItemClickListener {
	
	public static final int SECTION = 5;
	public static final long NULL_PARENT = -1L;
	
    private Category category;
	private ListView listView;
	private ProgressBar progressBar;
	private View emptyLabel;
	private ErrorView errorView;
	
	public CategoriesFragment(){
		super();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_root_categories, container, false);
        // When the base check fails, the bare layout is returned with no title, widgets or
        // request.
        if(isFragmentValid()){
			init(rootView, savedInstanceState);
        }
        return rootView;
    }
	
	private void init(View rootView, Bundle savedInstanceState){
		// A screen view is reported each time the view is created, including after recreation.
		App.getInstance(getActivity()).sendScreen(R.string.category_screen);

		// Init category and title
		initCategory(savedInstanceState);
		// Must follow initCategory, because the title depends on the category it stores.
		initTitle();
		
		// Init widgets
		initListView(rootView);
		initProgressBar(rootView);
		initEmptyLabel(rootView);
		initErrorView(rootView);
		
		// Make request to /categories/list.json
		requestData();
	}
	
	private void initTitle(){
		RootActivity activity = (RootActivity)getActivity();
		String title;
		// When isNew() is true the generic categories title is shown, otherwise the selected
		// category's name.
		if(getCategory().isNew()){
			title = getString(R.string.categories_title);
		}else{
			title = getCategory().getName();
		}
		activity.updateTitle(title);
	}
	
	private void initCategory(Bundle savedInstanceState){
		// Init Bundle
		Bundle args = getArguments();
		if(args == null) {
			args = new Bundle();
		}
		if(savedInstanceState != null){
			// Saved entries are copied into the fragment's own arguments bundle, so a saved key
			// replaces an argument key of the same name.
			args.putAll(savedInstanceState);
		}
		
		// Init category from Bundle
		Category category = CategoryDataSource.getElement(args);
		setCategory(category);
	}
	
	private void initListView(View rootView){
		ListView listView = (ListView) rootView.findViewById(R.id.categoriesListView);
        listView.setOnItemClickListener(this);
		setListView(listView);
	}
	
	private void initProgressBar(View rootView){
		ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.categoriesProgressBar);
		setProgressBar(progressBar);
	}
	
	private void initEmptyLabel(View rootView){
		View emptyLabel = rootView.findViewById(R.id.categoriesEmptyLabel);
		setEmptyLabel(emptyLabel);
	}
	
	private void initErrorView(View rootView){
		ErrorView errorView = (ErrorView) rootView.findViewById(R.id.categoriesErrorView);
		errorView.setOnRetryClickListener(this);
		setErrorView(errorView);
	}
	
	private void requestData(){
		final Activity activity = getActivity();
		App app = App.getInstance(activity);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params = CategoryDataSource.getListParams(getCategory(), params);
		// The callback calls the fragment through this reference because its own onSuccess and
		// onError would otherwise hide the fragment's private methods of the same names.
		final CategoriesFragment fragment = this;
		// Views are reset before posting, so any earlier list, empty label or error is cleared
		// before a response arrives.
		loading();
		app.post("/categories/list.json", params, new ApiClientResponse() {
				
			@Override
			public void onSuccess(JSONObject response) {
				fragment.onSuccess(response);
			}
			
			@Override
			public void onLoading() {
				// Not used
			}
			
			@Override
			public void onLoaded() {
				// Not used
			}
			
			@Override
			public void onError() {
			    fragment.onError();
			}
			
			@Override
			public Activity getActivity() {
				// Returns the activity captured when the request was made, not the fragment's
				// current one.
				return activity;
			}
		});
	}

	private void onSuccess(JSONObject response){
	    try {
	        // A response without a "contents" array throws here and ends on the error view.
	        JSONArray data = response.getJSONArray("contents");
	        if(data.length() == 0){
	            // For an empty array the list keeps the null adapter set by loading() and only the
	            // label shows.
	            getEmptyLabel().setVisibility(View.VISIBLE);
	        }else{
	            CategoryListAdapter adapter = CategoryDataSource.getListAdapter(data, getActivity());
	            getListView().setAdapter(adapter);
	        }
	    	loaded();
	    } catch (JSONException e) {
            Log.e("Kbox", e.getLocalizedMessage());
            // Parsing failures take the same path as request failures: error view shown and
            // progress hidden.
            onError();
	    }
    }
	
	private void onError(){
		getErrorView().setVisibility(View.VISIBLE);
		loaded();
	}
    
	private void loading(){
		getErrorView().setVisibility(View.GONE);
		getEmptyLabel().setVisibility(View.GONE);
		// Dropping the adapter stops a retry from showing the previous rows under the progress
		// bar.
		getListView().setAdapter(null);
		getProgressBar().setVisibility(View.VISIBLE);
	}
	
	private void loaded(){
		getProgressBar().setVisibility(View.GONE);
	}
	
	@Override
	public void onRetry(View view) {
		// A retry repeats the whole request, including the view reset in loading().
		requestData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Retrieving data
		Category category = (Category) parent.getItemAtPosition(position);
		Bundle args = new Bundle();
		RootActivity activity = (RootActivity)getActivity();
		
		// The analytics event tells root categories from leaf ones and carries the full name.
		if(category.isRoot()){
			App.getInstance(activity).sendEvent(R.string.category, R.string.root, category.getFullName());
		}else{
			App.getInstance(activity).sendEvent(R.string.category, R.string.leaf, category.getFullName());
		}
		
        // The new fragment finds its category in args through initCategory, so each nested level
        // works like the first.
        if(category.hasChildren()){
			// Replace current fragment with a new one, hierarchy support
			args = CategoryDataSource.getListBundle(category, args);
    		Fragment fragment = new CategoriesFragment();
			activity.replaceFragment(args, getClass().getName(), fragment);
		}else{
			// Open SongsActivity for the selected category
			Intent intent = new Intent(activity, SongsActivity.class);
			intent = CategoryDataSource.getIntent(category, intent);
			// SongsActivity is started from the hosting activity with request code 1, so its
			// result goes to that activity.
			activity.startActivityForResult(intent, 1);
		}
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public View getEmptyLabel() {
		return emptyLabel;
	}

	public void setEmptyLabel(View emptyLabel) {
		this.emptyLabel = emptyLabel;
	}

	public ErrorView getErrorView() {
		return errorView;
	}

	public void setErrorView(ErrorView errorView) {
		this.errorView = errorView;
	}
}
