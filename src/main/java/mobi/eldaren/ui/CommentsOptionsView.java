/*
 * A focusable popup listing actions for one comment and reporting the picked action to a
 * CommentsListener. setOptions fills the list and installs a new item-click listener that captures
 * the given comment, so each call rebinds the popup to the latest comment. The popup width comes
 * from a dimension resource and its height wraps the list.
 */
package mobi.eldaren.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import mobi.eldaren.R;
import mobi.eldaren.models.Comment;

import mobi.eldaren.adapters.OptionsAdapter;

public class CommentsOptionsView extends PopupWindow {

    private Context context;
    private ListView listView;
    private OptionsAdapter optionsAdapter;

    CommentsOptionsView.CommentsListener listener;

    public interface CommentsListener {
        public void onCommentReport(Comment comment);
        public void onCommentDelete(Comment comment);
    }

    public CommentsOptionsView(Context context) {
        super(context);
        this.context = context;

        listView = new ListView(context);
        optionsAdapter = new OptionsAdapter(context);
        listView.setAdapter(optionsAdapter);

        setFocusable(true);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.comment_options_popup_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(listView);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.options_popup));
    }

    /**
     * Remove is offered only when both flags are true; otherwise the list holds just Report.
     * Position 0 is always Report and position 1 Remove, matching the array order the click
     * handler relies on.
     */
    public void setOptions(final Comment comment, boolean acceptCurrentUser, boolean acceptPostUser) {
        String[] options = null;
        if (acceptCurrentUser && acceptPostUser) {
            options = new String[] {
                    context.getString(R.string.comments_options_report),
                    context.getString(R.string.comments_options_remove) };
        } else {
            options = new String[] {
                    context.getString(R.string.comments_options_report) };
        }
        optionsAdapter.setItems(options);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a listener a click does nothing, and the handler never dismisses the
				// popup.
				if (position == 0) {
                    if (listener != null)
					listener.onCommentReport(comment);
				}
				if (position == 1) {
                    if (listener != null)
                    listener.onCommentDelete(comment);
				}
			}
		});
    }

    public void setCommentsListener(CommentsOptionsView.CommentsListener listener) {
        this.listener = listener;
    }
}
