/*
 * getInstance_ creates the adapter and copies the given context into the inherited ctx, and rebind
 * later points ctx at another context through the same init_.
 */
package com.evrorix.kbox.adapter;

import android.content.Context;

/**
 * Binds the adapter to its root context.
 */
public final class PlaylistListAdapter_
    extends PlaylistListAdapter
{

    private Context context_;

    private PlaylistListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static PlaylistListAdapter_ getInstance_(Context context) {
        return new PlaylistListAdapter_(context);
    }

    private void init_() {
        ctx = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
