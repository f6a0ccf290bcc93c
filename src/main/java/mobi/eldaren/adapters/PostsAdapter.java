/*
 * Binds a list of posts to rows of two layouts: a special layout when UserHepler marks the author
 * as special and the post has a photo, and a regular layout otherwise. Methods that add or prepend
 * skip posts that PostList.contains already reports, and notify the view only when something
 * changed. updateList merges the up state and stats from the app-wide post context into matching
 * posts, then empties that context. Taps on a user, the up button, comment and share are forwarded
 * to a PostActionsListener when one is set.
 */
package mobi.eldaren.adapters;

import android.content.Context;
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
import mobi.eldaren.models.User;
import mobi.eldaren.util.DateHelper;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

public class PostsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private DisplayMetrics metrics;
	
	private int whiteColor;
	private int upedColor;
	private int unupedColor;
	
	PostActionsListener listener;

	private PostList posts;

	public PostsAdapter(Context context, DisplayMetrics metrics) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		posts = new PostList();
		this.metrics = metrics;
		// The colors are resolved once here, so getView does not look them up for every row.
		whiteColor = context.getResources().getColor(android.R.color.white);
		upedColor = context.getResources().getColor(R.color.button_toggle_up);
		unupedColor = context.getResources().getColor(R.color.button_toggle_un_up);
	}

	public void setList(PostList list) {
		posts = list;
		notifyDataSetChanged();
	}

	public void addList(PostList list) {
		boolean modified = false;
		// contains is checked for each incoming post, so duplicates already in the list are
		// skipped. The cost grows with both list sizes.
		for (Post post : list) {
			if(!posts.contains(post)){
				posts.add(post);
				modified = true;
			}
		}

		if(modified){
			notifyDataSetChanged();
		}
	}
	
	public void prependList(PostList list) {
		boolean modified = false;
		// Each post is inserted at index 0 in turn, which reverses the incoming order: prepending
		// [A, B] to [X] gives [B, A, X].
		for (Post post : list) {
			if(!posts.contains(post)){
				posts.add(0,post);
				modified = true;
			}
		}

		if(modified){
			notifyDataSetChanged();
		}
	}

	/**
	 * Prepend to list
	 * @param post
	 */
	 public void prependItem(Post post) {
		if(!posts.contains(post)){
			posts.add(0,post);
			notifyDataSetChanged();
		}
	}
	 
	public void removeItem(Post post) {
		if(posts.contains(post)){
			posts.remove(post);
			notifyDataSetChanged();
		}
	}
	
	public void clearList() {
		posts.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the id of the last post, or 0 when the list is empty.
	 */
	public long getLastId(){
		return 	posts.size()>0?posts.get(posts.size()-1).id:0;
	}
	
	public long getFirstId(){
		return 	posts.size()>0?posts.get(0).id:0;
	}

	/**
	 * Returns the live list, so a caller's changes bypass the notifications.
	 */
	public PostList getList() {
		return posts;
	}

	@Override
	public int getCount() {
		return posts.size();
	}
	
	private final int viewTypeRegular = 0;
	private final int viewTypeSpecial = 1;
	
	@Override
	public int getItemViewType(int position) {
		// Both conditions are needed: a special author without a photo still gets the regular
		// layout.
		return UserHepler.specialUser(posts.get(position).user) && !TextUtils.isEmpty(posts.get(position).photoUrl) ? viewTypeSpecial : viewTypeRegular;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (0 and 1).
		return 2;
	}
	
	/**
	 * Update posts list
	 */
	public void updateList() {
		boolean modified = false;
		
		// Only posts already in this adapter take the shared entries' stats and upped flag. Other
		// entries are discarded by the clear below.
		for (Post post : TerenApp.getApp().getPostContext()) {
			if(posts.contains(post)){
				posts.get(posts.indexOf(post)).stats = post.stats;
				posts.get(posts.indexOf(post)).upped = post.upped;
				modified = true;
			}
		}
		
		// The shared context is emptied even when nothing matched, so each entry is applied at
		// most once.
		TerenApp.getApp().getPostContext().clear();

		if(modified){
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final PostViewHolder holder;
		if (convertView == null) {
			holder = new PostViewHolder();

			// The list reuses convertView only for a position of the same view type, so a holder
			// always matches its layout.
			if (getItemViewType(position) == viewTypeSpecial) {
				convertView = inflater.inflate(R.layout.row_post_special, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.row_post, parent, false);
			}
			
			holder.textView = (TextView) convertView
					.findViewById(R.id.post_text_view);
			holder.usernameView = (TextView) convertView
					.findViewById(R.id.post_username_text_view);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.post_period_text_view);
			holder.avatarView = (NetworkImageView) convertView
					.findViewById(R.id.post_avatar_image_view);

			holder.photoView = (NetworkImageView) convertView
					.findViewById(R.id.post_image_view);

			holder.upButton = (Button) convertView
					.findViewById(R.id.toggle_post_button);
			holder.commentButton = (Button) convertView
					.findViewById(R.id.comment_post_button);
			holder.shareButton = (Button) convertView
					.findViewById(R.id.share_post_button);

			if (getItemViewType(position) == viewTypeSpecial) {
				holder.copyrightView = (TextView) convertView.findViewById(R.id.post_copyright_text_view);
			}

			convertView.setTag(holder);
		} else {
			holder = (PostViewHolder) convertView.getTag();
		}

		final Post post = posts.get(position);
		
		UserHepler.formatUsername(holder.usernameView,post.user);
		holder.usernameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onUserClicked(post.user);
				}
			}
		});
		
		try {
			holder.dateView.setText(DateHelper.parsePostDate(post.date));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(post.user.profilePhotoUrl)) {
			ImageHelper.loadImage(post.user.profilePhotoUrl,
					R.drawable.no_profile_pic, holder.avatarView);
		} else {
			holder.avatarView.setImageResource(R.drawable.no_profile_pic);
		}
		
		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onUserClicked(post.user);
				}
			}
		});

		if (post.text != null) {
			holder.textView.setText(post.text);
		} else {
			holder.textView.setText("");
		}
		
		if (!TextUtils.isEmpty(post.photoUrl)) {
			holder.photoView.setVisibility(View.VISIBLE);
			// The photo URL is adjusted for the screen width before it is loaded.
			final String url = ImageHelper.parseImage(metrics.widthPixels, 1,
					post.photoUrl);
			ImageHelper.loadImage(url, R.drawable.no_post, holder.photoView);
		} else if (getItemViewType(position) == viewTypeRegular) {
			holder.photoView.setVisibility(View.GONE);
		}

		if (getItemViewType(position) == viewTypeSpecial) {
			if (post.copyright != null) {
				holder.copyrightView.setText(post.copyright);
				holder.copyrightView.setVisibility(View.VISIBLE);
			} else {
				holder.copyrightView.setVisibility(View.GONE);
			}
		}

		holder.upButton.setText(Long.toString(post.stats.upCount));
		// The up button has three looks: upped, not upped on the special layout (white text), and
		// not upped on the regular layout.
		if (post.upped) {
			holder.upButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_grid_up_selected, 0);
			holder.upButton.setTextColor(upedColor);
		} else if (getItemViewType(position) == viewTypeSpecial) {
			holder.upButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_grid_up_dark, 0);
			holder.upButton.setTextColor(whiteColor);
		} else {
			holder.upButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_grid_up_default, 0);
			holder.upButton.setTextColor(unupedColor);
		}

		// The button is disabled while an up toggle for this post is pending.
		holder.upButton.setEnabled(!post.pendingup);

		
		holder.upButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onTogglePostFavorite(post);
				}
			}
		});
		
		holder.commentButton.setText(Long.toString(post.stats.commentCount));
		holder.commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onPostComment(post);
				}
			}
		});

		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onPostShare(post);
				}
			}
		});

		return convertView;
	}

	public void setPostActionsListener(PostActionsListener listener) {
		this.listener = listener;
	}

	/**
	 * Copies state onto the matching post without notifying, so the caller must refresh the list
	 * to show it.
	 */
	public void updatePost(Post post) {
		if(posts.contains(post)){
			posts.get(posts.indexOf(post)).upped = post.upped;
			posts.get(posts.indexOf(post)).stats = post.stats;
		}
	}

	/**
	 * Callback UI for post actions
	 */
	public interface PostActionsListener {
		public void onPostComment(Post post);

		public void onTogglePostFavorite(Post post);

		/**
		 * Click on share button
		 * @param post Post
		 */
		public void onPostShare(Post post);

		public void onUserClicked(User user);

	}

}
