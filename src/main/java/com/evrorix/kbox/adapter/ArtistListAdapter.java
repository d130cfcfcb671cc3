/*
 * Backs an artist list that grows batch by batch: callers append batches with appendObjects. While
 * setLoading(true) is in effect, one extra row past the artists shows the caller-supplied
 * loadingView. Binding an artist row reports its position to the ArtistListAdapterCallback, and
 * binding the last loaded artist also fires onLastItemRequested. Each artist row shows the name
 * and either a thumbnail fetched through an ImageLoader kept in the row's ViewHolder or a default
 * image when there is no URL.
 */
package com.evrorix.kbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.model.Artist;
import com.evrorix.kbox.util.ImageLoader;

import java.util.ArrayList;

/**
 * @see android.widget.BaseAdapter
 * @see android.widget.ListAdapter
 */
public class ArtistListAdapter extends BaseAdapter
    implements ListAdapter {

    /**
     * Owned by the adapter and starts empty; appendObjects and clearObjects change it in place.
     */
    private ArrayList<Artist> mObjects;

    private ArtistListAdapterCallback mAdapterCallback;

    private Context mContext;

    private View loadingView;

    /**
     * When true, getCount reports one row more than there are artists, and that row is the loading
     * view.
     */
    private boolean isLoading;

    public ArtistListAdapter( Context context,
                              View loadingView,
                              ArtistListAdapterCallback adapterCallback ) {
        super();

        this.setObjects( new ArrayList<Artist>() );

        this.setLoading( false );
        this.setmContext( context );
        this.setLoadingView( loadingView );
        this.setAdapterCallback( adapterCallback );
    }

    public void appendObjects( ArrayList<Artist> objects ) {
        // Adds the batch after the existing artists, in order. A null list makes addAll throw
        // NullPointerException.
        this.getObjects().addAll( objects );

        this.notifyDataSetChanged();
    }

    public void clearObjects() {
        this.getObjects().clear();

        this.notifyDataSetChanged();
    }

    /**
     * @see android.widget.BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        int totalItems;

        totalItems = this.getObjects().size();

        // Example: 20 artists while loading give 21 rows, with positions 0 to 19 for artists and
        // 20 for the loading row.
        if( this.isLoading() ) {
            ++totalItems;
        }

        return totalItems;
    }

    /**
     * @see android.widget.BaseAdapter#getItem(int)
     */
    @Override
    public Object getItem( int position ) {
        Object item;
        int objectsSize;

        item = null;
        objectsSize = this.getObjects().size();

        // The loading row has no item, so positions at or past the artist count give null.
        if( position < objectsSize ) {
            item = this.getObjects().get( position );
        }

        return item;
    }

    /**
     * @see android.widget.BaseAdapter#getItemId(int)
     */
    @Override
    public long getItemId( int position ) {
        int objectsSize;
        long id;

        // -1 marks the loading row.
        id = -1;
        objectsSize = this.getObjects().size();

        if( position < objectsSize ) {
            Artist artist;

            artist = (Artist) this.getItem( position );

            id = artist.getId();
        }

        return id;
    }

    /**
     * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        Artist artist;
        int objectsSize;

        objectsSize = this.getObjects().size();

        if( position < objectsSize ) {
            ViewHolder viewHolder;

            artist = (Artist) this.getItem( position );
            viewHolder = null;

            if( this.getAdapterCallback() != null ) {
                this.getAdapterCallback().onItemRequested( position );

                // Fires when the last loaded artist is bound, for example position 19 of 20,
                // whether or not the loading row is showing.
                if( position + 1 == objectsSize ) {
                    this.getAdapterCallback().onLastItemRequested();
                }
            }

            // A recycled view is reused only if it carries a tag, as every row inflated below
            // does; otherwise a new row is inflated.
            if ( convertView != null ) {
                Object tagObject;

                tagObject = convertView.getTag();

                if ( tagObject != null ) {
                    viewHolder = (ViewHolder) tagObject;
                }
            }

            if ( viewHolder == null ) {
                LayoutInflater inflater;
                int resource;

                inflater = (LayoutInflater) getmContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                resource = R.layout.list_artist_item;

                convertView = inflater.inflate( resource, parent, false );

                viewHolder = new ViewHolder();

                viewHolder
                        .nameLabel =
                        (TextView) convertView
                                .findViewById( R.id.artistName );
                viewHolder
                        .imageView =
                        (ImageView) convertView
                                .findViewById( R.id.artistImage );

                viewHolder
                        .defaultImageView =
                        (ImageView) convertView
                                .findViewById( R.id.artistDefaultImage );

                convertView.setTag( viewHolder );
            }

            this.setView( artist, viewHolder );
        } else {
            // The same loadingView instance is returned each time the loading row is bound.
            convertView = this.getLoadingView();
        }

        return convertView;
    }

    public void setView( Artist artist, ViewHolder viewHolder ) {
        ImageLoader imageLoader;
        String url;

        imageLoader = null;

        viewHolder
                .nameLabel
                .setText( artist.getName() );

        // Both images start hidden so a recycled row does not keep the previous artist's picture
        // or default image.
        viewHolder
                .imageView
                .setVisibility( View.GONE );

        viewHolder
                .defaultImageView
                .setVisibility( View.GONE );

        // Cancels the loader left on this recycled row by a previous bind before a new one is
        // stored.
        if ( viewHolder.imageLoader != null ) {
            viewHolder.imageLoader.cancel();
        }

        url = artist.getThumbUrl();

        // With a URL, the image view is handed to the loader and stays GONE here. With a null URL,
        // the default image is shown and no loader is kept.
        if ( url != null ) {
            imageLoader = App.getImageLoader( viewHolder.imageView, url );

            imageLoader.load();
        } else {
            viewHolder
                    .defaultImageView
                    .setVisibility( View.VISIBLE );
        }

        viewHolder.imageLoader = imageLoader;
    }

    static class ViewHolder {

        TextView nameLabel;

        ImageLoader imageLoader;

        ImageView imageView;

        ImageView defaultImageView;

    }

    public ArrayList<Artist> getObjects() {
        return mObjects;
    }

    public void setObjects(ArrayList<Artist> objects) {
        this.mObjects = objects;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext( Context mContext ) {
        this.mContext = mContext;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public void setLoadingView( View loadingView ) {
        this.loadingView = loadingView;
    }

    public ArtistListAdapterCallback getAdapterCallback() {
        return mAdapterCallback;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading( boolean loading ) {
        isLoading = loading;

        // Notifies because the row count changes with this flag.
        this.notifyDataSetChanged();
    }

    public void setAdapterCallback( ArtistListAdapterCallback adapterCallback ) {
        this.mAdapterCallback = adapterCallback;
    }

    /**
     * onItemRequested receives the int position from getView, widened to long.
     */
    public interface ArtistListAdapterCallback {

        void onItemRequested( long position );

        void onLastItemRequested();

    }

}
