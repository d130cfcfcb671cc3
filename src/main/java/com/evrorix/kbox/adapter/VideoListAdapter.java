/*
 * Shows videos as rows with name, artist, capture time and a thumbnail that a VideoThumb object
 * loads into the row's image view. Rows are recycled through a ViewHolder kept in the view's tag,
 * and each holder remembers its current video and its thumbnail job. When the action list value is
 * above zero, a row's menu trigger opens a PopupMenu built by DataSource.getPopupMenu from that
 * value and the action-to-label table. The tapped row's holder is stored before the menu is shown,
 * so the menu listener can call getSelectedItem to learn which video the chosen action applies to.
 */
package com.evrorix.kbox.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrorix.kbox.R;
import com.evrorix.kbox.dao.DataSource;
import com.evrorix.kbox.dao.VideoDataSource;
import com.evrorix.kbox.model.Video;
import com.evrorix.kbox.util.VideoThumb;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Action id that initActions maps to the delete label; it is the only entry in the action
     * table.
     */
    public final static int ACTION_DELETE = 1;

    private Context mContext;
    private ArrayList<Video> mObjects;
    /**
     * Passed to getPopupMenu; setView shows the menu trigger and attaches its listener only for
     * values above zero, and the two-argument constructor uses 0.
     */
    private int mActionList;
    private SparseIntArray mActions;
    private PopupMenu.OnMenuItemClickListener mMenuItemClickListener;

    /**
     * Holder of the row whose menu was opened last; stays null until a menu is opened.
     */
    private ViewHolder mSelectedItem;

    public VideoListAdapter(Context context, ArrayList<Video> objects) {
        this(context, objects, 0);
    }

    public VideoListAdapter(Context context, ArrayList<Video> objects, int actionList) {
        // The default listener returns false for every item, so no menu choice is handled unless
        // the caller supplies its own listener.
        this(context, objects, actionList, new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return false;
            }
        });
    }

    public VideoListAdapter(Context context, ArrayList<Video> objects, int actionList, PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        setmContext(context);
        setmObjects(objects);
        setmActionList(actionList);
        setmMenuItemClickListener(menuItemClickListener);

        initActions();
    }

    /**
     * Builds the sorted map from action id to string resource that the popup menu and keyAt read.
     */
    private void initActions() {
        SparseIntArray list = new SparseIntArray();

        list.put(ACTION_DELETE, R.string.videos_menu_delete);

        setmActions(list);
    }

    @Override
    public int getCount() {
        return getmObjects().size();
    }

    @Override
    public Object getItem(int position) {
        return getmObjects().get(position);
    }

    @Override
    public long getItemId(int position) {
        Video el = (Video) getItem(position);

        return el.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Video item = (Video) getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_video_item, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.videoName);
            holder.artistName = (TextView) convertView.findViewById(R.id.videoArtistName);
            holder.capturedAt = (TextView) convertView.findViewById(R.id.videoCapturedAt);
            holder.imageView = (ImageView) convertView.findViewById(R.id.videoImage);
            holder.menuTrigger = (ImageView) convertView.findViewById(R.id.videoMenuTrigger);

            holder.item = item;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setView(holder, item);

        return convertView;
    }

    private void setView(final ViewHolder viewHolder, Video item) {
        File f = VideoDataSource.getFile(item);

        viewHolder.item = item;
        viewHolder.name.setText(item.getName());
        viewHolder.artistName.setText(item.getArtistName());
        viewHolder.capturedAt.setText(VideoDataSource.getCapturedAt(item));
        // Hidden on each bind so a recycled row does not show the previous video's picture next to
        // the new item's text.
        viewHolder.imageView.setVisibility(View.GONE);
        // The thumbnail job left from this holder's previous bind is cancelled before the new one
        // is created and stored, so each holder tracks only the job for its current video.
        if (viewHolder.vt != null) {
            viewHolder.vt.cancel();
        }
        VideoThumb vt = new VideoThumb(viewHolder.imageView, f);
        viewHolder.vt = vt;
        vt.load();

        // At zero or below the trigger's visibility and listener are left untouched.
        if (getmActionList() > 0) {
            viewHolder.menuTrigger.setVisibility(View.VISIBLE);
            viewHolder.menuTrigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuTriggerOnClick(view, viewHolder);
                }
            });
        }
    }

    private void menuTriggerOnClick(View view, ViewHolder viewHolder) {
        // Must run before the menu is shown, because the menu listener relies on getSelectedItem
        // to find the video that was tapped.
        setmSelectedItem(viewHolder);

        PopupMenu menu = DataSource.getPopupMenu(getmContext(), view, getmActionList(), getmActions());
        menu.setOnMenuItemClickListener(getmMenuItemClickListener());
        menu.show();
    }

    public int keyAt(int position) {
        // SparseIntArray keeps its keys in ascending order, so with the single entry, position 0
        // gives ACTION_DELETE (1).
        return getmActions().keyAt(position);
    }

    /**
     * Returns null until a menu has been opened, since no holder has been stored yet.
     */
    public Video getSelectedItem() {
        ViewHolder viewHolder = getmSelectedItem();
        Video el = null;

        if (viewHolder != null) {
            el = viewHolder.item;
        }

        return el;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public ArrayList<Video> getmObjects() {
        return mObjects;
    }

    public void setmObjects(ArrayList<Video> mObjects) {
        this.mObjects = mObjects;
    }

    public int getmActionList() {
        return mActionList;
    }

    public void setmActionList(int mActionList) {
        this.mActionList = mActionList;
    }
    public SparseIntArray getmActions() {
        return mActions;
    }

    public void setmActions(SparseIntArray mActions) {
        this.mActions = mActions;
    }

    public PopupMenu.OnMenuItemClickListener getmMenuItemClickListener() {
        return mMenuItemClickListener;
    }

    public void setmMenuItemClickListener(PopupMenu.OnMenuItemClickListener mMenuItemClickListener) {
        this.mMenuItemClickListener = mMenuItemClickListener;
    }

    public ViewHolder getmSelectedItem() {
        return mSelectedItem;
    }

    public void setmSelectedItem(ViewHolder mSelectedItem) {
        this.mSelectedItem = mSelectedItem;
    }

    static class ViewHolder {
        Video item;
        TextView name;
        TextView artistName;
        TextView capturedAt;
        ImageView imageView;
        ImageView menuTrigger;
        VideoThumb vt;
    }
}
