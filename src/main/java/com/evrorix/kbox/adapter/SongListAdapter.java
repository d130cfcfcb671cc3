/*
 * Shows songs in a grid with name, artist, a description built by SongDataSource, a thumbnail and
 * a per-row action menu. The adapter owns its list, which starts empty and grows through
 * appendObjects, and tells its callback whenever the last row is drawn so more can be loaded.
 * Enabled actions form a bitmask edited by enableAction and disableAction; on a menu tap,
 * getViewHolder narrows that mask and a cloned label map to the favourite action that fits the
 * song, stores both on the holder and makes it the selected item. The menu listener then reads the
 * choice back through getSelectedItem and getSelectedKeyAtIndex.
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
import com.evrorix.kbox.dao.SongDataSource;
import com.evrorix.kbox.model.AppUser;
import com.evrorix.kbox.model.Song;
import com.evrorix.kbox.util.ImageLoader;

import java.util.ArrayList;

public class SongListAdapter extends BaseAdapter implements ListAdapter{

    //KEYS
    public static final int ACTION_ADD_FAVORITES = 1;
    /**
     * Keys are distinct bits (1, 2, 4) so they can be ORed into mActionList; a further action
     * would need the next free bit, 8.
     */
    public static final int ACTION_REMOVE_FAVORITES = 2;
    public static final int ACTION_ADD_QUEUE = 4;

    private Context mContext;

    private ArrayList<Song> mObjects;
    /**
     * Bitmask of enabled actions; getViewHolder narrows it per song before a menu is shown.
     */
    private int mActionList;
    private SparseIntArray mActions;
    private PopupMenu.OnMenuItemClickListener mMenuItemClickListener;
    private AppUser mUser;
    private ViewHolder mSelectedItem;

    /**
     * May be null, in which case getView makes no request for more items.
     */
    private SongListAdapterCallback mAdapterCallback;

    public SongListAdapter(Context context, SongListAdapterCallback adapterCallback, int actionList, PopupMenu.OnMenuItemClickListener mMenuItemClickListener, AppUser user)
    {
        this.mContext = context;
        this.setmAdapterCallback(adapterCallback);
        this.setmActionList(actionList);
        this.setmMenuItemClickListener(mMenuItemClickListener);
        this.setmUser(user);
        // The list is created here, so appendObjects works without a prior setObjects call.
        this.initObjects();
        this.initActions();
    }

    private void initObjects() {
        ArrayList<Song> el = new ArrayList<>();
        this.setObjects(el);
    }

    private void initActions() {
        SparseIntArray actions = new SparseIntArray();
        actions.put(SongListAdapter.ACTION_ADD_FAVORITES, R.string.songs_menu_favorites_add);
        actions.put(SongListAdapter.ACTION_REMOVE_FAVORITES, R.string.songs_menu_favorites_remove);
        actions.put(SongListAdapter.ACTION_ADD_QUEUE, R.string.songs_menu_queue_add);
        this.setmActions(actions);
    }

    public void enableAction(int action){
        int actions = this.getmActionList();
        // Sets the bit, e.g. mask 1 with action 4 gives 5; setting a bit already present leaves
        // the mask unchanged.
        actions |= action;
        this.setmActionList(actions);
    }

    public void disableAction(int action){
        int actions = this.getmActionList();
        // Clears the bit, e.g. mask 7 without action 2 gives 5; clearing an absent bit leaves the
        // mask unchanged.
        actions &= ~action;
        this.setmActionList(actions);
    }

    public void appendObjects(ArrayList<Song> objects){
        // Adds after the existing songs, so paged results keep their order.
        this.getObjects().addAll(objects);
        this.notifyDataSetChanged();
    }

    public void clearObjects(){
        this.getObjects().clear();
        this.notifyDataSetChanged();
    }

    public void removeObject(Song object){
        this.getObjects().remove(object);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mObjects.size();
    }

    @Override
    public Song getItem(int position) {
        return this.mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return this.getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Song item = this.getItem(position);

        if(this.getmAdapterCallback() != null){
            int size = this.getCount();
            // True only for the last row, e.g. position 19 of 20; it fires on every bind of that
            // row, so the callback may be called again for the same page.
            if((position + 1) == size){
                this.getmAdapterCallback().onLastItemRequested();
            }
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_song_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.songName = (TextView)convertView.findViewById(R.id.songName);
            viewHolder.artistName = (TextView)convertView.findViewById(R.id.songArtistName);
            viewHolder.description = (TextView)convertView.findViewById(R.id.songDescription);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.songImage);
            viewHolder.menuTrigger = (ImageView)convertView.findViewById(R.id.songMenuTrigger);
            // Overwritten by setView below, which assigns the item on every bind.
            viewHolder.item = item;
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        this.setView(viewHolder, item);
        return convertView;
    }

    private void setView(ViewHolder viewHolder, Song item) {

        // Read on every bind; a null user throws at the isNew check below.
        AppUser user = this.getmUser();
        viewHolder.songName.setText(item.getName());
        viewHolder.artistName.setText(item.getArtistName());

        //Song description
        viewHolder.description.setText(SongDataSource.getSongDescription(item, this.mContext));

        // Hidden before the new load starts, so a recycled row does not show the previous song's
        // image meanwhile.
        viewHolder.imageView.setVisibility(View.GONE);
        // Cancels an in-flight load for the row's previous song so its image cannot replace the
        // new one.
        if(viewHolder.imageLoader != null){
            viewHolder.imageLoader.cancel();
        }
        ImageLoader imageLoader = App.getImageLoader(viewHolder.imageView, item.getThumbUrl());
        viewHolder.imageLoader = imageLoader;
        viewHolder.item = item;
        imageLoader.load();

        final ViewHolder vh = viewHolder;
        // The trigger is hidden otherwise, so a recycled row never keeps an earlier trigger; user
        // must not be null.
        if(!user.isNew() && (this.getmActionList() > 0)){
            viewHolder.menuTrigger.setVisibility(View.VISIBLE);
            final SongListAdapter adapter = this;
            viewHolder.menuTrigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.songMenuTriggerOnClick(v, vh);
                }
            });
        } else {
            viewHolder.menuTrigger.setVisibility(View.GONE);
        }
    }

    private void songMenuTriggerOnClick(View v, ViewHolder viewHolder){
        // Narrows actions at tap time, so the menu reflects the song's favourite state at that
        // moment rather than at bind time.
        viewHolder = this.getViewHolder(viewHolder);
        this.setmSelectedItem(viewHolder);
        // Uses the holder's narrowed mask and map, not the adapter-wide ones.
        PopupMenu menu = DataSource.getPopupMenu(this.mContext, v, viewHolder.actionList, viewHolder.actions);
        menu.setOnMenuItemClickListener(this.getmMenuItemClickListener());
        menu.show();
    }

    // Drops the favorite add/remove action that doesn't apply to the item's current state
    public ViewHolder getViewHolder(ViewHolder viewHolder){
        int res = this.getmActionList();
        // Cloned so that deleting entries for one song leaves the shared map intact for other
        // rows.
        SparseIntArray actions = this.getmActions().clone();
        Song item = viewHolder.item;

        // Example with mask 7: a favourite song loses bit 1, giving mask 6 and keys {2, 4}; a
        // non-favourite loses bit 2, giving mask 5 and keys {1, 4}.
        int tmp_int = ACTION_ADD_FAVORITES;
        if((res & tmp_int) == tmp_int){
            if(item.isFavorite()){
                // XOR clears the bit here only because the test above proved it is set.
                res = res ^ tmp_int;
                actions.delete(tmp_int);
            }
        }
        tmp_int = ACTION_REMOVE_FAVORITES;
        if((res & tmp_int) == tmp_int){
            if(!item.isFavorite()){
                res = res ^ tmp_int;
                actions.delete(tmp_int);
            }
        }
        // Stored on the holder so getSelectedKeyAtIndex reads the same narrowed map the popup was
        // built from.
        viewHolder.actions = actions;
        viewHolder.actionList = res;
        return viewHolder;
    }

    public int getSelectedKeyAtIndex(int index){
        // -1 means no menu has been opened yet.
        int res = -1;
        ViewHolder viewHolder = this.getmSelectedItem();
        if(viewHolder != null){
            // Indexes the narrowed, key-sorted map, e.g. index 0 is key 2 for a favourite song
            // with mask 7.
            res = viewHolder.actions.keyAt(index);
        }
        return res;
    }

    public int keyAt(int index){
        // Indexes the full map, so it can differ from getSelectedKeyAtIndex: index 0 here is key 1
        // even when the narrowed map starts at 2.
        return this.getmActions().keyAt(index);
    }

    public Song getSelectedItem(){
        Song el = null;
        ViewHolder viewHolder = this.getmSelectedItem();
        if(viewHolder != null){
            el = viewHolder.item;
        }
        return el;
    }

    static class ViewHolder {
        TextView songName;
        TextView artistName;
        TextView description;
        ImageView imageView;
        ImageLoader imageLoader;
        ImageView menuTrigger;
        SparseIntArray actions;
        int actionList;
        Song item;
    }



    public ArrayList<Song> getObjects() {
        return mObjects;
    }

    public void setObjects(ArrayList<Song> mObjects) {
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

    public AppUser getmUser() {
        return mUser;
    }

    public void setmUser(AppUser mUser) {
        this.mUser = mUser;
    }

    public ViewHolder getmSelectedItem() {
        return mSelectedItem;
    }

    public void setmSelectedItem(ViewHolder mSelectedItem) {
        this.mSelectedItem = mSelectedItem;
    }

    public SongListAdapterCallback getmAdapterCallback() {
        return mAdapterCallback;
    }

    public void setmAdapterCallback(SongListAdapterCallback mAdapterCallback) {
        this.mAdapterCallback = mAdapterCallback;
    }

    //Interfaces
    public interface SongListAdapterCallback {
        /**
         * Called from getView each time the last row in the list is bound.
         */
        void onLastItemRequested();
    }
}
