package com.evrorix.kbox.activity;

import com.evrorix.kbox.R;
import com.evrorix.kbox.fragment.root.MediaFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * Plays a song or a playlist in MediaFragment, which gets the intent's extras as its arguments.
 */
@EActivity(R.layout.activity_media)
public class MediaActivity extends BaseActivity {

    /**
     * The int extra that says what to play: 0 one song, 1 a playlist.
     */
    public static final class MediaType {
        public static final String BundleKey = "media_type";
    }

    /**
     * Runs once the layout is set, so R.id.container exists.
     */
    @AfterViews
    protected void init() {
        // A recreated activity gets its fragment back from the fragment manager.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            addFragment(MediaFragment_.builder().arg(getIntent().getExtras()).build());
        }
    }
}
