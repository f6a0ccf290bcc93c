/*
 * Renders news groups as list rows, one row per group, headed by the group's first item. getView
 * binds that head item through formatActionText, which builds HTML text from the item's action,
 * who did it, what it targets, and the user captured at construction. For a group of more than one
 * item, getView also fills a hidden child list with one row per item. Tapping the head either
 * expands the group in place or, for a single item, hands the item to the NewsItemListener. Each
 * group's expanded flag is shared state that the click handler sets and every later getView reads.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.News;
import mobi.eldaren.models.NewsGroup;
import mobi.eldaren.models.User;
import mobi.eldaren.util.DateHelper;
import mobi.eldaren.util.ImageHelper;

/**
 * News items adapter
 */
public class NewsAdapter extends BaseAdapter {

	List<NewsGroup> groups;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Shown in bold in place of the actor's name when the actor is the current user.
	 */
	private String youLabel;

	/**
	 * Read once here, so later changes to the app's current user are not seen by this adapter.
	 */
	private User currentUser;

	NewsItemListener itemListener;

	public NewsAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		groups = new ArrayList<NewsGroup>();
		youLabel = "Ti";
		currentUser = TerenApp.getApp().getCurrentUser();
	}

	/**
	 * Keeps the given list itself, so a later clearList empties the caller's list too.
	 */
	public void setList(List<NewsGroup> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	public void clearList() {
		groups.clear();
		// Signals that the old data is gone rather than merely changed.
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public NewsGroup getItem(int position) {
		return groups.get(position);
	}

	/**
	 * Each group's first item is the head shown in the collapsed row. Getting it throws if a group
	 * has no items.
	 */
	private News getNewsAt(int position) {
		return groups.get(position).items.get(0);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the group's hashCode, so groups with equal hashes report the same id.
		return groups.get(position).hashCode();
	}

	final int getItemCountAt(int position) {
		return groups.get(position).items.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final NewsViewHolder holder;
		if (convertView == null) {
			holder = new NewsViewHolder(this);
			// The layout is inflated with a null parent, so its root layout params are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.row_news, null);
			holder.groupContainer = convertView.findViewById(R.id.container_group);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.news_description_text_view);
			holder.avatarView = (NetworkImageView) convertView.findViewById(R.id.news_avatar_image_view);
			holder.periodView = (TextView) convertView.findViewById(R.id.news_period_text_view);
			holder.collapsedLayout = (LinearLayout) convertView.findViewById(R.id.container_collapsed);

			convertView.setTag(holder);
		} else {
			holder = (NewsViewHolder) convertView.getTag();
		}

		NewsGroup group = groups.get(position);
		News news = groups.get(position).items.get(0);

		// A null group is never passed here, so a group of several items gets the "more" wording.
		// An empty result leaves the text view untouched.
		String description = formatActionText(news, group);
		if (!TextUtils.isEmpty(description)) {
			holder.descriptionView.setText(Html.fromHtml(description));
		}

		if (!TextUtils.isEmpty(news.who.profilePhotoUrl)) {
			ImageHelper.loadImage(news.who.profilePhotoUrl, R.drawable.no_profile_pic, holder.avatarView);
		} else {
			holder.avatarView.setImageResource(R.drawable.no_profile_pic);
		}

		// If getFriendlyTime throws, the error is only printed and the period text keeps its
		// previous value.
		try {
			holder.periodView.setText(DateHelper.getFriendlyTime(news.when));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Recycled rows still hold child rows from the position they last showed, so they are
		// removed before rebuilding.
		holder.collapsedLayout.removeAllViews();
		// Children are built only for groups of two or more. Every item is included, the head as
		// well.
		if (getItemCountAt(position) > 1) {
			for (final News item : group.items) {
				View view = inflater.inflate(R.layout.row_news_collapsed, null);
				TextView infoView = (TextView) view.findViewById(R.id.news_description_text_view);

				// Passing null as the group makes each child use the single-item wording.
				String info = formatActionText(item,null);
				if (!TextUtils.isEmpty(info)) {
					infoView.setText(Html.fromHtml(info));
				}

				NetworkImageView photoView = (NetworkImageView) view.findViewById(R.id.news_avatar_image_view);
				if (!TextUtils.isEmpty(item.who.profilePhotoUrl)) {
					ImageHelper.loadImage(item.who.profilePhotoUrl, R.drawable.no_profile_pic, photoView);
				} else {
					photoView.setImageResource(R.drawable.no_profile_pic);
				}

				TextView periodView = (TextView) view.findViewById(R.id.news_period_text_view);
				try {
					periodView.setText(DateHelper.getFriendlyTime(item.when));
				} catch (Exception e) {
					e.printStackTrace();
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(itemListener!=null){
							itemListener.onNewsClickAction(item);
						}
					}
				});

				holder.collapsedLayout.addView(view);
			}
		}

		holder.groupContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The size is read again at click time rather than captured, so it reflects the
				// list as it is when tapped.
				if (getItemCountAt(position) > 1) {
					showGroupItems(v);
					// Marking the group keeps it expanded when the row scrolls away and is bound
					// again.
					groups.get(position).expanded = true;
				} else {
					if(itemListener!=null){
						itemListener.onNewsClickAction(getNewsAt(position));
					}
				}

			}

		});

		// Both visibilities are set in each case, because a recycled view may carry the state of
		// another group.
		if (groups.get(position).expanded) {
			holder.groupContainer.setVisibility(View.GONE);
			holder.collapsedLayout.setVisibility(View.VISIBLE);
		} else {
			holder.groupContainer.setVisibility(View.VISIBLE);
			holder.collapsedLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Assumes the clicked view's direct parent holds both containers. It switches visibility
	 * without notifying the adapter.
	 */
	private void showGroupItems(View v) {
		View root = (View) v.getParent();
		root.findViewById(R.id.container_collapsed).setVisibility(View.VISIBLE);
		root.findViewById(R.id.container_group).setVisibility(View.GONE);
	}

	/**
	 * The actor (news.who) is compared with the current user and the target user. If the actor is
	 * the current user, the bold header is youLabel; if the target is the current user, the "You"
	 * templates are used; otherwise the plain ones. For a group of 3 UP items by someone else on
	 * the current user's post, count is 2 and the text is the header plus getActionTextYouMore(2)
	 * formatted with 2. Actions not listed here return an empty string.
	 */
	private String formatActionText(News news,NewsGroup group) {
		String description = "";

		// The literal is on the left, so a null action simply fails each test instead of throwing.
		if ("UP".equalsIgnoreCase(news.action)
				|| "COMMENT".equalsIgnoreCase(news.action)) {
			long who = news.who.id;
			long currentUserId = currentUser.id;
			// For UP and COMMENT, the target user is the owner of the item in news.what.
			long whatUserId = news.what.user.id;
			if (group!=null && group.items.size()>1) {
				// The count excludes the head item, which is named in the header.
				int count = group.items.size() - 1;
				if (who == currentUserId) {
					description = "<b>" + youLabel + "</b>" + "<br>";
					description += String.format(news.getYouActionTextMore(count),
							news.what.user.name, count);
				} else {
					if (whatUserId == currentUserId) {
						description = "<b>" + news.who.name + "</b>" + "<br>";
						description += String.format(news.getActionTextYouMore(count),
								count);
					} else {
						description = "<b>" + news.who.name + "</b>" + "<br>";
						description += String.format(news.getActionTextMore(count),
								news.what.user.name, count);
					}
				}
			} else {
				if (who == currentUserId) {
					description = "<b>" + youLabel + "</b>" + "<br>";
					description += String.format(news.getYouActionText(),
							news.what.user.name);
				} else {
					if (whatUserId == currentUserId) {
						description = "<b>" + news.who.name + "</b>" + "<br>";
						description += String.format(news.getActionTextYou(),
								news.what.user.name);
					} else {
						description = "<b>" + news.who.name + "</b>" + "<br>";
						description += String.format(news.getActionText(),
								news.what.user.name);
					}
				}
			}
		} else if ("FOLLOW".equalsIgnoreCase(news.action)) {
			long who = news.who.id;
			long currentUserId = currentUser.id;
			// For FOLLOW, news.what is the followed user itself, so its own id and name are used.
			long whatUserId = news.what.id;
			if (group!=null && group.items.size()>1) {
				int count = group.items.size() - 1;
				if (who == currentUserId) {
					description = "<b>" + youLabel + "</b>" + "<br>";
					description += String.format(news.getYouActionTextMore(count),
							news.what.name, count);
				} else {
					if (whatUserId == currentUserId) {
						description = "<b>" + news.who.name + "</b>" + "<br>";
						description += String.format(news.getActionTextYouMore(count),
								news.what.name, count);
					} else {
						description = "<b>" + news.who.name + "</b>" + "<br>";
						description += String.format(news.getActionTextMore(count),
								news.what.name, count);
					}
				}
			} else {
				if (who == currentUserId) {
					description = "<b>" + youLabel + "</b>" + "<br>";
					description += String.format(news.getYouActionText(),
							news.what.name);
				} else {
					if (whatUserId == currentUserId) {
						description = "<b>" + news.who.name + "</b>" + "<br>";
						description += String.format(news.getActionTextYou(),
								news.what.name);
					} else {
						description = "<b>" + news.who.name + "</b>" + "<br>";
						description += String.format(news.getActionText(),
								news.what.name);
					}
				}
			}
		} else if ("FOLLOW_REQUEST".equalsIgnoreCase(news.action)) {
			long who = news.who.id;
			long currentUserId = currentUser.id;
			long whatUserId = news.what.id;
			if (group!=null && group.items.size()>1) {
				int count = group.items.size() - 1;
				if (who == currentUserId) {
					description = "<b>" + youLabel + "</b>" + "<br>";
					description += String.format(news.getYouActionTextMore(count),
							news.what.name, count);
				} else {
					if (whatUserId == currentUserId) {
						description = "<b>" + news.who.name + "</b>" + "<br>";
						description += String.format(news.getActionTextYouMore(count),
								news.what.name, count);
					} else {
						description = "<b>" + news.who.name + "</b>" + "<br>";
						description += String.format(news.getActionTextMore(count),
								news.what.name, count);
					}
				}
			} else {
				if (who == currentUserId) {
					description = "<b>" + youLabel + "</b>" + "<br>";
					description += String.format(news.getYouActionText(),
							news.what.name);
				} else {
					if (whatUserId == currentUserId) {
						description = "<b>" + news.who.name + "</b>" + "<br>";
						description += String.format(news.getActionTextYou(),
								news.what.name);
					} else {
						description = "<b>" + news.who.name + "</b>" + "<br>";
						description += String.format(news.getActionText(),
								news.what.name);
					}
				}
			}
		} else if ("FRIEND_JOINED".equalsIgnoreCase(news.action)) {
			// Has no bold header; the actor's name fills the template directly.
			description = String.format(news.getActionText(), news.who.name);
		} else if ("EVENT_WINNER".equalsIgnoreCase(news.action)) {
			long who = news.who.id;
			long currentUserId = currentUser.id;
			if (group!=null && group.items.size()>1) {
				int count = group.items.size() - 1;
				if (who == currentUserId) {
					description = "<b>" + youLabel + "</b>" + "<br>";
					// The event appears as host and guest names joined by a colon. This action has
					// no branch for the current user as the target.
					description += String.format(news.getYouActionTextMore(count),
							news.what.host.name + ":" + news.what.guest.name,
							count);
				} else {
					description = "<b>" + news.who.name + "</b><br>";
					description += String.format(news.getActionTextMore(count),
							news.what.host.name + ":" + news.what.guest.name,
							count);
				}
			} else {
				if (who == currentUserId) {
					description = "<b>" + youLabel + "</b>" + "<br>";
					description += String.format(news.getYouActionText(),
							news.what.host.name + ":" + news.what.guest.name);
				} else {
					description = "<b>" + news.who.name + "</b><br>";
					description += String.format(news.getActionText(),
							news.what.host.name + ":" + news.what.guest.name);
				}
			}
		} 

		return description;
	}

	/**
	 * The listener may be null; every click checks for it before calling.
	 */
	public void setNewsItemListener(NewsItemListener listener) {
		itemListener = listener;

	}

	/**
	 * Callback from news items
	 */
	public interface NewsItemListener {
		/**
		 * When news item is clicked
		 * @param item News
		 */
		void onNewsClickAction(News item);

	}
}
