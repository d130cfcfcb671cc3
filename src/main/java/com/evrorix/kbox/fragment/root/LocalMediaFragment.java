/*
 * Plays one local video file in a VideoView and closes its screen when playback ends. onCreateView
 * inflates the layout, and init reads the Video from the fragment arguments and a MediaState from
 * the saved bundle. It then wires the VideoView to a BaseMediaController built over that same
 * MediaState, with this fragment as completion and error listener. loadVideo sets the file path,
 * seeks to the saved position and starts only if the state says playing. A playback error shows
 * the error view, and tapping it reloads; on save the MediaState goes through
 * MediaStateDataSource.getBundle into the saved bundle.
 */
package com.evrorix.kbox.fragment.root;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.evrorix.kbox.R;
import com.evrorix.kbox.dao.MediaStateDataSource;
import com.evrorix.kbox.dao.VideoDataSource;
import com.evrorix.kbox.media.BaseMediaController;
import com.evrorix.kbox.model.MediaState;
import com.evrorix.kbox.model.Video;

import java.io.File;

public class LocalMediaFragment extends Fragment implements BaseMediaController.MediaControllerCallback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private Video video;
    /**
     * Shared object: the controller receives it at construction, loadVideo reads position and
     * playing flag from it, and onSaveInstanceState passes it on for saving.
     */
    private MediaState mediaState;
    private BaseMediaController mediaController;
    private VideoView videoView;
    private View errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_root_local_media, container, false);

        // init must run first, since loadVideo reads the video, media state and VideoView fields
        // that init assigns.
        init(rootView, savedInstanceState);
        loadVideo();

        return rootView;
    }

    private void init(View view, Bundle savedInstanceState) {
        initVideo(savedInstanceState);
        // The media state must be set before initVideoView, because initMediaController hands
        // getMediaState() to the controller; in the other order the controller would receive null.
        initMediaState(savedInstanceState);
        initVideoView(view);
        initErrorView(view);
    }

    private void initVideo(Bundle savedInstanceState) {
        Video video = VideoDataSource.getElement(getArguments());
        setVideo(video);
    }

    private void initMediaState(Bundle savedInstanceState) {
        // On first creation there is no saved bundle, so an empty Bundle is substituted and
        // getElement is always given a bundle.
        savedInstanceState = savedInstanceState == null ? new Bundle() : savedInstanceState;
        MediaState mediaState = MediaStateDataSource.getElement(savedInstanceState);
        setMediaState(mediaState);
    }

    private void initVideoView(View view) {
        VideoView videoView = (VideoView) view.findViewById(R.id.localMediaVideoView);
        // The controller field must be assigned before setMediaController reads it through
        // getMediaController.
        initMediaController();
        videoView.setMediaController(getMediaController());
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        setVideoView(videoView);
    }

    private void initMediaController() {
        BaseMediaController mediaController = new BaseMediaController(getActivity(), getMediaState());
        mediaController.setControllerCallback(this);
        setMediaController(mediaController);
    }

    private void initErrorView(View view) {
        View errorView = view.findViewById(R.id.localMediaErrorView);
        final LocalMediaFragment fragment = this;
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fragment.errorViewOnClick(view);
            }
        });
        setErrorView(errorView);
    }

    private void errorViewOnClick(View view) {
        // A retry reloads from the current MediaState, so it resumes at the stored position, and
        // then hides the error view.
        loadVideo();
        getErrorView().setVisibility(View.GONE);
    }

    private void loadVideo() {
        File file = VideoDataSource.getFile(getVideo());
        MediaState state = getMediaState();
        getVideoView().setVideoPath(file.getAbsolutePath());
        // Seeking before start makes playback resume at the saved position; a state that was
        // paused is restored paused because start is skipped.
        getVideoView().seekTo((int) state.getPosition());
        if (state.isPlaying()) {
            getVideoView().start();
        }
    }

    private void dismissView() {
        getActivity().finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass saves the bundle that getBundle returns, built from the current media
        // state and outState.
        super.onSaveInstanceState(MediaStateDataSource.getBundle(getMediaState(), outState));
    }

    /**
     * The controller callbacks are required by MediaControllerCallback but take no action here.
     */
    @Override
    public void onPlaybackUpdate(MediaState state) {
    }

    @Override
    public void onControllerShow() {
    }

    @Override
    public void onControllerHide() {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Finishing the host activity closes the player once the video reaches its end.
        dismissView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        getErrorView().setVisibility(View.VISIBLE);

        // Returning true tells VideoView the error is handled, so it neither shows its own dialog
        // nor calls the completion listener, which would finish the activity; the error view stays
        // for a retry.
        return true;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public MediaState getMediaState() {
        return mediaState;
    }

    public void setMediaState(MediaState mediaState) {
        this.mediaState = mediaState;
    }

    public BaseMediaController getMediaController() {
        return mediaController;
    }

    public void setMediaController(BaseMediaController mediaController) {
        this.mediaController = mediaController;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public View getErrorView() {
        return errorView;
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

}
