/*
 * Subclasses build item views in onCreateItemView and still implement onBindViewHolder, while the
 * base wraps each view in a ViewWrapper, counts items and keeps the click listener for subclasses
 * to read.
 */
package com.evrorix.kbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrorix.kbox.adapter.view.ViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each shown in a view that the subclass builds.
 */
public abstract class RecyclerViewAdapterBase<T, V extends View> extends RecyclerView.Adapter<ViewWrapper<V>> {

    /**
     * Starts empty rather than null, so getItemCount is 0 before setItems.
     */
    protected List<T> items = new ArrayList<T>();

    private RecyclerItemClicked onRecyclerItemClicked;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final ViewWrapper<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Final, so every holder is a ViewWrapper around the subclass's view.
        return new ViewWrapper<V>(onCreateItemView(parent, viewType));
    }

    protected abstract V onCreateItemView(ViewGroup parent, int viewType);

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<T> items) {
        // The list is kept by reference, not copied; changing it afterwards without a notify call
        // leaves the RecyclerView out of step.
        this.items = items;
        notifyDataSetChanged();
    }

    public RecyclerItemClicked getOnRecyclerItemClicked() {
        return onRecyclerItemClicked;
    }

    public void setOnRecyclerItemClickedListener(RecyclerItemClicked onRecyclerItemClicked) {
        this.onRecyclerItemClicked = onRecyclerItemClicked;
    }
}
