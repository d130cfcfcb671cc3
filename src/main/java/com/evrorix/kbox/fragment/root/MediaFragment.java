/*
 * Plays either one song or a playlist, in a local VideoView or on a Google Cast receiver, and can
 * record the camera while a full-length video plays. onCreateView restores the media type, song or
 * playlist, media and capture state, cast device, cached playlist response and play index from the
 * arguments and saved state. The @AfterViews init then wires the views and either re-renders a
 * restored MediaElement or requests one from the server. renderVideoState sends the loaded element
 * to cast playback when a GoogleApiClient exists, and to local preview or full playback otherwise.
 * Playlist navigation moves playIndex through songs and reloads. Capture acquires a camera and
 * MediaRecorder in renderCaptureState and startRecording, and commitCaptureState releases them;
 * onPause always calls commitCaptureState.
 */
package com.evrorix.kbox.fragment.root;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.SQLException;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.evrorix.kbox.ApiClientResponse;
import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.BaseActivity;
import com.evrorix.kbox.activity.MediaActivity;
import com.evrorix.kbox.adapter.CameraElementListAdapter;
import com.evrorix.kbox.dao.CameraElementDataSource;
import com.evrorix.kbox.dao.CaptureStateDataSource;
import com.evrorix.kbox.dao.MediaElementDataSource;
import com.evrorix.kbox.dao.MediaStateDataSource;
import com.evrorix.kbox.dao.PlaylistDataSource;
import com.evrorix.kbox.dao.PlaylistSongDataSource;
import com.evrorix.kbox.dao.SongDataSource;
import com.evrorix.kbox.dao.VideoDataSource;
import com.evrorix.kbox.fragment.dialog.BenefitsFragment;
import com.evrorix.kbox.media.BaseMediaController;
import com.evrorix.kbox.media.ChromecastMediaController;
import com.evrorix.kbox.model.CameraElement;
import com.evrorix.kbox.model.CaptureState;
import com.evrorix.kbox.model.MediaElement;
import com.evrorix.kbox.model.MediaState;
import com.evrorix.kbox.model.Playlist;
import com.evrorix.kbox.model.PlaylistSong;
import com.evrorix.kbox.model.Song;
import com.evrorix.kbox.model.Video;
import com.evrorix.kbox.view.CameraPreview;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the media screen. It is itself the listener for local playback completion,
 * dialog buttons, GoogleApiClient connection events, both media controllers' playback and
 * navigation callbacks, and camera spinner selection, so every one of those events comes back
 * through methods of this class.
 */
@EFragment(R.layout.fragment_root_media)
public class MediaFragment extends Fragment implements
		MediaPlayer.OnCompletionListener,
		DialogInterface.OnClickListener,
		GoogleApiClient.OnConnectionFailedListener,
		GoogleApiClient.ConnectionCallbacks,
		ChromecastMediaController.ChromecastMediaControllerCallback,
		ChromecastMediaController.ChromecastMediaControllerNavCallback,
		BaseMediaController.MediaControllerCallback,
		AdapterView.OnItemSelectedListener,
		BaseMediaController.MediaControllerNavCallback {
	
	/**
	 * Only stored in onCreate and written back by name in onSaveInstanceState; on restore valueOf
	 * throws IllegalArgumentException if the saved name is not one of these constants.
	 */
	private static enum PendingAction {
		NONE,
		REQUEST_PERMISSIONS,
		STATUS_UPDATE,		
	}
	
	/**
	 * Share of the landscape display size given to the camera capture surface, e.g. a 1920x1080
	 * display gives a 960x540 surface.
	 */
	public static final float RATIO_PREVIEW = 0.5f;
	//viewStates
	public static final int STATE_PENDING = 0;
	/**
	 * viewState starts at the int default 0, which equals STATE_PENDING, until renderVideoState
	 * sets STATE_VIDEO; STATE_FINISHED is set when a preview runs out and in onDestroy.
	 */
	public static final int STATE_VIDEO = 1;
	public static final int STATE_FINISHED = 3;
	//bundle keys
	public static final String PENDING_ACTION_KEY = "pending_action";
	/**
	 * Holds the raw JSON text of the last playlist response, so a recreated fragment can rebuild
	 * its song list without a new request.
	 */
	public static final String PLAYLISTS_RESPONSE_KEY = "playlists_response";
	/**
	 * Saved index into songs, restored in onCreateView before loadPlaylistsResponse reads it.
	 */
	public static final String PLAY_INDEX_KEY = "play_index";
	
	/**
	 * Injected by AndroidAnnotations; used to turn the arguments into a Playlist and to add it to
	 * request params.
	 */
	@Bean
	protected PlaylistDataSource playlistDataSource;
	/**
	 * Turns the playlist response's contents array into the songs list.
	 */
	@Bean
	protected PlaylistSongDataSource playlistSongDataSource;
	
	/**
	 * View fields are injected only once views exist, so they are null in onCreateView and usable
	 * from init() on; several init methods look up the same ids again and store the result through
	 * the setters.
	 */
	@ViewById(R.id.mediaTopbarContainer)
	protected View topbarContainer;
	@ViewById(R.id.mediaTopbarCaptureBtn)
	protected ImageButton captureBtn;
	@ViewById(R.id.mediaTopbarCaptureContainer)
	protected View captureContainer;
	@ViewById(R.id.mediaCaptureSurface)
	protected FrameLayout captureSurface;
	@ViewById(R.id.mediaTopbarCaptureSpinner)
	protected Spinner captureSpinner;
	@ViewById(R.id.mediaVideoView)
	protected VideoView videoView;
	@ViewById(R.id.mediaVideoContainer)
	protected LinearLayout videoContainer;
	@ViewById(R.id.mediaPreviewContainer)
	protected View previewContainer;
	@ViewById(R.id.mediaPreviewLabel)
	protected TextView previewLabel;
	@ViewById(R.id.mediaCastContainer)
	protected View castContainer;
	@ViewById(R.id.mediaProgressBar)
	protected ProgressBar progressBar;
	@ViewById(R.id.mediaErrorView)
	protected View errorView;
	
	//pending action
	private PendingAction pendingAction;
	//orientation
	private int orientation;
	//view state
	private int viewState;
	//argument variables
	private int mediaType;
	/**
	 * Set from the arguments for a single song; in playlist mode loadCurrentPlaylistSong replaces
	 * it with the current PlaylistSong, so share, record events and cast metadata follow the song
	 * now playing.
	 */
	private Song song;
	/**
	 * Only set when mediaType is 1.
	 */
	private Playlist playlist;
	//playback variables
	private int playIndex = 0;
	//media state
	private MediaState mediaState;
	/**
	 * Null until a response or saved state provides an element; recoverMediaElementState uses null
	 * to decide that data must be requested.
	 */
	private MediaElement mediaElement;
	//controllers
	private BaseMediaController mediaController;
	/**
	 * Taken from the cast container layout; enabled only after the receiver confirms a media load.
	 */
	private ChromecastMediaController castMediaController;
	//playlist songs
	private ArrayList<PlaylistSong> songs;
	//facebook
	private ShareDialog shareDialog;
	/**
	 * Must receive onActivityResult so the share dialog's registered callback is delivered.
	 */
	private CallbackManager callbackManager;
	//chromecast api
	private CastDevice castDevice;
	/**
	 * A non-null client is what puts the fragment in cast mode (isInChromeCast);
	 * tearDownGoogleApiClient sets it back to null to return to local playback.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Set when the connection is suspended, so the next onConnected reconnects instead of
	 * launching the receiver application again.
	 */
	private boolean gApiWaitingForReconnect;
	/**
	 * Non-null only between a successful launchApplication and teardown; teardown stops the
	 * receiver application only when it is set.
	 */
	private String gApiSessionId;
	/**
	 * Registered for the session's media namespace in castApiOnResult and used by
	 * loadChromecastSong to load media.
	 */
	private RemoteMediaPlayer remoteMediaPlayer;
	//capture
	private MediaRecorder mediaRecorder;
	/**
	 * Carries the capturing flag and the chosen camera id; releaseCamera reads the flag to decide
	 * whether the camera must be locked again.
	 */
	private CaptureState captureState;
	/**
	 * Camera picked in the spinner; initCamera and startRecording read its id.
	 */
	private CameraElement cameraElement;
	/**
	 * Record the current recording is written to; reused across attempts until a completed
	 * recording clears it.
	 */
	private Video video;
	/**
	 * Held only while capturing; released by releaseCamera.
	 */
	private Camera camera;
	/**
	 * Null when no camera could be opened, which makes startRecording give up.
	 */
	private CameraPreview cameraPreview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// get mediaType from arguments
		mediaType = getArguments().getInt(MediaActivity.MediaType.BundleKey);
		// After recreation the cached playlist response and index are restored here, so
		// requestData can reuse the response instead of fetching again.
		if(savedInstanceState != null) {
			playlistsListResponse = savedInstanceState.getString(PLAYLISTS_RESPONSE_KEY);
			playIndex = savedInstanceState.getInt(PLAY_INDEX_KEY);
		}
		// The init* calls below each accept a null bundle and treat it as empty.
		initMediaType();
		initOrientation();
		initVideo(savedInstanceState);
		initCastDevice(savedInstanceState);
		initMediaState(savedInstanceState);
		initCaptureState(savedInstanceState);
		initMediaElement(savedInstanceState);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Runs after view injection. recoverMediaElementState comes last because it may render
	 * straight into the containers, controller and cast views prepared above.
	 */
	@AfterViews
	protected void init() {
		initVideoContainer();
		initCaptureSurface();
		initPreviewContainer();
		initTopbarContainer();
		initVideoView();
		initCastContainer();
		refreshVideoContainer();
		recoverMediaElementState();
	}
	
	/**
	 * Merges the arguments with the saved state, with saved keys replacing argument keys of the
	 * same name, so a cast device chosen earlier or restored after recreation is found. With a
	 * device, a client is built but not connected; renderVideoChromecastState calls connect().
	 */
	private void initCastDevice(Bundle savedInstanceState) {
		Bundle extras = getArguments();
		if(extras == null) {
			extras = new Bundle();
		}
		if(savedInstanceState != null) {
			extras.putAll(savedInstanceState);
		}
		//init cast device
		CastDevice castDevice = CastDevice.getFromBundle(extras);
		setCastDevice(castDevice);
		//optionally init google api client object
		if(castDevice != null) {
			initGoogleApiClient();
		}
	}
	
	/**
	 * Builds the Cast client for the current device and registers this fragment for connection
	 * success and failure. If the receiver application disconnects, the Cast listener tears the
	 * client down and re-renders, which falls back to local playback.
	 */
	private void initGoogleApiClient() {
		final MediaFragment fragment = this;
		Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(getCastDevice(), new Cast.Listener() {
			
			@Override
			public void onApplicationDisconnected(int statusCode) {
				super.onApplicationDisconnected(statusCode);
				fragment.tearDownGoogleApiClient(true);
			}
		});
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(Cast.API, apiOptionsBuilder.build())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		// A fresh client starts without a pending reconnect.
		setGApiWaitingForReconnect(false);
		setGoogleApiClient(googleApiClient);
	}
	
	/**
	 * Captured once at creation; initVideoContainer and initVideoView use it to lay out the video
	 * and capture views.
	 */
	private void initOrientation() {
		int orientation;
		orientation = getResources().getConfiguration().orientation;
		setOrientation(orientation);
	}
	
	/**
	 * 0 means a single song and 1 means a playlist; any other value leaves both song and playlist
	 * null.
	 */
	private void initMediaType() {
		switch(mediaType) {
			case 0:
				initSong();
				break;
			case 1:
				initPlaylist();
				break;
		}
	}
	
	private void initSong() {
		song = SongDataSource.getElement(getArguments());
	}
	
	private void initPlaylist() {
		playlist = playlistDataSource.fromArgs(getArguments());
	}
	
	
	/**
	 * A restored video is kept only when isNew() is false; otherwise video stays null and
	 * generateVideo creates one when recording starts.
	 */
	private void initVideo(Bundle savedInstanceState) {
		if(savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		Video video = VideoDataSource.getElement(savedInstanceState);
		if(!video.isNew()) {
			setVideo(video);
		}
	}
	
	/**
	 * Always sets a MediaState, built from an empty bundle when nothing was saved.
	 */
	private void initMediaState(Bundle savedInstanceState) {
		if(savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		MediaState mediaState = MediaStateDataSource.getElement(savedInstanceState);
		setMediaState(mediaState);
	}
	
	private void initCaptureState(Bundle savedInstanceState) {
		if(savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		CaptureState captureState = CaptureStateDataSource.getData(savedInstanceState);
		setCaptureState(captureState);
	}
	
	/**
	 * A restored element counts only when hasProtocol() is true; otherwise mediaElement stays null
	 * and init() requests data.
	 */
	private void initMediaElement(Bundle savedInstanceState) {
		if(savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		MediaElement mediaElement = MediaElementDataSource.getElement(savedInstanceState);
		if(mediaElement.hasProtocol()) {
			setMediaElement(mediaElement);
		}
	}
	
	/**
	 * Called from onCreate; defaults to NONE when nothing was saved.
	 */
	private void initPendingAction(Bundle savedInstanceState) {
		PendingAction pendingAction = PendingAction.NONE;
		if(savedInstanceState != null) {
			String pendingActionName = savedInstanceState.getString(PENDING_ACTION_KEY);
			if(pendingActionName != null) {
				pendingAction = PendingAction.valueOf(pendingActionName);
			}
		}
		setPendingAction(pendingAction);
	}
	
	//init containers
	
	private void initVideoContainer() {
		// In portrait the container stacks the video view above the capture surface; in landscape
		// the layout's own orientation is kept.
		if(getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			videoContainer.setOrientation(LinearLayout.VERTICAL);
		} 
	}

	/**
	 * Bound by AndroidAnnotations to the view whose id matches the method name; taps show the
	 * controller only once a video is rendered and a controller exists.
	 */
	@Click
	protected void mediaVideoContainerClicked() {
		if(getViewState() == STATE_VIDEO) {
			if(getMediaController() != null) {
				getMediaController().show();
			}
		}
	}
	
	/**
	 * Uses the longer display side as width, so the surface is landscape-shaped in any rotation.
	 * Example: a 1080x1920 portrait display is swapped to 1920x1080, giving 960x540.
	 */
	private void initCaptureSurface() {
		ViewGroup.LayoutParams params = captureSurface.getLayoutParams();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if(height > width) {
			//swap height object with width
			int tmp = width;
			width = height;
			height = tmp;
		}
		params.width = (int) (width * RATIO_PREVIEW);
		params.height = (int) (height * RATIO_PREVIEW);
		captureSurface.setLayoutParams(params);
	}
	
	private void initPreviewContainer() {
		// Looks the label up again inside the preview container and stores it, replacing the
		// injected reference.
		initPreviewLabel(previewContainer);
		initFullBtn(previewContainer);
	}
	
	private void initPreviewLabel(View previewContainer) {
		TextView previewLabel = (TextView) previewContainer.findViewById(R.id.mediaPreviewLabel);
		setPreviewLabel(previewLabel);
	}
	
	/**
	 * The full-version button opens BenefitsFragment, with this fragment as the dialog's button
	 * listener handled in onClick.
	 */
	private void initFullBtn(View previewContainer) {
		Button fullBtn = (Button) previewContainer.findViewById(R.id.mediaFullBtn);
		final MediaFragment fragment = this;
		fullBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.fullBtnOnClick(v);
			}
		});
	}
	
	/**
	 * Pauses playing video and sets dialogIsPlaying first, so the dialog's negative button can
	 * resume playback; the extras bundle passed is empty.
	 */
	private void fullBtnOnClick(View v) {
		BaseActivity baseActivity = (BaseActivity) getActivity();
		Bundle extras = new Bundle();
		MediaState mediaState = getMediaState();
		if(mediaState.isPlaying()) {
			mediaState.setDialogIsPlaying(true);
			getVideoView().pause();
		}
		BenefitsFragment.showDialog(baseActivity, extras, this);
	}
	
	private void initTopbarContainer() {
		initCaptureContainer(topbarContainer);
		initFacebookBtn(topbarContainer);
	}
	
	/**
	 * The capture container is found inside the top bar and both its spinner and button are wired
	 * before the container is stored.
	 */
	private void initCaptureContainer(View topbarContainer) {
		View captureContainer = topbarContainer.findViewById(R.id.mediaTopbarCaptureContainer);
		initCaptureSpinner(captureContainer);
		initCaptureBtn(captureContainer);
		setCaptureContainer(captureContainer);
	}
	
	/**
	 * Spinner selections arrive in onItemSelected, which records the chosen camera.
	 */
	private void initCaptureSpinner(View captureContainer) {
		Spinner captureSpinner = (Spinner) captureContainer.findViewById(R.id.mediaTopbarCaptureSpinner);
		captureSpinner.setOnItemSelectedListener(this);
		setCaptureSpinner(captureSpinner);
	}
	
	/**
	 * The button toggles capture start and stop through toggleCaptureState.
	 */
	private void initCaptureBtn(View captureContainer) {
		ImageButton captureBtn = (ImageButton) captureContainer.findViewById(R.id.mediaTopbarCaptureBtn);
		final MediaFragment fragment = this;
		captureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.captureBtnOnClick(v);
			}
		});
		setCaptureBtn(captureBtn);
	}
	
	private void captureBtnOnClick(View v) {
		toggleCaptureState();
	}
	
	private void initFacebookBtn(View topbarContainer) {
		Button facebookBtn = (Button) topbarContainer.findViewById(R.id.mediaTopbarFacebookBtn);
		final MediaFragment fragment = this;
		facebookBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.facebookBtnOnClick();
			}
		});
	}
	
	/**
	 * Pauses a playing video and sets dialogIsPlaying, as the full-version button does, before
	 * sharing. The title is built from the current song's name and artist and the image from its
	 * thumbnail; nothing is shown when ShareDialog.canShow rejects link content.
	 */
	private void facebookBtnOnClick() {
		//pause video if needed
		MediaState mediaState = getMediaState();
		if(mediaState.isPlaying()) {
			mediaState.setDialogIsPlaying(true);
			getVideoView().pause();
		}
		//share content
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			String contentTitle = getString(R.string.media_facebook_name, 
					song.getName(), song.getArtistName());
			String contentDescription = getString(R.string.media_facebook_description);
			ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
				.setContentTitle(contentTitle)
				.setContentDescription(contentDescription)
				.setContentUrl(Uri.parse("http://share-site.example/"))
				.setImageUrl(App.getImageUri(song.getThumbUrl()))
				.build();
			shareDialog.show(shareLinkContent);
		}
	}
	
	/**
	 * Zeroes the height in portrait, where the container is vertical, and the width in landscape.
	 * The fragment becomes the completion listener, so the end of a local video drives
	 * onCompletion.
	 */
	private void initVideoView() {
		ViewGroup.LayoutParams params = videoView.getLayoutParams();
		if(getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			params.height = 0;
		} else {
			params.width = 0;
		}
		videoView.setOnCompletionListener(this);
		videoView.setLayoutParams(params);
	}
	
	//init controllers
	
	private void initMediaController() {
		// The controller works on a clone of the media state; its updates come back through
		// onPlaybackUpdate, where renderPreview copies them into the fragment's own state.
		MediaState mediaState = MediaStateDataSource.cloneElement(getMediaState());
		BaseMediaController baseMediaController = new BaseMediaController(getActivity(), 
				mediaState);
		// Only playlists get previous and next buttons, answered by mediaControllerNavPrev and
		// mediaControllerNavNext.
		if(mediaType == 1) {
			baseMediaController.setShowNavButtons(true);
			baseMediaController.setNavCallback(this);
		}
		baseMediaController.setControllerCallback(this);
		setMediaController(baseMediaController);
	}
	
	/**
	 * Returns early while the controller's buttons do not exist yet; mediaControllerAttached calls
	 * it again once they do. Example with 3 songs: index 0 enables only next, index 1 enables
	 * both, index 2 enables only previous.
	 */
	public void renderMediaControllerNav() {
		if(mediaType == 1) {
			if(mediaController.mPrevButton == null || mediaController.mNextButton == null) {
				return;
			}
			mediaController.mPrevButton.setEnabled(false);
			mediaController.mNextButton.setEnabled(false);
			if(playIndex > 0) {
				mediaController.mPrevButton.setEnabled(true);
			}
			if(canPlayNext()) {
				mediaController.mNextButton.setEnabled(true);
			}
		}
	}
	
	//chromecast controllers

	private void initCastContainer() {
		initCastLegend(castContainer);
		initCastTitle(castContainer);
		initCastMediaController(castContainer);
	}
	
	/**
	 * Without a cast device the legend keeps its layout text.
	 */
	private void initCastLegend(View castContainer) {
		CastDevice castDevice = getCastDevice();
		TextView castLegend = (TextView) castContainer.findViewById(R.id.mediaCastLegend);
		if(castDevice != null) {
			String castLegendText = getString(R.string.media_cast_legend, castDevice.getFriendlyName());
			castLegend.setText(castLegendText);
		}
	}
	
	/**
	 * Shows the song name for type 0 and the playlist name for type 1; any other type sets null
	 * text.
	 */
	private void initCastTitle(View castContainer) {
		TextView castTitle = (TextView) castContainer.findViewById(R.id.mediaCastTitle);
		String title = null;
		switch(mediaType) {
			case 0:
				title = SongDataSource.getSongName(getSong());
				break;
			case 1:
				title = playlist.getName();
				break;
		}
		castTitle.setText(title);
	}
	
	private void initCastMediaController(View castContainer) {
		// The cast controller lives inside the cast container layout; as with the local
		// controller, only playlists get navigation buttons.
		ChromecastMediaController castController = (ChromecastMediaController) castContainer.findViewById(R.id.mediaCastMediaController);
		castController.setMediaCallback(this);
		if(mediaType == 1) {
			castController.setShowNavButtons(true);
			castController.setNavCallback(this);
		}
		setCastMediaController(castController);
	}
	
	@Override
	public void chromecastControllerNavPrev() {
		// Only moves back from index 1 or more; loadCurrentPlaylistSong re-renders, which in cast
		// mode loads the new song on the receiver.
		if(playIndex > 0) {
			playIndex -= 1;
			loadCurrentPlaylistSong();
			renderChromecastControllerNav();
		}
	}
	
	@Override
	public void chromecastControllerNavNext() {
		// canPlayNext keeps the index inside songs before the reload.
		if(canPlayNext()) {
			playIndex += 1;
			loadCurrentPlaylistSong();
			renderChromecastControllerNav();
		}
	}
	
	/**
	 * Same enable rule as renderMediaControllerNav, applied to the cast controller's buttons; it
	 * has no null guard on those buttons.
	 */
	public void renderChromecastControllerNav() {
		if(mediaType == 1) {
			castMediaController.prevButton.setEnabled(false);
			castMediaController.nextButton.setEnabled(false);
			if(playIndex > 0) {
				castMediaController.prevButton.setEnabled(true);
			}
			if(canPlayNext()) {
				castMediaController.nextButton.setEnabled(true);
			}
		}
	}
	
	@Click
	protected void mediaErrorViewClicked() {
		// A retry is sent only while still pending; once a video is rendered a tap just hides the
		// error view.
		switch(getViewState()) {
		case STATE_PENDING:
			requestData();
			break;
		}
		getErrorView().setVisibility(View.GONE);
	}
	
	private void refreshVideoContainer() {
		// Removes all children and re-adds them in a fixed order, video view first and capture
		// surface second, which the vertical portrait layout shows top to bottom.
		getVideoContainer().removeAllViews();
		getVideoContainer().addView(getVideoView());
		getVideoContainer().addView(getCaptureSurface());
	}
	
	private void recoverMediaElementState() {
		// A restored element is rendered directly; otherwise data is requested.
		MediaElement item = getMediaElement();
		if(item == null) {
			requestData();
		} else {
			renderVideoState();
		}
	}
	
	//request data
	
	private void requestData() {
		// A playlist whose response is cached, for instance after rotation, is parsed again
		// locally instead of being fetched.
		switch(mediaType) {
			case 0:
				requestSongData();
				break;
			case 1:
				if(playlistsListResponse == null) {
					requestPlaylistData();
				} else {
					loadPlaylistsResponse();
				}
				break;
		}
	}
	
	/**
	 * Raw JSON of the last successful playlist response; written in playlistDataOnSuccess, saved
	 * in onSaveInstanceState and restored in onCreateView.
	 */
	private String playlistsListResponse;
	
	/**
	 * Posts the playlist's params; loading, loaded and error callbacks drive the progress and
	 * error views, and a success is parsed in playlistDataOnSuccess. The activity is captured when
	 * the request is made and returned by the callback's getActivity.
	 */
	private void requestPlaylistData() {
		final Activity activity = getActivity();
		App app = App.getInstance(activity);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		playlistDataSource.addToParams(params, playlist);
		final MediaFragment fragment = this;
		app.post("/playlist_songs/list.json", params, new ApiClientResponse() {
			
			@Override
			public void onSuccess(JSONObject response) {
				fragment.playlistDataOnSuccess(response);
			}
			
			@Override
			public void onLoading() {
				fragment.loading();
			}
			
			@Override
			public void onLoaded() {
				fragment.loaded();
			}
			
			@Override
			public void onError() {
				fragment.onError();
			}
			
			@Override
			public Activity getActivity() {
				return activity;
			}
		});
	}
	
	/**
	 * Same request flow as requestPlaylistData, but for one song, with success handled in
	 * dataOnSuccess.
	 */
	private void requestSongData() {
		final Activity activity = getActivity();
		App app = App.getInstance(activity);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params = SongDataSource.getShowParams(getSong(), params);
		final MediaFragment fragment = this;
		app.post("/songs/show.json", params, new ApiClientResponse() {
			
			@Override
			public void onSuccess(JSONObject response) {
				fragment.dataOnSuccess(response);
			}
			
			@Override
			public void onLoading() {
				fragment.loading();
			}
			
			@Override
			public void onLoaded() {
				fragment.loaded();
			}
			
			@Override
			public void onError() {
				fragment.onError();
			}
			
			@Override
			public Activity getActivity() {
				return activity;
			}
		});
	}
	
	//success handlers
	
	private void playlistDataOnSuccess(JSONObject response) {
		// The string is kept before parsing, so a later recreation can call loadPlaylistsResponse
		// without a network round trip.
		playlistsListResponse = response.toString();
		loadPlaylistsResponse();
	}
	
	/**
	 * Parses the contents array into songs, then plays the song at playIndex, which is 0 on a
	 * first load or the restored index. An empty list dismisses the screen, and malformed JSON
	 * shows the error view.
	 */
	private void loadPlaylistsResponse() {
		try {
			JSONObject itemJSON = new JSONObject(playlistsListResponse);
			JSONArray contentsJSON = itemJSON.getJSONArray("contents");
			songs = playlistSongDataSource.getElements(contentsJSON);
			//assert songs not empty
			//either load first song or dismiss
			if(validatePlaylistContents()) {
				loadCurrentPlaylistSong();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError();
		}		
	}
	
	private void dataOnSuccess(JSONObject response) {
		try {
			// Expects a contents object holding the media element; a missing key raises
			// JSONException and shows the error view.
			JSONObject contentsJSON = response.getJSONObject("contents");
			MediaElement mediaElement = MediaElementDataSource.getElement(contentsJSON);
			//validate here 
			if(validateMediaElement(mediaElement)) {
				setMediaElement(mediaElement);
				renderVideoState();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("Kbox", e.getLocalizedMessage());
			onError();
		}
	}
	
	/**
	 * An empty list finishes the activity with a toast and returns false, so no song is loaded.
	 */
	private boolean validatePlaylistContents() {
		boolean valid = true;
		if(songs.isEmpty()) {
			valid = false;
			dismissView();
			String errMsg = getString(R.string.playlist_songs_empty);
			App.showLongToast(getActivity(), errMsg);
		}
		return valid;
	}
	
	/**
	 * Requires playIndex to be within songs; every caller keeps it there with canPlayNext or a
	 * greater-than-zero check. The song and element are replaced only when the element is
	 * authorized.
	 */
	private void loadCurrentPlaylistSong() {
		PlaylistSong item = songs.get(playIndex);
		MediaElement mediaElement = item.getMediaElement();
		if(validateMediaElement(mediaElement)) {
			setSong(item);
			setMediaElement(mediaElement);
			renderVideoState();
		}
	}
	
	/**
	 * An unauthorized element finishes the activity with an error toast; the caller must stop when
	 * false is returned.
	 */
	private boolean validateMediaElement(MediaElement mediaElement) {
		boolean valid = true;
		if(MediaElementDataSource.isUnauthorized(mediaElement)) {
			valid = false;
			dismissView();
			String errMsg = getString(R.string.media_max_devices_error);
			App.showLongToast(getActivity(), errMsg);
		}
		return valid;
	}
	
	//render video state, may include a video view or not
	
	private void renderVideoState() {
		// STATE_VIDEO is set before isInChromeCast is checked, because that test needs it. Both
		// the video view and the cast container are hidden first, so only the chosen path shows
		// its own view.
		setViewState(STATE_VIDEO);
		getVideoView().setVisibility(View.GONE);
		getCastContainer().setVisibility(View.GONE);
		if(isInChromeCast()) {
			renderVideoChromecastState();
		} else {
			renderVideoLocalState();
		}
	}
	
	/**
	 * The cast controller stays disabled until mediaChannelOnLoad succeeds. With a connected
	 * client the song loads at once; otherwise connect() starts the chain onConnected,
	 * launchApplication, castApiOnResult, mediaChannelOnResult, loadChromecastSong.
	 */
	private void renderVideoChromecastState() {
		//call the chrome cast controller
		getCastContainer().setVisibility(View.VISIBLE);
		getCastMediaController().disable();
		renderChromecastControllerNav();
		if(googleApiClient.isConnected()) {
			loadChromecastSong();
		} else {
			googleApiClient.connect();
		}
	}
	
	/**
	 * The controller is created once and then reused across songs. The saved pause position, cast
	 * to int, is seeked before the play type picks the preview or full layout, and playback starts
	 * only if the state says it was playing.
	 */
	private void renderVideoLocalState() {
		MediaElement mediaElement = getMediaElement();
		String url = MediaElementDataSource.getVideoURL(mediaElement);
		MediaState mediaState = getMediaState();
		if(getMediaController() == null) {
			initMediaController();
			getVideoView().setMediaController(getMediaController());
		}
		getVideoView().setVideoPath(url);
		getVideoView().setVisibility(View.VISIBLE);
		getVideoView().seekTo((int) mediaState.getPausePosition());
		switch(mediaElement.getPlayType()) {
		case MediaElementDataSource.PLAY_TYPE_PREVIEW:
			renderPreviewState();
			break;
		case MediaElementDataSource.PLAY_TYPE_FULL:
			renderFullState();
			break;
		}
		if(mediaState.isPlaying()) {
			getVideoView().start();
		}
	}
	
	
	
	private void renderFullState() {
		// The adapter lists the device cameras; capture controls appear only when it has at least
		// one entry.
		CameraElementListAdapter cameraElementListAdapter = CameraElementDataSource.getListAdapter(getActivity());
		CaptureState captureState = getCaptureState();
		getCaptureSpinner().setAdapter(cameraElementListAdapter);
		int cameras = getCaptureSpinner().getCount();
		if(cameras > 0) {
			getCaptureContainer().setVisibility(View.VISIBLE);
			int cameraId = captureState.getCameraId();
			// A saved camera id of -1 means none was chosen; any other id is used directly as the
			// adapter position to reselect it.
			if(cameraId != -1) {
				ArrayList<CameraElement> objects = cameraElementListAdapter.getmObjects();
				CameraElement cElement = objects.get(cameraId);
				getCaptureSpinner().setSelection(cameraId);
				setCameraElement(cElement);
			}
			//resume capture
			if(captureState.isCapturing()) {
				captureState.setCapturing(false);
				setCaptureState(captureState);
				renderCaptureState();
			}
		}
	}
	
	/**
	 * Makes the preview label and full-version button visible; the label text is updated by
	 * renderPreview.
	 */
	private void renderPreviewState() {
		//show preview layout
		getPreviewContainer().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called only while in preview. The remaining time comes from the new state, which is then
	 * copied into the fragment's state and shown in the label; at zero or less, e.g. a remaining
	 * value of 0, the view is marked finished and the screen is dismissed.
	 */
	private void renderPreview(MediaState newMediaState) {
		//show countdown and toast
		long ms = MediaStateDataSource.getPreviewRemaining(newMediaState);
		MediaState oldMediaState = getMediaState();
		MediaStateDataSource.updateElement(oldMediaState, newMediaState);
		String previewText = getString(R.string.media_preview_label, ms);
		getPreviewLabel().setText(previewText);
		if(ms <= 0) {
			setViewState(STATE_FINISHED);
			dismissView();
		}
	}
	
	//capture
	
	private void toggleCaptureState() {
		// Acts only in full playback mode. A running capture is stopped and its video released for
		// saving; otherwise a record event with the song name is sent and capture starts. The
		// local controller is hidden in both cases.
		CaptureState captureState = getCaptureState();
		if(isInFull()) {
			if(captureState.isCapturing()) {
				commitCaptureState(true, true);
			} else {
				//record the event...
				App.getInstance(getActivity()).sendEvent(R.string.videos, R.string.record, song.getName());
				renderCaptureState();
			}
			if(getMediaController() != null) {
				getMediaController().hide();
			}
		}
	}
	
	/**
	 * recorded is read before anything is released. The recorder is released before the camera,
	 * and the capturing flag is cleared only at the end, because releaseCamera relocks the camera
	 * only while the flag is still true. With updateStatus false the flag is left as it was.
	 */
	private void commitCaptureState(boolean updateStatus, boolean saveVideo) {
		CaptureState captureState = getCaptureState();
		boolean recorded = captureState.isCapturing();
		//hide camera and preview view
		getCaptureSurface().setVisibility(View.GONE);
		getCaptureSurface().invalidate();
		//enable spinner
		getCaptureSpinner().setEnabled(true);
		// Clearing the video after a finished recording makes the next capture create a new one;
		// with saveVideo false the video is kept for the next attempt.
		if(recorded && saveVideo) {
			setVideo(null);
		}
		//set 'start' icon
		getCaptureBtn().setImageResource(R.drawable.ic_media_capture);
		//release the media recorder
		releaseMediaRecorder();
		//release the camera
		releaseCamera();
		//set capturing to false
		if(updateStatus) {
			getCaptureState().setCapturing(false);
		}
	}
	
	/**
	 * Sets the capturing flag before opening the camera, then starts the recorder 100 ms later
	 * through a Handler on this thread. startRecording checks the flag again, so a stop within
	 * those 100 ms cancels the start.
	 */
	private void renderCaptureState() {
		//show preview
		getCaptureSurface().setVisibility(View.VISIBLE);
		//disable spinner
		getCaptureSpinner().setEnabled(false);
		//set capture state to true
		getCaptureState().setCapturing(true);
		//set 'stop' icon
		getCaptureBtn().setImageResource(android.R.drawable.ic_media_pause);
		//init camera
		initCamera();
		//start media recorder
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startRecording();
			}
		}, 100);
	}
	
	@SuppressLint("NewApi")
	private void startRecording() {
		boolean recording = false;
		MediaRecorder mr = null;
		CaptureState captureState = getCaptureState();
		Camera camera = getCamera();
		File file = null;
		CameraPreview preview = getCameraPreview();
		CameraElement cameraElement = getCameraElement();
		if(preview != null && captureState.isCapturing()) {
			// Reuses the current video or creates one; a null video or file skips recording.
			Video video = generateVideo();			
			if(video != null) {
				file = VideoDataSource.getFile(video);
			}
			if(file != null) {
				// MediaRecorder accepts these calls only in this order: the unlocked camera and
				// sources first, then profile, output file and preview surface, then prepare and
				// start.
				mr = new MediaRecorder();
				//set camera
				camera.unlock();
				mr.setCamera(camera);
				//set audio
				mr.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				//set video
				mr.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				//set output
				mr.setProfile(CamcorderProfile.get(cameraElement.getId(), CamcorderProfile.QUALITY_LOW));
				//set file
				mr.setOutputFile(file.getAbsolutePath());
				//set preview surface
				mr.setPreviewDisplay(preview.getHolder().getSurface());
				//set video size
				mr.setVideoSize(320, 240);
				// The recorder is stored before prepare, so the failure branches and
				// commitCaptureState can release it.
				setMediaRecorder(mr);
				//set prepare and star
				try {
					mr.prepare();
					mr.start();
					recording = true;
				} catch(RuntimeException e) {
					Log.e("Kbox", e.getLocalizedMessage());
					e.printStackTrace();
					releaseMediaRecorder();
				} catch (IOException e) {
					Log.e("Kbox", e.getLocalizedMessage());
					e.printStackTrace();
					releaseMediaRecorder();
				}
			}
		}
		if (!recording) {
			commitCaptureState(true, false);
		}
	}
	
	/**
	 * Releases any camera already held before opening another. cameraElement must be set by
	 * onItemSelected or renderFullState, since its id is read at once. A camera id of -1 leaves
	 * camera and preview untouched; a null camera clears the preview and shows a toast.
	 */
	private void initCamera() {
		CameraElement cameraElement = getCameraElement();
		Activity activity = getActivity();
		int cameraId = cameraElement.getId();
		//release camera
		releaseCamera();
		//create new camera
		if(cameraId != -1) {
			Camera camera = CameraElementDataSource.getCamera(cameraId, activity);
			setCamera(camera);
			//check camera instance;
			if(camera == null) {
				setCameraPreview(null);
				String errMsg = getString(R.string.camera_lock_error);
				App.showToast(activity, errMsg);
			} else {
				//create camera preview
				getCaptureSurface().removeAllViews();
				CameraPreview cameraPreview = new CameraPreview(activity, camera);
				getCaptureSurface().addView(cameraPreview);
				setCameraPreview(cameraPreview);
			}
		}
	}
	
	/**
	 * Returns the current video when one exists; otherwise creates one for the current song and
	 * stores it. The data source is closed in finally, and an SQLException leaves the result null.
	 */
	private Video generateVideo() {
		VideoDataSource videoDataSource = new VideoDataSource(getActivity());
		Video video = getVideo();
		if(video == null) {
			videoDataSource.open();
			try {
				video = videoDataSource.generateElement(getSong());
				setVideo(video);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e("Kbox", e.getLocalizedMessage());
			} finally {
				videoDataSource.close();
			}			
		}
		return video;
	}
	
	/**
	 * reset then release; the null check and clearing the field make repeated calls do nothing.
	 */
	private void releaseMediaRecorder() {
		MediaRecorder mr = getMediaRecorder();
		if(mr != null) {
			mr.reset();
			mr.release();
			setMediaRecorder(null);
		}
	}
	
	/**
	 * startRecording unlocked the camera for the recorder, so it is locked again only while the
	 * capturing flag is set; the preview callback is removed before release.
	 */
	private void releaseCamera() {
		Camera camera = getCamera();
		CaptureState captureState = getCaptureState();
		if(camera != null) {
			//the camera was unlocked for the recorder while capturing
			if(captureState.isCapturing()) {
				camera.lock();
			}
			camera.setPreviewCallback(null);
			camera.release();
			setCamera(null);
		}
	}
	
	//utils
	
	private void dismissView() {
		// -1 is the value of Activity.RESULT_OK.
		dismissView(-1);
	}
	
	/**
	 * Finishes the host activity with the given result code and an empty intent; the full-version
	 * dialog's positive button passes 1.
	 */
	private void dismissView(int resultCode) {
		Intent intent = new Intent();
		getActivity().setResult(resultCode, intent);
		getActivity().finish();
	}
	
	//data delegates
	
	private void loading() {
		// While a request runs only the progress bar is visible.
		getVideoView().setVisibility(View.GONE);
		getErrorView().setVisibility(View.GONE);
		getProgressBar().setVisibility(View.VISIBLE);
	}
	
	/**
	 * In full mode the video view is shown again and, if a dialog had paused playback, the flag is
	 * cleared and playback resumes. The progress bar is hidden in every mode.
	 */
	private void loaded() {
		MediaState mediaState = getMediaState();
		if(isInFull()) {
			getVideoView().setVisibility(View.VISIBLE);
			if(mediaState.isDialogIsPlaying()) {
				mediaState.setDialogIsPlaying(false);
				getVideoView().start();
			}
		}
		getProgressBar().setVisibility(View.GONE);
	}
	
	/**
	 * Tapping the error view retries in mediaErrorViewClicked.
	 */
	private void onError() {
		getErrorView().setVisibility(View.VISIBLE);
	}

	//status
	
	public boolean isInPreview() {
		// The play type is read only when the view state is STATE_VIDEO, so a null element before
		// loading is not dereferenced.
		MediaElement mediaElement = getMediaElement();
		return getViewState() == STATE_VIDEO && 
				mediaElement.getPlayType() == MediaElementDataSource.PLAY_TYPE_PREVIEW;
	}
	
	public boolean isInFull() {
		MediaElement mediaElement = getMediaElement();
		return getViewState() == STATE_VIDEO && 
				mediaElement.getPlayType() == MediaElementDataSource.PLAY_TYPE_FULL;
	}
	
	/**
	 * Any existing client counts, connected or not; teardown clears it to leave cast mode.
	 */
	public boolean isInChromeCast() {
		return getViewState() == STATE_VIDEO &&
				getGoogleApiClient() != null;
	}
	
	//google api client
	
	private void tearDownGoogleApiClient(boolean renderVideoState) {
		// With a connected client and an active session, the receiver application is stopped and
		// the player's message callbacks removed; exceptions there are logged and disconnect still
		// runs. The device and client are then cleared, so a following renderVideoState takes the
		// local path. onDestroy passes false to skip rendering.
		if(getGoogleApiClient() != null) {
			if(getGoogleApiClient().isConnected()) {
				//cast calls may throw, keep going on failure
				try {
					if(getGApiSessionId() != null) {
						Cast.CastApi.stopApplication(getGoogleApiClient(), getGApiSessionId());
						if(getRemoteMediaPlayer() != null) {
							Cast.CastApi.removeMessageReceivedCallbacks(getGoogleApiClient(), getRemoteMediaPlayer().getNamespace());
							setRemoteMediaPlayer(null);
						}
						setGApiSessionId(null);
					}
				} catch(Exception e) {
					e.printStackTrace();
					Log.e("Kbox", "tearDownGoogleApiClient exception: " + e.getLocalizedMessage());
				}
				getGoogleApiClient().disconnect();
			}
			setCastDevice(null);
			setGoogleApiClient(null);
		}
		if(renderVideoState) {
			renderVideoState();
		}
	}
	
	//lifecycle callbacks
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each getBundle call takes a bundle and returns one, and later keys go into the returned
		// bundle, which is handed to super. The cast device is stored so initCastDevice can
		// rebuild the client after recreation.
		outState.putInt(MediaActivity.MediaType.BundleKey, mediaType);
		Bundle mediaStateBundle = MediaStateDataSource.getBundle(getMediaState(), outState);
		Bundle captureStateBundle = CaptureStateDataSource.getBundle(getCaptureState(), mediaStateBundle);
		Bundle mediaElementBundle = MediaElementDataSource.getBundle(getMediaElement(), captureStateBundle);
		// getPendingAction() is non-null here because onCreate always sets it.
		mediaElementBundle.putString(PENDING_ACTION_KEY, getPendingAction().name());
		mediaElementBundle.putInt(PLAY_INDEX_KEY, playIndex);
		if(getCastDevice() != null) {
			getCastDevice().putInBundle(mediaElementBundle);
		}
		if(playlistsListResponse != null) {
			mediaElementBundle.putString(PLAYLISTS_RESPONSE_KEY, playlistsListResponse);
		}
		super.onSaveInstanceState(mediaElementBundle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before onCreateView, so the share dialog and pending action exist before any view
		// code needs them.
		super.onCreate(savedInstanceState);
		initFacebook();
		initPendingAction(savedInstanceState);		
	}
	
	/**
	 * The SDK is initialized with the application context before the CallbackManager and
	 * ShareDialog are created; share outcomes only show toasts.
	 */
	private void initFacebook() {
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(getActivity());
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

		    @Override
		    public void onSuccess(Sharer.Result result) {
		    	App.showToast(getActivity(), getString(R.string.media_facebook_success_msg));
		    }

		    @Override
		    public void onCancel() {
		    	App.showToast(getActivity(), getString(R.string.media_facebook_cancel_msg));
		    }

		    @Override
		    public void onError(FacebookException error) {
		    	Log.e("Kbox", error.toString());
		    	App.showToast(getActivity(), getString(R.string.media_facebook_error_msg));
		    }
		});
	}

	/**
	 * Re-renders after onPause paused playback and stopped capture; before data has loaded the
	 * state is still pending and nothing happens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(getViewState() == STATE_VIDEO) {
			renderVideoState();
		}
	}
	
	@Override
	public void onPause() {
		// The pause position is read from the video view before pausing or surface changes, and
		// savePausePosition returns the state that is stored back. Capture is always committed,
		// keeping a finished recording.
		super.onPause();
		//save position before updating the surface view
		MediaState mediaState = getMediaState();
		mediaState = MediaStateDataSource.savePausePosition(mediaState, getVideoView());
		setMediaState(mediaState);
		//pause video
		if(mediaState.isPlaying()) {
			getVideoView().pause();
		}
		//commit capture state if necessary
		commitCaptureState(true, true);
	}
	
	@Override
	public void onDestroy() {
		// Marking the state finished, stopping both controllers' handlers and tearing down the
		// cast client without rendering ends any further UI updates.
		super.onDestroy();
		setViewState(STATE_FINISHED);
		if(getMediaController() != null) {
			getMediaController().disableHandler();
		}
		if(getCastMediaController() != null) {
			getCastMediaController().disable();
		}
		tearDownGoogleApiClient(false);
	}

	//activity result
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding to the CallbackManager delivers the share dialog's result to its registered
		// callback.
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	//callbacks
	//local player message
	
	@Override
	public void onPlaybackUpdate(MediaState newMediaState) {
		// Local controller updates matter only in preview mode, where they drive the countdown and
		// expiry.
		if(isInPreview()) {
			renderPreview(newMediaState);
		}
	}
	
	@Override
	public void onControllerShow() {
		// In full mode the top bar with capture and share buttons follows the controller's
		// visibility.
		if(isInFull()) {
			getTopbarContainer().setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onControllerHide() {
		if(isInFull()) {
			getTopbarContainer().setVisibility(View.GONE);
		}
	}
	
	//cast media controller messages
	
	@Override
	public void onPlaybackDone() {
		//play the next playlist song or dismiss
		boolean dismiss = true;
		// The cast controller reports the end of a song. mediaType 1 is checked first, so
		// canPlayNext never reads the null songs of single-song mode. Example with 3 songs: index
		// 1 advances to 2, while index 2 dismisses.
		if(mediaType == 1 && canPlayNext()) {
			playIndex += 1;
			dismiss = false;
			loadCurrentPlaylistSong();
		}
		if(dismiss) {
			dismissView();
		}
	}
	
	/**
	 * Clears the cast client and re-renders, which plays locally.
	 */
	@Override
	public void onClientDisconnect() {
		//the cast device is gone, go back to local playback
		tearDownGoogleApiClient(true);
	}
	
	//spinner delegates
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the adapter's list; the id is stored in the capture state so it is
		// saved and reselected after recreation.
		CameraElementListAdapter cameraElementListAdapter = (CameraElementListAdapter) getCaptureSpinner().getAdapter();
		ArrayList<CameraElement> objects = cameraElementListAdapter.getmObjects();
		CameraElement cameraElement = objects.get(position);
		setCameraElement(cameraElement);
		getCaptureState().setCameraId(cameraElement.getId());
	}

	/**
	 * Keeps the previous camera selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	//video controller nav
	
	private boolean canPlayNext() {
		// True while a song follows the current one, e.g. 3 songs at index 1 gives 2 < 3, true,
		// and at index 2 gives 3 < 3, false. songs must be loaded.
		return playIndex + 1 < songs.size();
	}
	
	@Override
	public void mediaControllerNavPrev() {
		// Same step rules as the cast controller's navigation, re-rendering the local controller's
		// buttons.
		if(playIndex > 0) {
			playIndex -= 1;
			loadCurrentPlaylistSong();
			renderMediaControllerNav();
		}
	}
	
	@Override
	public void mediaControllerNavNext() {
		if(canPlayNext()) {
			playIndex += 1;
			loadCurrentPlaylistSong();
			renderMediaControllerNav();
		}
	}
	
	//'complete' callback

	@Override
	public void onCompletion(MediaPlayer mp) {
		//play the next playlist song or dismiss
		boolean dismiss = true;
		// Local completion follows the same rule as onPlaybackDone: advance within a playlist,
		// otherwise dismiss with RESULT_OK.
		if(mediaType == 1 && canPlayNext()) {
			playIndex += 1;
			dismiss = false;
			loadCurrentPlaylistSong();
		}
		if(dismiss) {
			dismissView();
		}
	}
	
	@Override
	public void mediaControllerAttached() {
		// The nav buttons exist only once the controller is attached, so their enabled state is
		// set here first.
		renderMediaControllerNav();
	}
	
	//dialog delegates
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button resumes playback only if the dialog had paused it; the positive
		// button finishes the activity with result 1.
		switch(which) {
		case DialogInterface.BUTTON_NEGATIVE:
			MediaState mediaState = getMediaState();
			if(mediaState.isDialogIsPlaying()) {
				getVideoView().start();
			}
			break;
		//dismiss view
		case DialogInterface.BUTTON_POSITIVE:
			dismissView(1);
			break;
		}
	}
	
	//chrome cast callbacks
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Any connection failure falls back to local playback.
		Log.e("Kbox", "ChromeCast connection failed!");
		tearDownGoogleApiClient(true);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// After a suspension the client is reconnected and the reconnect flag cleared; otherwise
		// the receiver application is launched with the application id string below, without
		// relaunching a running one, and the result goes to castApiOnResult. A thrown exception
		// tears down to local playback.
		if(isGApiWaitingForReconnect()) {
			//recover from reconnect
			setGApiWaitingForReconnect(false);
			getGoogleApiClient().reconnect();
		} else {
			//launch media receiver application
			try {
				final MediaFragment fragment = this;
				Cast.CastApi.launchApplication(getGoogleApiClient(), "CC1AD845", false)
					.setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {

						@Override
						public void onResult(Cast.ApplicationConnectionResult result) {
							fragment.castApiOnResult(result);
						}
					});
			} catch(Exception e) {
				e.printStackTrace();
				Log.e("Kbox", "ChromeCast, failed to launch app: " + e.getLocalizedMessage());
				tearDownGoogleApiClient(true);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Only sets the flag; the next onConnected reconnects.
		setGApiWaitingForReconnect(true);
	}

	
	
	/**
	 * On success, keeps the session id, registers a RemoteMediaPlayer on its namespace and asks
	 * for its status before loading media. An exception while registering tears down to local
	 * playback.
	 */
	private void castApiOnResult(Cast.ApplicationConnectionResult result) {
		Status status = result.getStatus();
		if(status.isSuccess()) {
			String sessionId = result.getSessionId();
			setGApiSessionId(sessionId);
			//create custom media controller
			RemoteMediaPlayer remoteMediaPlayer = new RemoteMediaPlayer();
			try {
				// Registering the player for its namespace before requestStatus lets the
				// receiver's replies reach it.
				Cast.CastApi.setMessageReceivedCallbacks(getGoogleApiClient(), remoteMediaPlayer.getNamespace(), remoteMediaPlayer);
				setRemoteMediaPlayer(remoteMediaPlayer);
				//request the media channel status
				final MediaFragment fragment = this;
				remoteMediaPlayer.requestStatus(getGoogleApiClient())
					.setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
						
						@Override
						public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
							// A failed status request tears down to local playback; a successful
							// one loads the current song.
							if(result.getStatus().isSuccess()) {
								fragment.mediaChannelOnResult(result);
							} else {
								Log.e("Kbox", "ChromeCast, MediaChannelResult Exception");
								fragment.tearDownGoogleApiClient(true);
							}
						}
					});
			} catch(Exception e) {
				Log.e("Kbox", "ChromeCast, Exception while creating media channel: " + e.getLocalizedMessage());
				tearDownGoogleApiClient(true);
			}
		} else {
			Log.e("Kbox", "ChromeCast, castApiOnResult failed");
			tearDownGoogleApiClient(true);
		}
	}
	
	/**
	 * The status result's content is not read; any success leads straight to loading the song.
	 */
	private void mediaChannelOnResult(RemoteMediaPlayer.MediaChannelResult result) {
		loadChromecastSong();
	}
	
	private void loadChromecastSong() {
		// Metadata comes from the current song and the media info from the current element. If no
		// player is registered, the resulting exception is caught and tears down to local
		// playback; the load result goes to mediaChannelOnLoad.
		MediaMetadata mediaMetaData = SongDataSource.getMediaMetaData(getSong());
		MediaInfo mediaInfo = MediaElementDataSource.getMediaInfo(getMediaElement(), mediaMetaData);
		try {
			final MediaFragment fragment = this;
			getRemoteMediaPlayer().load(getGoogleApiClient(), mediaInfo)
				.setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() { 
					
					@Override
					public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
						fragment.mediaChannelOnLoad(result);
					}
				});
		} catch (Exception e) {
			Log.e("Kbox", "ChromeCast, mediaChannelOnResult failed: " + e.getLocalizedMessage());
			tearDownGoogleApiClient(true);
		}
	}
	
	private void mediaChannelOnLoad(RemoteMediaPlayer.MediaChannelResult result) {
		// On success the cast controller is enabled with the fragment's media state, the client
		// and the player; a failure tears down to local playback.
		if(result.getStatus().isSuccess()) {
			//show video controller
			getCastMediaController().enable(getMediaState(), getGoogleApiClient(), getRemoteMediaPlayer());
		} else {
			Log.e("Kbox", "ChromeCast, mediaChannelOnLoad error");
			tearDownGoogleApiClient(true);
		}
	}
	
	//getters and setters
	
	public int getViewState() {
		// The accessors from here on only read or assign their fields.
		return viewState;
	}

	/**
	 * isInPreview, isInFull, isInChromeCast and onResume all read this value.
	 */
	public void setViewState(int viewState) {
		this.viewState = viewState;
	}

	public Song getSong() {
		return song;
	}

	public void setSong(Song song) {
		this.song = song;
	}

	public Video getVideo() {
		return video;
	}

	/**
	 * Setting null makes the next generateVideo create a new video.
	 */
	public void setVideo(Video video) {
		this.video = video;
	}

	public CastDevice getCastDevice() {
		return castDevice;
	}

	public void setCastDevice(CastDevice castDevice) {
		this.castDevice = castDevice;
	}

	public GoogleApiClient getGoogleApiClient() {
		return googleApiClient;
	}

	/**
	 * A non-null client switches renderVideoState to the cast path.
	 */
	public void setGoogleApiClient(GoogleApiClient googleApiClient) {
		this.googleApiClient = googleApiClient;
	}

	public boolean isGApiWaitingForReconnect() {
		return gApiWaitingForReconnect;
	}

	public void setGApiWaitingForReconnect(boolean gApiWaitingForReconnect) {
		this.gApiWaitingForReconnect = gApiWaitingForReconnect;
	}

	public String getGApiSessionId() {
		return gApiSessionId;
	}

	public void setGApiSessionId(String gApiSessionId) {
		this.gApiSessionId = gApiSessionId;
	}

	public RemoteMediaPlayer getRemoteMediaPlayer() {
		return remoteMediaPlayer;
	}

	public void setRemoteMediaPlayer(RemoteMediaPlayer remoteMediaPlayer) {
		this.remoteMediaPlayer = remoteMediaPlayer;
	}

	public MediaState getMediaState() {
		return mediaState;
	}

	public void setMediaState(MediaState mediaState) {
		this.mediaState = mediaState;
	}

	public MediaElement getMediaElement() {
		return mediaElement;
	}

	/**
	 * A non-null element is what makes recoverMediaElementState render instead of requesting data.
	 */
	public void setMediaElement(MediaElement mediaElement) {
		this.mediaElement = mediaElement;
	}

	public CaptureState getCaptureState() {
		return captureState;
	}

	public void setCaptureState(CaptureState captureState) {
		this.captureState = captureState;
	}

	public CameraElement getCameraElement() {
		return cameraElement;
	}

	public void setCameraElement(CameraElement cameraElement) {
		this.cameraElement = cameraElement;
	}

	public PendingAction getPendingAction() {
		return pendingAction;
	}

	public void setPendingAction(PendingAction pendingAction) {
		this.pendingAction = pendingAction;
	}

	public BaseMediaController getMediaController() {
		return mediaController;
	}

	public void setMediaController(BaseMediaController mediaController) {
		this.mediaController = mediaController;
	}

	public LinearLayout getVideoContainer() {
		return videoContainer;
	}

	public void setVideoContainer(LinearLayout videoContainer) {
		this.videoContainer = videoContainer;
	}

	public View getPreviewContainer() {
		return previewContainer;
	}

	public void setPreviewContainer(View previewContainer) {
		this.previewContainer = previewContainer;
	}

	public TextView getPreviewLabel() {
		return previewLabel;
	}

	public void setPreviewLabel(TextView previewLabel) {
		this.previewLabel = previewLabel;
	}

	public View getTopbarContainer() {
		return topbarContainer;
	}
	
	public FrameLayout getCaptureSurface() {
		return captureSurface;
	}

	public void setCaptureSurface(FrameLayout captureSurface) {
		this.captureSurface = captureSurface;
	}

	public void setTopbarContainer(View topbarContainer) {
		this.topbarContainer = topbarContainer;
	}

	public View getCaptureContainer() {
		return captureContainer;
	}

	public void setCaptureContainer(View captureContainer) {
		this.captureContainer = captureContainer;
	}

	public Spinner getCaptureSpinner() {
		return captureSpinner;
	}

	public void setCaptureSpinner(Spinner captureSpinner) {
		this.captureSpinner = captureSpinner;
	}

	public ImageButton getCaptureBtn() {
		return captureBtn;
	}

	public void setCaptureBtn(ImageButton captureBtn) {
		this.captureBtn = captureBtn;
	}

	public VideoView getVideoView() {
		return videoView;
	}

	public void setVideoView(VideoView videoView) {
		this.videoView = videoView;
	}

	public View getCastContainer() {
		return castContainer;
	}

	public void setCastContainer(View castContainer) {
		this.castContainer = castContainer;
	}

	public ChromecastMediaController getCastMediaController() {
		return castMediaController;
	}

	public void setCastMediaController(
			ChromecastMediaController castMediaController) {
		this.castMediaController = castMediaController;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public View getErrorView() {
		return errorView;
	}

	public void setErrorView(View errorView) {
		this.errorView = errorView;
	}

	public Camera getCamera() {
		return camera;
	}
	
	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public CameraPreview getCameraPreview() {
		return cameraPreview;
	}

	public void setCameraPreview(CameraPreview cameraPreview) {
		this.cameraPreview = cameraPreview;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	public MediaRecorder getMediaRecorder() {
		return mediaRecorder;
	}

	public void setMediaRecorder(MediaRecorder mediaRecorder) {
		this.mediaRecorder = mediaRecorder;
	}
	
}
