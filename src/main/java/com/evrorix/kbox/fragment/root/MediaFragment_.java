/*
 * Subclass of MediaFragment that binds its views, data sources and click handlers. onCreate
 * installs its own notifier while init_ registers this fragment as a view listener and fetches the
 * playlist data sources, then restores the previous notifier. onCreateView keeps the content view
 * so that findViewById can search it, and onViewCreated fires the notifier. That reaches
 * onViewChanged, which fills the view fields, attaches the click listeners and finally calls init.
 * onDestroyView clears every view reference, and builder() creates instances with arguments
 * attached.
 */
package com.evrorix.kbox.fragment.root;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrorix.kbox.R;
import com.evrorix.kbox.dao.PlaylistDataSource_;
import com.evrorix.kbox.dao.PlaylistSongDataSource_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MediaFragment_
    extends MediaFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in init_ attaches to whichever notifier is current, so swapping
        // in this fragment's own notifier first puts the registration there, and restoring
        // afterwards leaves any outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so both data source fields are already assigned when
        // MediaFragment.onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so lookups return
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; the fragment_root_media layout is inflated only
        // when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_root_media, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references keeps the destroyed view hierarchy from being held until the
        // next onCreateView.
        contentView_ = null;
        videoContainer = null;
        previewContainer = null;
        previewLabel = null;
        captureSurface = null;
        topbarContainer = null;
        captureContainer = null;
        captureSpinner = null;
        captureBtn = null;
        videoView = null;
        castContainer = null;
        progressBar = null;
        errorView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        playlistDataSource = PlaylistDataSource_.getInstance_(getActivity());
        playlistSongDataSource = PlaylistSongDataSource_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass callback and invokes onViewChanged with this fragment as
        // HasViews, so the lookups there search contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the id; the casts accept null, so such a
        // field simply stays null.
        videoContainer = ((LinearLayout) hasViews.findViewById(R.id.mediaVideoContainer));
        previewContainer = hasViews.findViewById(R.id.mediaPreviewContainer);
        previewLabel = ((TextView) hasViews.findViewById(R.id.mediaPreviewLabel));
        captureSurface = ((FrameLayout) hasViews.findViewById(R.id.mediaCaptureSurface));
        topbarContainer = hasViews.findViewById(R.id.mediaTopbarContainer);
        captureContainer = hasViews.findViewById(R.id.mediaTopbarCaptureContainer);
        captureSpinner = ((Spinner) hasViews.findViewById(R.id.mediaTopbarCaptureSpinner));
        captureBtn = ((ImageButton) hasViews.findViewById(R.id.mediaTopbarCaptureBtn));
        videoView = ((VideoView) hasViews.findViewById(R.id.mediaVideoView));
        castContainer = hasViews.findViewById(R.id.mediaCastContainer);
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.mediaProgressBar));
        errorView = hasViews.findViewById(R.id.mediaErrorView);
        {
            View view = hasViews.findViewById(R.id.mediaVideoContainer);
            // A listener is attached only when the view exists, so a missing id is skipped instead
            // of throwing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        mediaVideoContainerClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.mediaErrorView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        mediaErrorViewClicked();
                    }

                }
                );
            }
        }
        // init is called last, after every field and click listener is bound, so it can rely on
        // all of them.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MediaFragment>
    {


        @Override
        public MediaFragment build() {
            // The builder creates this subclass rather than MediaFragment, so the binding above
            // takes place, and it attaches the arguments collected by FragmentBuilder.
            MediaFragment_ fragment_ = new MediaFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
