/*
 * Robolectric tests that drive the catalogue sections of the root activity: the paged songs grid,
 * the artists list, the category tree and the playlists grid. They check paging, search,
 * favourites and navigation between screens. Each test gets a root activity from StandIn, opened
 * on a drawer position, and triggers an action. It then hands a condition to StandIn.waitFor and
 * only asserts after that. The helpers section, counts, songs and name are shared, and HelpTest
 * and PlaybackTest reuse section and songs.
 */
package com.evrorix.kbox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrorix.kbox.R;
import com.evrorix.kbox.StandIn;
import com.evrorix.kbox.activity.MediaActivity;
import com.evrorix.kbox.activity.MediaActivity_;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.activity.SongsActivity;
import com.evrorix.kbox.adapter.view.PlaylistListItemView;
import com.evrorix.kbox.fragment.root.ArtistsFragment;
import com.evrorix.kbox.fragment.root.SongsFragment;
import com.evrorix.kbox.model.Playlist;
import com.evrorix.kbox.model.Song;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /** Enters as the default user and opens a drawer section. */
    static RootActivity section(int position) throws Exception {
        RootActivity root = StandIn.enter();
        StandIn.open(root, position);
        return root;
    }

    /**
     * Returns a condition instead of a boolean so that waitFor can check it again; the adapter's
     * count is read fresh on each call.
     */
    static Callable<Boolean> counts(Adapter adapter, int n) {
        return () -> adapter.getCount() == n;
    }

    static GridView songs(Activity activity) {
        // The cast throws ClassCastException if the view with this id is not a GridView; both
        // RootActivity and SongsActivity are passed in.
        return (GridView) activity.findViewById(R.id.songsGridView);
    }

    static String name(Adapter adapter, int position) {
        // Assumes every adapter item is a Song.
        return ((Song) adapter.getItem(position)).getName();
    }

    @Test
    public void songsPageUntilTheTotalAndSurviveARotationFromTheCache() throws Exception {
        StandIn.start();
        // Built through a controller instead of section() because the test needs the controller to
        // recreate the activity afterwards.
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        RootActivity root = controller.get();
        StandIn.open(root, 2);
        GridView grid = songs(root);
        // The first page holds 10 songs.
        StandIn.waitFor(counts(grid.getAdapter(), 10));
        assertEquals("Summer Lights", name(grid.getAdapter(), 0));
        // A null convertView makes the adapter build a fresh cell, so this image view belongs to a
        // cell that is not attached to the grid.
        ImageView image = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.songImage);
        // Moves the main looper's clock ahead one second so that scheduled work for the image can
        // run.
        PlaybackTest.idle(1);
        StandIn.waitFor(() -> image.getDrawable() != null);
        // Asking for the view at the last position requests the next page: 10 becomes 20, then 20
        // becomes 24, because the last page has only 4 songs.
        for (int loaded : new int[]{20, 24}) {
            grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
            StandIn.waitFor(counts(grid.getAdapter(), loaded));
        }
        // Position 23 is now the last of 24; asking for it again must not change the count,
        // because the navigation reports no more pages.
        grid.getAdapter().getView(23, null, grid);
        StandIn.waitFor(() -> true);
        assertEquals(24, grid.getAdapter().getCount());
        assertFalse(((SongsFragment) root.getContent()).getNavigation().hasMore());

        // The count is checked right after recreation, with no waitFor, so the 24 songs must
        // already be there when the new activity is built.
        controller.recreate();
        assertEquals(24, songs(controller.get()).getAdapter().getCount());
    }

    @Test
    public void searchingNarrowsTheGridAndClosingTheSearchRestoresIt() throws Exception {
        RootActivity root = section(2);
        GridView grid = songs(root);
        StandIn.waitFor(counts(grid.getAdapter(), 10));
        SongsFragment fragment = (SongsFragment) root.getContent();
        // The search is opened before a page request, and the filtered result must still end at
        // exactly one song.
        fragment.getSearchMenuItem().expandActionView();
        fragment.onLastItemRequested();
        fragment.getSearchView().setQuery("caminando", true);
        StandIn.waitFor(counts(grid.getAdapter(), 1));
        assertEquals("Caminando Solo", name(grid.getAdapter(), 0));

        fragment.getSearchView().setQuery("no such song", true);
        // A query with no matches shows the empty label instead of the grid.
        StandIn.waitFor(() -> root.findViewById(R.id.songsEmptyLabel).isShown());

        fragment.getSearchMenuItem().collapseActionView();
        // Collapsing the search brings back the unfiltered first page of 10.
        StandIn.waitFor(counts(grid.getAdapter(), 10));
    }

    /**
     * Opens a song's menu and picks the entry at that index, as the popup's click would.
     */
    static void chooseFromSongMenu(RootActivity root, int row, int index) {
        GridView grid = songs(root);
        View cell = grid.getAdapter().getView(row, null, grid);
        // The trigger is clicked as a user would, then the fragment's handler is called directly
        // with a menu item whose id is the chosen index.
        cell.findViewById(R.id.songMenuTrigger).performClick();
        ((SongsFragment) root.getContent()).onMenuItemClick(new MenuBuilder(root).add(0, index, 0, ""));
    }

    @Test
    public void favouritesAreKeptOnTheServerAndRevertWhenTheCallFails() throws Exception {
        RootActivity guest = section(2);
        StandIn.waitFor(counts(songs(guest).getAdapter(), 10));
        View guestCell = songs(guest).getAdapter().getView(0, null, songs(guest));
        // A guest's cells hide the menu trigger, so guests cannot change favourites.
        assertEquals(View.GONE, guestCell.findViewById(R.id.songMenuTrigger).getVisibility());

        RootActivity root = StandIn.loggedIn("fav@example.com", 0, 2);
        StandIn.waitFor(counts(songs(root).getAdapter(), 10));
        // Index 0 toggles the favourite; rows 0 and 1 are marked, so the server ends up holding
        // two favourites for this user.
        chooseFromSongMenu(root, 0, 0);
        chooseFromSongMenu(root, 1, 0);
        StandIn.waitFor(() -> StandIn.server().findUser("fav@example.com").favorites.size() == 2);
        assertTrue(((Song) songs(root).getAdapter().getItem(0)).isFavorite());

        // While the server is down, toggling row 0 again fails: an error toast appears and the
        // song is still shown as a favourite.
        StandIn.serverDown(true);
        chooseFromSongMenu(root, 0, 0);
        StandIn.waitFor(() -> root.getString(R.string.songs_favorite_update_error).equals(ShadowToast.getTextOfLatestToast()));
        StandIn.serverDown(false);
        assertTrue(((Song) songs(root).getAdapter().getItem(0)).isFavorite());

        // Drawer position 6 lists the two favourites. Unmarking the first leaves one on the server
        // and one in the grid, the song that was row 1.
        StandIn.open(root, 6);
        StandIn.waitFor(counts(songs(root).getAdapter(), 2));
        chooseFromSongMenu(root, 0, 0);
        StandIn.waitFor(() -> StandIn.server().findUser("fav@example.com").favorites.size() == 1);
        assertEquals(1, songs(root).getAdapter().getCount());
        assertEquals("Paper Moon Avenue", name(songs(root).getAdapter(), 0));
    }

    @Test
    public void artistsPageSearchAndOpenTheirSongs() throws Exception {
        RootActivity root = section(4);
        ListView list = (ListView) root.findViewById(R.id.artistsListView);
        ArtistsFragment fragment = (ArtistsFragment) root.getContent();
        // The first page of artists loads, and more pages remain.
        StandIn.waitFor(() -> fragment.getNavigation().getPage() == 1);
        assertTrue(fragment.getNavigation().hasMore());
        // A page request made before the search must not leak into the search result, which has a
        // total of 1.
        fragment.onLastItemRequested();
        fragment.onQueryTextSubmit("clara");
        StandIn.waitFor(() -> fragment.getNavigation().getTotal() == 1);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the only result opens SongsActivity with that artist's two songs.
        list.performItemClick(null, 0, 0);
        SongsActivity songs = StandIn.next(root, SongsActivity.class);
        StandIn.waitFor(counts(songs(songs).getAdapter(), 2));
        for (int i = 0; i < 2; i++) {
            assertEquals("Clara Sol", ((Song) songs(songs).getAdapter().getItem(i)).getArtistName());
        }

        // Collapsing with a null item resets to page 1 of the full list, with more pages again.
        fragment.onMenuItemActionCollapse(null);
        StandIn.waitFor(() -> fragment.getNavigation().getPage() == 1 && fragment.getNavigation().hasMore());
        fragment.onLastItemRequested();
        StandIn.waitFor(() -> fragment.getNavigation().getPage() == 2);
        assertFalse(fragment.getNavigation().hasMore());
        // After page 2 there are no more pages, and index 11 (the twelfth artist) is present.
        assertEquals("Electric Orchard", ((com.evrorix.kbox.model.Artist) list.getAdapter().getItem(11)).getName());
    }

    @Test
    public void categoriesOpenTheirChildrenThenTheSongsOfALeaf() throws Exception {
        RootActivity root = section(5);
        // The top level has 3 categories.
        StandIn.waitFor(() -> ((ListView) root.findViewById(R.id.categoriesListView)).getCount() == 3);
        ((ListView) root.findViewById(R.id.categoriesListView)).performItemClick(null, 0, 0);
        // Row 0 has children: it pushes one back-stack entry showing 2 categories and sets the
        // action bar title to that category.
        StandIn.waitFor(() -> root.getSupportFragmentManager().getBackStackEntryCount() == 1
                && ((ListView) root.findViewById(R.id.categoriesListView)).getCount() == 2);
        assertEquals("Pop", root.getSupportActionBar().getTitle());

        // Back pops to the 3 top-level categories.
        root.onBackPressed();
        StandIn.waitFor(() -> ((ListView) root.findViewById(R.id.categoriesListView)).getCount() == 3);
        ((ListView) root.findViewById(R.id.categoriesListView)).performItemClick(null, 1, 0);
        // Row 1 is a leaf, so tapping it opens a SongsActivity with its 6 songs and titles it
        // after the category.
        SongsActivity songs = StandIn.next(root, SongsActivity.class);
        StandIn.waitFor(counts(songs(songs).getAdapter(), 6));
        assertEquals("Rock", songs.getSupportActionBar().getTitle());
    }

    @Test
    public void playlistsShowInAGridAndOpenThePlayerInPlaylistMode() throws Exception {
        RootActivity root = section(3);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.playlistsList);
        // The adapter holds 3 playlists.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(((GridLayoutManager) list.getLayoutManager()).getSpanCount() >= 1);
        // A RecyclerView has no children until it is measured and laid out; zero specs are
        // unspecified, and a 1000 by 1000 layout is enough to create the first child.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Party classics", ((TextView) list.getChildAt(0).findViewById(R.id.playlistListItemName)).getText().toString());
        ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.playlistListImageView);
        StandIn.waitFor(() -> {
            // The looper is advanced inside the condition, so each check gives the image load
            // another second.
            PlaybackTest.idle(1);
            return image.getDrawable() != null;
        });
        Playlist imageless = new Playlist();
        imageless.setName("No image yet");
        ((PlaylistListItemView) list.getChildAt(0)).bind(imageless);
        assertNull(image.getDrawable());

        list.getChildAt(0).performClick();
        // Clicking the item starts MediaActivity_ with a media-type extra of 1 and an id extra of
        // 1.
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(MediaActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(MediaActivity.MediaType.BundleKey, -1));
        assertEquals(1, intent.getLongExtra("id", -1));
    }
}
