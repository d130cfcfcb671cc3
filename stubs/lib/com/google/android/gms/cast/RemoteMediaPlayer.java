// Stand-in for Google Play services cast: one cast device, as none can be had here; nothing is rendered. Holds only what kbox calls.
package com.google.android.gms.cast;

import android.media.MediaPlayer;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

/**
 * The device's player. Loading reads the stream's length through the platform media player;
 * the position then follows the time elapsed while playing, up to that length.
 */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    public interface MediaChannelResult extends com.google.android.gms.common.api.Result {
    }

    /**
     * A test's own switch: while it is on, the device answers play, pause, seek and status
     * requests with a failure and carries none out, as on a brief network error.
     */
    public static boolean failing;

    private MediaInfo mediaInfo;
    private boolean playing;
    private long basePosition;
    private long baseTime;

    public String getNamespace() {
        return "urn:x-cast:com.google.cast.media";
    }

    /**
     * Empty here, unlike the Cast SDK, where media-channel messages update the player's status and
     * info.
     */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    }

    /**
     * Runs on the calling thread and blocks while the platform player prepares the stream, unlike
     * the Cast SDK, which sends the load to the receiver and completes the result later.
     */
    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo info) {
        checkConnected(client);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(info.getContentId());
            player.prepare();
            info.setStreamDuration(player.getDuration());
        } catch (IOException e) {
            return result(2100);
        } finally {
            player.release();
        }
        mediaInfo = info;
        basePosition = 0;
        baseTime = SystemClock.uptimeMillis();
        playing = true;
        return result(0);
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        checkConnected(client);
        if (failing) {
            return result(15);
        }
        basePosition = getApproximateStreamPosition();
        baseTime = SystemClock.uptimeMillis();
        playing = true;
        return result(0);
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        checkConnected(client);
        if (failing) {
            return result(15);
        }
        basePosition = getApproximateStreamPosition();
        playing = false;
        return result(0);
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        checkConnected(client);
        if (failing) {
            return result(15);
        }
        basePosition = Math.max(0, Math.min(position, getStreamDuration()));
        baseTime = SystemClock.uptimeMillis();
        return result(0);
    }

    /**
     * Asks no device here; getMediaStatus works the status out from elapsed time, where the Cast
     * SDK requests it from the receiver.
     */
    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        checkConnected(client);
        return result(failing ? 15 : 0);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        if (mediaInfo == null) {
            return null;
        }
        long position = getApproximateStreamPosition();
        int state = playing && position < getStreamDuration() ? MediaStatus.PLAYER_STATE_PLAYING
                : (playing ? MediaStatus.PLAYER_STATE_IDLE : MediaStatus.PLAYER_STATE_PAUSED);
        return new MediaStatus(state, position);
    }

    public long getStreamDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getStreamDuration();
    }

    public long getApproximateStreamPosition() {
        long position = basePosition;
        if (playing) {
            position += SystemClock.uptimeMillis() - baseTime;
        }
        return Math.min(position, getStreamDuration());
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }

    private static PendingResult<MediaChannelResult> result(int code) {
        final Status status = new Status(code);
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
