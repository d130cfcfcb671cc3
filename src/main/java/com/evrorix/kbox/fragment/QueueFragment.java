/*
 * Shows a collapsible play queue: a status bar with the song at the head of the queue, and a
 * wrapper panel with a list of all queued songs. The panel's layout state (open or closed, open
 * height) is restored from the saved Bundle and written back in onSaveInstanceState. The list
 * adapter is built only in onPreDraw, while the layout reports no height, so addSong, deleteSong,
 * render and onMenuItemClick need that first pre-draw to have run. Each queue edit opens a
 * QueueElementDataSource, changes the stored rows, mirrors the change in the adapter and then
 * calls render.
 */
package com.evrorix.kbox.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.adapter.QueueListAdapter;
import com.evrorix.kbox.dao.QueueElementDataSource;
import com.evrorix.kbox.dao.QueueLayoutDataSource;
import com.evrorix.kbox.model.QueueLayout;
import com.evrorix.kbox.model.QueueSong;
import com.evrorix.kbox.model.Song;
import com.evrorix.kbox.util.ImageLoader;
import com.evrorix.kbox.view.HeaderView;

public class QueueFragment
extends Fragment
implements ViewTreeObserver.OnPreDrawListener, PopupMenu.OnMenuItemClickListener, HeaderView.OnHeaderBtnClickListener {

    /**
     * Open/closed flag and open height of the wrapper; it survives recreation through the saved
     * Bundle.
     */
    private QueueLayout layout;
    private QueueListAdapter listAdapter;
    private ImageLoader imageLoader;
    /**
     * Head of the queue shown in the status bar. render compares it by reference so that text and
     * image are reloaded only when the head object changes.
     */
    private QueueSong song;
    /**
     * Root view of the fragment; render hides it completely while the queue is empty.
     */
    private View container;
    private View statusContainer;
    private ImageView songImage;
    private TextView songName;
    private TextView songArtistName;
    /**
     * Panel that holds the header and the list; it is collapsed by setting its height to 0, not by
     * changing its visibility.
     */
    private View wrapper;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_queue, container, false);
        init(view, savedInstanceState);
        return view;
    }

    private void init(View view, Bundle bundle) {
        // The layout is set up first because the pre-draw listener added in initContainer reads
        // it.
        initLayout(bundle);
        initContainer(view);
        initStatusContainer(view);
        initSongImage(view);
        initSongName(view);
        initSongArtistName(view);
        initWrapper(view);
    }

    private void initLayout(Bundle bundle) {
        // A first launch has no saved state, so getElement gets an empty Bundle rather than null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        QueueLayout layout = QueueLayoutDataSource.getElement(bundle);
        setLayout(layout);
    }

    /**
     * The data source fills in the layout's sizes from the root and its far ancestor. Only then is
     * the adapter built and the first render done. If the restored state was open, the wrapper is
     * opened again at the restored height.
     */
    private void updateLayout(View container, View parent) {
        QueueLayout layout = getLayout();
        QueueLayoutDataSource.updateElement(layout, container, parent);
        initListAdapter();
        render();
        if (layout.isVisible()) {
            showWrapper();
        }
    }

    private void initListAdapter() {
        // Rows offer the remove action only; this fragment is the menu-click listener for row
        // popups.
        int actionList = QueueListAdapter.ACTION_REMOVE_QUEUE;
        // The adapter is kept both on the ListView and in the field that the queue edits and the
        // menu handler read.
        QueueListAdapter adapter = QueueElementDataSource.getListAdapter(getActivity(), actionList, this);
        getListView().setAdapter(adapter);
        setListAdapter(adapter);
    }

    private void initContainer(View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        // A click listener, even an empty one, makes the root clickable, so taps on it are
        // consumed instead of reaching views behind it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Removed again in onDestroyView.
        vto.addOnPreDrawListener(this);
        setContainer(view);
    }

    private void initStatusContainer(View view) {
        View statusContainer = view.findViewById(R.id.queueStatusContainer);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the status bar opens or closes the list panel.
                statusContainerOnClick(view);
            }
        };
        statusContainer.setOnClickListener(listener);
        setStatusContainer(statusContainer);
    }

    private void statusContainerOnClick(View view) {
        toggleWrapper();
    }

    private void initSongImage(View view) {
        ImageView songImage = (ImageView) view.findViewById(R.id.queueSongImage);
        setSongImage(songImage);
    }

    private void initSongName(View view) {
        TextView songName = (TextView) view.findViewById(R.id.queueSongName);
        setSongName(songName);
    }

    private void initSongArtistName(View view) {
        TextView songArtistName = (TextView) view.findViewById(R.id.queueSongArtistName);
        setSongArtistName(songArtistName);
    }

    private void initWrapper(View view) {
        View wrapper = view.findViewById(R.id.queueWrapper);
        initHeaderView(wrapper);
        initListView(wrapper);
        setWrapper(wrapper);
    }

    private void initHeaderView(View view) {
        HeaderView headerView = (HeaderView) view.findViewById(R.id.queueHeaderView);
        headerView.setOnHeaderBtnClickListener(this);
    }

    private void initListView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.queueListView);
        setListView(listView);
    }

    /**
     * The song is added to the adapter only when the insert returns a row, so a null result leaves
     * the list as it was. An SQLException is logged and swallowed, and the data source is closed
     * in every case.
     */
    public void addSong(Song song) {
        Activity activity = getActivity();
        QueueElementDataSource dao = new QueueElementDataSource(activity);
        dao.open();
        try {
            QueueSong qs = dao.insertElement(song);
            if (qs != null) {
                getListAdapter().addObject(qs);
                render();
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
            Log.e("Kbox", exception.getLocalizedMessage());
        } finally {
            dao.close();
        }
    }

    /**
     * The list changes only when the data source reports the row deleted. A false result and an
     * SQLException both leave isDeleted false, so either one ends in the error toast.
     */
    public void deleteSong(QueueSong song) {
        Activity activity = getActivity();
        QueueElementDataSource dao = new QueueElementDataSource(activity);
        boolean isDeleted = false;
        dao.open();
        try {
            isDeleted = dao.deleteElement(song);
        } catch (SQLException exception) {
            exception.printStackTrace();
            Log.e("Kbox", exception.getLocalizedMessage());
        } finally {
            dao.close();
        }

        if (isDeleted) {
            getListAdapter().removeObject(song);
            render();
        } else {
            String text = getString(R.string.queue_remove_error);
            Activity appActivity = getActivity();
            App.showToast(appActivity, text);
        }
    }

    /**
     * The root is shown only while the adapter has elements. When the first song is removed, the
     * next one becomes the head, fails the reference check and is rendered. When the queue
     * empties, an open panel is collapsed and the root becomes GONE.
     */
    private void render() {
        QueueListAdapter listAdapter = getListAdapter();
        int visibility = View.GONE;
        if (listAdapter.hasElements()) {
            visibility = View.VISIBLE;
            QueueSong song = (QueueSong) listAdapter.getFirstElement();
            if (song != getSong()) {
                setSong(song);
                renderSong();
            }
        } else {
            QueueLayout layout = getLayout();
            if (layout.isVisible()) {
                hideWrapper();
            }
        }

        View container = getContainer();
        container.setVisibility(visibility);
    }

    private void renderSong() {
        Song song = getSong();
        if (song != null) {
            TextView name = getSongName();
            name.setText(song.getName());
            TextView artistName = getSongArtistName();
            artistName.setText(song.getArtistName());
            initImageLoader();
        }
    }

    /**
     * The previous loader's image is recycled before the new load starts, and the new loader is
     * stored so that the next render or onDestroy can recycle it in turn.
     */
    private void initImageLoader() {
        ImageView image = getSongImage();
        String imagePath = getSong().getThumbUrl();
        ImageLoader imageLoader = App.getImageLoader(image, imagePath);
        recycleImageLoader();
        imageLoader.load();
        setImageLoader(imageLoader);
    }

    private void toggleWrapper() {
        QueueLayout layout = getLayout();
        if (layout.isVisible()) {
            hideWrapper();
        } else {
            showWrapper();
        }
    }

    /**
     * The flag and the height are set together, so isVisible always matches the wrapper's real
     * size.
     */
    private void showWrapper() {
        getLayout().setVisible(true);
        ViewGroup.LayoutParams params = getWrapper().getLayoutParams();
        params.height = getLayout().getVisibleHeight();
        getWrapper().setLayoutParams(params);
    }

    /**
     * Height 0 hides the panel's contents but keeps the wrapper in the layout, ready to be opened
     * again.
     */
    private void hideWrapper() {
        getLayout().setVisible(false);
        ViewGroup.LayoutParams params = getWrapper().getLayoutParams();
        params.height = 0;
        getWrapper().setLayoutParams(params);
    }

    private void recycleImageLoader() {
        if (getImageLoader() != null) {
            getImageLoader().recycleImage();
        }
    }

    private void confirmClearQueue() {
        Activity activity = getActivity();
        final QueueFragment fragment = this;
        // The negative button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(getString(R.string.queue_clear_confirm_title))
        .setMessage(getString(R.string.queue_clear_confirm_message))
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragment.clearQueueOnConfirm(dialog, which);
            }
        }).setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * removeAllObjects comes after deleteAll in the same try block, so if the stored rows fail to
     * clear, the on-screen list is left untouched.
     */
    private void clearQueueOnConfirm(DialogInterface dialog, int which) {
        Activity activity = getActivity();
        QueueElementDataSource dao = new QueueElementDataSource(activity);
        dao.open();
        try {
            dao.deleteAll();
            getListAdapter().removeAllObjects();
            render();
        } catch (SQLException exception) {
            exception.printStackTrace();
            Log.e("Kbox", exception.getLocalizedMessage());
        } finally {
            dao.close();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        QueueLayout layout = getLayout();
        // The layout is written into the bundle that initLayout reads back when the fragment is
        // recreated.
        QueueLayoutDataSource.getBundle(layout, bundle);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onDestroyView() {
        // The window may outlive this view, so the view's pre-draw listener leaves with it.
        getContainer().getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the image held by the last loader once the fragment is gone.
        recycleImageLoader();
    }

    @Override
    public boolean onPreDraw() {
        QueueLayout layout = getLayout();
        if (!layout.hasHeight()) {
            View container = getContainer();
            // This assumes the root has at least three ancestors and that the third is a View; the
            // data source measures against that view.
            View parent = (View) getContainer().getParent().getParent().getParent();
            updateLayout(container, parent);
        }
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean success = true;
        int positionItem = item.getItemId();
        QueueListAdapter listAdapter = getListAdapter();
        // The menu item id is used as a position and mapped to an action key through the adapter.
        // Remove is the only action handled; any other key returns false so the menu can pass the
        // click on.
        int key = listAdapter.keyAt(positionItem);
        QueueSong song = listAdapter.getSelectedSong();
        switch (key) {
            case QueueListAdapter.ACTION_REMOVE_QUEUE:
                deleteSong(song);
                break;
            default:
                success = false;
                break;
        }
        return success;
    }

    @Override
    public void onHeaderBtnClick(View view) {
        // The header button clears the whole queue, but only after the user confirms.
        confirmClearQueue();
    }

    public QueueLayout getLayout() {
        return layout;
    }

    public void setLayout(QueueLayout layout) {
        this.layout = layout;
    }

    public QueueListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListAdapter(QueueListAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public QueueSong getSong() {
        return song;
    }

    public void setSong(QueueSong song) {
        this.song = song;
    }

    public View getContainer() {
        return container;
    }

    public void setContainer(View container) {
        this.container = container;
    }

    public View getStatusContainer() {
        return statusContainer;
    }

    public void setStatusContainer(View statusContainer) {
        this.statusContainer = statusContainer;
    }

    public ImageView getSongImage() {
        return songImage;
    }

    public void setSongImage(ImageView songImage) {
        this.songImage = songImage;
    }

    public TextView getSongName() {
        return songName;
    }

    public void setSongName(TextView songName) {
        this.songName = songName;
    }

    public TextView getSongArtistName() {
        return songArtistName;
    }

    public void setSongArtistName(TextView songArtistName) {
        this.songArtistName = songArtistName;
    }

    public View getWrapper() {
        return wrapper;
    }

    public void setWrapper(View wrapper) {
        this.wrapper = wrapper;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

}
