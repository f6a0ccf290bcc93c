/*
 * Backs a ListView of users and picks one of four row layouts, depending on whether a row is
 * alone, first, last or in the middle. getView binds the avatar, the name, an optional follow
 * button and an optional action time, and passes follow and unfollow taps to a UserListListener.
 * Relationship changes come back through updateRelationship, which copies the relationship into
 * the held user and redraws. The showActions flag is fixed at construction and decides whether
 * follow buttons can appear at all.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.util.DateHelper;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

public class UsersAdapter extends BaseAdapter {
	private UserList users;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * True with the one-argument constructor; when false, every row's follow button is hidden and
	 * disabled.
	 */
	private boolean showActions;
	UsersAdapter.UserListListener userListListener;
	
	public UsersAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.users = new UserList();
		showActions = true;
	}
	
	public UsersAdapter(Context context, boolean showActions) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.users = new UserList();
		this.showActions = showActions;
	}

	/**
	 * Clears the held list and copies the given users into it, so the caller's list object is not
	 * kept. clearList also notifies, so this notifies twice.
	 */
	public void setList(UserList users) {
		clearList();
		this.users.addAll(users);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends without any duplicate check.
	 */
	public void addList(UserList users) {
		this.users.addAll(users);
		notifyDataSetChanged();
	}

	public void clearList() {
		this.users.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Id of the last user, or 0 when the list is empty.
	 */
	public long getLastId() {
		return users.size() == 0 ? 0L : this.users.get(this.users.size() - 1).id;
	}
	
	/**
	 * Matches by User equality and replaces only the relationship field.
	 */
	public void updateRelationship(User user) {
		if (users.contains(user)) {
			users.get(users.indexOf(user)).relationship = user.relationship;
			notifyDataSetChanged();
		}
	}

	// Row view types, picked by the row's place in the list
	final int typeFirst = 0;
	final int typeMiddle = 1;
	final int typeLast = 2;
	final int typeSingle = 3;

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public User getItem(int pos) {
		return users.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return users.get(pos).id;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the four type constants 0 to 3, so the ListView recycles a row only into a
		// view of the same type.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// A lone user takes precedence over first. With three users, positions 0, 1 and 2 give
		// first, middle and last.
		int type = typeMiddle;
		
		if (users.size() == 1)
			type = typeSingle;
		else if (position == 0)
			type = typeFirst;
		else if (position == users.size() - 1)
			type = typeLast;
			
		return type;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup viewgroup) {
		UsersViewHolder holder;
		
		if (convertView == null) {
			// The layout is chosen only when inflating; recycled views come from the same view
			// type, so their layout already fits.
			holder = new UsersViewHolder(this);
			
			if (getItemViewType(pos) == typeSingle)
				convertView = inflater.inflate(R.layout.list_item_single, viewgroup, false);
			else if (getItemViewType(pos) == typeFirst)
				convertView = inflater.inflate(R.layout.list_item_first, viewgroup, false);
			else if (getItemViewType(pos) == typeLast)
				convertView = inflater.inflate(R.layout.list_item_last, viewgroup, false);
			else
				convertView = inflater.inflate(R.layout.list_item_middle, viewgroup, false);
			
			holder.avatarView = (NetworkImageView) convertView.findViewById(R.id.user_avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
			holder.followButton = (Button) convertView.findViewById(R.id.follow_button);
			// Both optional views start GONE, and the branches below set their visibility.
			holder.followButton.setVisibility(View.GONE);
			holder.rankView = (TextView) convertView.findViewById(R.id.user_rank);
			holder.rankView.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else 
			holder = (UsersViewHolder) convertView.getTag();
	
		final User user = getItem(pos);
		
		if (TextUtils.isEmpty(user.profilePhotoUrl)) 
			holder.avatarView.setImageResource(R.drawable.default_avatar);
		else 
			ImageHelper.loadImage(user.profilePhotoUrl, R.drawable.ic_default_avatar, holder.avatarView); // default avatar
		
		if (!TextUtils.isEmpty(user.name))
			UserHepler.formatUsername(holder.nameView, user);
		else 
			holder.nameView.setText(context.getResources().getString(R.string.anonymous_name));
				
		if (showActions) {
			// The current user's own row and unfollowable users keep the button's space in the row
			// but hide and disable it.
			if (user.id == TerenApp.getApp().getCurrentUser().id) {
				holder.followButton.setEnabled(false);
				holder.followButton.setVisibility(View.INVISIBLE);
			} else if (user.unfollowable) {
				holder.followButton.setVisibility(View.INVISIBLE);
				holder.followButton.setEnabled(false);
			} else {
				holder.followButton.setVisibility(View.VISIBLE);
				// Disabled before setRelationshipButton runs. With no relationship, the button
				// stays visible but disabled and no new click listener is set here.
				holder.followButton.setEnabled(false);
				
				if (user.relationship != null) {
					UserHepler.setRelationshipButton(holder.followButton, user.relationship);
					
					holder.followButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Marks the request pending and redraws before calling the listener.
							// The current following flag decides between unfollow and follow.
							user.relationship.requestPending = true;
							notifyDataSetChanged();
							
							if (user.relationship.following) {
								if (userListListener != null)
									userListListener.onUnfollowUser(user);
							} else {
								if (userListListener != null)
									userListListener.onFollowUser(user);
							}
						}
					});
				}
			}
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the row.
			holder.followButton.setEnabled(false);
			holder.followButton.setVisibility(View.INVISIBLE);
		}
			
		if (!TextUtils.isEmpty(user.action_time)) {
			// If parsing fails, the rank view is shown empty rather than with a recycled row's
			// text.
			try {
				holder.rankView.setText(DateHelper.parsePostDate(user.action_time));
			} catch (Exception e) {
				e.printStackTrace();
				holder.rankView.setText("");
			}
			holder.rankView.setVisibility(View.VISIBLE);
		} else
			holder.rankView.setVisibility(View.GONE);
			
		return convertView;
	}
	
	public void setUserListListener(UsersAdapter.UserListListener userListListener) {
		this.userListListener = userListListener;
	}
	
	public interface UserListListener {
		void onFollowUser(User user);
		void onUnfollowUser(User user);
	}
}
