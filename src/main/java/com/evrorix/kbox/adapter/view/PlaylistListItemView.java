package com.evrorix.kbox.adapter.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.model.Playlist;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.fragment_playlists_list_item)
public class PlaylistListItemView extends LinearLayout {

    @ViewById
    protected TextView playlistListItemName;

    @ViewById
    protected ImageView playlistListImageView;

    public PlaylistListItemView(Context context) {
        super(context);
    }

    /**
     * When the playlist has no image URL, a load still pending for the view is cancelled and the
     * image cleared, so a reused view shows no image of another playlist.
     */
    public void bind(Playlist item) {
        playlistListItemName.setText(item.getName());

        String imageURL = item.getImageUrl();
        if(imageURL != null) {
            // The stored value is turned into a full URL by App before loading.
            String imageFullUrl = App.getImageUrl(imageURL);

            Picasso.with(getContext())
                    .load(imageFullUrl)
                    .into(playlistListImageView);
        } else {
            Picasso.with(getContext()).cancelRequest(playlistListImageView);
            playlistListImageView.setImageDrawable(null);
        }
    }

}
