/*
 * Adds Google Cast support to a fragment's options menu and keeps one MediaRouter per fragment.
 * When the menu is created, a route selector for a single fixed receiver id is built and attached
 * to the menu item's route provider, and the item is kept only on cast-capable devices. When a
 * subclass calls updateViewState, the router is created and a callback tied to the hosting
 * BaseActivity is registered, but only if that item was kept and hasSubscription() is true. The
 * callback is removed on pause or stop only while the activity is finishing, and on every destroy.
 */
package com.evrorix.kbox.fragment.root;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evrorix.kbox.App;
import com.evrorix.kbox.R;
import com.evrorix.kbox.activity.BaseActivity;
import com.evrorix.kbox.util.MediaRouterCallback;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import org.androidannotations.annotations.EFragment;

/**
 * Base Fragment used for sharing common stuff about GoogleCast (Chromecast)
 */
@EFragment
public abstract class CastBaseFragment extends BaseFragment {

	private MediaRouter mediaRouter;
	private MediaRouteSelector mediaRouteSelector;
	private CastDevice castDevice;
	private MediaRouterCallback mediaRouterCallback;
	private MenuItem mediaRouteMenuItem;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		initMediaRouteMenuItem(menu);
		super.onCreateOptionsMenu(menu, menuInflater);
	}
	
	/**
	 * Init MediaRouteMenuItem if device is GoogleCast (Chromecast) capable 
	 * @param menu - Menu
	*/
	public void initMediaRouteMenuItem(Menu menu){
		// A new selector is built on every menu creation, but the router's callback stays
		// registered with the selector that existed when the router was first created.
		initMediaRouteSelector();
    	MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
    	if(App.isChromeCastCapable())
    	{
			// The provider is null when the item has no route action provider, which the check
			// below covers.
			MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
			if (mediaRouteActionProvider != null) {
				mediaRouteActionProvider.setRouteSelector(getMediaRouteSelector());
			}
			// The menu item is stored only on cast-capable devices; renderMediaRouteMenuItem treats
			// a null item as "no casting" and never creates the router.
			setMediaRouteMenuItem(mediaRouteMenuItem);
    	}
	}
	
	/**
	 * Init MediaRouter
	 */
	private void initMediaRouter(){
		MediaRouter mediaRouter = getMediaRouter();
		// The router is created at most once, so repeated updateViewState calls never register the
		// callback twice.
		if(mediaRouter == null){
			MediaRouter aMediaRouter = MediaRouter.getInstance(getActivity().getApplicationContext());
			// The callback must exist before addMediaRouterCallback, which reads it through its
			// getter.
			initMediaRouterCallback();
			setMediaRouter(aMediaRouter);
			addMediaRouterCallback();
		}
	}
	
	/**
	 * Init MediaRouterCallback
	 */
	private void initMediaRouterCallback(){
		BaseActivity activity = (BaseActivity)getActivity();
		MediaRouterCallback mediaRouterCallback = new MediaRouterCallback();
		// The hosting activity must be a BaseActivity, otherwise this cast throws.
		mediaRouterCallback.setMediaRouterDeviceChange(activity);
		setMediaRouterCallback(mediaRouterCallback);
	}

	/**
	 * Init MediaRouteSelector
	 */
	private void initMediaRouteSelector(){
		MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder()
		.addControlCategory(CastMediaControlIntent.categoryForCast("CC1AD845"))
		.build();
		setMediaRouteSelector(mediaRouteSelector);
	}
	
	/**
	 * Register a MediaRouterCallback
	 */
	private void addMediaRouterCallback(){
		if(getMediaRouteSelector() != null){
			// Active scan makes discovery search for devices for as long as this callback stays
			// registered.
			getMediaRouter().addCallback(getMediaRouteSelector(), getMediaRouterCallback(), MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
		}
	}
	
	/**
	 * Unregister a MediaRouterCallback
	 */
    private void removeMediaRouterCallback() {
        Activity activity = getActivity();
        // A pause or stop without finishing leaves the callback registered and scanning; it is
        // removed here only when the activity is going away.
        if(activity.isFinishing() && getMediaRouteSelector() != null && getMediaRouter() != null){
        	getMediaRouter().removeCallback(getMediaRouterCallback());
        }
    }
    
   /**
    * Update MediaRoute view state
    */
    protected void updateViewState(){
    	renderMediaRouteMenuItem();
	}
    
    /**
     * Configure MediaRouter only if the menu item exists and there is a subscription
     */
    private void renderMediaRouteMenuItem(){
    	
		MenuItem mediaRouteMenuItem = getMediaRouteMenuItem();
		// Both are needed: a kept menu item means the device is cast-capable and the menu exists,
		// and hasSubscription() comes from the subclass.
		if(mediaRouteMenuItem != null && hasSubscription()){
			initMediaRouter();
		}
    }
    
    /**
     * Set active chromeCast device retrieved from the selected {@link MediaRouter} route
     */
    public CastDevice updateActiveCastDevice(){
    	CastDevice castDevice = null;
    	MediaRouter mediaRouter = getMediaRouter();
		// Until updateViewState has created the router, this returns null and leaves the stored
		// device unchanged.
		if(mediaRouter != null){
			MediaRouter.RouteInfo selectedRoute = mediaRouter.getSelectedRoute();
			// Only a remote route carries a cast device in its extras. Choosing the local route
			// returns null but keeps the last stored device.
			if (selectedRoute.getPlaybackType() != MediaRouter.RouteInfo.PLAYBACK_TYPE_LOCAL) {
				castDevice = CastDevice.getFromBundle(selectedRoute.getExtras());
				setCastDevice(castDevice);
			}
		}
		return castDevice;
	}
    
    /**
     * Add active chromeCast device to some {@link Bundle}
     */
    public void addActiveCastDeviceToBundle(Bundle state){
		CastDevice castDevice = updateActiveCastDevice();
		// With no remote route selected, nothing is written to the bundle.
		if(castDevice != null){
			castDevice.putInBundle(state);
		}
    }
    
	@Override
	public void onPause() {
		removeMediaRouterCallback();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		removeMediaRouterCallback();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// A fragment that is replaced or recreated lets go of its callback, so the router keeps
		// neither it nor its activity.
		if(getMediaRouter() != null){
			getMediaRouter().removeCallback(getMediaRouterCallback());
		}
		super.onDestroy();
	}

	public MediaRouter getMediaRouter() {
		return mediaRouter;
	}

	public void setMediaRouter(MediaRouter mediaRouter) {
		this.mediaRouter = mediaRouter;
	}

	/**
	 * Subclasses decide whether casting is offered; a false result keeps the router from ever
	 * being created.
	 */
	public abstract boolean hasSubscription();

	public MediaRouteSelector getMediaRouteSelector() {
		return mediaRouteSelector;
	}

	public void setMediaRouteSelector(MediaRouteSelector mediaRouteSelector) {
		this.mediaRouteSelector = mediaRouteSelector;
	}

	public MediaRouterCallback getMediaRouterCallback() {
		return mediaRouterCallback;
	}

	public void setMediaRouterCallback(MediaRouterCallback mediaRouterCallback) {
		this.mediaRouterCallback = mediaRouterCallback;
	}
	
	public CastDevice getCastDevice() {
		return castDevice;
	}

	public void setCastDevice(CastDevice castDevice) {
		this.castDevice = castDevice;
	}

	public MenuItem getMediaRouteMenuItem() {
		return mediaRouteMenuItem;
	}

	public void setMediaRouteMenuItem(MenuItem mediaRouteMenuItem) {
		this.mediaRouteMenuItem = mediaRouteMenuItem;
	}
}
