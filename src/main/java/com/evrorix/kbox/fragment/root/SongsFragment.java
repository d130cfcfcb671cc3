/*
 * A screen that shows a paged grid of songs, narrowed by a category, an artist, the favorites flag
 * or a search query, and fetched from the songs list endpoint. A SongNavigation object holds the
 * filters and paging state. It is built from the fragment arguments merged with any saved state,
 * turned into request parameters, and replaced by the version each server answer returns. On
 * creation the fragment either reads back the songs held by SongDataSource and restores the scroll
 * position, or clears that store and asks for the first page. Later pages are fetched when the
 * adapter reports that its last row was reached. Favorite changes are applied locally first, then
 * confirmed or rolled back by a second request.
 */
package com.evrorix.kbox.fragment.root;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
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
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.BaseActivity;
import com.evrorix.kbox.activity.MediaActivity;
import com.evrorix.kbox.activity.MediaActivity_;
import com.evrorix.kbox.adapter.SongListAdapter;
import com.evrorix.kbox.dao.ArtistDataSource;
import com.evrorix.kbox.dao.CategoryDataSource;
import com.evrorix.kbox.dao.DataSource;
import com.evrorix.kbox.dao.SongDataSource;
import com.evrorix.kbox.dao.SongNavigationDataSource;
import com.evrorix.kbox.model.AppUser;
import com.evrorix.kbox.model.Artist;
import com.evrorix.kbox.model.Category;
import com.evrorix.kbox.model.Song;
import com.evrorix.kbox.model.SongNavigation;
import com.evrorix.kbox.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SongsFragment extends CastBaseFragment implements PopupMenu.OnMenuItemClickListener,
		ErrorView.OnRetryClickListener,
		AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener,
		MenuItem.OnActionExpandListener,
		SongListAdapter.SongListAdapterCallback {
	
	public static final int SECTION = 2;
	public static final int FAVORITES_SECTION = 6;
	
	/**
	 * Set only when the arguments hold a category or artist that is not new. Besides filtering,
	 * both feed the title, the analytics events and the saved state.
	 */
	private Category category;
	private Artist artist;

	private SearchView searchView;
	private MenuItem searchMenuItem;
	
	private GridView gridView;

	/**
	 * Footer indicator, shown only while a page after the first is loading; the progress bar
	 * covers the first page.
	 */
	private View infiniteScrollView;
	
	private ProgressBar progressBar;
	private TextView emptyLabel;
	private ErrorView errorView;
	
	/**
	 * Holds the query, filters and paging state. onSuccess swaps in the instance derived from each
	 * answer, so callers should fetch it through getNavigation rather than keep a copy.
	 */
	private SongNavigation navigation;
	private SongListAdapter listAdapter;
	/**
	 * Counts the requests made; only the answer to the newest one is shown, so a page asked for
	 * before a search or its reset adds nothing to the new grid.
	 */
	private int requestCount;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_root_songs,
				container, false);
		
		// When the base class reports the fragment as not valid, the bare layout is returned with
		// no listeners, adapter or data, and navigation stays null.
		if (isFragmentValid()) {
			init(rootView, savedInstanceState);
		}

		return rootView;
	}
	
	/**
	 * Order matters. Navigation must exist before initCategory and initArtist write ids into it
	 * and before initTitle reads it. The adapter and views must exist before
	 * recoverNavigationState fills them or starts a request.
	 */
	private void init(View rootView, Bundle savedInstanceState) {
		App.getInstance(getActivity()).sendScreen(R.string.what_to_watch_screen);
		setHasOptionsMenu(true);
		initNavigation(savedInstanceState);
		initCategory();
		initArtist();
		initTitle();
		initGridView(rootView);
		initInfiniteScrollView(rootView);
		initProgressBar(rootView);
		initEmptyLabel(rootView);
		initErrorView(rootView);
		recoverNavigationState();
	}
	
	/**
	 * getArguments returns the fragment's own bundle, so saved state is written into the
	 * arguments. Saved keys override argument keys of the same name. This is also how a category
	 * or artist saved in onSaveInstanceState reaches initCategory and initArtist after a restore.
	 */
	private void initNavigation(Bundle savedInstanceState) {
		Bundle defaultBundle = getArguments();
		if (defaultBundle == null) {
			defaultBundle = new Bundle();
		}
		
		if (savedInstanceState != null) {
			defaultBundle.putAll(savedInstanceState);
		}

		SongNavigation newNavigation = SongNavigationDataSource.getElement(defaultBundle);
		setNavigation(newNavigation);
	}
	
	/**
	 * The chosen category id is written into the navigation, so a new navigation built here must
	 * already exist; initArtist works the same way for artists.
	 */
	private void initCategory() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			Category category = CategoryDataSource.getElement(bundle);
			if (!category.isNew()) {
				getNavigation().setCategoryId(category.getId());
				setCategory(category);
			}
		}
	}
	
	private void initArtist() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			Artist artist = ArtistDataSource.getElement(bundle);
			if (!artist.isNew()) {
				getNavigation().setArtistId(artist.getId());
				setArtist(artist);
			}
		}
	}
	
	/**
	 * The themed context of the support action bar gives the widget the bar's styling. This needs
	 * the host activity to be a BaseActivity with an action bar.
	 */
	private void initSearchView() {
		BaseActivity activity = (BaseActivity)getActivity();
		SearchView searchView = new SearchView(activity.getSupportActionBar().getThemedContext());
		searchView.setOnQueryTextListener(this);
		setSearchView(searchView);
	}
	
	/**
	 * Adds a collapsible search action only when search is supported. If the navigation already
	 * holds a query, the item is expanded and the text restored with submit set to false, so no
	 * new request starts. The expand listener is attached only after that, so the programmatic
	 * expand never reaches it.
	 */
	@SuppressLint("NewApi")
	private void initSearchMenuItem(Menu menu) {
		if (DataSource.hasSearchSupport()) {
			SongNavigation navigation = getNavigation();
			String query = new String();
			initSearchView();
			String title = getString(R.string.songs_action_search);
			MenuItem searchItem = menu.add(title);
			searchItem.setIcon(R.drawable.ic_search);
			searchItem.setActionView(getSearchView());
			searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			
			if (navigation != null) {
				query = navigation.getQuery();
			}
			
			if (query.length() > 0) {
				searchItem.expandActionView();
				getSearchView().setQuery(query, false);
				getSearchView().clearFocus();
			}
			
			searchItem.setOnActionExpandListener(this);
			setSearchMenuItem(searchItem);
		}
	}
	
	/**
	 * A category title takes precedence over an artist title. With neither, the favorites flag
	 * picks one of two string resources. A null name leaves the current title unchanged.
	 */
	private void initTitle() {
		int resId;
		String title;
		BaseActivity activity = (BaseActivity)getActivity();
		SongNavigation navigation = getNavigation();
		
		if (navigation.hasCategory()) {
			title = getCategory().getName();
		} else if (navigation.hasArtist()) {
			Artist artist = getArtist();
			title = artist.getName();
		} else {
			if (navigation.getShowFavorites()) {
				resId = R.string.songs_favorites_title;
			} else {
				resId = R.string.songs_title;
			}
			title = getString(resId);
		}
		
		if (title != null) {
			activity.updateTitle(title);
		}
	}
	
	private void initErrorView(View rootView) {
		ErrorView errorView = (ErrorView)rootView.findViewById(R.id.songsErrorView);
		errorView.setOnRetryClickListener(this);
		setErrorView(errorView);
	}
	
	private void initGridView(View rootView) {
		GridView gridView = (GridView)rootView.findViewById(R.id.songsGridView);
		gridView.setOnItemClickListener(this);
		initListAdapter();
		gridView.setAdapter(getListAdapter());
		setGridView(gridView);
	}
	
	private void initInfiniteScrollView(View rootView) {
		View infiniteScrollView = rootView.findViewById(R.id.songsInfiniteScrollView);
		setInfiniteScrollView(infiniteScrollView);
	}
	
	/**
	 * The fragment is handed to the adapter twice, once for each listener role it implements,
	 * alongside the current user.
	 */
	private void initListAdapter() {
		App app = App.getInstance(getActivity());
		AppUser user = app.getAppUser();
		int actionList = 7;
		SongListAdapter adapter = new SongListAdapter(getActivity(), this, actionList, this, user);
		setListAdapter(adapter);
	}
	
	private void initProgressBar(View rootView) {
		ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.songsProgressBar);
		setProgressBar(progressBar);
	}
	
	private void initEmptyLabel(View rootView) {
		TextView emptyLabel = (TextView)rootView.findViewById(R.id.songsEmptyLabel);
		setEmptyLabel(emptyLabel);
	}
	
	/**
	 * Clears the stored songs, the paging state, the grid rows and the footer, so pages from an
	 * earlier query or filter never mix with the next first page. A database failure is only
	 * logged; the in-memory reset still runs.
	 */
	private void resetData() {
		SongDataSource dao = new SongDataSource(getActivity());
		dao.open();
		try {
			dao.deleteAll();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("Kbox", e.getLocalizedMessage());
		} finally {
			dao.close();
		}
		getNavigation().reset();
		getListAdapter().clearObjects();
		getInfiniteScrollView().setVisibility(View.GONE);
	}
	
	/**
	 * A navigation with no elements means nothing was loaded yet, so a fresh first page is
	 * requested. Otherwise the stored songs are shown again without a network call and the saved
	 * scroll position is reapplied. If the read fails, the error is logged and the grid stays
	 * empty.
	 */
	private void recoverNavigationState() {
		SongNavigation navigation = getNavigation();
		
		if (!navigation.hasElements()) {
			resetData();
			requestData();
		} else {
			SongDataSource dao = new SongDataSource(getActivity());
			dao.open();
			try {
				ArrayList<Song> list = dao.getData();
				updateViewState();
				getListAdapter().appendObjects(list);
				
				if (navigation.hasScrollPosition()) { 
					getGridView().setSelection((int)navigation.getScrollPosition());
				}
			} catch (SQLException e) {
				Log.e("Kbox", e.getLocalizedMessage());
			} finally {
				dao.close();
			}
		}
	}
	
	/**
	 * Each call takes a new sequence number. For example, if request 3 is pending and a search
	 * submit resets the data and starts request 4, the late answer to 3 fails the comparison and
	 * is dropped. onLoading is not filtered, so every request still switches the indicators on.
	 */
	private void requestData() {
		final SongsFragment fragment = this;
		final Activity activity = getActivity();
		final App app = App.getInstance(activity);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params = SongNavigationDataSource.getParams(getNavigation(), params);
		final int request = ++requestCount;
		
		app.post("/songs/list.json", params, new ApiClientResponse() {
			@Override
			public void onSuccess(JSONObject response) {
				if (request == requestCount) fragment.onSuccess(response);
			}
			@Override
			public void onLoading() {
				fragment.loading();
			}
			@Override
			public void onLoaded() {
				if (request == requestCount) fragment.loaded();
			}
			@Override
			public void onError() {
				if (request == requestCount) fragment.onError();
			}
			@Override
			public Activity getActivity() {
				return activity;
			}

		});
	}

	/**
	 * Clearing hasMore here blocks onLastItemRequested from starting another page while this one
	 * is pending. It stays false until an answer replaces the navigation.
	 */
	private void loading() {
		SongNavigation navigation = getNavigation();
		getEmptyLabel().setVisibility(View.GONE);
		getErrorView().setVisibility(View.GONE);
		if (navigation.inFirstPage()) {
			getProgressBar().setVisibility(View.VISIBLE);
		} else {
			getInfiniteScrollView().setVisibility(View.VISIBLE);
		}

		getNavigation().setHasMore(false);
	}
	

	/**
	 * Hides whichever indicator loading showed, chosen by the same first-page test.
	 */
	private void loaded() {
		SongNavigation navigation = getNavigation();
		if (navigation.inFirstPage()) {
			getProgressBar().setVisibility(View.GONE);
		} else {
			getInfiniteScrollView().setVisibility(View.GONE);
		}
	}

	/**
	 * The songs are parsed before the navigation is replaced, so a missing or malformed "contents"
	 * array leaves paging untouched and shows the error view. If the updated navigation reports no
	 * elements, the empty label is shown instead of appending rows.
	 */
	private void onSuccess(JSONObject response) {
		try {
			JSONArray data = response.getJSONArray("contents");
			ArrayList<Song> objects = SongDataSource.getData(data, getActivity());
			SongNavigation navigation = getNavigation();
			navigation = SongNavigationDataSource.updateElement(navigation, response);
			setNavigation(navigation);

			updateViewState();

			if (navigation.hasElements()) {
				getListAdapter().appendObjects(objects);
			} else {
				getEmptyLabel().setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			onError();
		}
	}

	/**
	 * Only the two favorite keys choose an endpoint. In the favorites view the song is removed
	 * from the grid and the store. Elsewhere its flag is toggled and the stored row updated.
	 */
	public void updateFavorite(final Song song, int key) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SongNavigation navigation = getNavigation();
		final Activity activity = getActivity();
		final App app = App.getInstance(activity);
		String url = null;
		
		switch (key) {
			case SongListAdapter.ACTION_ADD_FAVORITES:
				url = "/favorites/create.json";
				break;
			case SongListAdapter.ACTION_REMOVE_FAVORITES:
				url = "/favorites/destroy.json";
				break;
			default:
				break;
		}

		// The local change is applied before the request is sent, so the list reacts at once; if
		// the server call fails or answers with success false, updateFavoriteOnError undoes it.
		params = SongDataSource.getFavoriteParams(song, params);
		
		SongDataSource dao = new SongDataSource(getActivity());
		dao.open();
		try {
			if (navigation.getShowFavorites()) {
				getListAdapter().removeObject(song);
				dao.deleteElement(song);
			} else {
				song.toggleFavorite();
				dao.updateElement(song);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("Kbox", e.getLocalizedMessage());
		} finally {
			dao.close();
		}
		
		app.post(url, params, new ApiClientResponse() {
			
			@Override
			public void onSuccess(JSONObject response) {
				updateFavoriteOnSuccess(response, song);
			}
			
			@Override
			public void onLoading() {
			}
			
			@Override
			public void onLoaded() {
			}
			
			@Override
			public void onError() {
				updateFavoriteOnError(song);
			}

			@Override
			public Activity getActivity() {
				return activity;
			}
		});

	}
	
	/**
	 * A missing or non-boolean "success" field counts as failure and triggers the rollback. After
	 * a successful change that leaves the grid empty, such as removing the last favorite in the
	 * favorites view, the list is requested again.
	 */
	private void updateFavoriteOnSuccess(JSONObject response, Song item) {
		boolean success = false;
		try {
			success = response.getBoolean("success");
		} catch (JSONException e) {
			Log.e("Kbox", e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		if (success) {
			int len = getListAdapter().getCount();
			if (len == 0) {
				requestData();
			}
		} else {
			updateFavoriteOnError(item);
		}
	}
	
	/**
	 * A song removed in the favorites view cannot be put back in place, so the whole list is reset
	 * and reloaded. Elsewhere the flag is toggled a second time, which restores its earlier value,
	 * and the row is stored again. The toast is shown in both cases.
	 */
	private void updateFavoriteOnError(Song item) {
		SongNavigation navigation = getNavigation();
		String errMsg = getString(R.string.songs_favorite_update_error);
		App.showToast(getActivity(), errMsg);
		
		if (navigation.getShowFavorites()) {
			resetData();
			requestData();
		} else {
			 SongDataSource dao = new SongDataSource(getActivity());
			 item.toggleFavorite();
			 dao.open();
			 try {
				dao.updateElement(item);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e("Kbox", e.getLocalizedMessage());
			} finally {
				dao.close();
			}
		}	
	}

	/**
	 * Only shows the error view; its retry button calls onRetry, which repeats requestData with
	 * the current navigation.
	 */
	private void onError() {
		getErrorView().setVisibility(View.VISIBLE);
	}

	/**
	 * Writes the navigation and, when set, the category and artist into the outgoing bundle.
	 * initNavigation merges them back on recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Bundle bundle = SongNavigationDataSource.getBundle(getNavigation(), outState);
		 if (getCategory() != null) {
			 bundle = CategoryDataSource.getBundle(getCategory(), bundle);
		 }
		 if (getArtist() != null) {
			 bundle = ArtistDataSource.getBundle(getArtist(), bundle);
		 }
		
		super.onSaveInstanceState(bundle);
	}
	
	/**
	 * Delegates to the navigation, which is null if init was skipped.
	 */
	@Override
	public boolean hasSubscription() {
		return navigation.hasSubscription();
	}
	
	/**
	 * The search item is added after the root_songs menu is inflated, so it follows the inflated
	 * items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		inflater.inflate(R.menu.root_songs, menu);
		initSearchMenuItem(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * The menu item id is an index into the adapter's keys for the selected song. Unknown keys
	 * return false, leaving the click unhandled.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean success = true;
		SongListAdapter adapter = (SongListAdapter)gridView.getAdapter();
		int index = item.getItemId();
		int key = adapter.getSelectedKeyAtIndex(index);
		Song song = adapter.getSelectedItem();

		// Adding to favorites has no break, so it records the analytics events and then falls
		// through to the removing branch; both end in updateFavorite with the same key, which
		// picks create for adding and destroy for removing.
		switch (key) {
			case SongListAdapter.ACTION_ADD_FAVORITES:
				setEvents(song);
			case SongListAdapter.ACTION_REMOVE_FAVORITES:
				updateFavorite(song, key);
				break;
			case SongListAdapter.ACTION_ADD_QUEUE:
				addToQueue(song);
				break;
			default:
				success = false;
				break;
		}
		return success;
	}
	
	/**
	 * Always records the song name. The artist and category events are added only when the
	 * fragment is filtered by them.
	 */
	private void setEvents(Song song){
		App.getInstance(getActivity()).sendEvent(R.string.favorites, R.string.click, song.getName());
		if(artist != null){
			App.getInstance(getActivity()).sendEvent(R.string.artist, R.string.favorite, artist.getName());
		}
		if(category != null){
			App.getInstance(getActivity()).sendEvent(R.string.category, R.string.favorite, category.getName());
		}
	}
	
	private void addToQueue(Song song) {
		BaseActivity activity = (BaseActivity)getActivity();
		activity.addSongToQueue(song);
	}
	
	// Listener

	@Override
	public void onRetry(View v) {
		requestData();
	}
	
	/**
	 * Opens the media screen for the tapped song. The song's own extras come from SongDataSource,
	 * and the active cast device is merged in afterwards.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Song item = (Song) parent.getItemAtPosition(position);
		final Activity activity = getActivity();
		Intent intent = new Intent(activity, MediaActivity_.class);
		Bundle extras = new Bundle();
		addActiveCastDeviceToBundle(extras);
		intent = SongDataSource.getIntent(item, intent);
		intent.putExtras(extras);
		intent.putExtra(MediaActivity.MediaType.BundleKey, 0);
		activity.startActivityForResult(intent, 1);
	}
	
	/**
	 * Returning false leaves typing to the widget's default handling; only a submit changes the
	 * list.
	 */
	@Override
	public boolean onQueryTextChange(String query) {
		return false;
	}
	
	/**
	 * Resubmitting the same text, for example "rock" twice, skips the reset and request and only
	 * clears focus. TextUtils.equals also treats two nulls as equal.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		String currQuery = getNavigation().getQuery();
		if (!TextUtils.equals(currQuery, query)) {
			getNavigation().setQuery(query);
			App.getInstance(getActivity()).sendEvent(R.string.what_to_watch, R.string.search, query);
			resetData();
			requestData();
		}
		
		getSearchView().clearFocus();
		return true;
	}
	
	/**
	 * Collapsing clears the query and reloads from the first page without it. Returning true lets
	 * the collapse go ahead.
	 */
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		SongNavigation navigation = getNavigation();
		navigation.resetQuery();
		resetData();
		requestData();
		return true;
	}
	
	/**
	 * Returning true lets the search view expand; expanding alone starts no request.
	 */
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	/**
	 * Called by the adapter when its last row is reached. Because loading clears hasMore, repeated
	 * calls during a pending request start nothing.
	 */
	@Override
	public void onLastItemRequested() {
		SongNavigation navigation = getNavigation();
		if (navigation.hasMore()) {
			requestData();
		}
	}

	// Getters & Setters
	
	public SongNavigation getNavigation() {
		return navigation;
	}

	public void setNavigation(SongNavigation navigation) {
		this.navigation = navigation;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}
	
	public Artist getArtist() {
		return artist;
	}

	public void setArtist(Artist artist) {
		this.artist = artist;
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

	public GridView getGridView() {
		return gridView;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public View getInfiniteScrollView() {
		return infiniteScrollView;
	}

	public void setInfiniteScrollView(View infiniteScrollView) {
		this.infiniteScrollView = infiniteScrollView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public TextView getEmptyLabel() {
		return emptyLabel;
	}

	public void setEmptyLabel(TextView emptyLabel) {
		this.emptyLabel = emptyLabel;
	}

	public ErrorView getErrorView() {
		return errorView;
	}

	public void setErrorView(ErrorView errorView) {
		this.errorView = errorView;
	}

	public SongListAdapter getListAdapter() {
		return listAdapter;
	}

	public void setListAdapter(SongListAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}
}
