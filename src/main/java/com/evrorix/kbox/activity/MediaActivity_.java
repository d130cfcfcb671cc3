package com.evrorix.kbox.activity;

import android.os.Bundle;

import com.evrorix.kbox.R;

/**
 * Generated subclass of MediaActivity: sets its layout and runs init once the views exist. This
 * AndroidAnnotations version's HasViews clashes with the generic findViewById of API 26 and up,
 * so the activity runs init itself instead of through a view-changed notifier.
 */
public final class MediaActivity_
    extends MediaActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView below runs init, so the container exists before the fragment is added.
        setContentView(R.layout.activity_media);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after every setContentView, not just once; init's container check keeps a second
        // call from adding another fragment.
        init();
    }
}
