// Stand-in for mediarouter-v7, which no registry serves: the routes are this phone and the cast device stand-in. Holds only what kbox calls.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;

/**
 * The cast button: a click moves playback to the cast device, and back to the phone when it is
 * already there.
 */
public class MediaRouteActionProvider extends ActionProvider {
    private MediaRouteSelector selector;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    @Override
    public View onCreateActionView() {
        Button button = new Button(getContext());
        button.setText("Cast");
        // Switches routes directly and ignores the selector; the library's button opens a route
        // chooser dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaRouter router = MediaRouter.getInstance(getContext());
                MediaRouter.RouteInfo target = router.getSelectedRoute() == router.getDefaultRoute()
                        ? router.getRoutes().get(1) : router.getDefaultRoute();
                target.select();
            }
        });
        return button;
    }
}
