/*
 * Initialises the Facebook SDK and closes older activities of the app before choosing the first
 * screen, then sends each button through App to the matching activity.
 */
package com.evrorix.kbox.activity;

import android.os.Bundle;
import android.view.View;

import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.facebook.FacebookSdk;

/**
 * The launcher: goes on to the app with a session; without one, offers to enter as the default
 * user, log in or sign up.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Finishing the rest first means that arriving here again leaves no older screens behind
        // the back button.
        clearActivityStack();
        App app = App.getInstance(this);
        if (app.hasSession()) {
            app.startRootActivity(this);
            // Closing after starting the root keeps back from returning to an empty launcher; the
            // return skips inflating the layout.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.mainEnterBtn).setOnClickListener(this);
        findViewById(R.id.mainLoginBtn).setOnClickListener(this);
        findViewById(R.id.mainRegisterBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        App app = App.getInstance(this);
        int id = v.getId();
        if (id == R.id.mainEnterBtn) {
            app.startRootActivity(this);
        } else if (id == R.id.mainLoginBtn) {
            app.startSessionActivity(this, SessionActivity.VIEW_LOGIN);
        } else {
            app.startSessionActivity(this, SessionActivity.VIEW_REGISTER);
        }
    }
}
