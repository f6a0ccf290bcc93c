/* Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh), which is not served:
 * told when the user pulls a PullToRefreshLayout down. */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
