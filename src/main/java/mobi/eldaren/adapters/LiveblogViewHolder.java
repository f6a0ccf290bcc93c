/*
 * Caches a live blog row's time, text and image views; imageFrame is kept as a plain View next to
 * the image itself.
 */
package mobi.eldaren.adapters;

import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Holds the views of one live blog row. The adapter fills the fields when it inflates the row.
 */
public class LiveblogViewHolder {
    public TextView time;
    public TextView text;
    public NetworkImageView image;
    public View imageFrame;

    public LiveblogViewHolder() {
    }
}
