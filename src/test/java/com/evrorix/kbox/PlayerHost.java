package com.evrorix.kbox;

import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's video player for the playback tests: the platform's own VideoView, driven by
 * Robolectric's MediaPlayer, instead of Robolectric's stand-in view. The host gives the player
 * the media info of a stream and creates the view's surface, as a device's display would.
 */
@Implements(VideoView.class)
public class PlayerHost extends ShadowSurfaceView {

    /**
     * Must run before the player is given this url. The 0 means preparation finishes with no
     * delay.
     */
    public static void media(String url, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    public static void showSurface(VideoView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((PlayerHost) Shadow.extract(view)).getFakeSurfaceHolder();
        // Calls surfaceCreated on every registered callback. VideoView opens its media only once
        // its surface exists, so playback waits for this call.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }
}
