/*
 * Uses a ListView as the drawer's content, fills it from a string array with the signed-in user's
 * full name as the first row, and forwards row clicks to the host activity through
 * NavigationDrawerCallbacks. The host must call setUp once its layout exists, because the drawer
 * layout and toggle stay null until then. setUp casts the activity to AppCompatActivity and
 * RootActivity, and onItemClick casts it to the callback interface, so the host has to be all
 * three.
 */
package com.evrorix.kbox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.RootActivity;
import com.evrorix.kbox.adapter.NavigationItem;
import com.evrorix.kbox.adapter.NavigationItemAdapter;
import com.evrorix.kbox.model.AppUser;

import java.util.ArrayList;

/**
 * The navigation drawer: one row per section of navigation_drawer_items, the first showing the
 * user's name. On a fresh start it opens the first section.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Implemented by the host activity, which shows the section of the chosen row.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * position is the clicked row's index in navigation_drawer_items; row 0 is the user's
         * name.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    private ListView drawerListView;
    /**
     * Null until setUp; until then a row click skips closing the drawer.
     */
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the home button, which the drawer toggle
        // handles.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root element is cast straight to ListView, so the layout's top element must
        // be one.
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(this);
        // Runs after drawerListView is assigned, because loadNavigationItems sets the adapter on
        // it.
        loadNavigationItems();
        return drawerListView;
    }

    /**
     * Rebuilds the rows, so a changed user name shows.
     */
    public void loadNavigationItems() {
        String[] titles = getResources().getStringArray(R.array.navigation_drawer_items);
        AppUser user = App.getInstance(getActivity()).getAppUser();
        // Replaces the first entry of the array returned by getStringArray. A null name or last
        // names is printed as "null" by string concatenation.
        titles[0] = user.getName() + " " + user.getLastNames();
        ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
        for (String title : titles) {
            // Every row uses the same item layout, label view and icon; only the title differs.
            items.add(new NavigationItem(R.layout.fragment_navigation_item, new int[]{R.id.navigationItemLabel},
                    new String[]{title}, R.id.navigationItemIcon, R.drawable.ic_navigation));
        }
        drawerListView.setAdapter(new NavigationItemAdapter(getActivity(), items));
    }

    /**
     * Called by the activity once its layout is set; shows the first section unless a section's
     * fragment was restored.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The same string is used for both the open and the close description.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle's icon to the drawer's current open or closed state.
        drawerToggle.syncState();
        RootActivity activity = (RootActivity) getActivity();
        int section = activity.getActiveSection();
        // getActiveSection gives -1 when no section is active, as on a fresh start, and that falls
        // back to section 0. A restored section, for example 2, is shown again as 2.
        activity.showRootSection(section == -1 ? 0 : section, false);
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, while drawerLayout is still null.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer is closed before the activity is told to switch section.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; any item it does not
        // take goes to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
