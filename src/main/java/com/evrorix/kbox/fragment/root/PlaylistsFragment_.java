/*
 * Adds the AndroidAnnotations wiring to PlaylistsFragment, and the order of lifecycle steps
 * matters. onCreate injects the adapter and data source and registers for view changes, and
 * onCreateView inflates the layout when the parent returns none. onViewCreated then triggers
 * onViewChanged, which binds the four views, hooks the error view's click and finally calls init.
 * onDestroyView clears the view fields, and instances are made through builder(), which carries
 * the arguments.
 */
package com.evrorix.kbox.fragment.root;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.kbox.R;
import com.evrorix.kbox.adapter.PlaylistListAdapter_;
import com.evrorix.kbox.dao.PlaylistDataSource_;
import com.evrorix.kbox.util.views.EnhancedRecyclerView;
import com.evrorix.kbox.view.ErrorView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that binds views, injects the adapter and data source, builds the options
 * menu and wires click handlers for PlaylistsFragment.
 */
public final class PlaylistsFragment_
    extends PlaylistsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The view returned by onCreateView. findViewById searches it and returns null while it is
     * unset or after it has been cleared.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment with whichever notifier is current. This fragment's own
        // notifier is therefore swapped in first and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the parent's onCreate, so the injected adapter and data source already
        // exist when that runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; only when it returns null is
        // fragment_root_playlists_list inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_root_playlists_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the views of the destroyed layout; onViewChanged binds them again when a new view
        // is created.
        playlistsList = null;
        emptyListText = null;
        playlistsLoadingView = null;
        playlistsErrorView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without this call, onCreateOptionsMenu below would not be invoked.
        setHasOptionsMenu(true);
        // Both are obtained from the generated getInstance_ factories, with the activity as
        // context.
        adapter = PlaylistListAdapter_.getInstance_(getActivity());
        playlistDataSource = PlaylistDataSource_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged now that contentView_ is set, so the findViewById calls made there
        // can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the root_songs menu and hands it to setFragmentMenu before the parent's own
        // handling runs.
        inflater.inflate(R.menu.root_songs, menu);
        setFragmentMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        playlistsList = ((EnhancedRecyclerView) hasViews.findViewById(R.id.playlistsList));
        emptyListText = ((TextView) hasViews.findViewById(R.id.emptyListText));
        playlistsLoadingView = ((ProgressBar) hasViews.findViewById(R.id.playlistsLoadingView));
        playlistsErrorView = ((ErrorView) hasViews.findViewById(R.id.playlistsErrorView));
        {
            View view = hasViews.findViewById(R.id.playlistsErrorView);
            // If the layout has no playlistsErrorView, no click handler is attached.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        playlistsErrorViewClicked();
                    }

                }
                );
            }
        }
        // Called last, so that init can use every bound view field.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PlaylistsFragment>
    {


        @Override
        public PlaylistsFragment build() {
            PlaylistsFragment_ fragment_ = new PlaylistsFragment_();
            // args is the argument Bundle collected by the FragmentBuilder base.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
