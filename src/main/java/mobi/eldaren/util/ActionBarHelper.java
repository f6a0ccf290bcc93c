/*
 * Entry points for styling the pull-to-refresh header of a layout; both overloads leave the layout
 * as it is.
 */
package mobi.eldaren.util;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * Look of the pull-to-refresh header.
 */
public final class ActionBarHelper {

    /**
     * Only static methods; no instances.
     */
    private ActionBarHelper() {
    }

    /**
     * Passes true for overActionBar, which the three-argument form does not use.
     */
    public static void setupSmooth(Activity activity, PullToRefreshLayout layout) {
        setupSmooth(activity, layout, true);
    }

    /**
     * The ActionBar-PullToRefresh stand-in (stubs/libs) has no header transformer or progress bar
     * to style: it shows the header layout given in its Options as it is, inside the layout, for
     * every host. So there is nothing to set here, whether the host overlays the action bar
     * (overActionBar) or not.
     */
    public static void setupSmooth(Activity activity, PullToRefreshLayout layout, boolean overActionBar) {
    }
}
