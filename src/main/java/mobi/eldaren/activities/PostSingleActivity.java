/*
 * Shows one post, fetched by a token from the launching intent, with its comments listed under it
 * and a box for writing new ones. Loading runs as a chain: loadPost fetches the post, loadUpState
 * then asks whether the current user has upped it, and only then does bindPost build the list
 * header for the post's kind and start loadComments. The first comments response swaps the
 * placeholder for the content. The post field is shared by the handlers for upping, sharing,
 * commenting and the menu, so those assume it has already been loaded. Most network callbacks
 * check isFinishing before touching views, and several send a 401 status to forceLogout.
 */
package mobi.eldaren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.nineoldandroids.animation.ObjectAnimator;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.adapters.CommentsAdapter;
import mobi.eldaren.adapters.UsersAutoCompleteAdapter;
import mobi.eldaren.models.Comment;
import mobi.eldaren.models.CommentsList;
import mobi.eldaren.models.IdList;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.UpWishResponse;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.ui.CommentsOptionsView;
import mobi.eldaren.ui.JokerView;
import mobi.eldaren.ui.MentionsTextView;
import mobi.eldaren.ui.TokenCompleteTextView;
import mobi.eldaren.util.CommentHelper;
import mobi.eldaren.util.DateHelper;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.TopicsHelper;
import mobi.eldaren.util.UserHepler;

public class PostSingleActivity extends JokerActivity {
	/**
	 * True until the first comments response arrives, whether it succeeds or fails; it gates the
	 * one-time reveal of the content.
	 */
	boolean firstLoad;
	/**
	 * Set true when a post is bound and cleared by hideFooter once no further comment pages are
	 * expected.
	 */
	private boolean footerShown;
	/**
	 * True while a comments page request is in flight; setLoadingState turns it into the spinner
	 * or load-more button state.
	 */
	boolean commentsLoading;
	/**
	 * Decided in bindPost through UserHepler; it picks the header layout and changes how the
	 * un-upped favorites button looks.
	 */
	private boolean specialPost;
	/**
	 * Also decided in bindPost; a topic user gets the topic header layout, and the favorites menu
	 * item is hidden for them.
	 */
	private boolean topicUser;

	ActionBar actionBar;

	CommentsAdapter commentsAdapter;
	UsersAutoCompleteAdapter mentionsAdapter;
	CommentsOptionsView commentOptions;
	private DisplayMetrics displayMetrics;

	Post post;
	/**
	 * The value of the "post_token" intent extra, which is the only key used to fetch the post.
	 */
	private String postToken;
	
	// INFLATED VIEW
	private View placeholderView;
	/**
	 * The placeholder and content views are crossfaded, and notFoundView is shown when the post
	 * request returns 404.
	 */
	private View contentView;
	private View headerView;
	View notFoundView;

	private View endOfCommentsView;
	private View commentBox;
	/**
	 * Looked up in setupListHeader rather than initViews, so it stays null until a post has been
	 * bound.
	 */
	ListView commentsList;

	private Button loadMoreButton;
	/**
	 * Mention-aware input; getOriginalText is the form used both for counting characters and for
	 * sending.
	 */
	MentionsTextView commentInput;
	private ProgressBar loadingProgress;
	private ImageButton sendCommentButton;

	private TextView timeText;
	private TextView charCountText;
	private TextView bodyText;
	private TextView topicTitle;
	private TextView usernameText;

	private Button likesButton;

	private View authorView;
	public Button post_comments_bnt;
	public Button post_favorites_btn;
	public Button post_share_btn;

	private TextView copyrightText;
	private View likersView;

	private NetworkImageView photoImage;
	private NetworkImageView avatar;
	
	
	
	/**
	 * Tags that tie each progress dialog to its request, so each callback dismisses only its own
	 * dialog.
	 */
	private final String sendingCommentTag = "sending_comment";
	private final String deletingCommentTag = "deleting_comment";
	private final String reportingDialogTag = "reporting_dialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// CREATE AND INIT MAIN VIEW
		setContentView(R.layout.activity_post_single);

		// Captured once; widthPixels later sizes the post photo request in bindPost.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		setupActionBar();
		initViews();

		// An empty or missing token shows a not-found toast and finishes the activity.
		postToken = getIntent().getStringExtra("post_token");

		if (TextUtils.isEmpty(postToken)) {
			Toast.makeText(getBaseContext(),
					getString(R.string.post_not_found), Toast.LENGTH_LONG)
					.show();
			finish();
		}

		// Set before loadPost so that the first comments response reveals the content.
		firstLoad = true;
		footerShown = true;

		loadPost();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.post_single, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Until the post arrives, the favorites item shows an indeterminate progress view.
		// bindPost ends with supportInvalidateOptionsMenu, which reruns this method so the real
		// items replace the spinner.
		if (post != null) {
			
			// Each findItem result is checked for null before use, in case the inflated menu lacks
			// that item.
			if (menu.findItem(R.id.menu_favorites) != null) {
				menu.findItem(R.id.menu_favorites)
						.setVisible(!topicUser);
				MenuItemCompat.setActionView(
						menu.findItem(R.id.menu_favorites), null);
			}

			// The post's author sees delete and not report; every other user sees report and not
			// delete.
			if (post.user.id == TerenApp.getApp().getCurrentUser().id) {
				if (menu.findItem(R.id.menu_report) != null) {
					menu.findItem(R.id.menu_report).setVisible(false);
				}
				if (menu.findItem(R.id.menu_delete) != null) {
					menu.findItem(R.id.menu_delete).setVisible(true);
				}
			} else {
				if (menu.findItem(R.id.menu_report) != null) {
					menu.findItem(R.id.menu_report).setVisible(true);
				}
				if (menu.findItem(R.id.menu_delete) != null) {
					menu.findItem(R.id.menu_delete).setVisible(false);
				}
			}

		} else {
			if (menu.findItem(R.id.menu_favorites) != null) {
				MenuItemCompat.setActionView(
						menu.findItem(R.id.menu_favorites),
						R.layout.indeterminate_progress_action);
			}
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Starts as true; only items this method does not recognize are passed to super.
		boolean handled = true;

		int id = item.getItemId();
		// Up navigation only calls finish, so the finish override below still records the post and
		// plays the exit animation.
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.menu_report) {
			reportPost(post);
		} else if (id == R.id.menu_delete) {
			deletePost(post);
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen to analytics under the name "Post" each time the activity starts.
		EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, "Post");
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onDestroy() {

		// Closes the comment options popup if it is still open. Any exception from dismiss is
		// printed and ignored, so super.onDestroy still runs.
		try {
			if (commentOptions != null && commentOptions.isShowing()) {
				commentOptions.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Adds the loaded post to the app's post context list. The contains check keeps a post
		// from being added twice when finish runs more than once.
		if (post != null && !TerenApp.getApp().getPostContext().contains(post)) {
			TerenApp.getApp().getPostContext().add(post);
		}
		super.finish();
		// Plays the push-down exit transition after finishing.
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	private void setupActionBar() {
		actionBar = getSupportActionBar();
		// Shows the title and the up arrow while hiding the home icon.
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}
	
	private void initViews() {
		
		// Sets up only the views that exist for every kind of post; header views wait for
		// setupListHeader. The placeholder is shown without animation a few lines below, so the
		// content stays hidden until comments respond.
		contentView = findViewById(R.id.contentView);
		placeholderView = findViewById(R.id.placeholderView);
		notFoundView = findViewById(R.id.notFoundView);

		// ON NOT FOUND CLICK
		notFoundView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// JOKER
		joker_view =  (JokerView) findViewById(R.id.joker_view);
		
		// CROSSFADE VIEWS
		crossfadeViews(false, false);

		commentBox = findViewById(R.id.commentBox);
		commentInput = (MentionsTextView) findViewById(R.id.commentInput);
		commentInput.setThreshold(2);// Will start looking for matches after
										// two characters
		charCountText = (TextView) findViewById(R.id.charCountText);

		// The suggestion list for mentions; searchUsers fills it from the server.
		mentionsAdapter = new UsersAutoCompleteAdapter(this,
				R.layout.mentions_list_item, R.id.mentionsText);

		mentionsAdapter.setNotifyOnChange(true);
		commentInput.setAdapter(mentionsAdapter);

		// ON COMMENT TEXT CHANGED
		commentInput.addTextChangedListener(new TextWatcher() {
			// Each edit clears the old suggestions. If the adapter has a filter constraint of two
			// or more characters, it starts a server search. A one-character constraint returns
			// early and skips the character count update, while a null constraint goes straight to
			// the count.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// SEARCH USERS
				mentionsAdapter.clear();
				mentionsAdapter.notifyDataSetInvalidated();
				CharSequence constraint = mentionsAdapter.getFilterConstraint();
				if (constraint != null) {
					if (constraint.length() < 2) {
						return; // allow at least two characters
					} else {
						searchUsers(constraint.toString());
					}
				}

				// UPDATE CHAR COUNT
				updateCharCount();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Adding or removing a mention token changes the text, so the counter and length filter
		// are recomputed.
		commentInput.setTokenListener(new TokenCompleteTextView.TokenListener() {

			@Override
			public void onTokenRemoved(Object token) {
				updateCharCount();
			}

			@Override
			public void onTokenAdded(Object token) {
				updateCharCount();
			}
		});

		// SEND COMMENT BUTTON
		sendCommentButton = (ImageButton) findViewById(R.id.sendCommentButton);
		sendCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Text made only of whitespace does nothing, because hasCommentText trims before
				// checking.
				if (hasCommentText()) {
					sendComment();
				}
			}
		});

		// COMMENT OPTIONS
		commentOptions = new CommentsOptionsView(this);
		// Both actions start their request and then close the popup, without waiting for the
		// server.
		commentOptions
				.setCommentsListener(new CommentsOptionsView.CommentsListener() {
					@Override
					public void onCommentReport(Comment comment) {
						reportComment(comment);

						commentOptions.dismiss();
					}

					@Override
					public void onCommentDelete(Comment comment) {
						deleteComment(comment);

						commentOptions.dismiss();
					}
				});
	}

	
	private void setupListHeader(boolean special, boolean isTopic) {
		commentsList = (ListView) findViewById(R.id.commentsList);
		
		
		if (isTopic) {
			headerView = getLayoutInflater().inflate(	R.layout.layout_topic_item,	null);
			topicTitle = (TextView) headerView.findViewById(R.id.topic_title);
		} else {
			if (special) {
				headerView = getLayoutInflater().inflate( R.layout.layout_special_item, null); // special
			} else {
				headerView = getLayoutInflater().inflate(R.layout.layout_post_item, null); // usual
			}
			avatar = (NetworkImageView) headerView.findViewById(R.id.avatar);
			usernameText = (TextView) headerView.findViewById(R.id.usernameText);
			timeText = (TextView) headerView.findViewById(R.id.timeText);
			
		}
		
		bodyText = (TextView) headerView.findViewById(R.id.bodyText);

		photoImage = (NetworkImageView) headerView.findViewById(R.id.photoImage);

		post_favorites_btn = (Button) headerView.findViewById(R.id.post_favorites_btn);
		post_comments_bnt = (Button) headerView.findViewById(R.id.post_comments_bnt);
		post_share_btn = (Button) headerView.findViewById(R.id.post_share_btn);
		endOfCommentsView = headerView.findViewById(R.id.endOfCommentsView);
		loadingProgress = (ProgressBar) headerView.findViewById(R.id.loadingProgress);

		if (special || isTopic) {
			copyrightText = (TextView) headerView.findViewById(R.id.copyrightText);
		}
			
		if (!isTopic) {
			
			authorView = headerView.findViewById(R.id.authorView);
			
			authorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAuthorProfile();
				}
			});
			
		}
		
		// The load-more button fetches the next page using the adapter's last comment id.
		loadMoreButton = (Button) headerView.findViewById(R.id.loadMoreButton);

		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadComments();
			}
		});

		likersView = headerView.findViewById(R.id.likersView);
		likesButton = (Button) headerView.findViewById(R.id.likesButton);

		// SHOW POST LIKERS
		likesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLikes();
			}
		});

		// Tapping favorites toggles the up state of the loaded post, while tapping comments moves
		// focus to the input box.
		post_favorites_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleUpPost(post);
			}
		});

		post_comments_bnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentInput.requestFocus();
			}
		});

		post_share_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePost(post);
			}
		});
		
		// The header is added as not selectable, and it is added before setAdapter, which ListView
		// required on older Android versions.
		commentsList.addHeaderView(headerView, null, false);
		commentsAdapter = new CommentsAdapter(this);
		// A tap on a username opens that user's profile by id, and the options button opens the
		// popup anchored to the tapped view.
		commentsAdapter
				.setCommentListListener(new CommentsAdapter.CommentsListListener() {
					@Override
					public void onUserSelected(User user) {
						loadProfile(user.id);
					}

					@Override
					public void onCommentOptions(View anchor, Comment comment) {
						showCommentOptions(anchor, comment);
					}
				});
		commentsList.setAdapter(commentsAdapter);

		// ON LISTVIEW SCROLL
		commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// The minimum movement in pixels of the top child before the action bar hides or
			// shows. firstVisibleItem and lastTop keep the previous scroll state between calls.
			private final int scrollThreshold = 24;
			private int firstVisibleItem;
			private int lastTop;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// When the tracked child is the same row as before, delta is the previous top minus
			// the current top. A positive delta means the content moved up, which hides the bar; a
			// negative one shows it, in both cases only when the size is at least 24. For example,
			// lastTop 0 with a new top of -30 gives a delta of 30, which hides the bar. Otherwise
			// the decision falls back to comparing row indices.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// ACTION BAR
				View child = view.getChildAt(0);
				if (child == null) {
					updateActionBar(firstVisibleItem);
				} else if (view.getChildAt(firstVisibleItem) == child) {
					int delta = lastTop - child.getTop();
					// lastTop is updated only in this branch, so the index-based branches leave it
					// unchanged.
					lastTop = child.getTop();

					if (delta > 0) {
						if (Math.abs(delta) >= scrollThreshold) {
							if (actionBar.isShowing()) {
								actionBar.hide();
							}
						}
					} else {
						if (Math.abs(delta) >= scrollThreshold) {
							if (!actionBar.isShowing()) {
								actionBar.show();
							}
						}
					}
				} else {
					updateActionBar(firstVisibleItem);
				}
				// Stored after updateActionBar has read the old value, so the next call compares
				// against this scroll.
				this.firstVisibleItem = firstVisibleItem;

			}

			// A later first row than last time hides the bar, and an earlier one shows it. The
			// same row changes nothing.
			private void updateActionBar(int firstVisibleItem) {
				if (this.firstVisibleItem < firstVisibleItem) {
					if (actionBar.isShowing()) {
						actionBar.hide();
					}
				} else if (this.firstVisibleItem > firstVisibleItem) {
					if (!actionBar.isShowing()) {
						actionBar.show();
					}
				}
			}
		});

	}

	@Override
	protected void onPostDeleted(Post postModel) {
		// Reacts only when the deleted post has the same id as the one on screen.
		if (post != null && post.id == postModel.id) {
			finish(); // finish activity as post deleted
		}
	}

	/**
	 * Runs once the up state is known. When post is null it only refreshes the menu. Otherwise it
	 * rebuilds the header for the post's kind, fills it in, and either reveals the content at once
	 * for promoted authors or loads the first comments page.
	 */
	final void bindPost() {

		if (post != null) {

			footerShown = true;
			// SPECIAL POST
			specialPost = UserHepler.specialPost(post);

			// TOPIC POST
			topicUser = UserHepler.topicUser(post.user);

			// REFRESH LIST'S HEAD VIEW
			setupListHeader(specialPost, topicUser);

			// MODEL DATA TO THE LIST HEAD VIEW
			if(topicUser) {
				// Title and text come from TopicsHelper, each fetched twice. A null leaves that
				// view as it is, and the text is parsed as HTML.
				if(TopicsHelper.getTopicTitle(post) !=  null) {
					topicTitle.setText(TopicsHelper.getTopicTitle(post));
				}
				if(TopicsHelper.getTopicText(post) !=  null) {
					bodyText.setText(Html.fromHtml(TopicsHelper.getTopicText(post)));
				}
			} else {
			
				// HEAD AVATAR
				if (!TextUtils.isEmpty(post.user.profilePhotoUrl)) {
					// Uses the profile photo URL with a placeholder while it loads, and falls back
					// to the default avatar when the URL is empty.
					ImageHelper.loadImage(post.user.profilePhotoUrl,
							R.drawable.image_placeholder_demand_user,
							avatar);
				} else {
					avatar.setImageResource(R.drawable.default_avatar);
				}
				// HEAD USERNAME
				if(!TextUtils.isEmpty(post.user.name)) {
					// The username view is formatted only when the author has a non-empty name.
					UserHepler.formatUsername(usernameText, post.user);
				}
				
				// POST TIME
				try {
					// A date that fails to parse or format is printed and leaves the time text
					// untouched.
					timeText.setText(DateHelper.getFriendlyTime(DateHelper
							.getDate(post.date)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The post text is rendered as HTML in the same way as topic text.
				bodyText.setText(Html.fromHtml(post.text));
			}
			
			if (!TextUtils.isEmpty(post.photoUrl)) {
				photoImage.setVisibility(View.VISIBLE);

				// The photo request is built from the screen width in pixels; with no photo URL,
				// the image view is removed from the layout.
				ImageHelper.loadImage(ImageHelper.parseImage(displayMetrics.widthPixels, 1, post.photoUrl)	,
						R.drawable.image_placeholder_demand_item, photoImage);
			} else {
				photoImage.setVisibility(View.GONE);
			}

			// Comments are neither shown nor loaded for promoted authors, so the content is
			// shown at once.
			if (post.user.promoted) {
				post_comments_bnt.setVisibility(View.GONE);
				commentBox.setVisibility(View.GONE);
				showContent(true);
			} else {
				// LOAD COMMENTS
				commentsAdapter.setUserId(post.user.id);
				// The adapter gets the post author's id before the first page is requested.
				loadComments();
			}

			if (specialPost || topicUser) {
				if (copyrightText != null) {
					if (post.copyright != null) {
						copyrightText.setText(post.copyright);
					}
				}
			}
			
			
		}
		// Runs even when post is null, so the menu always matches the current state.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Does nothing until the post has loaded.
	 */
	final void openAuthorProfile() {
		if (post != null) {
			loadProfile(post.user);
		}
	}

	/**
	 * Needs bindPost to have run, because every view it touches comes from the header. There are
	 * three looks: upped shows the active top bubble in red, un-upped special posts show the
	 * middle active bubble in white, and other un-upped posts show the top bubble in gray. Likers
	 * are shown only when the up count is above zero, and the button stays disabled while an up
	 * request is pending.
	 */
	final void updateStats() {
		// UP'S
		post_favorites_btn.setText(Long.toString(post.stats.upCount));
		if (post.upped) {
			post_favorites_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.bubble_top_active, 0);
			post_favorites_btn.setTextColor(getResources().getColor(
					R.color.red_2));
		} else {
			if (specialPost) {
				post_favorites_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.bubble_middle_active, 0);
				post_favorites_btn.setTextColor(getResources().getColor(
						android.R.color.white));
			} else {
				post_favorites_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.bubble_top, 0);
				post_favorites_btn.setTextColor(getResources().getColor(
						R.color.gray));
			}
		}

		if (post.stats.upCount > 0) {
			likersView.setVisibility(View.VISIBLE);
		} else {
			likersView.setVisibility(View.GONE);
		}

		post_favorites_btn.setEnabled(!post.pendingup);

		// COMMENTS COUNT
		post_comments_bnt
				.setText(Long.toString(post.stats.commentCount));
	}

	/**
	 * Fetches the post by its token. A 404 shows the not-found view and other errors go to
	 * handleError. On success it sets the title, topic or single post, and moves on to loadUpState
	 * without binding yet. Null data leaves the placeholder in place.
	 */
	private void loadPost() {
		Api.getInstance().getSinglePost(postToken, new RequestListener() {
			@Override
			public void onRequestSuccess(Object data) {
				onPostLoaded((Post) data);
			}

			@Override
			public void onRequestFailure(TerenError error) {
				if (!isFinishing()) {
					if (error.getStatusCode() == 404) {
						notFoundView.setVisibility(View.VISIBLE);
					} else {
						handleError(error);
					}
				}
			}

			public void onPostLoaded(Post data) {
				if (!isFinishing() && data != null) {
					post = data;
					
					String title = UserHepler.topicPost(post) ? getString(R.string.topic_title) : getString(R.string.activity_single_title);
					
					getSupportActionBar().setTitle(title);
					
					loadUpState();
				}
			}
		});
	}

	/**
	 * Asks about a single id, this post's. If the returned list contains it, the post is marked
	 * upped. A failure other than 401 still binds the post, with upped left as it arrived.
	 */
	final void loadUpState() {
		long[] ids = { post.id };

		Api.getInstance().checkUps(ids, new RequestListener() {
			@Override
			public void onRequestSuccess(Object data) {
				onUpStateLoaded((IdList) data);
			}

			@Override
			public void onRequestFailure(TerenError error) {
				if (error.getStatusCode() == 401) {
					forceLogout();
				} else {
					bindPost();
					updateStats();
				}
			}

			public void onUpStateLoaded(IdList data) {

				if (!isFinishing()) {
					if (data != null && data.contains(post.id)) {
						post.upped = true;
					}

					bindPost();
					updateStats();

				}
			}
		});
	}
	
	/**
	 * The spinner and the load-more button are never visible at the same time.
	 */
	private void setLoadingState(boolean isLoading) {
		if (isLoading) {
			loadingProgress.setVisibility(View.VISIBLE);
			loadMoreButton.setVisibility(View.GONE);
		} else {
			loadingProgress.setVisibility(View.GONE);
			loadMoreButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pages through comments using the adapter's last id as the cursor. A page of fewer than 20
	 * means the end: 20 comments keep paging open, while 7 call hideFooter. Whether the request
	 * succeeds or fails, the first response reveals the content and clears firstLoad.
	 */
	final void loadComments() {
		commentsLoading = true;
		setLoadingState(commentsLoading);

		Api.getInstance().commentsLoad(post.id,
				commentsAdapter.getLastId(), new RequestListener() {
					@Override
					public void onRequestSuccess(Object data) {
						onCommentsLoaded((CommentsList) data);
					}

					@Override
					public void onRequestFailure(TerenError error) {
						if (!isFinishing()) {
							if (error.getStatusCode() == 401) {
								forceLogout();
							} else {
								// A 401 skips this reset and goes straight to logout.
								commentsLoading = false;
								setLoadingState(commentsLoading);
								hideFooter();
								// The loaded post is shown even when its first comments fail.
								if (firstLoad) {
									showContent(true);
									firstLoad = false;
								}
							}
						}
					}

					public void onCommentsLoaded(CommentsList data) {
						if (!isFinishing()) {
							commentsLoading = false;
							setLoadingState(commentsLoading);

							if (data != null) {
								commentsAdapter.addList(data);
								if (data.size() < 20) {
									// NO MORE COMMENTS
									hideFooter();
								}
							} else {
								hideFooter();
							}
							// Content replaces the placeholder after the first comments response;
							// later pages leave it as is.
							if (firstLoad) {
								showContent(true);
								firstLoad = false;
							}
						}
					}
				});
	}

	/**
	 * Clears footerShown and hides the end-of-comments view.
	 */
	final void hideFooter() {
		footerShown = false;
		endOfCommentsView.setVisibility(View.GONE);
	}
	
	
	/**
	 * Does nothing until both views have been looked up. The incoming view is made visible before
	 * the alpha animations start, and the outgoing view is set to GONE at once, without waiting
	 * for its fade.
	 */
	private void crossfadeViews(boolean showContent, boolean animate) {
		if ((placeholderView != null) && (contentView != null)) {
			if (showContent) {
				contentView.setVisibility(View.VISIBLE);
				if (animate) {
					ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f)
						.start();
					ObjectAnimator.ofFloat(placeholderView, "alpha", 1f, 0f)
							.start();
				}
				placeholderView.setVisibility(View.GONE);
			} else {
				placeholderView.setVisibility(View.VISIBLE);
				if (animate) {
					ObjectAnimator.ofFloat(placeholderView, "alpha", 0f, 1f)
							.start();
					ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f)
							.start();
				}
				contentView.setVisibility(View.GONE);
			}
		}
	}
	
	private void showContent(boolean animate) {
		crossfadeViews(true, animate);
	}

	/**
	 * Counts the plain-text length of the original text, mentions included, and shows it as
	 * "n/500", visible only when the input spans more than one line. Below 500 plain characters
	 * the raw length limit is 500; at 500 or more the limit becomes the current raw length. For
	 * example, 120 characters gives a limit of 500, while 500 plain characters in 530 raw ones
	 * gives a limit of 530.
	 */
	final void updateCharCount() {
		int chars = CommentHelper.plainTextComment(commentInput.getOriginalText())
				.length();
		charCountText.setText(chars + "/500");
		if (commentInput.getLineCount() > 1) {
			charCountText.setVisibility(View.VISIBLE);
		} else {
			charCountText.setVisibility(View.GONE);
		}

		int allowed = chars > 499 ? commentInput
				.getText().length() : 500;
		commentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				allowed) });
	}

		/**
		 * Cancels any earlier filter request before starting a new one for this constraint.
		 * Results are added to the adapter that onTextChanged already cleared, and failures other
		 * than 401 are ignored.
		 */
		private void searchUsers(String constraint) {
			
			Api.getInstance().cancelFilterFollowing();
			
			Api.getInstance().getFilterFollowing(constraint,
					new RequestListener() {
						@Override
						public void onRequestSuccess(Object data) {
							onUsersLoaded((UserList) data);
						}

						@Override
						public void onRequestFailure(TerenError error) {
							if (!isFinishing()) {
								if (error.getStatusCode() == 401) {
									forceLogout();
								}
							}
						}

						public void onUsersLoaded(UserList data) {
							if (!isFinishing()) {
								if (data != null) {
									mentionsAdapter.addAll(data);
									mentionsAdapter.notifyDataSetChanged();
								}
							}
						}
					});
			
			
		}

	
	/**
	 * True only when the input holds something other than whitespace.
	 */
	final boolean hasCommentText() {
		return !TextUtils.isEmpty(commentInput.getText().toString().trim());
	}

	/**
	 * Sends the trimmed original text under a progress dialog keyed by sendingCommentTag. A 403
	 * shows a ban alert and a 400 shows an empty-comment toast; other failure statuses just close
	 * the dialog.
	 */
	final void sendComment() {
		showProgressDialog(getString(R.string.progress_comment_send), sendingCommentTag);

		Api.getInstance().commentsSend(post.id, commentInput.getOriginalText().trim(),
				new RequestListener() {
					@Override
					public void onRequestSuccess(Object data) {
						onCommentSent((Comment) data);
					}

					@Override
					public void onRequestFailure(TerenError error) {
						if (!isFinishing()) {
							dismissProgressDialog(sendingCommentTag);

							if (error.getStatusCode() == 401) {
								forceLogout();
							} else if (error.getStatusCode() == 403) {
								showAlertDialog(
										getString(R.string.error_ban_user),
										null, "BAN_USER_DIALOG");
							} else if (error.getStatusCode() == 400) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.empty_comment),
										Toast.LENGTH_LONG).show();
							}
						}
					}

					public void onCommentSent(Comment data) {
						if (!isFinishing()) {
							dismissProgressDialog(sendingCommentTag);

							if (data != null) {
								// On success the comment is appended and the local comment count
								// goes up by one. The stats are then redrawn, the input is cleared
								// and the soft keyboard is toggled.
								commentsAdapter.addItem(data);
								
								post.stats.commentCount++;
								commentsList.setSelection(commentsAdapter.getCount() - 1);
								updateStats();
								commentInput.setText("");
								// HIDE KEYBOARD
								InputMethodManager inputManager = (InputMethodManager) PostSingleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.toggleSoftInput(0, 0);
							}
						}
					}
				});
	}

	/**
	 * Flips the current state: an upped post is un-upped and any other post is upped.
	 */
	public void toggleUpPost(Post post) {
		upPost(post, !post.upped);
	}

	/**
	 * Marks the post pending and disables the button until the server answers. Success flips upped
	 * and changes the count by one locally, for example from 4 to 5 on up. Failure only re-enables
	 * the button and redraws, leaving upped and the count unchanged.
	 */
	public void upPost(final Post postModel, boolean value) {
		postModel.pendingup = true;
		post_favorites_btn.setEnabled(false);

		if (value) {
			Api.getInstance().upPost(postModel.id, new RequestListener() {
				
				public void onUpSuccess(UpWishResponse data) {
					if (!isFinishing()) {
						postModel.pendingup = false;
						postModel.upped = true;
						postModel.stats.upCount++;

						post_favorites_btn.setEnabled(true);
						updateStats();
					}
				}

				@Override
				public void onRequestSuccess(Object data) {
					onUpSuccess((UpWishResponse) data);
				}

				@Override
				public void onRequestFailure(TerenError error) {
					if (!isFinishing()) {
						if (error.getStatusCode() == 401) {
							forceLogout();
						} else {
							postModel.pendingup = false;
							post_favorites_btn.setEnabled(true);
							updateStats();
						}
					}
				}
			});
		} else {
			Api.getInstance().upRemove(postModel.id,
					new RequestListener() {
						@Override
						public void onRequestSuccess(Object data) {
							onUpRemoved((Integer) data);
						}

						@Override
						public void onRequestFailure(TerenError error) {
							if (!isFinishing()) {
								if (error.getStatusCode() == 401) {
									forceLogout();
								} else {
									postModel.pendingup = false;
									post_favorites_btn.setEnabled(true);
									updateStats();
								}
							}
						}

						public void onUpRemoved(Integer data) {
							if (!isFinishing()) {
								postModel.pendingup = false;
								postModel.upped = false;
								postModel.stats.upCount--;

								post_favorites_btn.setEnabled(true);
								updateStats();
							}
						}
					});
		}
	}

	/**
	 * Removes the comment from the adapter only when the server result is 200; any failure goes to
	 * handleError after the dialog closes.
	 */
	private void deleteComment(final Comment comment) {
		showProgressDialog(getResources().getString(R.string.progress_comment_send), deletingCommentTag);

		Api.getInstance().commentRemove(comment.id, post.id,
				new RequestListener() {
					
					public void onCommentDeleted(Integer result) {
						if (!isFinishing()) {
							dismissProgressDialog(deletingCommentTag);

							if (result == 200) {
								commentsAdapter.removeItem(comment);
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.comment_deleted_message),
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onRequestSuccess(Object data) {
						onCommentDeleted((Integer) data);
					}

					@Override
					public void onRequestFailure(TerenError error) {
						if (!isFinishing()) {
							dismissProgressDialog(deletingCommentTag);

							handleError(error);
						}
					}
				});
	}
	

	/**
	 * Shows a confirmation toast only for a result of 200; failures close the dialog and go to
	 * handleError.
	 */
	private void reportComment(Comment comment) {
		showProgressDialog( getResources().getString(R.string.progress_comment_send), reportingDialogTag);
		
		Api.getInstance().reportComment(comment.id,
				new RequestListener() {
					@Override
					public void onRequestSuccess(Object data) {
						onCommentReported((Integer) data);
					}

					@Override
					public void onRequestFailure(TerenError error) {
						if (!isFinishing()) {
							dismissProgressDialog(reportingDialogTag);

							handleError(error);
						}
					}

					public void onCommentReported(Integer result) {
						if (!isFinishing()) {
							dismissProgressDialog(reportingDialogTag);

							if (result == 200) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(R.string.comment_reported),
										Toast.LENGTH_LONG).show();
							}

						}
					}
				});
	}
	
	/**
	 * Opens the likers list, passing this post's id under "postId".
	 */
	final void openLikes() {
		Intent i = new Intent(this, UsersActivity.class);
		i.putExtra("postId", post.id);
		startActivity(i);
	}
	
	/**
	 * The post's author may delete any comment on it, and every comment author may delete their
	 * own.
	 */
	private boolean canDeleteComment (Comment comment) {
		return (post.user.id == TerenApp.getApp().getCurrentUser().id) ||  (comment.author.id == TerenApp.getApp().getCurrentUser().id);
	}
	
	/**
	 * Report is always offered and delete depends on canDeleteComment; the popup drops down from
	 * the tapped view.
	 */
	private void showCommentOptions(View anchor, Comment comment) {
		if (commentOptions != null) {
			commentOptions.setOptions(comment, true, canDeleteComment (comment));
			commentOptions.showAsDropDown(anchor, 0, 0);
		}
	}
	
	@Override
	protected void updateJokerUI (boolean losed) {
		// Defers to the base class and then logs the update.
		super.updateJokerUI(losed);
		
		Log.i("Teren", "SINGLE UPDATE JOKER");
	}

}
