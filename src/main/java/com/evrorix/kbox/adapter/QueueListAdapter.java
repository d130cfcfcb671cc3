/*
 * Shows the play queue as rows with a thumbnail, song name and artist, plus a menu trigger when
 * any queue action is enabled. The list is held by reference and changed by the add, remove, clear
 * and update methods, each followed by notifyDataSetChanged to redraw. Tapping a trigger records
 * that row's holder as the selected item and shows a popup; the caller's menu listener then uses
 * getSelectedSong and keyAt to map the chosen entry back to a song and an action. Thumbnails load
 * through ImageLoader, and a recycled row cancels its earlier load before starting the next.
 */
package com.evrorix.kbox.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.dao.DataSource;
import com.evrorix.kbox.model.QueueSong;
import com.evrorix.kbox.util.ImageLoader;

import java.util.ArrayList;

public class QueueListAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Key used both as a bit in the action list and as the key in the actions map.
     */
    public static final int ACTION_REMOVE_QUEUE = 1;

    private Context mContext;
    private ArrayList<QueueSong> mObjects;
    /**
     * Bitmask of enabled actions passed to DataSource.getPopupMenu; a value of zero or less hides
     * the trigger on every row.
     */
    private int mActionList;
    private SparseIntArray mActions;
    private PopupMenu.OnMenuItemClickListener mMenuItemClickListener;
    /**
     * Holder of the row whose menu was opened last; because holders are reused, it refers to
     * whatever song that row was last bound to.
     */
    private ViewHolder mSelectedItem;

    public QueueListAdapter(Context context, ArrayList<QueueSong> objects, int actionList, PopupMenu.OnMenuItemClickListener menuItemClickListener){
        this.setObjects(objects);
        this.setmContext(context);
        this.setActionList(actionList);
        this.setMenuItemClickListener(menuItemClickListener);
        this.initActions();
    }

    private void initActions() {
        SparseIntArray actions = new SparseIntArray();
        // Maps each action key to the string resource used as its menu label.
        actions.put(QueueListAdapter.ACTION_REMOVE_QUEUE, R.string.queue_action_remove_queue);
        this.setActions(actions);
    }

    public void addObject(QueueSong song){
        this.getObjects().add(song);
        this.notifyDataSetChanged();
    }

    public void removeObject(QueueSong song){
        // Removes the first equal element via ArrayList.remove(Object); nothing changes if the
        // song is absent.
        this.getObjects().remove(song);
        this.notifyDataSetChanged();
    }

    public void removeAllObjects(){
        this.getObjects().clear();
        this.notifyDataSetChanged();
    }

    public void updateObjects(ArrayList<QueueSong> objects){
        this.setObjects(objects);
        this.notifyDataSetChanged();
    }

    public Object getFirstElement(){
        // Throws IndexOutOfBoundsException on an empty list; hasElements tells whether it is safe
        // to call.
        return this.getItem(0);
    }

    public boolean hasElements(){
        return this.getCount() > 0;
    }

    @Override
    public int getCount() {
        return this.getObjects().size();
    }

    @Override
    public Object getItem(int position) {
        return this.getObjects().get(position);
    }

    @Override
    public long getItemId(int position) {
        QueueSong el = (QueueSong)this.getItem(position);
        return el.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QueueSong item = (QueueSong)this.getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getmContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_queue_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.songImage);
            viewHolder.nameLabel = (TextView)convertView.findViewById(R.id.songName);
            viewHolder.artistNameLabel = (TextView)convertView.findViewById(R.id.songArtistName);
            viewHolder.menuTrigger = (ImageView)convertView.findViewById(R.id.queueMenuTrigger);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        this.setView(viewHolder, item);
        return convertView;
    }

    private void setView(ViewHolder viewHolder, QueueSong item) {
        final ViewHolder vh = viewHolder;
        viewHolder.nameLabel.setText(item.getName());
        viewHolder.artistNameLabel.setText(item.getArtistName());
        // A recycled row may still have a load in flight for its previous song; cancelling it
        // keeps that image from landing on the new one.
        if(viewHolder.imageLoader != null){
            viewHolder.imageLoader.cancel();
        }
        ImageLoader imageLoader = App.getImageLoader(viewHolder.imageView, item.getThumbUrl());
        viewHolder.imageLoader = imageLoader;
        // Recorded so a later menu tap can report which song this row shows.
        viewHolder.item = item;
        int visibility = View.GONE;
        // Only a positive action list shows the trigger and binds its listener; otherwise the
        // trigger is set to GONE below.
        if(this.getActionList() > 0){
            visibility = View.VISIBLE;
            final QueueListAdapter adapter = this;
            viewHolder.menuTrigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.menuTriggerOnClick(v, vh);
                }
            });
        }
        viewHolder.menuTrigger.setVisibility(visibility);
        // The load starts after the holder records the loader, so the next rebind of this row can
        // cancel it.
        imageLoader.load();
    }

    private void menuTriggerOnClick(View v, ViewHolder viewHolder){
        this.setSelectedItem(viewHolder);
        // The popup is built from the full action list and map; queue rows are not narrowed per
        // song.
        PopupMenu menu = DataSource.getPopupMenu(getmContext(), v, this.getActionList(), this.getActions());
        menu.setOnMenuItemClickListener(this.getMenuItemClickListener());
        menu.show();
    }

    public int keyAt(int index){
        // SparseIntArray keeps keys in ascending order, so index 0 maps to the smallest action
        // key, here ACTION_REMOVE_QUEUE.
        return this.getActions().keyAt(index);
    }

    /**
     * Returns null until some row's menu has been opened.
     */
    public QueueSong getSelectedSong(){
        QueueSong el = null;
        ViewHolder viewHolder = this.getSelectedItem();
        if(viewHolder != null){
            el = viewHolder.item;
        }
        return el;
    }

    static class ViewHolder {
        TextView nameLabel;
        TextView artistNameLabel;
        ImageView imageView;
        ImageLoader imageLoader;
        ImageView menuTrigger;

        QueueSong item;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public ArrayList<QueueSong> getObjects() {
        return mObjects;
    }

    public void setObjects(ArrayList<QueueSong> mObjects) {
        this.mObjects = mObjects;
    }

    public int getActionList() {
        return mActionList;
    }

    public void setActionList(int mActionList) {
        this.mActionList = mActionList;
    }

    public SparseIntArray getActions() {
        return mActions;
    }

    public void setActions(SparseIntArray mActions) {
        this.mActions = mActions;
    }

    public PopupMenu.OnMenuItemClickListener getMenuItemClickListener() {
        return mMenuItemClickListener;
    }

    public void setMenuItemClickListener(PopupMenu.OnMenuItemClickListener mMenuItemClickListener) {
        this.mMenuItemClickListener = mMenuItemClickListener;
    }

    public ViewHolder getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(ViewHolder mSelectedItem) {
        this.mSelectedItem = mSelectedItem;
    }
}
