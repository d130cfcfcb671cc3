/*
 * Relays the three MediaRouter route events (changed, selected and unselected) to one registered
 * listener, passing router and route unchanged; when no listener is set, each event is ignored.
 */
package com.evrorix.kbox.util;

import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.Callback;
import android.support.v7.media.MediaRouter.RouteInfo;

public class MediaRouterCallback extends Callback {

	/**
	 * Implemented by the receiver of route events; all three methods must be provided.
	 */
	public interface OnMediaRouterDeviceChange {
		public void onRouteChanged(MediaRouter router, RouteInfo info);
		public void onRouteSelected(MediaRouter router, RouteInfo info);
		public void onRouteUnselected(MediaRouter router, RouteInfo info);
	}
	
	private OnMediaRouterDeviceChange mediaRouterDeviceChange;
	
	@Override
	public void onRouteChanged(MediaRouter router, RouteInfo info) {
		if (this.getMediaRouterDeviceChange() != null) {
			this.getMediaRouterDeviceChange().onRouteChanged(router, info);
		}
	}

	@Override
	public void onRouteSelected(MediaRouter router, RouteInfo info) {
		if (this.getMediaRouterDeviceChange() != null) {
			this.getMediaRouterDeviceChange().onRouteSelected(router, info);
		}
	}

	@Override
	public void onRouteUnselected(MediaRouter router, RouteInfo info) {
		if (this.getMediaRouterDeviceChange() != null) {
			this.getMediaRouterDeviceChange().onRouteUnselected(router, info);
		}
	}

	public OnMediaRouterDeviceChange getMediaRouterDeviceChange() {
		return mediaRouterDeviceChange;
	}

	/**
	 * Replaces any earlier listener, since only one is held; passing null stops forwarding.
	 */
	public void setMediaRouterDeviceChange(
			OnMediaRouterDeviceChange mediaRouterDeviceChange) {
		this.mediaRouterDeviceChange = mediaRouterDeviceChange;
	}
}
