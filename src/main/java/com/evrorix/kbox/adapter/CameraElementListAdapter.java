/*
 * Spinner adapter that serves CameraElement names from its own list instead of ArrayAdapter's
 * internal storage. getCount, getItem and getItemId all read that list, and ArrayAdapter's view
 * code renders the text returned by getItem.
 */
package com.evrorix.kbox.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evrorix.kbox.R;
import com.evrorix.kbox.model.CameraElement;

import java.util.ArrayList;

public class CameraElementListAdapter
    extends ArrayAdapter<CharSequence> {

    private ArrayList<CameraElement> mObjects;

    public CameraElementListAdapter( Context context, ArrayList<CameraElement> objects ) {
        super( context, R.layout.spinner_camera_element_item );

        this.setmObjects( objects );

        // Drop-down rows use the platform simple_spinner_item layout, while the closed spinner
        // uses spinner_camera_element_item.
        this.setDropDownViewResource( android.R.layout.simple_spinner_item );
    }

    @Override
    public int getCount() {
        return this.getmObjects().size();
    }

    @Override
    public long getItemId( int position ) {
        CameraElement element;

        element =
                this.getmObjects().get(position);

        // Ids come from the element, not from its position.
        return element.getId();
    }

    @Override
    public CharSequence getItem(int position) {
        CameraElement element;

        element =
                this.getmObjects().get(position);

        return element.getName();
    }

    public ArrayList<CameraElement> getmObjects() {
        return mObjects;
    }

    public void setmObjects( ArrayList<CameraElement> objects ) {
        this.mObjects = objects;
    }
}
