/*
 * Shows either the login or the register fragment, chosen by the int extra "session_view" of the
 * starting Intent (VIEW_LOGIN or VIEW_REGISTER). The choice is made only on a fresh start; when
 * the activity is recreated with saved state, no fragment is added.
 */
package com.evrorix.kbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrorix.kbox.R;
import com.evrorix.kbox.fragment.LoginFragment;
import com.evrorix.kbox.fragment.RegisterFragment;

public class SessionActivity
    extends BaseActivity {

    public static final int VIEW_LOGIN = 0;

    public static final int VIEW_REGISTER = 1;

    public static final String INTENT_VIEW_KEY = "session_view";

    private int activityView;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_session );

        init( savedInstanceState );
    }

    private void init( Bundle savedInstanceState ) {
        Intent intent;

        // On recreation the fragment manager restores the fragment added earlier, so adding it
        // again would stack a second copy.
        if( savedInstanceState == null ) {
            intent = this.getIntent();

            this.initActivityView( intent );

            this.initContent();
        }
    }

    private void initActivityView( Intent intent ) {
        Bundle content;
        int result;

        result = VIEW_LOGIN;
        content = intent.getExtras();

        if ( content != null ) {
            // A missing key yields 0, which is VIEW_LOGIN. Null extras keep the same default.
            result = content.getInt( INTENT_VIEW_KEY );
        }

        this.setActivityView( result );
    }

    private void initContent() {
        Fragment fragment = null;

        switch ( this.getActivityView() ) {
            case VIEW_LOGIN:
                fragment = new LoginFragment();
                break;
            case VIEW_REGISTER:
                fragment = new RegisterFragment();
                break;
        }

        // Any view value other than 0 or 1 leaves the container without a fragment.
        if ( fragment != null ) {
            this.addFragment( fragment );
        }
    }

    public int getActivityView() {
        return activityView;
    }

    public void setActivityView( int activityView ) {
        this.activityView = activityView;
    }
}
