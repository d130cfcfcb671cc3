/*
 * Lists ContactElement entries, each row showing an image from an Android resource id plus a title
 * and a content line. Rows are recycled through a ViewHolder kept as the view tag, so the three
 * child views are looked up only when a row is first inflated.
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

import com.evrorix.kbox.R;
import com.evrorix.kbox.model.ContactElement;

import java.util.ArrayList;

public class ContactElementListAdapter extends BaseAdapter implements ListAdapter {

    private ArrayList<ContactElement> mObjects;

    private Context mContext;

    public ContactElementListAdapter( Context context, ArrayList<ContactElement> objects ) {
        super();

        this.setmContext( context );
        // The list is kept as given and must be non-null before getCount is called.
        this.setObjects( objects );
    }

    @Override
    public int getCount() {
        return this.getObjects().size();
    }

    @Override
    public Object getItem( int position ) {

        return this.getObjects().get( position );
    }

    @Override
    public long getItemId( int position ) {
        // Uses the position as the id, so ids change if entries move or are removed.
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        ContactElement element;
        ViewHolder viewHolder;

        element =
                ( ContactElement ) this.getItem( position );

        if( convertView == null ) {
            LayoutInflater inflater;
            int resource;

            inflater = ( LayoutInflater )
                        this.getmContext().
                                getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            resource = R.layout.list_contact_element_item;

            convertView = inflater.inflate( resource, parent, false );

            viewHolder = new ViewHolder();

            viewHolder
                    .imageView =
                    ( ImageView ) convertView
                            .findViewById( R.id.contactImage );
            viewHolder
                    .titleLabel =
                    ( TextView ) convertView
                            .findViewById( R.id.contactTitle );
            viewHolder
                    .contentLabel =
                    ( TextView ) convertView
                            .findViewById( R.id.contactContent );

            convertView.setTag( viewHolder );
        } else {
            // Assumes the recycled view holds a ViewHolder tag, as every row inflated above does.
            viewHolder = ( ViewHolder ) convertView.getTag();
        }

        this.setView( viewHolder, element );

        return convertView;
    }

    private void setView( ViewHolder viewHolder, ContactElement element ) {
        // All three views are set on every bind, so a recycled row keeps nothing from its previous
        // element.
        viewHolder
                .imageView
                .setImageResource( element.getResId() );

        viewHolder
                .titleLabel
                .setText( element.getTitle() );

        viewHolder
                .contentLabel
                .setText( element.getContent() );
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext( Context context ) {
        this.mContext = context;
    }

    public ArrayList<ContactElement> getObjects() {
        return mObjects;
    }

    public void setObjects( ArrayList<ContactElement> objects ) {
        this.mObjects = objects;
    }

    static class ViewHolder {

        ImageView imageView;

        TextView titleLabel;

        TextView contentLabel;

    }
}
