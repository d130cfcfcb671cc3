/*
 * Robolectric tests that drive a RootActivity through its views, with PlayerHost installed as a
 * shadow for every test in the class. The first test queues songs from the catalogue menu, then
 * removes and clears them, checking the queue panel, the database and a freshly built activity.
 * The others make recordings with record(), which writes a database row and a matching empty file.
 * They then check the My Videos grid order, deletion that succeeds and fails, playback to the end
 * and the error shown for a missing file. The helpers queue, confirm and videos look views up
 * again on each call, so they must run after the activity or dialog they read exists.
 */
package com.evrorix.kbox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrorix.kbox.PlayerHost;
import com.evrorix.kbox.R;
import com.evrorix.kbox.StandIn;
import com.evrorix.kbox.activity.LocalMediaAcitivity;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.dao.QueueElementDataSource;
import com.evrorix.kbox.dao.VideoDataSource;
import com.evrorix.kbox.fragment.QueueFragment;
import com.evrorix.kbox.fragment.root.MyVideosFragment;
import com.evrorix.kbox.model.QueueSong;
import com.evrorix.kbox.model.Song;
import com.evrorix.kbox.model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerHost.class)
public class QueueAndVideosTest {

    /**
     * Casts whatever fragment sits in the queue container, so a different fragment there fails the
     * test with a ClassCastException rather than returning null.
     */
    private static QueueFragment queue(RootActivity root) {
        return (QueueFragment) root.getSupportFragmentManager().findFragmentById(R.id.queue_container);
    }

    /**
     * Presses the positive button of the most recently shown dialog, so it must follow the click
     * that opens that dialog or it acts on an older one.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void songsAddedFromTheMenuFillTheQueuePanelWhichRemovesClearsAndSurvives() throws Exception {
        RootActivity root = StandIn.loggedIn("queue@example.com", 0, 2);
        View panel = root.findViewById(R.id.queue_container).findViewById(R.id.queueStatusContainer);
        GridView grid = CatalogueTest.songs(root);
        StandIn.waitFor(CatalogueTest.counts(grid.getAdapter(), 10));
        // The queue panel stays hidden while nothing is queued.
        assertFalse(panel.isShown());

        // Song 3 is chosen twice, and the list later holds three rows, so a repeated song is
        // queued again rather than merged; the third row carries position 3.
        CatalogueTest.chooseFromSongMenu(root, 3, 1);
        CatalogueTest.chooseFromSongMenu(root, 1, 1);
        CatalogueTest.chooseFromSongMenu(root, 3, 1);
        StandIn.waitFor(panel::isShown);
        assertEquals("River of Stars", ((TextView) root.findViewById(R.id.queueSongName)).getText().toString());
        queue(root).getImageLoader().load();
        queue(root).getImageLoader().load();
        PlaybackTest.idle(1);
        ListView list = (ListView) root.findViewById(R.id.queueListView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, ((QueueSong) list.getAdapter().getItem(2)).getPosition());

        // Tapping the collapsed panel gives the queue wrapper a non-zero height, which is how the
        // test sees that it expanded.
        panel.performClick();
        assertTrue(root.findViewById(R.id.queueWrapper).getLayoutParams().height > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.queueMenuTrigger).performClick();
        // A bare menu item with id 0 is handed straight to the fragment after row 0's trigger is
        // clicked; the count dropping to 2 and the header moving on to the next song show that id
        // 0 removes that row.
        queue(root).onMenuItemClick(new MenuBuilder(root).add(0, 0, 0, ""));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Paper Moon Avenue", ((TextView) root.findViewById(R.id.queueSongName)).getText().toString());
        // A QueueSong built here with only position 1 set is expected to fail removal and surface
        // the queue_remove_error toast.
        QueueSong gone = new QueueSong();
        gone.setPosition(1);
        queue(root).deleteSong(gone);
        assertEquals(root.getString(R.string.queue_remove_error), ShadowToast.getTextOfLatestToast());

        // A second RootActivity is built on the same application data, so the two remaining rows
        // must come back from storage, not from the first activity's memory.
        RootActivity restarted = Robolectric.buildActivity(RootActivity.class).setup().visible().get();
        StandIn.waitFor(() -> ((ListView) restarted.findViewById(R.id.queueListView)).getAdapter() != null);
        assertEquals(2, ((ListView) restarted.findViewById(R.id.queueListView)).getAdapter().getCount());

        // The header button inside the queue container clears the queue once the confirmation
        // dialog is accepted, hiding the panel again.
        restarted.findViewById(R.id.queue_container).findViewById(R.id.header_btn).performClick();
        confirm();
        StandIn.waitFor(() -> true);
        assertFalse(restarted.findViewById(R.id.queue_container).findViewById(R.id.queueStatusContainer).isShown());
        // The database is read directly to prove the clear reached storage and not only the list.
        QueueElementDataSource dao = new QueueElementDataSource(root);
        dao.open();
        assertEquals(0, dao.getData().size());
        dao.close();
    }

    /**
     * Creates a Video row for a song of the given name and an empty file at its path;
     * createNewFile returns false when the file already exists, so the assertion fails on a
     * leftover file.
     */
    private static Video record(RootActivity root, String name) throws Exception {
        Song song = new Song();
        song.setName(name);
        song.setArtistName("Aurora Band");
        VideoDataSource dao = new VideoDataSource(root);
        dao.open();
        Video video = dao.generateElement(song);
        dao.close();
        assertTrue(VideoDataSource.getFile(video).createNewFile());
        // Keeps successive recordings apart in time; the newest-first check relies on the second
        // recording sorting ahead of the first.
        Thread.sleep(5);
        return video;
    }

    private static GridView videos(RootActivity root) {
        return (GridView) root.findViewById(R.id.myVideosGridView);
    }

    @Test
    public void myVideosListsRecordingsNewestFirstAndDeletesThem() throws Exception {
        RootActivity root = CatalogueTest.section(7);
        // With no recordings yet, the empty label is shown.
        StandIn.waitFor(() -> root.findViewById(R.id.myVideosEmptyLabel).isShown());

        Video first = record(root, "Golden Hour");
        record(root, "Neon Heart");
        // Section 7 is opened again so the grid reloads and sees the two new rows.
        StandIn.open(root, 7);
        StandIn.waitFor(() -> videos(root).getAdapter() != null && videos(root).getAdapter().getCount() == 2);
        View newest = videos(root).getAdapter().getView(0, null, videos(root));
        assertEquals("Neon Heart", ((TextView) newest.findViewById(R.id.videoName)).getText().toString());
        assertEquals("Aurora Band", ((TextView) newest.findViewById(R.id.videoArtistName)).getText().toString());

        // Position 1 is the older recording, Golden Hour, so its file must be gone after a
        // confirmed delete.
        View oldest = videos(root).getAdapter().getView(1, null, videos(root));
        oldest.findViewById(R.id.videoMenuTrigger).performClick();
        ((MyVideosFragment) root.getContent()).onMenuItemClick(new MenuBuilder(root).add(0, 0, 0, ""));
        confirm();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(root.getString(R.string.my_videos_delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(VideoDataSource.getFile(first).exists());
        StandIn.waitFor(() -> videos(root).getAdapter() != null && videos(root).getAdapter().getCount() == 1);

        File stuck = VideoDataSource.getFile((Video) videos(root).getAdapter().getItem(0));
        // The remaining recording's file is replaced by a directory holding a file, so deleting it
        // fails and the error toast is expected.
        assertTrue(stuck.delete() && stuck.mkdir() && new File(stuck, "keep").createNewFile());
        videos(root).getAdapter().getView(0, null, videos(root)).findViewById(R.id.videoMenuTrigger).performClick();
        ((MyVideosFragment) root.getContent()).onMenuItemClick(new MenuBuilder(root).add(0, 0, 0, ""));
        // Clearing the toast record first makes the wait below see only the new toast, not the
        // earlier success toast.
        ShadowToast.reset();
        confirm();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(root.getString(R.string.my_videos_delete_error), ShadowToast.getTextOfLatestToast());

        // AsyncTask work is collected instead of run, so the loads started by opening section 7
        // and then section 2 are still pending after the screen has moved on; running them
        // afterwards has no assertion and only has to finish without throwing.
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        StandIn.open(root, 7);
        StandIn.open(root, 2);
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
    }

    @Test
    public void aRecordingPlaysToTheEndAndAMissingFileShowsTheError() throws Exception {
        RootActivity root = CatalogueTest.section(7);
        Video video = record(root, "Slow Rain");
        Video missing = record(root, "Blue Harbor");
        // The second recording's file is deleted while its row stays, and the grid still counts
        // two entries, so the list follows the database rather than the files.
        assertTrue(VideoDataSource.getFile(missing).delete());
        StandIn.open(root, 7);
        StandIn.waitFor(() -> videos(root).getAdapter() != null && videos(root).getAdapter().getCount() == 2);

        PlayerHost.media(VideoDataSource.getFile(video).getAbsolutePath(), 4000);
        // In newest-first order, position 1 is Slow Rain, whose file exists; position 0 is Blue
        // Harbor, whose file was deleted.
        videos(root).performItemClick(null, 1, 0);
        LocalMediaAcitivity player = StandIn.next(root, LocalMediaAcitivity.class);
        VideoView view = (VideoView) player.findViewById(R.id.localMediaVideoView);
        PlayerHost.showSurface(view);
        StandIn.waitFor(view::isPlaying);
        PlaybackTest.idle(5);
        // After playback runs to the end, the player activity finishes by itself.
        assertTrue(player.isFinishing());

        videos(root).performItemClick(null, 0, 0);
        LocalMediaAcitivity broken = StandIn.next(root, LocalMediaAcitivity.class);
        PlayerHost.showSurface((VideoView) broken.findViewById(R.id.localMediaVideoView));
        StandIn.waitFor(() -> true);
        // A missing file shows the inline error view, with no alert dialog, and leaves the player
        // activity open.
        assertTrue(broken.findViewById(R.id.localMediaErrorView).isShown());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(broken.isFinishing());
    }
}
