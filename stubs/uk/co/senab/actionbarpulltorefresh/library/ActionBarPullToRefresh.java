// Stand-in for ActionBar-PullToRefresh's setup builder (not served by any registry): joins a
// PullToRefreshLayout's pull gesture to the screen's OnRefreshListener.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {
        private OnRefreshListener listener;

        public SetupWizard allChildrenArePullable() {
            return this;
        }

        /**
         * In this stub the view ids are ignored, unlike the library, where only the views with
         * these ids start a pull.
         */
        public SetupWizard theseChildrenArePullable(int... viewIds) {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(final PullToRefreshLayout layout) {
            final OnRefreshListener l = listener;
            layout.setOnRefreshListener(() -> {
                if (l != null) l.onRefreshStarted(layout);
            });
        }
    }
}
