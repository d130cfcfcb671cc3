/*
 * Renders navigation entries where each NavigationItem supplies its own layout, the ids of its
 * text views with matching strings, and an icon view id with its drawable. The layout given to the
 * superclass is only ArrayAdapter's default; getView inflates item.getView() instead.
 */
package com.evrorix.kbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorix.kbox.R;

import java.util.ArrayList;

public class NavigationItemAdapter extends ArrayAdapter<NavigationItem> {

    public NavigationItemAdapter(Context context, ArrayList<NavigationItem> item) {
        super(context, R.layout.fragment_navigation_item, item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationItem item = getItem(position);

        // convertView is never reused, since items may use different layouts; each call inflates a
        // fresh row.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(item.getView(), parent, false);

        //Set labels text
        int[] labels = item.getLabels();
        // labels[i] is paired with getArgs()[i], so args needs at least as many entries as labels;
        // ids absent from the layout are skipped.
        for(int i=0; i< labels.length; i++) {
            TextView textLabel = (TextView) convertView.findViewById(labels[i]);
            if(textLabel != null) {
                textLabel.setText(item.getArgs()[i]);
            }
        }

        //Set Icon
        ImageView icon = (ImageView)convertView.findViewById(item.getIcon());
        // Items whose layout lacks the icon view are shown without an icon.
        if(icon != null) {
            icon.setImageResource(item.getIconDrawable());
        }

        return convertView;
    }
}
