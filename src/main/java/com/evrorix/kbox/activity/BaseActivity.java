package com.evrorix.kbox.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.media.MediaRouter;

import com.evrorix.kbox.R;
import com.evrorix.kbox.fragment.QueueFragment;
import com.evrorix.kbox.model.Song;
import com.evrorix.kbox.util.MediaRouterCallback;

import java.util.ArrayList;

/**
 * Base of the app's activities: the content fragment and drawer section, the action bar title,
 * fragment replacement in the container, the queue panel, and the cast route notifications.
 */
public class BaseActivity extends AppCompatActivity implements MediaRouterCallback.OnMediaRouterDeviceChange {

    /**
     * The app's activities that are alive, oldest first, so clearActivityStack can finish them.
     */
    private static final ArrayList<BaseActivity> ACTIVITIES = new ArrayList<BaseActivity>();

    private Fragment content;
    /**
     * -1 means no section has been chosen yet.
     */
    private int activeSection = -1;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static list keeps the activity until onDestroy, so subclasses must reach
        // super.onDestroy.
        ACTIVITIES.add(this);
        // Starts as the activity's label until updateTitle or setmTitle replaces it.
        mTitle = getTitle().toString();
    }

    @Override
    protected void onDestroy() {
        ACTIVITIES.remove(this);
        super.onDestroy();
    }

    /**
     * Finishes every other activity of the app, so back leaves the app from this one.
     */
    public void clearActivityStack() {
        // Iterates a copy, so the list can change while activities are being finished.
        for (BaseActivity activity : new ArrayList<BaseActivity>(ACTIVITIES)) {
            if (activity != this) {
                activity.finish();
            }
        }
    }

    public void addFragment(Fragment fragment) {
        // No back stack entry, so back does not undo this add.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    /**
     * Replaces the container's fragment; back returns to the one replaced.
     */
    public void replaceFragment(Bundle args, String identifier, Fragment fragment) {
        // Arguments have to be set before the fragment is attached.
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(identifier)
                .commit();
    }

    /**
     * Attaches the queue panel on a fresh start; a recreated activity gets it back from the
     * fragment manager.
     */
    public void initQueueFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.queue_container, new QueueFragment()).commit();
        }
    }

    public void addSongToQueue(Song song) {
        // Nothing happens when no queue panel is attached, as when initQueueFragment was never
        // called.
        QueueFragment queue = (QueueFragment) getSupportFragmentManager().findFragmentById(R.id.queue_container);
        if (queue != null) {
            queue.addSong(song);
        }
    }

    public void updateTitle(String title) {
        mTitle = title;
        // Shows the title at once; setmTitle only stores it for the next restoreActionBar.
        restoreActionBar();
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(mTitle);
        }
    }

    public void setmTitle(String title) {
        this.mTitle = title;
    }

    public Fragment getContent() {
        return content;
    }

    public void setContent(Fragment content) {
        this.content = content;
    }

    public int getActiveSection() {
        return activeSection;
    }

    public void setActiveSection(int activeSection) {
        this.activeSection = activeSection;
    }

    /**
     * The selected route is read when playback starts, so route changes need nothing here.
     */
    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
    }
}
