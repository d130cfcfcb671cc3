/*
 * Paged, searchable artist list. On creation it restores an ArtistNavigation from saved state. If
 * that navigation already has elements, the list is refilled from the local artist table and
 * scrolled back; otherwise the table and adapter are cleared and the first page is posted to the
 * server. Each response updates the navigation, which holds paging, query and scroll state, and
 * adds the parsed artists to the adapter, which asks for further pages through
 * onLastItemRequested. Submitting a different query, or collapsing the search item, resets
 * everything and starts again from the first page.
 */
package com.evrorix.kbox.fragment.root;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.evrorix.kbox.adapter.ArtistListAdapter;
import com.evrorix.kbox.dao.ArtistDataSource;
import com.evrorix.kbox.dao.ArtistNavigationDataSource;
import com.evrorix.kbox.dao.DataSource;
import com.evrorix.kbox.model.Artist;
import com.evrorix.kbox.model.ArtistNavigation;
import com.evrorix.kbox.view.ErrorView;
import com.evrorix.kbox.view.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the retry, adapter paging, item click, search text and search expand listeners
 * itself, so this instance is what gets registered for all of them.
 */
@SuppressLint("NewApi")
public class ArtistsFragment extends BaseFragment implements
		ErrorView.OnRetryClickListener,
		ArtistListAdapter.ArtistListAdapterCallback, 
		AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener,
		MenuItem.OnActionExpandListener{
	
	public static final int SECTION = 4;
	
	/**
	 * Paging, query and scroll state, saved and restored through ArtistNavigationDataSource.
	 */
	private ArtistNavigation navigation;
	
	private SearchView searchView;
	private MenuItem searchMenuItem;
	private ListView listView;
	private ProgressBar progressBar;
	private View emptyLabel;
	private ErrorView errorView;
	private LoadingFooter loadingFooter;
	private ArtistListAdapter listAdapter;
	/**
	 * Counts the requests made; only the answer to the newest one is shown, so a page asked for
	 * before a search or its reset adds nothing to the new list.
	 */
	private int requestCount;
	
	
    /**
     * Delegates to BaseFragment, which registers this fragment with the host activity and gives it
     * a stack index.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
        View rootView = 
        		inflater.inflate(R.layout.fragment_root_artists, container, false);
        
        // The view is always inflated and returned, but init, and so any request, runs only while
        // BaseFragment has not invalidated this instance.
        if(isFragmentValid())
        	init(rootView, savedInstanceState);
        
        return rootView;
    }
    
    /**
     * Navigation must exist before recoverNavigationState reads it, and every view that method may
     * show or fill must already be bound.
     */
    private void init(View view, Bundle savedInstanceState){
		App.getInstance(getActivity()).sendScreen(R.string.artist_screen);
		
		setHasOptionsMenu(true);
		initNavigation(savedInstanceState);
		initSearchView();
		initTitle();
		initListView(view);
		initProgressBar(view);
		initEmptyLabel(view);
		initErrorView(view);
		recoverNavigationState();
    }
    
    /**
     * Only saved state is read, not the fragment arguments; with no saved state, getElement
     * receives an empty bundle.
     */
    private void initNavigation(Bundle savedInstanceState){
    	Bundle bundle = new Bundle();
    	
    	if(savedInstanceState != null){
    		bundle.putAll(savedInstanceState);
    	}
    	
    	ArtistNavigation navigation =
    			ArtistNavigationDataSource.getElement(bundle);
    			
    	setNavigation(navigation);
    }
    
    /**
     * Uses the action bar's themed context; initSearchMenuItem calls this again, so each menu
     * creation gets a new SearchView.
     */
    private void initSearchView(){
    	RootActivity activity = (RootActivity) getActivity();
    	
		SearchView searchView = 
				new SearchView(activity.getSupportActionBar().getThemedContext());
	    	   
	    searchView.setOnQueryTextListener(this);
	    
	    setSearchView(searchView);
    }
    
    @SuppressLint("NewApi")
	private void initSearchMenuItem(Menu menu){
    	// The search action is added only when DataSource reports search support. A non-empty
    	// stored query starts the item expanded, with the text filled in but not resubmitted
    	// (setQuery with false) and without keyboard focus.
    	if(DataSource.hasSearchSupport()){
    		ArtistNavigation navigation = getNavigation();
    		String query = new String();
    		
    		initSearchView();
    		
    		String title =
    				getString(R.string.artists_action_search);
    		
    		MenuItem menuItem = menu.add(title);
    		
    		menuItem.setIcon(R.drawable.ic_search);
    		menuItem.setActionView(getSearchView());
    		menuItem.setShowAsAction(
    				MenuItem.SHOW_AS_ACTION_IF_ROOM | 
    				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    		if(navigation != null){
    			query = navigation.getQuery();
    		}

    		if(query.length() > 0){
    			menuItem.expandActionView();
				getSearchView().setQuery(query, false);
				getSearchView().clearFocus();
    		}

    		// Attached only after the programmatic expand above, so restoring the query does not
    		// go through the expand callback.
    		menuItem.setOnActionExpandListener(this);
    		
    		setSearchMenuItem(menuItem);
    	}
    }
    
	private void initTitle(){
		RootActivity activity = (RootActivity) getActivity();
		
		String title = getString(R.string.artists_title);
		
		activity.updateTitle(title);
	}

	/**
	 * The footer and adapter must exist before the adapter is set on the list.
	 */
	private void initListView(View view){
		ListView listView = 
				(ListView) view.findViewById(R.id.artistsListView);

		initLoadingFooter();
		initListAdapter();

		// set values on list view
		listView.setAdapter(getListAdapter());
		listView.setOnItemClickListener(this);

		// set public property
		setListView(listView);
	}
	
	private void initLoadingFooter(){
		LoadingFooter loadingFooter = new LoadingFooter(getActivity());
		setLoadingFooter(loadingFooter);
	}
	
	/**
	 * The adapter receives the footer and this fragment as its callback, through which it calls
	 * onLastItemRequested and onItemRequested.
	 */
	private void initListAdapter(){
		
		ArtistListAdapter listAdapter = 
				ArtistDataSource.getListAdapter(getActivity(), getLoadingFooter(), this);
		
		setListAdapter(listAdapter);
	}
	
	private void initProgressBar(View view){
		ProgressBar progressBar = 
				(ProgressBar) view.findViewById(R.id.artistsProgressBar);
		
		setProgressBar(progressBar);
	}
	
	private void initEmptyLabel(View view){
		View emptyLabel = view.findViewById(R.id.artistsEmptyLabel);
		
		setEmptyLabel(emptyLabel);
	}
	
	private void initErrorView(View view){
		ErrorView errorView = 
				(ErrorView) view.findViewById(R.id.artistsErrorView);
		
		errorView.setOnRetryClickListener(this);
		
		setErrorView(errorView);
	}
	
	/**
	 * With no elements in the navigation, it clears the table and adapter and requests page one.
	 * Otherwise it rebuilds the list from the stored artists without a network call and restores
	 * the scroll position if one was recorded. A database error is logged and the list is not
	 * filled.
	 */
	private void recoverNavigationState(){
		ArtistNavigation navigation = getNavigation();
		
		if(!navigation.hasElements()){
			// get data
			resetData();
			requestData();
		}else{
			ArtistDataSource dao = new ArtistDataSource(getActivity());
			
			dao.open();
			
			try {
				ArrayList<Artist> list = dao.getData();
				
				getListAdapter().appendObjects(list);
				
				if(navigation.hasScrollPosition()){
					// The stored position is a long and is cast to int for setSelection.
					getListView().setSelection((int)navigation.getScrollPosition());
				}
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e("Kbox", e.getLocalizedMessage());
			} finally{
				dao.close();
			}
		}
	}
	
	/**
	 * Each call bumps requestCount and captures the new value, so callbacks from a request
	 * overtaken by a later one are ignored. loading also clears hasMore, so onLastItemRequested
	 * cannot start another page request until hasMore is set true again.
	 */
	private void requestData(){
		final Activity activity = getActivity();
		
		App app = App.getInstance(activity);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params = ArtistNavigationDataSource.getParams(getNavigation(), params);
				
		loading();
		
		final ArtistsFragment fragment = this;
		final int request = ++requestCount;
		
		app.post("/artists/list.json", params, new ApiClientResponse() {
			@Override
			public Activity getActivity() {
				return activity;
			}
			
			@Override
			public void onSuccess(JSONObject response) {
				if (request == requestCount) fragment.onSuccess(response);
			}
			
			// Progress is shown by the direct loading call above and hidden by onSuccess and
			// onError, so these two hooks do nothing.
			@Override
			public void onLoading() {
				
			}
			
			@Override
			public void onLoaded() {
				
			}
			
			@Override
			public void onError() {
				if (request == requestCount) fragment.onError();
			}
		});
	}
	
	/**
	 * The first page shows the full-screen progress bar. Later pages use the adapter's loading
	 * footer instead, so artists already loaded stay visible.
	 */
	private void loading(){
		ArtistNavigation navigation = getNavigation();
		
		getErrorView().setVisibility(View.GONE);
		getEmptyLabel().setVisibility(View.GONE);
		
		if(navigation.inFirstPage())
			getProgressBar().setVisibility(View.VISIBLE);
		else
			getListAdapter().setLoading(true);		
		
		// Block new requests
		navigation.setHasMore(false);		
	}
	
	/**
	 * Hides whichever indicator loading chose, using the same first-page check. onSuccess calls it
	 * before updating the navigation so that check still matches the one made in loading.
	 */
	private void loaded(){
		ArtistNavigation navigation = getNavigation();
		
		if(navigation.inFirstPage())
			getProgressBar().setVisibility(View.GONE);
		else
			getListAdapter().setLoading(false);
	}
	
	/**
	 * Paging is updated from the response before contents are read. If the navigation then reports
	 * no elements, it is reset and the empty label is shown instead of appending. A parse error
	 * goes to onError, whose second loaded call only hides the indicator again.
	 */
	private void onSuccess(JSONObject response){
		try {
			loaded();
			
			ArtistNavigation navigation = getNavigation();
			
			navigation = ArtistNavigationDataSource.updateElement(navigation, response);
						
			JSONArray data = response.getJSONArray("contents");
			ArrayList<Artist> objects = ArtistDataSource.getData(data, getActivity());
			
			if(navigation.hasElements()){
				getListAdapter().appendObjects(objects);
			}else{
				navigation.reset();
				
				getEmptyLabel().setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("Kbox", e.getLocalizedMessage());
			onError();
		}
	}
	
	private void onError(){
		loaded();
		getErrorView().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Empties the stored artist table, then resets the navigation, clears the adapter and turns
	 * off its loading state, so the following requestData starts from a reset navigation. A
	 * database error is logged, and the in-memory reset still happens.
	 */
	private void resetData(){
		ArtistDataSource dao = new ArtistDataSource(getActivity());
		
		dao.open();
		
		try {
			dao.deleteAll();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("Kbox", e.getLocalizedMessage());
		}finally{
			dao.close();
		}
		
		getNavigation().reset();
		getListAdapter().clearObjects();
		getListAdapter().setLoading(false);
	}
	
	/**
	 * Only the navigation goes into outState; the list itself is rebuilt from the table read in
	 * recoverNavigationState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(
				ArtistNavigationDataSource.getBundle(getNavigation(), outState));
	}
	
	/* --- Callbacks --- */
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		// Inflates the root_songs menu resource before adding the search item to it.
		inflater.inflate(R.menu.root_songs, menu);
		initSearchMenuItem(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onRetry(View v) {
		requestData();	
	}

	
	@Override
	public void onLastItemRequested() {
		// Asks for the next page only when the navigation says more exist.
		ArtistNavigation navigation = getNavigation();
		
		if(navigation.hasMore()){
			requestData();
		}
	}
	
	// just save value, when device rotation swap values
	@Override
	public void onItemRequested(long position) {
		// Records the latest position the adapter reports, which recoverNavigationState restores
		// with setSelection.
		ArtistNavigation navigation = getNavigation();
		
		navigation.setScrollPosition(position);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null item is ignored. Otherwise the click is tracked, and SongsActivity is started for
		// a result with request code 1. It is started from the activity, so the result goes to the
		// activity rather than to this fragment.
		Artist item = (Artist) parent.getItemAtPosition(position);
		
		if(item != null){
			RootActivity activity = (RootActivity) getActivity();
			
			// Track the artist click
			App.getInstance(activity).sendEvent(R.string.artist,
					R.string.click, item.getName());
			
			Intent intent = new Intent(activity, SongsActivity.class);
			intent = ArtistDataSource.getIntent(item, intent);
			
			activity.startActivityForResult(intent,1);
		}
	}
	
	@Override
	public boolean onQueryTextChange(String query) {
		// False leaves typing to the SearchView's default handling; a search runs only on submit.
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Resubmitting the same query keeps the list. A new query is stored, and the list and
		// table are cleared before page one is fetched. Focus is cleared in both cases, and true
		// marks the submit as handled.
		String currQuery = getNavigation().getQuery();
		
		if(!TextUtils.equals(currQuery, query)){
			getNavigation().setQuery(query);
			
			resetData();
			requestData();
		}
		
		getSearchView().clearFocus();
		
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// True lets the item expand.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Closing the search drops the query and reloads the unfiltered list from page one, even
		// if no query had been submitted.
		ArtistNavigation navigation = getNavigation();
		
		navigation.resetQuery();
		
		resetData();
		requestData();
		
		return true;
	}
	
	/* --- Getters / Setters --- */
	
	public ArtistNavigation getNavigation() {
		return navigation;
	}

	public void setNavigation(ArtistNavigation navigation) {
		this.navigation = navigation;
	}

	public SearchView getSearchView() {
		return searchView;
	}

	public void setSearchView(SearchView searchView) {
		this.searchView = searchView;
	}

	public MenuItem getSearchMenuItem() {
		return searchMenuItem;
	}

	public void setSearchMenuItem(MenuItem searchMenuItem) {
		this.searchMenuItem = searchMenuItem;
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

	public LoadingFooter getLoadingFooter() {
		return loadingFooter;
	}

	public void setLoadingFooter(LoadingFooter loadingFooter) {
		this.loadingFooter = loadingFooter;
	}

	public ArtistListAdapter getListAdapter() {
		return listAdapter;
	}

	public void setListAdapter(ArtistListAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}
}
