/*
 * Lists the server's playlists in a grid and opens a tapped one in MediaActivity_. Once the views
 * are injected, init sets the click listener and a layout manager whose column count comes from
 * screen width. It then attaches the empty view and adapter, and doRequest posts to
 * /playlists/list.json. The ApiClientResponse callbacks drive loading(), loaded(), success() and
 * error(). success parses the "contents" array into playlists and falls back to the error view if
 * parsing fails, and tapping the error view resends the request.
 */
package com.evrorix.kbox.fragment.root;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.MediaActivity;
import com.evrorix.kbox.activity.MediaActivity_;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.adapter.PlaylistListAdapter;
import com.evrorix.kbox.adapter.RecyclerItemClicked;
import com.evrorix.kbox.dao.PlaylistDataSource;
import com.evrorix.kbox.model.Playlist;
import com.evrorix.kbox.util.views.EnhancedRecyclerView;
import com.evrorix.kbox.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InjectMenu;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_root_playlists_list)
@OptionsMenu(R.menu.root_songs)
public class PlaylistsFragment extends CastBaseFragment implements RecyclerItemClicked {
    public static final int SECTION = 3;

    @ViewById
    protected EnhancedRecyclerView playlistsList;
    @ViewById
    protected TextView emptyListText;
    @ViewById
    protected ProgressBar playlistsLoadingView;
    @ViewById
    protected ErrorView playlistsErrorView;

    @Bean
    protected PlaylistListAdapter adapter;
    @Bean
    protected PlaylistDataSource playlistDataSource;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((RootActivity) activity).onSectionAttached(SECTION);
    }

    @AfterViews
    protected void init() {
        // The request is sent last because its callbacks use the views and the adapter configured
        // before it.
        adapter.setOnRecyclerItemClickedListener(this);
        initLayoutManager();
        playlistsList.setEmptyView(emptyListText);
        playlistsList.setAdapter(adapter);
        doRequest();
    }

    @Override
    public boolean hasSubscription() {
        return true;
    }

    @InjectMenu
    void setFragmentMenu(Menu fragmentMenu) {
        initMediaRouteMenuItem(fragmentMenu);
    }

    private void initLayoutManager() {
        // Columns are screen width divided by this minimum, rounded down: width 1080 gives 1080 /
        // 180 = 6 columns, width 1000 gives 5. A width under 180 gives 0, which is raised to 1
        // because GridLayoutManager needs at least one span.
        int minColumnWidth = 180;
        Activity activity = getActivity();
        App app = App.getInstance(activity);
        Point resolution = app.getScreenResolution(getContext());
        int screenWidth = resolution.x;
        int spanCount = screenWidth / minColumnWidth;
        if (spanCount == 0) spanCount = 1;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        playlistsList.setLayoutManager(layoutManager);
    }

    private void doRequest() {
        // Held in a final local so the anonymous response can return it from getActivity.
        final Activity activity = getActivity();
        App app = App.getInstance(activity);
        String path = "/playlists/list.json";
        // The request is sent with an empty parameter list.
        List<NameValuePair> params = new ArrayList<>();
        ApiClientResponse response = new ApiClientResponse() {

            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public void onLoading() {
                loading();
            }

            @Override
            public void onLoaded() {
                loaded();
            }

            @Override
            public void onSuccess(JSONObject result) {
                success(result);
            }

            @Override
            public void onError() {
                error();
            }
        };
        app.post(path, params, response);
    }

    private void success(JSONObject result) {
        try {
            // getJSONArray throws JSONException when "contents" is missing or not an array, which
            // ends in the error view.
            JSONArray playlistsJsonList = result.getJSONArray("contents");
            ArrayList<Playlist> playlists = playlistDataSource.getElements(playlistsJsonList);
            adapter.setItems(playlists);
            adapter.notifyDataSetChanged();
            // The list is shown again here because loading() hid it before the request.
            playlistsList.setVisibility(View.VISIBLE);
            updateViewState();
        } catch (JSONException e) {
            e.printStackTrace();
            error();
        }
    }

    private void loading() {
        // loaded() hides only the progress bar, so whether the list or the error view appears next
        // is decided by success() or error().
        playlistsList.setVisibility(View.GONE);
        playlistsErrorView.setVisibility(View.GONE);
        playlistsLoadingView.setVisibility(View.VISIBLE);
    }

    private void loaded() {
        playlistsLoadingView.setVisibility(View.GONE);
    }

    private void error() {
        // The list stays hidden because loading() hid it and only success() shows it again.
        playlistsErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRecyclerItemClicked(int position) {
        Playlist item = adapter.getItem(position);
        Activity activity = getActivity();
        Intent intent = new Intent(activity, MediaActivity_.class);
        Bundle extras = new Bundle();
        // The active cast device goes into a separate bundle that is merged into the intent after
        // the playlist is added.
        addActiveCastDeviceToBundle(extras);
        playlistDataSource.addToIntent(intent, item);
        intent.putExtra(MediaActivity.MediaType.BundleKey, 1);
        intent.putExtras(extras);
        // The activity's startActivityForResult is used, so any result is delivered to the host
        // activity rather than to this fragment.
        activity.startActivityForResult(intent, 1);
    }


    @Click
    protected void playlistsErrorViewClicked() {
        // A retry resends the same request; its loading() callback hides the error view again.
        doRequest();
    }
}
