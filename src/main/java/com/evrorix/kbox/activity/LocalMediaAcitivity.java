package com.evrorix.kbox.activity;

import android.os.Bundle;

import com.evrorix.kbox.R;
import com.evrorix.kbox.fragment.root.LocalMediaFragment;

/**
 * Plays a recording in LocalMediaFragment, which gets the intent's extras as its arguments.
 */
public class LocalMediaAcitivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        // Only on a fresh start; a recreated activity gets its fragment back, and adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            LocalMediaFragment fragment = new LocalMediaFragment();
            fragment.setArguments(getIntent().getExtras());
            addFragment(fragment);
        }
    }
}
