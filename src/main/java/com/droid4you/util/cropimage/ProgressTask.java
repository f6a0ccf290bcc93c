/*
 * Runs a task while a progress dialog follows a MonitoredActivity's lifecycle. The constructor
 * registers the task as a lifecycle listener. run executes the task and, even if it throws, posts
 * a DismissRunner that unregisters the listener and dismisses the dialog. A stopped activity hides
 * the dialog and a started one shows it again; destroying the activity dismisses it at once and
 * drops any pending post.
 */
package com.droid4you.util.cropimage;

import android.app.ProgressDialog;
import android.os.Handler;

public class ProgressTask extends MonitoredActivity.LifeCycleAdapter
        implements Runnable {
    final MonitoredActivity activity;
    final ProgressDialog dialog;
    private final Runnable task;
    private final Handler handler;

    public ProgressTask(MonitoredActivity activity, Runnable task, ProgressDialog dialog,
                        Handler handler) {
        this.activity = activity;
        this.dialog = dialog;
        this.task = task;
        this.activity.addLifeCycleListener(this);
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            handler.post(dismissRunner);
        }
    }

    private final Runnable dismissRunner = new DismissRunner(this);

    @Override
    public void onActivityDestroyed(MonitoredActivity activity) {
        // Make sure we dismiss the dialog.
        dismissRunner.run();
        handler.removeCallbacks(dismissRunner);
    }

    @Override
    public void onActivityStopped(MonitoredActivity activity) {
        dialog.hide();
    }

    @Override
    public void onActivityStarted(MonitoredActivity activity) {
        dialog.show();
    }
}
