/*
 * Keeps the item view as its own type V, so adapters get it from getView without casting itemView.
 */
package com.evrorix.kbox.adapter.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds one item view of a RecyclerViewAdapterBase.
 */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    private V view;

    public ViewWrapper(V itemView) {
        super(itemView);
        view = itemView;
    }

    public V getView() {
        return view;
    }
}
