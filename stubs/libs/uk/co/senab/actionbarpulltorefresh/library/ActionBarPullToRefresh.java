/* Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh), which is not served:
 * the chained setup of a PullToRefreshLayout. */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        // The activity is ignored, while the library uses it to show the header over the action
        // bar.
        return new SetupWizard();
    }

    public static final class SetupWizard {
        private Options options;
        private OnRefreshListener listener;

        SetupWizard() {
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        /** The layout's first child is the pullable view in every setup, so nothing to record. */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(options != null ? options : Options.create().build(), listener);
        }
    }
}
