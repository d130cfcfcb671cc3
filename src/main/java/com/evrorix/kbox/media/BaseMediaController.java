/*
 * Wraps the platform MediaController with a Runnable that the constructor starts and that reposts
 * itself. On each tick it samples the player set through setMediaPlayer, writes into the shared
 * MediaState through MediaStateDataSource, and reports that state to the controller callback.
 * setAnchorView looks up the framework's previous and next buttons and routes them to the nav
 * callback only if setShowNavButtons(true) was called before it.
 */
package com.evrorix.kbox.media;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.evrorix.kbox.dao.MediaStateDataSource;
import com.evrorix.kbox.model.MediaState;

/**
 * The controller of local playback. While its player is on screen it reports the playback to its
 * callback several times a second, adding the time played to its media state; it can show previous and
 * next buttons for a playlist.
 */
public class BaseMediaController extends MediaController {

    public interface MediaControllerCallback {
        void onPlaybackUpdate(MediaState mediaState);

        void onControllerShow();

        void onControllerHide();
    }

    public interface MediaControllerNavCallback {
        void mediaControllerNavPrev();

        void mediaControllerNavNext();

        /**
         * The previous and next buttons exist from here on.
         */
        void mediaControllerAttached();
    }

    /**
     * Tick period in milliseconds, which gives four samples a second.
     */
    private static final int UPDATE_INTERVAL = 250;

    /**
     * The framework's own buttons, found once the controller is attached; null until then.
     */
    public ImageButton mPrevButton;
    public ImageButton mNextButton;

    private MediaState state;
    private MediaPlayerControl player;
    private MediaControllerCallback controllerCallback;
    private MediaControllerNavCallback navCallback;
    private boolean showNavButtons;
    /**
     * Uptime of the previous tick; the gap between it and now is what gets added to the play time.
     */
    private long lastUpdate;
    private final Handler handler = new Handler();

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // The loop ends by itself once its player's view has left the window, since not every
            // owner calls disableHandler.
            if (player instanceof View && !((View) player).isAttachedToWindow()) {
                return;
            }
            // Until setMediaPlayer is called, the loop keeps ticking without updating the state or
            // reporting.
            if (player != null) {
                boolean playing = player.isPlaying();
                if (playing) {
                    // The whole gap is counted as played if the player is playing at this tick.
                    // With ticks at 1000 and 1250, for example, 250 ms is added, and a pause
                    // between the two ticks is not noticed.
                    state.setPlayTime(state.getPlayTime() + now - lastUpdate);
                }
                // The current position and the playing flag are written into the same state object
                // that is then passed to the callback.
                MediaStateDataSource.updateElement(state, player.getCurrentPosition(), playing);
                if (controllerCallback != null) {
                    controllerCallback.onPlaybackUpdate(state);
                }
            }
            // This is updated even when there is no player, so the first tick after setMediaPlayer
            // adds at most one interval.
            lastUpdate = now;
            // The loop stops only through disableHandler or through the detached-view return
            // above.
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public BaseMediaController(Context context, MediaState state) {
        super(context);
        this.state = state;
        // Setting the clock here means the first tick measures from construction.
        lastUpdate = SystemClock.uptimeMillis();
        handler.postDelayed(updater, UPDATE_INTERVAL);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        this.player = player;
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // The ids are looked up by name in the android package because the buttons belong to the
        // framework's own controller layout.
        Resources system = Resources.getSystem();
        mPrevButton = (ImageButton) findViewById(system.getIdentifier("prev", "id", "android"));
        mNextButton = (ImageButton) findViewById(system.getIdentifier("next", "id", "android"));
        if (showNavButtons) {
            // setPrevNextListeners takes the next listener first and the previous one second.
            setPrevNextListeners(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // navCallback must be set whenever showNavButtons is true.
                    navCallback.mediaControllerNavNext();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    navCallback.mediaControllerNavPrev();
                }
            });
        }
        // Called after the button lookups, so the callback can already use mPrevButton and
        // mNextButton.
        if (navCallback != null) {
            navCallback.mediaControllerAttached();
        }
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        if (controllerCallback != null) {
            controllerCallback.onControllerShow();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (controllerCallback != null) {
            controllerCallback.onControllerHide();
        }
    }

    public void disableHandler() {
        // Nothing in this class posts the updater again after it has been removed.
        handler.removeCallbacks(updater);
    }

    public void setShowNavButtons(boolean showNavButtons) {
        this.showNavButtons = showNavButtons;
    }

    public void setControllerCallback(MediaControllerCallback controllerCallback) {
        this.controllerCallback = controllerCallback;
    }

    public void setNavCallback(MediaControllerNavCallback navCallback) {
        this.navCallback = navCallback;
    }
}
