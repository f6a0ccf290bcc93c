/* Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh), which is not served:
 * a FrameLayout that starts a refresh when its first child, already at its top, is pulled down by
 * more than the scroll distance, and shows the header layout on top until setRefreshComplete(). */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private Options options;
    private OnRefreshListener listener;
    private View header;
    private boolean refreshing;
    private boolean pulled;
    private float downY;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void setup(Options options, OnRefreshListener listener) {
        this.options = options;
        this.listener = listener;
    }

    /** Ends the refresh and hides the header; does nothing when no refresh runs. */
    public void setRefreshComplete() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(View.GONE);
        }
    }

    /** Watches every touch without taking it from the children. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null && !refreshing && getChildCount() > 0
                        && event.getY() - downY > options.scrollDistance * getHeight()
                        && !ViewCompat.canScrollVertically(getChildAt(0), -1)) {
                    pulled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulled) {
                    pulled = false;
                    startRefresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulled = false;
                break;
        }
        boolean handled = super.dispatchTouchEvent(event);
        // Claiming the gesture when no child does keeps the MOVE and UP events coming.
        return handled || listener != null;
    }

    private void startRefresh() {
        refreshing = true;
        if (header == null && options.headerLayout != 0) {
            header = LayoutInflater.from(getContext()).inflate(options.headerLayout, this, false);
            // The header sits at the top of the layout, not over the action bar in the window as
            // in the library.
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        if (header != null) {
            header.setVisibility(View.VISIBLE);
        }
        listener.onRefreshStarted(this);
    }
}
