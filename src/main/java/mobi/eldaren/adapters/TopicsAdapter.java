/*
 * Backs a ListView of posts. Callers replace, append, prepend or remove posts, and each change
 * that alters the list calls notifyDataSetChanged. getView binds each post into a recycled row
 * whose views are held in a TopicsViewHolder. Duplicates are kept out with contains, so Post
 * equality decides what counts as the same post. Stats and up state are refreshed from the
 * app-wide post context through updateList, or from a single post through updatePost, and taps on
 * a row's three buttons go with that row's post to an optional PostActionsListener.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.PostList;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.TopicsHelper;

public class TopicsAdapter extends BaseAdapter {
	/**
	 * Starts as an empty PostList. setList stores the caller's list object itself, so later edits
	 * made here also change that object.
	 */
	private PostList posts;
	private Context context;
	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;
	
	/**
	 * Colors are resolved once in the constructor, so binding a row only picks among stored
	 * values.
	 */
	private int whiteColor;
	private int upColor;
	private int normalColor;
	
	/**
	 * Package-private and may be null; every click handler checks it before calling.
	 */
	TopicsAdapter.PostActionsListener postActionsListener;

	public TopicsAdapter(Context context, DisplayMetrics displayMetrics) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		posts = new PostList();
		this.displayMetrics = displayMetrics;
		
		whiteColor = context.getResources().getColor(android.R.color.white);
        upColor = context.getResources().getColor(R.color.btn_post_up);
        normalColor = context.getResources().getColor(R.color.btn_post_normal);
	}

	public void setList(PostList posts) {
		this.posts = posts;
		notifyDataSetChanged();
	}

	/**
	 * Appends only posts not already present and keeps the incoming order. It notifies once, and
	 * only if at least one post was added.
	 */
	public void addList(PostList posts) {
		boolean changed = false;

		for (Post post : posts) {
			if (!this.posts.contains(post)) {
				this.posts.add(post);
				changed = true;
			}
		}
		if (changed)
			notifyDataSetChanged();
	}

	/**
	 * Each new post is inserted at index 0 in turn, so incoming order is reversed: prepending [A,
	 * B] to [C] gives [B, A, C].
	 */
	public void prependList(PostList posts) {
		boolean changed = false;
		
		for (Post post : posts) {
			if (!this.posts.contains(post)) {
				this.posts.add(0, post);
				changed = true;
			}
		}
		if (changed)
			notifyDataSetChanged();
	}
	
	public void prependItem(Post post) {
		if (!posts.contains(post)) {
			posts.add(0, post);
			notifyDataSetChanged();
		}
	}
	
	public void removeItem(Post post) {
		if (posts.contains(post)) {
			posts.remove(post);
			notifyDataSetChanged();
		}
	}
	
	public void clearList() {
		posts.clear();
		notifyDataSetChanged();
	}

	/**
	 * Id of the last post, or 0 for an empty list; getFirstId does the same for the first post.
	 */
	public long getLastId() {
		return posts.size() > 0 ? posts.get(posts.size() - 1).id : 0L;
	}

	public long getFirstId() {
		return posts.size() > 0 ? posts.get(0).id : 0L;
	}

	public PostList getList() {
		return posts;
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Matching posts take the shared context's stats and upped values. The context is then cleared
	 * whether or not anything matched, so each entry is applied at most once. Any match counts as
	 * a change, even when the copied values are equal.
	 */
	public void updateList() {
		boolean changed = false;
		// Copy stats and upped state from the shared post context
    	for (Post post : TerenApp.getApp().getPostContext()) {
    		if (posts.contains(post)) {
    			posts.get(posts.indexOf(post)).stats = post.stats;
    			posts.get(posts.indexOf(post)).upped = post.upped;
    			changed = true;
    		}
    	}
    	TerenApp.getApp().getPostContext().clear();
    	if (changed) {
    		notifyDataSetChanged();
    	}
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup viewgroup) {
		TopicsViewHolder holder;
		
		// A new row is inflated and its views are looked up once and kept in the tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			holder = new TopicsViewHolder();
			convertView = inflater.inflate(R.layout.list_item_post, viewgroup, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.post_title);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.post_subtitle);
			holder.imageView = (NetworkImageView) convertView.findViewById(R.id.post_image);
			holder.replyButton = (Button) convertView.findViewById(R.id.reply_avatar_button);
			holder.likeButton = (Button) convertView.findViewById(R.id.like_avatar_button);
			holder.shareButton = (Button) convertView.findViewById(R.id.share_button);
			holder.timeView = (TextView) convertView.findViewById(R.id.post_time);
			convertView.setTag(holder);
		} else 
			holder = (TopicsViewHolder) convertView.getTag();
			
		final Post post = posts.get(pos);
		
		// Each optional field sets its visibility in both branches, because a recycled row may
		// still show the previous post's state.
		if (TopicsHelper.getTopicTitle(post) != null) {
			holder.subtitleView.setText(TopicsHelper.getTopicTitle(post));
			holder.subtitleView.setVisibility(View.VISIBLE);
		} else 
			holder.subtitleView.setVisibility(View.GONE);
		
		if (TopicsHelper.getTopicText(post) != null) {
			// The topic text is rendered from HTML, while the subtitle is set as plain text.
			holder.titleView.setText(Html.fromHtml(TopicsHelper.getTopicText(post)));
			holder.titleView.setVisibility(View.VISIBLE);
		} else 
			holder.titleView.setVisibility(View.GONE);
		
		if (!TextUtils.isEmpty(post.photoUrl)) {
			holder.imageView.setVisibility(View.VISIBLE);
			// The image request is sized from the screen width in pixels, with a placeholder until
			// it loads.
			ImageHelper.loadImage(ImageHelper.parseImage(displayMetrics.widthPixels, 1, post.photoUrl), R.drawable.placeholder_topics, holder.imageView);
		} else 
			holder.imageView.setVisibility(View.GONE);
		
		if (post.copyright != null) {
			holder.timeView.setText(post.copyright);
			holder.timeView.setVisibility(View.VISIBLE);
		} else 
			holder.timeView.setVisibility(View.GONE);
		
		// The reply button shows the up count, and its icon and text color follow upped.
		holder.replyButton.setText(Long.toString(post.stats.upCount));
		
		if (post.upped) {
			holder.replyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_on, 0);
			holder.replyButton.setTextColor(upColor);
		} else {
			holder.replyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_off, 0);
			holder.replyButton.setTextColor(normalColor);
		}
		
		// Disabled while pendingup is true.
		holder.replyButton.setEnabled(post.pendingup ? false : true);
		// Listeners are set on every bind, so a recycled row reports the post it currently shows,
		// captured in the final local.
		holder.replyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (postActionsListener != null) postActionsListener.onTogglePostFavorite(post);
			}
		});
		// The like button shows the comment count and forwards taps to onPostComment.
		holder.likeButton.setText(Long.toString(post.stats.commentCount));
		
		holder.likeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (postActionsListener != null) postActionsListener.onPostComment(post);
			}
		});
		
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (postActionsListener != null) postActionsListener.onPostShare(post);
			}
		});
		
		return convertView;
	}
	
	public void setPostActionsListener(TopicsAdapter.PostActionsListener postActionsListener) {
		this.postActionsListener = postActionsListener;
	}

	public interface PostActionsListener {
		void onTogglePostFavorite(Post post);
		void onPostComment(Post post);
		void onPostShare(Post post);
	}

	/**
	 * Copies upped and stats into the matching post held here without calling
	 * notifyDataSetChanged, so visible rows keep their old values until the adapter is next
	 * notified or redrawn.
	 */
	public void updatePost(Post post) {
		if (posts.contains(post)) {
			posts.get(posts.indexOf(post)).upped = post.upped;
			posts.get(posts.indexOf(post)).stats = post.stats;
		}
	}
}
