/*
 * Unregisters its ProgressTask from the activity's lifecycle listeners and dismisses the dialog if
 * it still has a window.
 */
package com.droid4you.util.cropimage;

class DismissRunner implements Runnable {
    final ProgressTask owner;

    DismissRunner(ProgressTask task) {
        owner = task;
    }

    @Override
    public void run() {
        owner.activity.removeLifeCycleListener(owner);
        if (owner.dialog.getWindow() != null) owner.dialog.dismiss();
    }
}
