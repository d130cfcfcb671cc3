package com.evrorix.kbox.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorix.kbox.R;

/**
 * Generated subclass that inflates the item layout into the view and binds its fields. This
 * AndroidAnnotations version's HasViews clashes with the generic findViewById of API 26 and up,
 * so the fields are bound here directly.
 */
public final class PlaylistListItemView_
    extends PlaylistListItemView
{

    private boolean alreadyInflated_ = false;

    public PlaylistListItemView_(Context context) {
        super(context);
    }

    public static PlaylistListItemView build(Context context) {
        PlaylistListItemView_ instance = new PlaylistListItemView_(context);
        // Called here because a view built in code, not inflated from XML, never gets
        // onFinishInflate.
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates the layout once, then binds the fields.
     */
    @Override
    public void onFinishInflate() {
        // The flag makes later calls skip inflating, which would otherwise add the layout a second
        // time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.fragment_playlists_list_item, this);
            playlistListItemName = ((TextView) findViewById(R.id.playlistListItemName));
            playlistListImageView = ((ImageView) findViewById(R.id.playlistListImageView));
        }
        // Runs after binding, so the superclass sees the fields already set.
        super.onFinishInflate();
    }

}
