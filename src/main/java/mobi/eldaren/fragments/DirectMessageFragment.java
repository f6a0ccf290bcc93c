/*
 * Shows one direct-message thread, chosen by the "action" argument: with a user, loaded by userId,
 * or a conversation, loaded by token. Messages arrive in pages. The first load, a pull-to-refresh
 * and an incoming message fetch the newest page and scroll to the bottom, while loadMore sends the
 * adapter's last id to get older ones. The nested listeners write the fragment's shared fields
 * loading, hasMore and firstLoad, and each checks isAdded before touching views. A page shorter
 * than 20 or a failed load ends paging. Sending strips line breaks, clears the field, and appends
 * the message the server returns.
 */
package mobi.eldaren.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.DirectMessageSingleActivity;
import mobi.eldaren.adapters.DirectMessageAdapter;
import mobi.eldaren.models.DirectMessage;
import mobi.eldaren.models.DirectMessageList;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.ActionBarHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class DirectMessageFragment extends Fragment implements OnRefreshListener {

	public final static int DM_USER = 1;
	public final static int DM_CONVERSATION = 2;
	PullToRefreshLayout refreshLayout;
	/**
	 * Holds DM_USER or DM_CONVERSATION. Any other value makes loading and sending do nothing.
	 */
	private int actionType;
	private long userId;
	private String token;
	/**
	 * Stays true until a short page, an empty reply or a failure calls stopLoadMore. It is read
	 * through canLoadMore.
	 */
	private boolean hasMore;
	private View contentView;
	private View progressView;
	ListView listView;
	DirectMessageAdapter adapter;
	/**
	 * Stays true until the first page is handled. While it is true, getPagingId returns null and
	 * the next reply reveals the content.
	 */
	boolean firstLoad;
	/**
	 * Set before every request and cleared by the response listener, so the scroll listener does
	 * not start a second page while one is pending.
	 */
	boolean loading;
	private View footerView;
	View loadMoreView;
	EditText inputField;

	private TextView charCounter;

	private ImageView sendButton;

	User otherUser;

	/**
	 * Lets the static ConversationMessagesListener reach the private findOtherUser.
	 */
	static User findOtherUserFor(DirectMessageFragment fragment, DirectMessageList messages) {
		return fragment.findOtherUser(messages);
	}

	// Accessors used by the list's scroll listener
	public static boolean canLoadMore(DirectMessageFragment fragment) {
		return fragment.hasMore;
	}

	public static boolean isLoading(DirectMessageFragment fragment) {
		return fragment.loading;
	}

	public static void requestLoadMore(DirectMessageFragment fragment) {
		fragment.loadMore();
	}

	public static DirectMessageFragment newInstance(Bundle bundle) {
		DirectMessageFragment f = new DirectMessageFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set, as newInstance does. A missing key yields 0 or null.
		actionType = getArguments().getInt("action");
		userId = getArguments().getLong("userId");
		token = getArguments().getString("token");
		otherUser = getArguments().getParcelable("user");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_direct_message, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.pullLayout);
		// A pull gesture on any child of refreshLayout calls onRefreshStarted.
		ActionBarPullToRefresh.from(getActivity())
  			.options(Options.create().headerLayout(R.layout.include_pull_to_refresh).scrollDistance(Const.PTR_SIZE).build())
  			// Mark All Children as pullable
  			.allChildrenArePullable()
  			// Set the OnRefreshListener
  			.listener(this)
  			// Finally commit the setup to our PullToRefreshLayout
  			.setup(refreshLayout);

		ActionBarHelper.setupSmooth(getActivity(), refreshLayout);
		contentView = getView().findViewById(R.id.swipeContainer);
		progressView = getView().findViewById(R.id.progressContainer);
		listView = (ListView) getView().findViewById(R.id.messageList);
		footerView = getActivity().getLayoutInflater().inflate(R.layout.item_loading, null, false);
		loadMoreView = footerView.findViewById(R.id.loadingContainer);
		loadMoreView.setVisibility(View.GONE);
		// Added as a non-selectable header, so the load-more spinner appears above the oldest
		// messages at the top of the list.
		listView.addHeaderView(footerView, null, false);

		charCounter = (TextView) getView().findViewById(R.id.charCounter);
		inputField = (EditText) getView().findViewById(R.id.inputField);
		sendButton = (ImageView) getView().findViewById(R.id.sendButton);
		// The content is hidden without animation until the first page is handled.
		toggleContent(false, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		updateTitle();
		adapter = new DirectMessageAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new MessageListScrollListener(this));
		inputField.setOnEditorActionListener(new InputSendActionListener(this));
		inputField.addTextChangedListener(new InputTextWatcher(this));
		sendButton.setOnClickListener(new SendButtonClickListener(this));
		// Both flags are reset before the first request, so getPagingId asks for the newest page.
		firstLoad = true;
		hasMore = true;
		loadMessages(true);
	}

	@Override
	public void onRefreshStarted(View view) {
		refreshMessages();
	}

	/**
	 * The title is set only when the host is DirectMessageSingleActivity and the name is known.
	 * ConversationMessagesListener calls this again once it has found the other user.
	 */
	final void updateTitle() {
		if (otherUser != null && otherUser.name != null && getActivity() instanceof DirectMessageSingleActivity) {
			getActivity().setTitle(otherUser.name);
		}
	}

	/**
	 * The counter shows "length/500" and is visible only once the text wraps past one line. Below
	 * 500 characters the limit is 500; at 500 or more it equals the current length, so text cannot
	 * grow beyond that. For example, at 120 characters the counter reads "120/500" and up to 500
	 * are allowed. setFilters replaces any filters set on the field before.
	 */
	final void updateCharCounter() {
		int length = inputField.getText().toString().length();
		charCounter.setText(length + "/" + 500);
		if (inputField.getLineCount() > 1) {
			charCounter.setVisibility(View.VISIBLE);
		} else {
			charCounter.setVisibility(View.GONE);
		}
		int max = 500;
		if (length > 499) {
			max = inputField.getText().length();
		}
		inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	/**
	 * Shows the header spinner, then asks for older messages. With scrollToBottom false and
	 * firstLoad cleared, getPagingId sends the adapter's last id.
	 */
	private void loadMore() {
		if (loadMoreView != null) {
			loadMoreView.setVisibility(View.VISIBLE);
		}
		if (actionType == DM_USER) {
			requestMessagesByUser(false, true);
		} else if (actionType == DM_CONVERSATION) {
			requestMessagesByConversation(false, true);
		}
	}

	/**
	 * With scrollToBottom true, getPagingId returns null, so this always fetches the newest page.
	 */
	private void loadMessages(boolean scrollToBottom) {
		if (actionType == DM_USER) {
			requestMessagesByUser(scrollToBottom, false);
		} else if (actionType == DM_CONVERSATION) {
			requestMessagesByConversation(scrollToBottom, false);
		}
	}

	private void requestMessagesByUser(final boolean scrollToBottom, final boolean loadMore) {
		loading = true;
		// The listener keeps both flags so the reply is merged and scrolled the same way the
		// request was made.
		Api.getInstance().getMessagesByUser(userId, getPagingId(scrollToBottom), new UserMessagesListener(this, scrollToBottom, loadMore));
	}

	private void requestMessagesByConversation(final boolean scrollToBottom, final boolean loadMore) {
		loading = true;
		Api.getInstance().getMessagesByConversation(token, getPagingId(scrollToBottom), new ConversationMessagesListener(this, scrollToBottom, loadMore));
	}

	/**
	 * A full reset: the list is emptied, the spinner fades in over the content, and the newest
	 * page is loaded as if it were the first load.
	 */
	private void refreshMessages() {
		adapter.clearList();
		firstLoad = true;
		hasMore = true;
		showContent(false);
		loadMessages(true);
	}

	/**
	 * Keeps the current list and firstLoad, turns paging back on and fetches the newest page to
	 * the bottom.
	 */
	private void reload() {
		hasMore = true;
		loadMessages(true);
	}

	/**
	 * A paging id is sent only when firstLoad is false and scrollToBottom is false. For example, a
	 * scroll-triggered loadMore after the first page sends adapter.getLastId(), while
	 * refreshMessages sends null.
	 */
	private String getPagingId(boolean scrollToBottom) {
		String lastId = null;
		if (!firstLoad && !scrollToBottom) {
			lastId = adapter.getLastId();
		}
		return lastId;
	}

	/**
	 * Public, and also called by the listeners on failure. It hides the header spinner and stops
	 * further paging.
	 */
	public void stopLoadMore() {
		hasMore = false;
		if (loadMoreView != null) {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	private boolean validateInput() {
		if (inputField.getText() == null || inputField.getText().length() <= 0) {
			Toast.makeText(getActivity(), getString(R.string.validation_message_length), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	final void sendMessage() {
		// inputField is null before onViewCreated, and an empty field shows a toast through
		// validateInput.
		if (inputField == null || !validateInput()) {
			return;
		}
		String message = inputField.getText().toString();
		// Line breaks are stripped before sending, and the field is cleared before the reply
		// arrives; a send that fails for another reason than a logout or a ban puts it back.
		message = message.replaceAll("[\n\r]", "");
		inputField.setText("");
		if (actionType == DM_CONVERSATION) {
			Api.getInstance().sendDirectMessageByToken(token, message, new ConversationSendListener(this, message));
		} else if (actionType == DM_USER) {
			// DM_USER sends to otherUser.id, so this mode needs the "user" argument to be set.
			Api.getInstance().sendDirectMessage(otherUser.id, message, new UserSendListener(this, message));
		}
	}

	final void scrollToBottom() {
		if (listView == null || adapter == null) {
			return;
		}
		// Posted to the list so the selection runs after the list has laid out the rows just
		// added.
		listView.post(new ScrollToBottomRunnable(this));
	}

	final void showContent(boolean show) {
		toggleContent(show, true);
	}

	/**
	 * Shows one of the two panels. With animate, the alpha fades run while the visibility switches
	 * at once. It returns early before the views are found.
	 */
	private void toggleContent(boolean showContent, boolean animate) {
		if (progressView == null || contentView == null) {
			return;
		}
		if (showContent) {
			contentView.setVisibility(View.VISIBLE);
			if (animate) {
				ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f).start();
				ObjectAnimator.ofFloat(progressView, "alpha", 1f, 0f).start();
			}
			progressView.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.VISIBLE);
			if (animate) {
				ObjectAnimator.ofFloat(progressView, "alpha", 0f, 1f).start();
				ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f).start();
			}
			contentView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the author of the first message whose user id differs from the signed-in user's. It
	 * returns null for an empty list or one where every message is from the signed-in user.
	 */
	private User findOtherUser(DirectMessageList messages) {
		User loggedUser = TerenApp.getApp().getCurrentUser();
		User userToReturn = null;
		for (DirectMessage message : messages) {
			if (message.user.id != loggedUser.id) {
				userToReturn = message.user;
				break;
			}
		}
		return userToReturn;
	}

	/**
	 * Matches the token ignoring case. In user mode, where no token was given, nothing happens.
	 */
	public void onMessageReceived(String token) {
		if (this.token != null && token != null && this.token.equalsIgnoreCase(token)) {
			reload();
		}
	}


	public static class InputSendActionListener implements TextView.OnEditorActionListener {

		InputSendActionListener(DirectMessageFragment owner) {
			fragment = owner;
		}

		final DirectMessageFragment fragment;

		@Override
		public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
			// Only the keyboard's send action sends. Returning true consumes it; other actions are
			// left to the default handling.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				fragment.sendMessage();
				return true;
			} else {
				return false;
			}
		}
	}

	static class InputTextWatcher implements TextWatcher {

		InputTextWatcher(DirectMessageFragment owner) {
			fragment = owner;
		}

		@Override
		public void afterTextChanged(Editable editable)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence charsequence, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence charsequence, int start, int before, int count)
		{
			// Every edit recomputes the counter and the length filter.
			fragment.updateCharCounter();
		}

		final DirectMessageFragment fragment;
	}

	static class SendButtonClickListener implements View.OnClickListener {

		SendButtonClickListener(DirectMessageFragment owner) {
			fragment = owner;
		}

		@Override
		public void onClick(View view)
		{
			fragment.sendMessage();
		}

		final DirectMessageFragment fragment;
	}

	static class UserMessagesListener
		implements RequestListener
	{

		UserMessagesListener(DirectMessageFragment owner, boolean scrollToBottom, boolean loadMore) {
			fragment = owner;
			this.scrollToBottom = scrollToBottom;
			this.loadMore = loadMore;
		}

		@Override
		public void onRequestFailure(TerenError error)
		{
			if(!fragment.isAdded())
			{
				return;
			} else
			{
				// A failed load turns off paging and ends the pull spinner. A 401 logs out, which
				// needs the host to be a BaseActionBarActivity.
				fragment.loading = false;
				fragment.stopLoadMore();
				if(fragment.refreshLayout != null)
					fragment.refreshLayout.setRefreshComplete();
				if(loadMore && fragment.loadMoreView != null)
					fragment.loadMoreView.setVisibility(View.GONE);
				if(error.getStatusCode() == 401)
					((BaseActionBarActivity)fragment.getActivity()).forceLogout();
				return;
			}
		}

		@Override
		public void onRequestSuccess(Object obj)
		{
			handleMessages((DirectMessageList)obj);
		}

		public void handleMessages(DirectMessageList messages)
		{
			if(!fragment.isAdded())
			{
				return;
			} else
			{
				fragment.loading = false;
				if(fragment.refreshLayout != null)
					fragment.refreshLayout.setRefreshComplete();
				if(messages != null)
				{
					fragment.adapter.addList(messages, scrollToBottom, loadMore);
					// A page with fewer than 20 messages is taken as the end. For example, 12
					// messages stop paging, while exactly 20 leave it on until a later page comes
					// back shorter.
					if(messages.size() < 20)
						fragment.stopLoadMore();
				} else
				{
					fragment.stopLoadMore();
				}
				if(loadMore && fragment.loadMoreView != null)
					fragment.loadMoreView.setVisibility(View.GONE);
				if(scrollToBottom)
					fragment.scrollToBottom();
				// The content is revealed only on the first page. Clearing firstLoad afterwards
				// makes later loadMore calls send a paging id.
				if(fragment.firstLoad)
					fragment.showContent(true);
				fragment.firstLoad = false;
				return;
			}
		}

		final DirectMessageFragment fragment;
		final boolean loadMore;
		final boolean scrollToBottom;
	}

	static class ConversationMessagesListener
		implements RequestListener
	{

		ConversationMessagesListener(DirectMessageFragment owner, boolean scrollToBottom, boolean loadMore) {
			fragment = owner;
			this.scrollToBottom = scrollToBottom;
			this.loadMore = loadMore;
		}

		@Override
		public void onRequestFailure(TerenError error)
		{
			if(!fragment.isAdded())
			{
				return;
			} else
			{
				fragment.loading = false;
				fragment.stopLoadMore();
				if(fragment.refreshLayout != null)
					fragment.refreshLayout.setRefreshComplete();
				if(loadMore && fragment.loadMoreView != null)
					fragment.loadMoreView.setVisibility(View.GONE);
				if(error.getStatusCode() == 401)
					((BaseActionBarActivity)fragment.getActivity()).forceLogout();
				return;
			}
		}

		@Override
		public void onRequestSuccess(Object obj)
		{
			handleMessages((DirectMessageList)obj);
		}

		public void handleMessages(DirectMessageList messages)
		{
			if(!fragment.isAdded())
			{
				return;
			} else
			{
				fragment.loading = false;
				if(fragment.refreshLayout != null)
					fragment.refreshLayout.setRefreshComplete();
				if(messages != null)
				{
					fragment.adapter.addList(messages, scrollToBottom, loadMore);
					if(messages.size() < 20)
						fragment.stopLoadMore();
					// When no user was passed in, the first page supplies the other participant
					// and the title is updated. A later page never replaces it.
					if(fragment.firstLoad && fragment.otherUser == null)
					{
						fragment.otherUser = DirectMessageFragment.findOtherUserFor(fragment, messages);
						fragment.updateTitle();
					}
				} else
				{
					fragment.stopLoadMore();
				}
				if(loadMore && fragment.loadMoreView != null)
					fragment.loadMoreView.setVisibility(View.GONE);
				if(scrollToBottom)
					fragment.scrollToBottom();
				if(fragment.firstLoad)
				{
					fragment.showContent(true);
					// Focus goes to the input only on the first load, once the thread is on
					// screen.
					fragment.inputField.requestFocus();
				}
				fragment.firstLoad = false;
				return;
			}
		}

		final DirectMessageFragment fragment;
		final boolean loadMore;
		final boolean scrollToBottom;
	}

	static class ConversationSendListener
		implements RequestListener
	{

		ConversationSendListener(DirectMessageFragment owner, String message) {
			fragment = owner;
			this.message = message;
		}

		@Override
		public void onRequestFailure(TerenError error)
		{
			if(!fragment.isAdded())
				return;
			// A 401 logs out and a 403 shows an alert tagged "BAN_USER_DIALOG". On other errors the
			// text is put back in front of anything typed since, and a toast says sending failed.
			if(error.getStatusCode() == 401)
				((BaseActionBarActivity)fragment.getActivity()).forceLogout();
			else
			if(error.getStatusCode() == 403)
				((BaseActionBarActivity)fragment.getActivity()).showAlertDialog(fragment.getString(R.string.ban_user_error), null, "BAN_USER_DIALOG");
			else
			{
				fragment.inputField.getText().insert(0, message);
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.send_error), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRequestSuccess(Object obj)
		{
			handleMessage((DirectMessage)obj);
		}

		public void handleMessage(DirectMessage message)
		{
			if(!fragment.isAdded())
				return;
			// A null reply leaves the list unchanged. Otherwise the sent message is appended and
			// the list scrolled to show it.
			if(message != null)
			{
				fragment.adapter.addItem(message);
				fragment.scrollToBottom();
			}
		}

		final DirectMessageFragment fragment;
		final String message;
	}

	static class UserSendListener
		implements RequestListener
	{

		UserSendListener(DirectMessageFragment owner, String message) {
			fragment = owner;
			this.message = message;
		}

		@Override
		public void onRequestFailure(TerenError error)
		{
			if(!fragment.isAdded())
				return;
			// A 401 logs out and a 403 shows an alert tagged "BAN_USER_DIALOG". On other errors the
			// text is put back in front of anything typed since, and a toast says sending failed.
			if(error.getStatusCode() == 401)
				((BaseActionBarActivity)fragment.getActivity()).forceLogout();
			else
			if(error.getStatusCode() == 403)
				((BaseActionBarActivity)fragment.getActivity()).showAlertDialog(fragment.getString(R.string.ban_user_error), null, "BAN_USER_DIALOG");
			else
			{
				fragment.inputField.getText().insert(0, message);
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.send_error), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRequestSuccess(Object obj)
		{
			handleMessage((DirectMessage)obj);
		}

		public void handleMessage(DirectMessage message)
		{
			if(!fragment.isAdded())
				return;
			if(message != null)
			{
				fragment.adapter.addItem(message);
				fragment.scrollToBottom();
			}
		}

		final DirectMessageFragment fragment;
		final String message;
	}

	static class ScrollToBottomRunnable
		implements Runnable
	{

		ScrollToBottomRunnable(DirectMessageFragment owner) {
			fragment = owner;
		}

		@Override
		public void run()
		{
			// Selects the row at the adapter's count minus one, after the posted layout pass.
			fragment.listView.setSelection(fragment.adapter.getCount() - 1);
		}

		final DirectMessageFragment fragment;
	}
}
