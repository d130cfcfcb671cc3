// Stand-in for mediarouter-v7, which no registry serves: the routes are this phone and the cast device stand-in. Holds only what kbox calls.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two routes: the phone itself, selected at first, and the cast device stand-in. Selecting a
 * route tells every callback.
 */
public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static MediaRouter instance;

    private final RouteInfo defaultRoute;
    private final List<RouteInfo> routes;
    private final ArrayList<Callback> callbacks = new ArrayList<Callback>();
    private RouteInfo selectedRoute;

    private MediaRouter() {
        defaultRoute = new RouteInfo(this, RouteInfo.PLAYBACK_TYPE_LOCAL, new Bundle());
        Bundle extras = new Bundle();
        new CastDevice("cast-stand-in-1", "Living room TV").putInBundle(extras);
        // The two routes are fixed at construction, unlike the support library, where routes come
        // and go as discovery finds them.
        routes = Arrays.asList(defaultRoute, new RouteInfo(this, RouteInfo.PLAYBACK_TYPE_REMOTE, extras));
        selectedRoute = defaultRoute;
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    /**
     * The selector and flags are ignored here, unlike the support library, which uses them to
     * filter routes and start discovery.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public List<RouteInfo> getRoutes() {
        return routes;
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    /**
     * No null or main-thread check here, unlike the support library, which throws on a null route
     * or a call off the main thread.
     */
    public void selectRoute(RouteInfo route) {
        RouteInfo old = selectedRoute;
        if (old == route) {
            return;
        }
        selectedRoute = route;
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onRouteUnselected(this, old);
            callback.onRouteSelected(this, route);
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {
        public static final int PLAYBACK_TYPE_LOCAL = 0;
        public static final int PLAYBACK_TYPE_REMOTE = 1;

        private final MediaRouter router;
        private final int playbackType;
        private final Bundle extras;

        RouteInfo(MediaRouter router, int playbackType, Bundle extras) {
            this.router = router;
            this.playbackType = playbackType;
            this.extras = extras;
        }

        public int getPlaybackType() {
            return playbackType;
        }

        public Bundle getExtras() {
            return extras;
        }

        public void select() {
            router.selectRoute(this);
        }
    }
}
