/*
 * Hosts the app's main screen, where each navigation drawer position is mapped to a root fragment
 * that replaces whatever fills the container. The selected position and the content fragment are
 * saved under "fragment_section" and "fragment_content" and read back in onCreate, so a recreated
 * activity keeps its section. Drawer picks and reloadSection both reach
 * showNavigationDrawerSection, which empties the back stack first. A child activity finishing with
 * result code 1 instead swaps in the subscriptions section and keeps the stack.
 * PlaceholderFragment reports its section number back through onSectionAttached, which sets the
 * title from the drawer item array.
 */
package com.evrorix.kbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evrorix.kbox.R;
import com.evrorix.kbox.dao.SongNavigationDataSource;
import com.evrorix.kbox.fragment.NavigationDrawerFragment;
import com.evrorix.kbox.fragment.SessionFragment;
import com.evrorix.kbox.fragment.root.ArtistsFragment;
import com.evrorix.kbox.fragment.root.BaseFragment;
import com.evrorix.kbox.fragment.root.CategoriesFragment;
import com.evrorix.kbox.fragment.root.HelpFragment;
import com.evrorix.kbox.fragment.root.MyVideosFragment;
import com.evrorix.kbox.fragment.root.PlaylistsFragment;
import com.evrorix.kbox.fragment.root.PlaylistsFragment_;
import com.evrorix.kbox.fragment.root.ProfileFragment;
import com.evrorix.kbox.fragment.root.SongsFragment;
import com.evrorix.kbox.fragment.root.SubscriptionsFragment;
import com.evrorix.kbox.model.SongNavigation;

/**
 * Esta clase muestra el fragmento correspondiente dependiendo
 * de la sección seleccionada.
 */
public class RootActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * The Bundle handed to onCreate, kept for getSavedInstanceState; it is null on a first launch.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Both restore steps only read the Bundle. With no saved state they see an empty Bundle,
        // which gives section -1 and a null content fragment.
        initActiveSection( savedInstanceState );

        initContent( savedInstanceState );

        setSavedInstanceState( savedInstanceState );

        setContentView( R.layout.activity_root );

        // The drawer fragment comes from the activity_root layout, so it can only be looked up
        // after setContentView has inflated that layout.
        mNavigationDrawerFragment =
                (NavigationDrawerFragment) getSupportFragmentManager()
                        .findFragmentById( R.id.navigation_drawer );

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        initQueueFragment( savedInstanceState );

        clearActivityStack();
    }

    private void initActiveSection( Bundle savedInstanceState ) {
        Bundle inputState;
        int savedSection;

        // getInt on the empty Bundle falls back to -1, the value reloadSection treats as no active
        // section.
        inputState = ( savedInstanceState == null )? new Bundle(): savedInstanceState;

        savedSection =
                inputState.getInt( "fragment_section", -1 );

        setActiveSection( savedSection );
    }

    private void initContent( Bundle savedInstanceState ) {
        Fragment fragment;
        Bundle inputState;

        // With an empty Bundle the "fragment_content" key is absent, so getFragment returns null
        // and setContent receives null.
        inputState = ( savedInstanceState == null )? new Bundle(): savedInstanceState;

        fragment =
                getSupportFragmentManager()
                        .getFragment( inputState, "fragment_content" );

        setContent( fragment );
    }

    /**
     * Reinicia la sección.
     */
    public void reloadSection() {
        int position;

        // Rebuilds the current section from scratch. A stored -1 means no section was known, and
        // then nothing is shown.
        position = getActiveSection();

        if( ( position != -1 ) ) {
            showRootSection( position, true );
        }
    }

    /**
     * Recarga la información del menú lateral.
     */
    public void reloadDrawerListView() {
        if( mNavigationDrawerFragment != null ) {
            mNavigationDrawerFragment.loadNavigationItems();
        }
    }

    /**
     * Muestra la sección correspondiente.
     *
     * @param position la posición que necesita ser mostrada.
     * @param forceShow indica si la sección debe volverse a recargar.
     */
    public void showRootSection( int position, boolean forceShow ) {
        boolean shouldShowSection;

        // forceShow true always shows the section. false shows it only when getContent returns
        // null, as after a first start with nothing restored.
        shouldShowSection = forceShow;

        if( !shouldShowSection ) {
            // Ignore forceShow value if no fragment is active.
            shouldShowSection = this.getContent() == null;
        }

        if( shouldShowSection ) {
            onNavigationDrawerItemSelected( position );
        }
    }

    @Override
    public void onNavigationDrawerItemSelected( int position ) {
        showNavigationDrawerSection( position, true );
    }

    /**
     * Builds a new root fragment for the position, optionally empties the back stack, replaces the
     * container content and records the position as the active section. An unknown position falls
     * to ProfileFragment, but the raw position is still stored, so position 42 shows the profile
     * and a later reloadSection passes 42 again.
     */
    public void showNavigationDrawerSection( int position,
                                             boolean clearBackStack ) {
        Fragment fragment = null;
        Bundle sessionArguments;

        FragmentManager fragmentManager = this.getSupportFragmentManager();

        switch( position ) {
            case ProfileFragment.SECTION:
                fragment = new ProfileFragment();
                break;
            case SubscriptionsFragment.SECTION:
                fragment = new SubscriptionsFragment();
                break;
            case SongsFragment.SECTION:
                fragment = new SongsFragment();
                break;
            case PlaylistsFragment.SECTION:
                fragment = new PlaylistsFragment_();
                break;
            case ArtistsFragment.SECTION:
                fragment = new ArtistsFragment();
                break;
            case CategoriesFragment.SECTION:
                fragment = new CategoriesFragment();
                break;
            case SongsFragment.FAVORITES_SECTION:
                SongNavigation selectedElement;
                // The favourites section reuses SongsFragment. The favourites SongNavigation
                // element is turned into fragment arguments, which the plain SongsFragment.SECTION
                // case leaves unset.
                selectedElement = new SongNavigation();
                selectedElement =
                        SongNavigationDataSource.getFavoritesElement( selectedElement );
                sessionArguments = new Bundle();
                sessionArguments =
                        SongNavigationDataSource.getBundle( selectedElement,
                                sessionArguments );
                fragment = new SongsFragment();
                fragment.setArguments( sessionArguments );

                break;
            case MyVideosFragment.SECTION:
                fragment = new MyVideosFragment();
                break;
            case HelpFragment.SECTION:
                fragment = new HelpFragment();
                break;
            default:
                fragment = new ProfileFragment();
                break;
        }

        // Drawer picks pass true; the result-code path in onActivityResult passes false to keep
        // existing entries.
        if( clearBackStack ) {
            this.clearBackStack();
        }

        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();

        // replace is not followed by addToBackStack, so Back does not return to the previous
        // section.
        fragmentTransaction.replace(R.id.container, fragment);

        // commit only schedules the transaction, so the new fragment is attached later on the main
        // thread, while the active section below is updated at once.
        fragmentTransaction.commit();

        this.setActiveSection( position );
    }

    /**
     * Limpia el stack de fragmentos.
     */
    public void clearBackStack() {
        // popBackStack is asynchronous; a null name with POP_BACK_STACK_INCLUSIVE pops every entry
        // down to the bottom of the stack.
        BaseFragment.invalidateStack();

        this.getSupportFragmentManager().
                popBackStack( null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
    }

    /**
     * Remplaza el fragmento actual agregando el callback de login a los argumentos.
     *
     * @param signUpData el bundle al cual se agrega el callback de login.
     * @param identifier el identificador usado al remplazar el fragmento.
     * @param fragment el fragmento a mostrar.
     * @param loginFragmentCallback el callback de login.
     */
    public void replaceFragmentLogin( Bundle signUpData,
                                      String identifier,
                                      Fragment fragment,
                                      int loginFragmentCallback ) {
        // Writes into the caller's Bundle, so signUpData must be non-null and keeps the callback
        // key afterwards. The same Bundle then goes on to replaceFragment.
        signUpData.putInt( SessionFragment.CALLBACK_NAME,
                loginFragmentCallback);

        this.replaceFragment(signUpData, identifier, fragment);
    }

    public void onSectionAttached( int number ) {
        String title;
        String[] navigationDrawerItemsArray;

        navigationDrawerItemsArray =
                getResources().getStringArray( R.array.navigation_drawer_items );
        // number is used directly as the array index, so a value outside navigation_drawer_items
        // throws ArrayIndexOutOfBoundsException.
        title = navigationDrawerItemsArray[ number ];

        setmTitle( title );
    }

    public void restoreActionBar() {
        super.restoreActionBar();

        // Standard navigation mode.
        getSupportActionBar()
                .setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Switches on resultCode, not requestCode, so any child started for a result that finishes
        // with code 1 ends up here, including SongsActivity through dismissView.
        switch( resultCode ) {
            // Result code 1 from a child activity switches to the subscriptions section without
            // clearing the back stack.
            case 1:
                this.showNavigationDrawerSection(SubscriptionsFragment.SECTION, false);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        boolean optionsMenuCreated;

        if( !mNavigationDrawerFragment.isDrawerOpen() ) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.root, menu);
            restoreActionBar();

            optionsMenuCreated = true;
        } else {
            optionsMenuCreated = super.onCreateOptionsMenu( menu );
        }

        return optionsMenuCreated;
    }

    public boolean onOptionsItemSelected( MenuItem item ) {
        return super.onOptionsItemSelected( item );
    }

    protected void onSaveInstanceState( Bundle outState ) {
        // putFragment throws IllegalStateException when the fragment is not currently in this
        // FragmentManager. The exception is caught so that the section below is still written.
        if ( this.getContent() != null ) {
            try {
                this.getSupportFragmentManager().
                        putFragment( outState,
                                "fragment_content",
                                this.getContent() );
            } catch ( IllegalStateException exception ) {
                exception.printStackTrace();
            }

        }

        // Written even when it is -1, and read back by initActiveSection.
        outState.putInt( "fragment_section", getActiveSection() );

        super.onSaveInstanceState( outState );
    }

    public Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    public void setSavedInstanceState(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            // The section number travels in the arguments Bundle so it survives fragment
            // re-creation; onAttach reads it back.
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework re-instantiates fragments through a public no-argument constructor.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_root, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // Requires the host to be a RootActivity and the arguments to have been set by
            // newInstance; otherwise the cast or getArguments().getInt fails.
            super.onAttach(activity);
            ((RootActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

}
