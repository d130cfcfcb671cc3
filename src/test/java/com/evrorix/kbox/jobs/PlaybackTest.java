/*
 * Robolectric tests of the media player. They cover full songs, the timed preview and its benefits
 * dialog, the subscription result passed back through the activities, the device limit, camera
 * recording, sharing, playlists and casting. play is the common path: tap a grid row, take the
 * MediaActivity_ that started, register the stream and its length with PlayerHost, then show the
 * surface and wait for playback. Time passes only through idle, which advances the main looper's
 * clock, so every countdown and end of stream is driven by it. BusyCamera and FailingRecorder read
 * static flags that a test turns on around a single tap and then off again.
 */
package com.evrorix.kbox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrorix.kbox.App;
import com.evrorix.kbox.Config;
import com.evrorix.kbox.PlayerHost;
import com.evrorix.kbox.R;
import com.evrorix.kbox.StandIn;
import com.evrorix.kbox.activity.MediaActivity_;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.activity.SongsActivity;
import com.evrorix.kbox.dao.VideoDataSource;
import com.evrorix.kbox.fragment.dialog.BenefitsFragment;
import com.evrorix.kbox.fragment.root.MediaFragment;
import com.evrorix.kbox.fragment.root.SongsFragment;
import com.evrorix.kbox.fragment.root.SubscriptionsFragment;
import com.evrorix.kbox.model.Video;
import com.facebook.login.LoginManager;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {PlayerHost.class, PlaybackTest.BusyCamera.class, PlaybackTest.FailingRecorder.class})
public class PlaybackTest {

    /** The host's camera, which another app may hold. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Static, so a test sets it on the class; it is set back to false right after the tap that
         * needs it.
         */
        static boolean busy;

        @Implementation
        protected static Camera open(int cameraId) {
            // Throwing RuntimeException matches how Camera.open reports a camera it cannot open.
            if (busy) {
                throw new RuntimeException("camera in use");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    /** The host's recorder, which may fail to start. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        static boolean fails;

        @Implementation
        protected void start() {
            // Lets a test make MediaRecorder.start throw, so the error path after the recorder is
            // prepared can be reached.
            if (fails) {
                throw new RuntimeException("start failed");
            }
            super.start();
        }
    }

    static String url(long songId) {
        // For example, song 101 becomes "/media/101.mp4" on the local server port; the URL must
        // match the one the player is given for that song.
        return "http://localhost:" + com.evrorix.kbox.Config.Server.PORT + "/media/" + songId + ".mp4";
    }

    static void idle(int seconds) {
        // idleFor runs every main-looper task that falls due within the span, including delayed
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static VideoView video(Activity media) {
        return (VideoView) media.findViewById(R.id.mediaVideoView);
    }

    /** Taps a song of the list and plays it with the host's player, its stream lasting the given time. */
    static MediaActivity_ play(Activity list, int row, long songId, int durationMs) throws Exception {
        GridView grid = CatalogueTest.songs(list);
        // Waits until the grid has more than row items, so the tap below lands on a real song.
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > row);
        grid.performItemClick(null, row, 0);
        MediaActivity_ media = StandIn.next(list, MediaActivity_.class);
        // Registered before the surface is shown, so the player knows the stream's length.
        PlayerHost.media(url(songId), durationMs);
        // The media activity may finish instead of playing, for example when playback is refused,
        // and the wait ends in that case too.
        StandIn.waitFor(() -> video(media).getVisibility() == View.VISIBLE || media.isFinishing());
        PlayerHost.showSurface(video(media));
        StandIn.waitFor(() -> video(media).isPlaying() || media.isFinishing());
        return media;
    }

    static MediaFragment fragment(Activity media) {
        return (MediaFragment) ((MediaActivity_) media).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void aSongPlaysFromTheAnswersUrlAndClosesAtTheEnd() throws Exception {
        RootActivity root = CatalogueTest.section(2);
        // The stream lasts 8 seconds, so after 9 more seconds playback has ended and the activity
        // finishes.
        MediaActivity_ media = play(root, 0, 101, 8000);
        assertTrue(video(media).isPlaying());
        idle(9);
        assertTrue(media.isFinishing());
    }

    @Test
    public void aPreviewCountsDownOffersTheFullVersionAndStopsAtThirtySeconds() throws Exception {
        RootActivity root = CatalogueTest.section(2);
        // Row 1 opens as a preview, which shows the preview container.
        MediaActivity_ media = play(root, 1, 102, 120000);
        assertTrue(media.findViewById(R.id.mediaPreviewContainer).isShown());
        idle(10);
        // After 10 seconds the label reads 20, the seconds left of a 30-second preview.
        assertEquals(media.getString(R.string.media_preview_label, 20L), ((TextView) media.findViewById(R.id.mediaPreviewLabel)).getText().toString());

        // The full-version button opens the benefits dialog and pauses the video; the negative
        // button resumes it.
        media.findViewById(R.id.mediaFullBtn).performClick();
        StandIn.waitFor(() -> media.getSupportFragmentManager().findFragmentByTag(BenefitsFragment.class.getName()) != null);
        assertFalse(video(media).isPlaying());
        AlertDialog dialog = (AlertDialog) ((DialogFragment) media.getSupportFragmentManager().findFragmentByTag(BenefitsFragment.class.getName())).getDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.waitFor(() -> video(media).isPlaying());

        // 10 seconds before the pause and 21 after make 31, past the 30-second limit, so the
        // preview stops and the activity finishes.
        idle(21);
        assertTrue(media.isFinishing());
        assertTrue(App.getInstance(media).getAppUser().isNew());
    }

    @Test
    public void subscribingFromTheBenefitsOpensSubscriptionsEvenThroughASongList() throws Exception {
        RootActivity root = CatalogueTest.section(4);
        StandIn.waitFor(() -> ((android.widget.ListView) root.findViewById(R.id.artistsListView)).getCount() > 0);
        ((android.widget.ListView) root.findViewById(R.id.artistsListView)).performItemClick(null, 0, 0);
        SongsActivity songs = StandIn.next(root, SongsActivity.class);
        MediaActivity_ media = play(songs, 0, 101, 120000);
        media.findViewById(R.id.mediaFullBtn).performClick();
        StandIn.waitFor(() -> media.getSupportFragmentManager().findFragmentByTag(BenefitsFragment.class.getName()) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) media.getSupportFragmentManager().findFragmentByTag(BenefitsFragment.class.getName())).getDialog();
        // The positive button closes the player with result code 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(media::isFinishing);
        assertEquals(1, shadowOf(media).getResultCode());

        // Robolectric does not hand results back along the chain, so result 1 is passed by hand:
        // SongsActivity then finishes with the same code.
        shadowOf(songs).receiveResult(shadowOf(songs).getNextStartedActivityForResult().intent, 1, new Intent());
        assertTrue(songs.isFinishing());
        assertEquals(1, shadowOf(songs).getResultCode());
        // Given result 1, the root shows the subscriptions fragment and marks section 1 as active.
        shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivityForResult().intent, 1, new Intent());
        StandIn.waitFor(() -> root.getContent() instanceof SubscriptionsFragment);
        assertEquals(1, root.getActiveSection());
    }

    @Test
    public void aSessionPastTheDeviceLimitIsRefusedPlayback() throws Exception {
        StandIn.register("many@example.com");
        // Three logins posted straight to the server use up sessions before the app logs in
        // itself.
        for (int i = 0; i < 3; i++) {
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("mail", "many@example.com"));
            form.add(new BasicNameValuePair("password", "secret1"));
            StandIn.post("/users/login.json", form);
        }
        RootActivity root = StandIn.loggedIn("many@example.com", 0, 2);
        MediaActivity_ media = play(root, 0, 101, 120000);
        // The extra session is refused: the player finishes at once and shows the device-limit
        // toast.
        assertTrue(media.isFinishing());
        assertEquals(media.getString(R.string.media_max_devices_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullPlayShowsTheTopBarAndRecordsOnlyThen() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera and a low-quality camcorder profile are registered so that the recording
        // code finds both.
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                192000, 15, 320, 240, MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1));

        RootActivity guest = CatalogueTest.section(2);
        MediaActivity_ preview = play(guest, 0, 101, 120000);
        // In a guest's preview, tapping capture creates no recording.
        preview.findViewById(R.id.mediaTopbarCaptureBtn).performClick();
        idle(1);
        assertEquals(0, recordings(preview).size());

        RootActivity root = StandIn.loggedIn("singer@example.com", 1, 2);
        MediaActivity_ media = play(root, 2, 103, 120000);
        // A full play shows no preview container, and showing the controller brings up the top bar
        // with the capture controls.
        assertFalse(media.findViewById(R.id.mediaPreviewContainer).isShown());
        fragment(media).getMediaController().show();
        assertTrue(media.findViewById(R.id.mediaTopbarContainer).isShown());
        assertTrue(media.findViewById(R.id.mediaTopbarCaptureContainer).isShown());
        idle(1);

        // The first tap starts recording: it adds one Video row named after the song, and the
        // recorder writes to that row's file.
        media.findViewById(R.id.mediaTopbarCaptureBtn).performClick();
        idle(1);
        List<Video> rows = recordings(media);
        assertEquals(1, rows.size());
        assertEquals("Corazón de Arena", rows.get(0).getName());
        assertEquals(VideoDataSource.getFile(rows.get(0)).getAbsolutePath(),
                shadowOf(fragment(media).getMediaRecorder()).getOutputPath());
        // The second tap stops and releases the recorder and keeps the row.
        media.findViewById(R.id.mediaTopbarCaptureBtn).performClick();
        assertNull(fragment(media).getMediaRecorder());
        assertEquals(1, recordings(media).size());

        // When start fails, both the recorder and the camera are released.
        FailingRecorder.fails = true;
        media.findViewById(R.id.mediaTopbarCaptureBtn).performClick();
        idle(1);
        FailingRecorder.fails = false;
        assertNull(fragment(media).getMediaRecorder());
        assertNull(fragment(media).getCamera());

        // When the camera cannot be opened, a toast says the camera is locked and no recorder is
        // kept.
        BusyCamera.busy = true;
        media.findViewById(R.id.mediaTopbarCaptureBtn).performClick();
        idle(1);
        BusyCamera.busy = false;
        assertEquals(media.getString(R.string.camera_lock_error), ShadowToast.getTextOfLatestToast());
        assertNull(fragment(media).getMediaRecorder());
    }

    static List<Video> recordings(Activity activity) {
        // The data source is opened before the read and closed after it.
        VideoDataSource dao = new VideoDataSource(activity);
        dao.open();
        List<Video> rows = dao.getData();
        dao.close();
        return rows;
    }

    @Test
    public void sharingGoesToTheSignInStandIn() throws Exception {
        RootActivity root = StandIn.loggedIn("share@example.com", 1, 2);
        MediaActivity_ media = play(root, 0, 101, 120000);
        // Before the sign-in library's LoginManager has logged in, the share button only shows an
        // error toast.
        media.findViewById(R.id.mediaTopbarFacebookBtn).performClick();
        assertEquals(media.getString(R.string.media_facebook_error_msg), ShadowToast.getTextOfLatestToast());

        LoginManager.getInstance().logIn();
        media.findViewById(R.id.mediaTopbarFacebookBtn).performClick();
        assertEquals(media.getString(R.string.media_facebook_success_msg), ShadowToast.getTextOfLatestToast());
        // The last shared content is titled with the song name and artist joined by " - ".
        ShareLinkContent shared = (ShareLinkContent) ShareDialog.SHARED.get(ShareDialog.SHARED.size() - 1);
        assertEquals("Summer Lights - Luna Ferrer", shared.getContentTitle());
    }

    static MediaActivity_ playlist(RootActivity root, int position) throws Exception {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) root.findViewById(R.id.playlistsList);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The same measure and layout as in the catalogue test, so the RecyclerView has children
        // to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(position).performClick();
        return StandIn.next(root, MediaActivity_.class);
    }

    @Test
    public void aPlaylistPlaysInOrderMovesBothWaysAndClosesAfterTheLast() throws Exception {
        RootActivity root = CatalogueTest.section(3);
        for (long id : new long[]{101, 105, 109}) {
            // Each of the three songs lasts 5 seconds.
            PlayerHost.media(url(id), 5000);
        }
        MediaActivity_ media = playlist(root, 0);
        StandIn.waitFor(() -> video(media).getVisibility() == View.VISIBLE);
        PlayerHost.showSurface(video(media));
        StandIn.waitFor(() -> video(media).isPlaying());
        MediaFragment fragment = fragment(media);
        assertEquals(101, fragment.getSong().getId());
        assertNotNull(fragment.getMediaController().mPrevButton);

        // Previous on the first song stays on it; next then previous moves 101, 105, 101.
        fragment.mediaControllerNavPrev();
        assertEquals(101, fragment.getSong().getId());
        fragment.mediaControllerNavNext();
        assertEquals(105, fragment.getSong().getId());
        fragment.mediaControllerNavPrev();
        assertEquals(101, fragment.getSong().getId());

        // Each 6-second idle passes the end of a 5-second song and moves to the next: 105, then
        // 109.
        idle(6);
        assertEquals(105, fragment.getSong().getId());
        idle(6);
        assertEquals(109, fragment.getSong().getId());
        // Next on the last song stays on it and does not close the player; only the end of its
        // stream does.
        fragment.mediaControllerNavNext();
        assertEquals(109, fragment.getSong().getId());
        assertFalse(media.isFinishing());
        idle(6);
        assertTrue(media.isFinishing());
    }

    @Test
    public void anEmptyPlaylistSaysSoAndCloses() throws Exception {
        RootActivity root = CatalogueTest.section(3);
        // Item 2 is the empty playlist; the player shows a toast and finishes.
        MediaActivity_ media = playlist(root, 2);
        StandIn.waitFor(media::isFinishing);
        assertEquals(media.getString(R.string.playlist_songs_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void castingPlaysOnTheDeviceUntilTheEndAndADisconnectComesBackHere() throws Exception {
        RootActivity root = StandIn.loggedIn("cast@example.com", 1, 2);
        // The router is read only after the songs fragment has set up its own MediaRouter.
        StandIn.waitFor(() -> ((SongsFragment) root.getContent()).getMediaRouter() != null);
        MediaRouter router = MediaRouter.getInstance(root);
        // Selecting route 1 casts the next playback; the cast legend shows that route's name.
        router.getRoutes().get(1).select();

        PlayerHost.media(url(104), 6000);
        CatalogueTest.songs(root).performItemClick(null, 3, 0);
        MediaActivity_ media = StandIn.next(root, MediaActivity_.class);
        StandIn.waitFor(() -> media.findViewById(R.id.mediaCastMediaController).isShown());
        assertEquals(media.getString(R.string.media_cast_legend, "Living room TV"),
                ((TextView) media.findViewById(R.id.mediaCastLegend)).getText().toString());
        assertFalse(video(media).isShown());
        idle(2);
        // After 2 seconds the total time shows 00:06, from the 6000 ms stream.
        assertEquals("00:06", ((TextView) media.findViewById(R.id.time)).getText().toString());
        String beforeFailure = ((TextView) media.findViewById(R.id.time_current)).getText().toString();
        // While the flag is set, pause fails, and the current time keeps moving once the flag is
        // cleared.
        RemoteMediaPlayer.failing = true;
        media.findViewById(R.id.pause).performClick();
        StandIn.waitFor(() -> true);
        RemoteMediaPlayer.failing = false;
        idle(1);
        assertNotEquals(beforeFailure, ((TextView) media.findViewById(R.id.time_current)).getText().toString());
        // A working pause freezes the current time: it reads the same after 2 more seconds.
        media.findViewById(R.id.pause).performClick();
        idle(3);
        String paused = ((TextView) media.findViewById(R.id.time_current)).getText().toString();
        idle(2);
        assertEquals(paused, ((TextView) media.findViewById(R.id.time_current)).getText().toString());
        // A disconnect brings back the local video and hides the cast controls.
        fragment(media).onClientDisconnect();
        assertTrue(video(media).isShown());
        assertFalse(media.findViewById(R.id.mediaCastContainer).isShown());

        router.getRoutes().get(1).select();
        CatalogueTest.songs(root).performItemClick(null, 3, 0);
        MediaActivity_ again = StandIn.next(root, MediaActivity_.class);
        StandIn.waitFor(() -> again.findViewById(R.id.mediaCastMediaController).isShown());
        // The 6-second stream is over after 8 seconds, so the cast player finishes.
        idle(8);
        assertTrue(again.isFinishing());

        CatalogueTest.songs(root).performItemClick(null, 3, 0);
        MediaActivity_ taken = StandIn.next(root, MediaActivity_.class);
        StandIn.waitFor(() -> taken.findViewById(R.id.mediaCastMediaController).isShown());
        // Ending the cast application also falls back to the local video.
        Cast.CastApi.endApplication(fragment(taken).getGoogleApiClient());
        assertTrue(video(taken).isShown());

        SongsFragment songs = (SongsFragment) root.getContent();
        // Leaving the songs section must unregister the fragment's router callback; the router's
        // private callbacks list is read through reflection to check it.
        StandIn.open(root, 4);
        Field callbacks = MediaRouter.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        assertFalse(((List<?>) callbacks.get(router)).contains(songs.getMediaRouterCallback()));
    }
}
