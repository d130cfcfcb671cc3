/*
 * Shows and drives playback on a remote Cast receiver. enable stores the MediaState,
 * GoogleApiClient and RemoteMediaPlayer and renders once. render reads position and duration,
 * refreshes the labels, button and seek bar, and queues MSG_UPDATE 500 ms later. handleMessage
 * then calls requestStatus, and a successful status calls render again; this loop runs until
 * playback ends, the controller is inactive or busy, or a request fails. Play, pause and seek
 * raise updatingCount, which blocks render; onResult lowers the count and resumes rendering. Lost
 * clients go to ChromecastMediaControllerCallback and prev/next clicks go to the nav callback.
 */
package com.evrorix.kbox.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrorix.kbox.R;
import com.evrorix.kbox.dao.MediaStateDataSource;
import com.evrorix.kbox.model.MediaState;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.Formatter;
import java.util.Locale;

/*
 *  ChromecastMediaController is a custom layout responsible for displaying
 *  A chromecast player.
 */
public class ChromecastMediaController extends LinearLayout implements Handler.Callback, SeekBar.OnSeekBarChangeListener, ResultCallback<RemoteMediaPlayer.MediaChannelResult> {

    // Constants
    public static final int SEEK_BAR_MAX = 100;
    /**
     * The what-code of the poll message; handleMessage returns false for any other code.
     */
    public static final int MSG_UPDATE = 0;
    /**
     * Milliseconds between polls, passed to sendEmptyMessageDelayed.
     */
    public static final long DELAY_TIMEOUT = 500;

    // Fields
    private boolean isActive;
    /**
     * Number of remote commands or seek-bar drags not yet answered. render does nothing while it
     * is above zero.
     */
    private int updatingCount;
    /**
     * Local play state. pauseBtnOnClick flips it before the remote call, and renderPauseBtn picks
     * its icon from it.
     */
    private MediaState state;
    private GoogleApiClient apiClient;
    private RemoteMediaPlayer mediaPlayer;
    private Handler updateHandler;
    private ChromecastMediaControllerCallback mediaCallback;
    /**
     * Writes into formatBuilder, so stringForTime must clear the builder before each use.
     */
    private Formatter formatter;
    private StringBuilder formatBuilder;
    private TextView timeCurrentLabel;
    private TextView timeLabel;
    private ImageButton pauseBtn;
    private SeekBar seekBar;
    public ImageButton nextButton;
    public ImageButton prevButton;
    private ChromecastMediaControllerNavCallback navCallback;
    /**
     * Starts false, but the buttons keep the layout's visibility until setShowNavButtons applies
     * it.
     */
    private boolean showNavButtons;

    /**
     * Owner hooks. onPlaybackDone fires when render sees the position reach a known duration.
     * onClientDisconnect fires when a player call throws IllegalStateException or a status request
     * fails.
     */
    public interface ChromecastMediaControllerCallback {
        void onPlaybackDone();

        void onClientDisconnect();
    }

    /**
     * Receives prev/next clicks; with no callback set, clicks do nothing.
     */
    public interface ChromecastMediaControllerNavCallback {
        void chromecastControllerNavNext();
        void chromecastControllerNavPrev();
    }

    /*
     * Constructor
     */
    public ChromecastMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starts inactive with no pending commands, so render and the pause button do nothing
        // until enable is called.
        setActive(false);
        setUpdatingCount(0);
        showNavButtons = false;

        init();
    }

    /*
     *  init the controller
     */
    private void init() {
        // Inflates controller_media into this layout itself; every findViewById in the init steps
        // below depends on it.
        inflate(getContext(), R.layout.controller_media, this);

        initUpdateHandler();
        initFormatBuilder();
        // Must follow initFormatBuilder, because the Formatter wraps whatever getFormatBuilder
        // returns at this moment.
        initFormatter();
        initTimeCurrentLabel();
        initTimeLabel();
        initPauseBtn();
        initPrevBtn();
        initNextBtn();
        initSeekBar();
    }

    /*
    *  Inits the update handler.
    */
    private void initUpdateHandler() {
        // The Handler is bound to the looper of the thread building the view, with this class as
        // its callback, so polls run handleMessage on that thread.
        Handler handler = new Handler(this);
        setUpdateHandler(handler);
    }

    /*
     *  Inits the format builder.
     */
    private void initFormatBuilder() {
        StringBuilder builder = new StringBuilder();
        setFormatBuilder(builder);
    }

    /*
     *  Inits the formatter
     */
    private void initFormatter() {
        Locale locale = Locale.getDefault();
        Formatter formatter = new Formatter(getFormatBuilder(), locale);
        setFormatter(formatter);
    }

    /*
     *  Inits the time current label
     */
    private void initTimeCurrentLabel() {
        TextView label = (TextView) findViewById(R.id.time_current);
        setTimeCurrentLabel(label);
    }

    /*
     *  Inits the time label
     */
    private void initTimeLabel() {
        TextView label = (TextView) findViewById(R.id.time);
        setTimeLabel(label);
    }

    /*
     *  Inits the next button
     */
    private void initNextBtn() {
        nextButton = (ImageButton) findViewById(R.id.next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChromecastMediaControllerNavCallback callback = getNavCallback();
                if (callback != null) {
                    callback.chromecastControllerNavNext();
                }
            }
        });
    }

    /*
     *  Inits the prev button
     */
    private void initPrevBtn() {
        prevButton = (ImageButton) findViewById(R.id.prev);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChromecastMediaControllerNavCallback callback = getNavCallback();
                if (callback != null) {
                    callback.chromecastControllerNavPrev();
                }

            }
        });
    }

    /*
        Show the nav button when needed and update the visibility
     */
    private void updateNavigation() {
        // Both buttons share one visibility: GONE unless showNavButtons is set.
        int vis = View.GONE;
        if (showNavButtons) {
            vis = View.VISIBLE;
        }
        nextButton.setVisibility(vis);
        prevButton.setVisibility(vis);

    }

    /*
     *  Inits the play/pause button
     */
    private void initPauseBtn() {
        final ChromecastMediaController controller = this;
        ImageButton btn = (ImageButton) findViewById(R.id.pause);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.pauseBtnOnClick(v);
            }
        });
        setPauseBtn(btn);
    }

    /*
     *  The Pause button is clicked.
     */
    private void pauseBtnOnClick(View v) {
        // Ignored while inactive. The local flag is flipped first, so renderPauseBtn at once shows
        // the icon for the requested state instead of waiting for the receiver.
        if (isActive()) {
            MediaState state = getState();

            try {
                if (state.isPlaying()) {
                    state.setPlaying(false);

                    getMediaPlayer().pause(getApiClient()).setResultCallback(this);
                } else {
                    state.setPlaying(true);

                    getMediaPlayer().play(getApiClient()).setResultCallback(this);
                }
                // Each pending remote call adds one to the count; onResult removes one when the
                // call returns, whether it succeeded or not.
                addUpdatingCount();
                renderPauseBtn();
            } catch (IllegalStateException e) {
                ChromecastMediaControllerCallback mediaCallback = getMediaCallback();
                if (mediaCallback != null) {
                    mediaCallback.onClientDisconnect();
                }
                e.printStackTrace();
                Log.e("Kbox", e.getLocalizedMessage());
            }

        }

    }

    /*
     *  Inits the seek bar
     */
    private void initSeekBar() {
        SeekBar seekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
        // Progress runs 0 to 100 as a percentage of the duration; render and onStopTrackingTouch
        // both convert on this scale.
        seekBar.setMax(SEEK_BAR_MAX);
        seekBar.setOnSeekBarChangeListener(this);
        setSeekBar(seekBar);
    }

    /*
     * Enable the media controller.
     *
     * @param state The state to handles
     * @param apiClient The chromecast api client
     * @param mediaPlayer The chromcecast remote player
     */
    public void enable(MediaState state, GoogleApiClient apiClient, RemoteMediaPlayer mediaPlayer) {
        // The session objects are stored before the controller becomes active, since render reads
        // them; that first render also starts the polling loop.
        setState(state);
        setApiClient(apiClient);
        setMediaPlayer(mediaPlayer);
        setActive(true);
        setVisibility(View.VISIBLE);
        render();
    }

    /*
     *  Disable the media controller.
     */
    public void disable() {
        // Only marks inactive and hides. A poll already queued still sends requestStatus, but its
        // render returns at once, so no further poll is queued.
        setActive(false);
        setVisibility(View.GONE);
    }

    /*
     *  Add a update count
     */
    private void addUpdatingCount() {
        setUpdatingCount(getUpdatingCount() + 1);
    }

    /*
       Subtract a update count
     */
    private void subtractUpdatingCount() {
        int val = getUpdatingCount();

        val -= 1;

        // Clamped so the count never drops below zero, even if more results arrive than commands
        // were counted.
        if (val < 0) {
            val = 0;
        }

        setUpdatingCount(val);
    }

    /*
        Tell is the updating count is over 0.
     */
    private boolean isUpdating() {
        return getUpdatingCount() > 0;
    }

    /*
        render the media controller.
     */
    private void render() {
        // Skipped while inactive or while commands are pending. No new poll is queued then, so
        // only onResult or enable restarts the loop.
        if (isActive() && !isUpdating()) {
            boolean isPlaying;
            long timeCurrent;

            MediaState state = getState();
            // The player's own duration and approximate position serve as fallbacks. MediaInfo's
            // duration and MediaStatus's position replace them when present, and MediaStatus's
            // player state, with BUFFERING counted as playing, replaces the local flag.
            MediaInfo mediaInfo = getMediaPlayer().getMediaInfo();
            MediaStatus mediaStatus = getMediaPlayer().getMediaStatus();

            timeCurrent = getMediaPlayer().getApproximateStreamPosition();
            long duration = getMediaPlayer().getStreamDuration();
            isPlaying = state.isPlaying();

            if (null != mediaInfo) {
                duration = mediaInfo.getStreamDuration();
            }
            if (mediaStatus != null) {
                timeCurrent = mediaStatus.getStreamPosition();
                if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING ||
                        mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING) {
                    isPlaying = true;
                } else {
                    isPlaying = false;
                }

            }

            // Example: 30000 ms of 120000 ms gives 0.25, rounded to 25. With a zero duration, 0/0
            // is NaN and Math.round gives 0, while x/0 is infinity and rounds to
            // Integer.MAX_VALUE, which the clamp turns into 100.
            float perc_f = (float) timeCurrent / (float) duration;
            int perc_int = Math.round(perc_f * 100);
            if (perc_int < 0) {
                perc_int = 0;
            }
            if (perc_int > 100) {
                perc_int = 100;
            }

            // The receiver's position and play flag are passed here with the state. The icon below
            // is then chosen from state.isPlaying(), not from the local isPlaying.
            MediaStateDataSource.updateElement(state, timeCurrent, isPlaying);

            renderPauseBtn();

            getTimeCurrentLabel().setText(stringForTime(timeCurrent));
            getTimeLabel().setText(stringForTime(duration));

            seekBar.setProgress(perc_int);

            // When the position reaches a known duration, polling stops and the owner is told
            // playback is done; otherwise, and while the duration is still unknown, another poll
            // is queued.
            if (duration > 0 && timeCurrent >= duration) {
                ChromecastMediaControllerCallback callback = getMediaCallback();
                if (callback != null) {
                    callback.onPlaybackDone();
                }
            } else {
                // Update the handler again later
                getUpdateHandler().sendEmptyMessageDelayed(MSG_UPDATE, DELAY_TIMEOUT);
            }
        }
    }

    /*
       Render the Play/Pause button.
     */
    private void renderPauseBtn() {
        if (isActive()) {
            MediaState state = getState();
            if (state.isPlaying()) {
                getPauseBtn().setImageResource(android.R.drawable.ic_media_pause);
            } else {
                getPauseBtn().setImageResource(android.R.drawable.ic_media_play);
            }
        }
    }

    /*
       Prepare the time label text.
     */
    private String stringForTime(long timeMs) {
        // Example: 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, shown as 1:02:05; 65000 ms
        // shows as 01:05. Hours do not wrap, so 90000 s shows as 25:00:00.
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // The builder is emptied before formatting. The returned String is a copy, so the next
        // call's reset does not change it.
        getFormatBuilder().setLength(0);
        return hours > 0 ? getFormatter().format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : getFormatter().format("%02d:%02d", minutes, seconds).toString();
    }

    /*
     *  Update the media player.
     */
    private void updateMediaPlayer() {
        // Polls only with a player set and a connected client. Otherwise the loop stops, because
        // only a successful status result leads to render, which queues the next poll.
        if (getMediaPlayer() != null && getApiClient().isConnected()) {
            try {
                final ChromecastMediaController delegate = this;
                ResultCallback<RemoteMediaPlayer.MediaChannelResult> callback = new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                        delegate.updateMediaPlayerOnResult(mediaChannelResult);
                    }
                };
                // Status results go to updateMediaPlayerOnResult, not onResult, so polling never
                // changes updatingCount.
                getMediaPlayer().requestStatus(getApiClient()).setResultCallback(callback);

            } catch (IllegalStateException e) {
                ChromecastMediaControllerCallback mediaCallback = getMediaCallback();
                if (mediaCallback != null) {
                    mediaCallback.onClientDisconnect();
                }
                e.printStackTrace();
                Log.e("Kbox", e.getLocalizedMessage());
            }
        }
    }

    /*
       Media Player update handler.
     */
    private void updateMediaPlayerOnResult(RemoteMediaPlayer.MediaChannelResult result) {
        // A failed status request ends polling and is reported to the owner as a disconnect.
        if (result.getStatus().isSuccess()) {
            render();
        } else {
            ChromecastMediaControllerCallback callback = getMediaCallback();
            if (callback != null) {
                callback.onClientDisconnect();
            }
        }
    }


    public void setShowNavButtons(boolean showNavButtons) {
        this.showNavButtons = showNavButtons;
        // Applies the new visibility to both buttons at once.
        updateNavigation();
    }

    public ChromecastMediaControllerNavCallback getNavCallback() {
        return navCallback;
    }

    public void setNavCallback(ChromecastMediaControllerNavCallback navCallback) {
        this.navCallback = navCallback;
    }

    /**
     * **************************
     * * Implements Handler Callback
     * ***************************
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for MSG_UPDATE, marking it handled; other codes are left to the
        // Handler.
        boolean r = true;
        switch (msg.what) {
            case MSG_UPDATE:
                updateMediaPlayer();
                break;
            default:
                r = false;
                break;
        }
        return r;
    }

    /**
     * **************************************************
     * * Implements  Seekbar OnSeekBarChangeListener
     * **************************************************
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A drag counts as a pending command, so render does not move the thumb under the finger.
        // The seek result from onStopTrackingTouch lowers the count again.
        addUpdatingCount();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isActive()) {
            int progress = seekBar.getProgress();
            // Example: progress 40 of a 200000 ms stream gives 0.40 × 200000 = 80000 ms. The
            // player's own duration is used here, and the target is clamped to 0..duration.
            long duration = getMediaPlayer().getStreamDuration();
            double progPerc = progress / 100.0;
            double position = duration * progPerc;
            long posLong = Math.round(position);
            if (posLong < 0) {
                posLong = 0;
            }
            if (posLong > duration) {
                posLong = duration;
            }

            try {
                // This class is the result callback, so the seek's answer reaches onResult and
                // releases the count raised when the drag began.
                getMediaPlayer().seek(getApiClient(), posLong).setResultCallback(this);
            } catch (IllegalStateException e) {
                ChromecastMediaControllerCallback mediaCallback = getMediaCallback();
                if (mediaCallback != null) {
                    mediaCallback.onClientDisconnect();
                }
                e.printStackTrace();
                Log.e("Kbox", e.getLocalizedMessage());
            }
        }
    }

    /**
     * **********************************************
     * * Implements ResultCallbacks
     * ***********************************************
     */
    @Override
    public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
        // Every result lowers the count, a failed one too, so render and its polling go on.
        subtractUpdatingCount();
        // Renders only once the last pending command has answered, and that render restarts the
        // polling loop that stopped while the count was above zero.
        if (!isUpdating()) {
            render();
        }
    }


    /**
     * Getters/Setters
     */
    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getUpdatingCount() {
        return updatingCount;
    }

    public void setUpdatingCount(int updatingCount) {
        // Changed only by the constructor and the add/subtract helpers in this class. Setting it
        // above zero from outside would stop render until enough results bring it back down.
        this.updatingCount = updatingCount;
    }

    public MediaState getState() {
        return state;
    }

    public void setState(MediaState state) {
        this.state = state;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(GoogleApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public RemoteMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(RemoteMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public Handler getUpdateHandler() {
        return updateHandler;
    }

    public void setUpdateHandler(Handler updateHandler) {
        this.updateHandler = updateHandler;
    }

    public ChromecastMediaControllerCallback getMediaCallback() {
        return mediaCallback;
    }

    public void setMediaCallback(ChromecastMediaControllerCallback mediaCallback) {
        this.mediaCallback = mediaCallback;
    }

    public StringBuilder getFormatBuilder() {
        return formatBuilder;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    public void setFormatBuilder(StringBuilder formatBuilder) {
        this.formatBuilder = formatBuilder;
    }

    public TextView getTimeCurrentLabel() {
        return timeCurrentLabel;
    }

    public void setTimeCurrentLabel(TextView timeCurrentLabel) {
        this.timeCurrentLabel = timeCurrentLabel;
    }

    public TextView getTimeLabel() {
        return timeLabel;
    }

    public void setTimeLabel(TextView timeLabel) {
        this.timeLabel = timeLabel;
    }

    public ImageButton getPauseBtn() {
        return pauseBtn;
    }

    public void setPauseBtn(ImageButton pauseBtn) {
        this.pauseBtn = pauseBtn;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

}
