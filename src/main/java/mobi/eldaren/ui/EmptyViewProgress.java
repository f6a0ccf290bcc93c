/*
 * A FrameLayout that stacks an empty-state view and a loading view, both inflated once in init,
 * and switches between them. The empty layout, its message and its text colour come from XML
 * attributes, with defaults when they or the attribute set are absent. init hides neither child;
 * showEmptyView and showProgressView each make one visible and set the other to GONE.
 */
package mobi.eldaren.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.eldaren.R;

public class EmptyViewProgress extends FrameLayout {

    private String emptyMessage;
    private int emptyLayoutId;
    private int emptyTextColorId;

    private LayoutInflater inflater;

    private View emptyView;
    private View progressView;

    private TextView messageView;

    public EmptyViewProgress(Context context) {
        super(context);
        init(context, null);
    }

    public EmptyViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmptyViewProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflater = LayoutInflater.from(context);
        if (attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.EmptyViewProgress);
            // The message resource is resolved to a string once here, defaulting to
            // no_data_missed.
            int emptyMessageId = styledAttributes.getResourceId(R.styleable.EmptyViewProgress_empty_message, R.string.no_data_missed);
            emptyMessage = getResources().getString(emptyMessageId);
            emptyLayoutId = styledAttributes.getResourceId(R.styleable.EmptyViewProgress_empty_layout, R.layout.data_empty);
            // Zero means no colour override; without attributes the field stays zero and the
            // layout's own colour is kept.
            emptyTextColorId = styledAttributes.getResourceId(R.styleable.EmptyViewProgress_empty_text_color, 0);
            styledAttributes.recycle();
        } else {
            emptyMessage = context.getResources().getString(R.string.no_data_missed);
            emptyLayoutId = R.layout.data_empty;
        }

        // Empty view
        emptyView = inflater.inflate(emptyLayoutId, null);
        // The message view is optional, so a custom empty layout without message_content simply
        // gets no text or colour applied.
        messageView = (TextView) emptyView.findViewById(R.id.message_content);
        if (emptyTextColorId != 0 && messageView != null) {
            messageView.setTextColor(context.getResources().getColor(emptyTextColorId));
        }
        if (emptyMessage != null && messageView != null) {
            messageView.setText(emptyMessage);
        }
        addView(emptyView);

        // Progress view
        progressView = inflater.inflate(R.layout.loading_view, null);
        // Added after the empty view, so it draws on top when both are visible.
        addView(progressView);
    }

    public void showEmptyView() {
        emptyView.setVisibility(VISIBLE);
        progressView.setVisibility(GONE);
    }

    public void showProgressView() {
        emptyView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
    }

    /**
     * A null message clears the field but leaves the previously shown text in place.
     */
    public void setEmptyMessage(String message) {
        this.emptyMessage = message;
        if (emptyMessage != null && messageView != null) {
            messageView.setText(message);
        }
    }
}
