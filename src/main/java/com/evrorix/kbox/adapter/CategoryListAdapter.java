/*
 * Lists Category objects from a list supplied by the caller, showing each one's name and either a
 * thumbnail fetched by an ImageLoader or a default image when it has no URL. Rows are recycled
 * through a ViewHolder stored as the view tag. The loader kept in the holder is cancelled before
 * the row is bound to another category.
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
import com.evrorix.kbox.model.Category;
import com.evrorix.kbox.util.ImageLoader;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter implements ListAdapter {

    private ArrayList<Category> mObjects;

    private Context mContext;

    public CategoryListAdapter( Context context, ArrayList<Category> objects ) {
        super();

        this.setmContext( context );
        // The caller's list is kept as given, so later changes to it show only after
        // notifyDataSetChanged.
        this.setmObjects( objects );
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext( Context context ) {
        this.mContext = context;
    }

    public ArrayList<Category> getmObjects() {
        return mObjects;
    }

    public void setmObjects( ArrayList<Category> objects ) {
        this.mObjects = objects;
    }

    @Override
    public int getCount() {
        return this.getmObjects().size();
    }

    @Override
    public Object getItem( int position ) {

        return this.getmObjects().get( position );
    }

    @Override
    public long getItemId( int position ) {
        Category element;

        element = ( Category ) this.getItem( position );

        // Row ids are the category ids, so they follow the category rather than its position.
        return element.getId();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        ViewHolder viewHolder;
        Category category;

        category = ( Category ) this.getItem( position );

        if( convertView == null ) {
            LayoutInflater inflater;
            int resource;

            inflater = ( LayoutInflater )
                        this.getmContext().
                                getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            resource = R.layout.list_category_item;

            convertView = inflater.inflate( resource, parent, false );

            viewHolder = new ViewHolder();

            viewHolder.nameView =
                    ( TextView ) convertView.findViewById( R.id.categoryName );

            viewHolder.imageView =
                    ( ImageView ) convertView.findViewById( R.id.categoryImage );

            viewHolder.defaultImageView =
                    ( ImageView ) convertView.findViewById( R.id.categoryDefaultImage );

            convertView.setTag( viewHolder );
        } else {
            // Assumes the recycled view carries a ViewHolder tag, as the rows inflated above do.
            viewHolder = ( ViewHolder ) convertView.getTag();
        }

        this.setView( viewHolder, category );

        return convertView;
    }

    private void setView( ViewHolder viewHolder, Category element ) {
        ImageLoader imageLoader;
        String url;

        imageLoader = null;

        viewHolder.nameView.setText( element.getName() );

        // Both images are hidden first so a recycled row shows nothing from its previous category
        // until the new image or the default is set.
        viewHolder.imageView.setVisibility( View.GONE );

        viewHolder.defaultImageView.setVisibility( View.GONE );

        // The loader from the previous bind on this holder is cancelled before a new one replaces
        // it.
        if ( viewHolder.imageLoader != null ) {
            viewHolder.imageLoader.cancel();
        }

        url = element.getThumbUrl();

        // A null URL shows the default image and leaves no loader on the holder. Otherwise the
        // image view is passed to the loader while still GONE.
        if ( url != null ) {
            imageLoader = App.getImageLoader( viewHolder.imageView, url );

            imageLoader.load();
        } else {
            viewHolder.defaultImageView.setVisibility( View.VISIBLE );
        }

        viewHolder.imageLoader = imageLoader;
    }

    static class ViewHolder {

        TextView nameView;

        ImageLoader imageLoader;

        ImageView imageView;

        ImageView defaultImageView;

    }
}
