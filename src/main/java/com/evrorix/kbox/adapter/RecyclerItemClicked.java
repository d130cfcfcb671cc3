/*
 * Callback that receives the position of a clicked RecyclerView item.
 */
package com.evrorix.kbox.adapter;

public interface RecyclerItemClicked {
    void onRecyclerItemClicked(int position);
}
