/*
 * RecyclerView adapter for playlists, created as an AndroidAnnotations bean whose root context is
 * injected into ctx. Rows are the generated PlaylistListItemView_ built from that context, and
 * each bound row forwards clicks with its position to the RecyclerItemClicked listener held by the
 * base class.
 */
package com.evrorix.kbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrorix.kbox.adapter.view.PlaylistListItemView;
import com.evrorix.kbox.adapter.view.PlaylistListItemView_;
import com.evrorix.kbox.adapter.view.ViewWrapper;
import com.evrorix.kbox.model.Playlist;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class PlaylistListAdapter extends RecyclerViewAdapterBase<Playlist, PlaylistListItemView> {
    @RootContext
    Context ctx;

    @Override
    protected PlaylistListItemView onCreateItemView(ViewGroup parent, int viewType) {
        // ctx is filled by the annotation framework, so this works only on an instance obtained
        // through that framework.
        return PlaylistListItemView_.build(ctx);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<PlaylistListItemView> viewWrapper, final int position) {
        PlaylistListItemView view = viewWrapper.getView();
        Playlist item = items.get(position);
        view.bind(item);
        // The listener is replaced on each bind, so a recycled view reports its current row.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured when the row was bound, not the view's
                        // current adapter position.
                        getOnRecyclerItemClicked().onRecyclerItemClicked(position);
                    }
                }
        );
    }
}
