/*
 * Shows locally stored videos in a grid, opens a tapped one in LocalMediaAcitivity and deletes one
 * after the user confirms. onCreateView binds the views and starts loadData only when
 * isFragmentValid holds. loading() clears the grid and shows the progress bar, then
 * MyVideosLoadTask builds a VideoListAdapter on a background thread and posts dataOnSuccess to the
 * UI thread. dataOnSuccess shows either the empty label or the filled grid and hides the progress
 * bar. A confirmed delete opens the data source, deletes, closes it, reloads the list on success
 * and shows a toast either way.
 */
package com.evrorix.kbox.fragment.root;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.LocalMediaAcitivity;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.adapter.VideoListAdapter;
import com.evrorix.kbox.dao.VideoDataSource;
import com.evrorix.kbox.model.Video;

public class MyVideosFragment
        extends BaseFragment
        implements
        PopupMenu.OnMenuItemClickListener,
        AdapterView.OnItemClickListener {
    public static final int SECTION = 7;

    private GridView gridView;
    private ProgressBar progressBar;
    private TextView emptyLabel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View rootView = inflater.inflate(R.layout.fragment_root_my_videos, container, false);

        // When the check fails, the unbound view is returned, no load starts, and the view fields
        // stay null.
        if (isFragmentValid()) {
            init(rootView);
        }

        return rootView;
    }

    private void init(View view) {
        // The host activity is cast to RootActivity; any other host throws ClassCastException
        // here.
        initTitle();
        initGridView(view);
        initProgressBar(view);
        initEmptyLabel(view);
        // loadData comes last because loading() uses the grid, empty label and progress bar
        // assigned by the steps above.
        loadData();
    }

    private void initTitle() {
        RootActivity activity = (RootActivity) getActivity();
        String title = getString(R.string.my_videos_title);
        activity.updateTitle(title);
    }

    private void initGridView(View view) {
        GridView gridView = (GridView) view.findViewById(R.id.myVideosGridView);
        gridView.setOnItemClickListener(this);
        setGridView(gridView);
    }

    private void initProgressBar(View view) {
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.myVideosProgressBar);
        setProgressBar(progressBar);
    }

    private void initEmptyLabel(View view) {
        TextView emptyLabel = (TextView) view.findViewById(R.id.myVideosEmptyLabel);
        setEmptyLabel(emptyLabel);
    }

    private void loadData() {
        loading();
        MyVideosLoadTask task = new MyVideosLoadTask(this);
        task.execute();
    }

    private void dataOnSuccess(VideoListAdapter adapter) {
        // A null adapter counts as zero items, so it shows the empty label; the grid then keeps
        // the null adapter set by loading().
        int count = adapter != null ? adapter.getCount() : 0;
        if (count == 0) {
            getEmptyLabel().setVisibility(View.VISIBLE);
        } else {
            // Only an adapter with at least one item is attached, so an empty result never
            // replaces the empty label with a blank grid.
            getGridView().setAdapter(adapter);
        }
        loaded();
    }

    private void loading() {
        getEmptyLabel().setVisibility(View.GONE);
        // Clearing the adapter removes the old rows while the reload runs, so stale entries cannot
        // be tapped.
        getGridView().setAdapter(null);
        getProgressBar().setVisibility(View.VISIBLE);
    }

    private void loaded() {
        getProgressBar().setVisibility(View.GONE);
    }


    private void confirmVideoDelete(final Video video) {
        final MyVideosFragment fragment = this;
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.my_videos_delete_confirm_title))
                .setMessage(getString(R.string.my_videos_delete_confirm_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.onConfirmVideoDelete(dialog, which, video);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void onConfirmVideoDelete(DialogInterface dialog, int which, Video video) {
        // success stays false when open or delete throws SQLException, which leads to the error
        // toast below.
        boolean success = false;
        Activity activity = getActivity();
        VideoDataSource dao = new VideoDataSource(activity);
        try {
            dao.open();
            success = dao.deleteElement(video);
        } catch (SQLException e) {
        } finally {
            // Closing in finally runs whether the delete succeeded, failed or threw.
            dao.close();
        }
        int resId = success ? R.string.my_videos_delete_success : R.string.my_videos_delete_error;
        // The list is reloaded only after a successful delete, so the grid is rebuilt without the
        // removed video.
        if (success) loadData();

        String msg = getString(resId);
        App.showToast(activity, msg);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean success = true;
        // This is the adapter that dataOnSuccess attached to the grid.
        VideoListAdapter adapter = (VideoListAdapter) getGridView().getAdapter();
        int menuId = item.getItemId();
        // The menu item id is mapped to an action key through the adapter; any key other than
        // delete is reported as not handled.
        int action = adapter.keyAt(menuId);
        // getSelectedItem supplies the video that the chosen action applies to.
        Video video = adapter.getSelectedItem();
        switch (action) {
            // delete action
            case VideoListAdapter.ACTION_DELETE:
                confirmVideoDelete(video);

                break;
            default:
                success = false;
        }
        return success;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Video item = (Video) parent.getItemAtPosition(position);
        Activity activity = getActivity();
        Intent intent = new Intent(activity, LocalMediaAcitivity.class);
        // getIntent returns the intent that is started, carrying the tapped video for
        // LocalMediaAcitivity.
        intent = VideoDataSource.getIntent(item, intent);
        activity.startActivity(intent);
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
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

    private class MyVideosLoadTask
            extends AsyncTask<Void, Void, Void> {
        /**
         * The fragment whose activity and views receive the loaded data.
         */
        private MyVideosFragment mFragment;

        public MyVideosLoadTask(MyVideosFragment fragment) {
            setmFragment(fragment);
        }

        @Override
        protected Void doInBackground(Void... args) {
            final Activity activity = getmFragment().getActivity();
            // A fragment that has left its screen meanwhile has nowhere to show the videos.
            if (activity == null) return null;
            // The adapter is built on the background thread; only the hand-off through
            // runOnUiThread touches views, because dataOnSuccess changes visibility and the grid
            // adapter.
            final VideoListAdapter adapter = VideoDataSource.getListAdapter(activity, VideoListAdapter.ACTION_DELETE, getmFragment());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getmFragment().dataOnSuccess(adapter);
                }
            });
            // The result is delivered through runOnUiThread above, so the task returns nothing and
            // has no onPostExecute.
            return null;
        }

        public MyVideosFragment getmFragment() {
            return mFragment;
        }

        public void setmFragment(MyVideosFragment fragment) {
            this.mFragment = fragment;
        }
    }
}
