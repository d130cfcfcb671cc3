/*
 * Shows a SongsFragment filtered by the artist and/or category described in the starting Intent,
 * or restores the fragment saved under "fragment_content". The fragment is kept in contentFragment
 * so that onSaveInstanceState can store it again. When a child activity returns result code 1,
 * this activity finishes with code 1 as well and passes the result on to whoever started it.
 */
package com.evrorix.kbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrorix.kbox.R;
import com.evrorix.kbox.dao.ArtistDataSource;
import com.evrorix.kbox.dao.CategoryDataSource;
import com.evrorix.kbox.fragment.root.SongsFragment;
import com.evrorix.kbox.model.Artist;
import com.evrorix.kbox.model.Category;

public class SongsActivity extends BaseActivity {

    private Fragment contentFragment;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_songs );

        init( savedInstanceState );
    }

    private void init( Bundle savedInstanceState ) {
        Fragment fragment = null;
        Intent intent;
        Category category;
        Artist artist;
        Bundle sessionArguments;
        String fragmentTag;

        if( savedInstanceState != null ) {
            fragmentTag = "fragment_content";

            fragment =
                    getSupportFragmentManager().
                            getFragment( savedInstanceState, fragmentTag );
        }

        // Also runs when saved state exists but holds no fragment, so a new one is built from the
        // Intent.
        if( fragment == null ) {
            intent = this.getIntent();

            category =
                    CategoryDataSource.getElement( intent );

            artist =
                    ArtistDataSource.getElement( intent );

            fragment = new SongsFragment();

            sessionArguments = new Bundle();

            // Only an artist or category whose isNew() is false adds its data. Both can write into
            // the same Bundle, and with neither the fragment gets an empty Bundle.
            if ( !artist.isNew() ) {
                sessionArguments =
                        ArtistDataSource.getBundle( artist,
                                sessionArguments );
            }

            if ( !category.isNew() ) {
                sessionArguments =
                        CategoryDataSource.getBundle( category,
                                sessionArguments );
            }

            fragment.setArguments( sessionArguments );

            this.getSupportFragmentManager().
                    beginTransaction().
                    add( R.id.container, fragment ).commit();
        }

        initQueueFragment( savedInstanceState );

        setContentFragment( fragment );
    }

    protected void onSaveInstanceState( Bundle outState ) {
        Fragment fragment;

        fragment = this.getContentFragment();

        // Saved under the same key that init reads back on recreation.
        this.getSupportFragmentManager().
                putFragment( outState,
                        "fragment_content",
                        fragment );

        super.onSaveInstanceState( outState );
    }

    /**
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        switch( resultCode ) {
            case 1:
                this.dismissView( 1 );
                break;
        }
    }

    private void dismissView( int resultCode ) {
        Intent intent;

        intent = new Intent();

        // An empty Intent is returned, so only the result code carries information.
        this.setResult( resultCode, intent );

        this.finish();
    }

    public Fragment getContentFragment() {
        return contentFragment;
    }

    public void setContentFragment( Fragment contentFragment ) {
        this.contentFragment = contentFragment;
    }
}
