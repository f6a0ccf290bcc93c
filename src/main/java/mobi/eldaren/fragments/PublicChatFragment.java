/*
 * Shows a match's public chat, loads it from Api one page at a time into a ChatAdapter, posts new
 * messages, and applies live additions and removals that arrive as local "MESSAGE" broadcasts.
 * onCreate registers the receiver. onViewCreated finds the views and sets up pull-to-refresh and
 * the list header and footer. onActivityCreated then gets the match from MatchActivity, wires the
 * input, adapter and scroll listener, and starts the first load. The flags firstLoad, loading and
 * hasMore coordinate paging between loadMessages, its callbacks and PublicChatScrollListener,
 * which reaches them through the static accessors.
 */
package mobi.eldaren.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nineoldandroids.animation.ObjectAnimator;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.adapters.ChatAdapter;
import mobi.eldaren.models.ChatMessage;
import mobi.eldaren.models.ChatResponse;
import mobi.eldaren.models.Event;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.ActionBarHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PublicChatFragment extends Fragment implements OnRefreshListener {
    /**
     * Values of the broadcast's "action" extra. Any other value, including the default 0, leaves
     * the list unchanged.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_REMOVE = 2;

    private View contentView;
    private View loadingView;
    private ListView chatList;
    /**
     * A header row that cannot be selected, handed to the scroll listener through getHeaderView.
     */
    private View headerView;
    private View footerView;
    /**
     * The spinner inside the list footer. It shows while a page loads and is hidden once paging
     * ends.
     */
    private View footerProgress;
    private EditText messageInput;
    private ImageView sendButton;

    /**
     * Stays true until the first page succeeds. While true, requests go out without a last-message
     * id, and the end of the request swaps the loading view for the content.
     */
    boolean firstLoad;
    /**
     * True from the start of a request until its callback runs; the scroll listener reads it
     * through isLoading.
     */
    boolean loading;
    /**
     * Set back to true on every fresh load. It becomes false once a page has fewer than 20
     * messages, the response is null, or a request fails.
     */
    private boolean hasMore;

    PullToRefreshLayout refreshLayout;

    ChatAdapter adapter;
    
    private Event match;
    
    // Accessors for the list's scroll listener
    public static View getHeaderView(PublicChatFragment fragment) {
        return fragment.headerView;
    }

    public static void dispatchAction(PublicChatFragment fragment, int y) {
        fragment.handleAction(y);
    }

    public static Event getMatch(PublicChatFragment fragment) {
        return fragment.match;
    }

    public static boolean hasMore(PublicChatFragment fragment) {
        return fragment.hasMore;
    }

    public static boolean isLoading(PublicChatFragment fragment) {
        return fragment.loading;
    }

    /**
     * After the first successful page, firstLoad is false, so this asks for messages after the
     * adapter's last id, which is the next page.
     */
    public static void reloadMessages(PublicChatFragment fragment) {
        fragment.loadMessages();
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(intent.getParcelableExtra("chat_message") != null) {
                    int action = intent.getIntExtra("action", 0);
                    Log.i("Teren", "CHAT AKCIJE "+action);
                    if(adapter != null) {
                        if(action == ACTION_ADD) {
                            adapter.addItem((ChatMessage)intent.getParcelableExtra("chat_message"));
                        } else if(action == ACTION_REMOVE) {
                            adapter.removeItem((ChatMessage)intent.getParcelableExtra("chat_message"));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static PublicChatFragment newInstance(Bundle params) {
        PublicChatFragment fragment = new PublicChatFragment();
        fragment.setArguments(params);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so updates reach the adapter for the
        // fragment's whole life, including while its view is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver, new IntentFilter("MESSAGE"));
    }

    @Override
    public void onDestroy() {
        // A failure to unregister is only printed, so super.onDestroy still runs.
        if(messageReceiver != null)
            try { LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver); } catch (Exception e) { e.printStackTrace(); }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_public_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (PullToRefreshLayout)getView().findViewById(R.id.ptr_layout);
        // Every child can be pulled; a pull calls onRefreshStarted on this fragment.
        ActionBarPullToRefresh.from(getActivity())
                .options(Options.create().headerLayout(R.layout.ptr_header).scrollDistance(Const.PTR_SIZE).build())
                .allChildrenArePullable()
                .listener(this)
                .setup(refreshLayout);
        ActionBarHelper.setupSmooth(getActivity(), refreshLayout);
        contentView = getView().findViewById(R.id.content);
        loadingView = getView().findViewById(R.id.loading_view);
        chatList = (ListView)getView().findViewById(R.id.messages_list);
        
        headerView = getActivity().getLayoutInflater().inflate(R.layout.view_pager_guard, null);
        chatList.addHeaderView(headerView, null, false);
        
        // The header and footer are added here, before onActivityCreated calls setAdapter, because
        // older ListView versions reject header and footer views added after an adapter.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.list_footer_loading, null);
        footerProgress = footerView.findViewById(R.id.loading_progress);
        chatList.addFooterView(footerView, null, false);
        
        messageInput = (EditText)getView().findViewById(R.id.message_input);
        sendButton = (ImageView)getView().findViewById(R.id.message_send);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Only the IME "done" action sends; returning false for other actions leaves them to the
        // default handling.
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendMessage();
                    handled = true;
                }
                return handled;
            }
        });
        
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        
        if(getActivity() instanceof MatchActivity)
            match = ((MatchActivity)getActivity()).getMatch();

        firstLoad = true;
        hasMore = true;

        // Starts on the loading view without animation. Without a match, nothing below ever calls
        // showContent, so that view stays.
        switchViews(false, false);

        if(match != null) {
            adapter = new ChatAdapter(getActivity());
            chatList.setAdapter(adapter);

            if(getActivity() instanceof MatchActivity) {
                adapter.setUserListener(new ChatAdapter.UserListener() {
                    @Override
                    public void onUserClicked(User user) {
                        // Tapping a user opens the info dialog, except for the signed-in user's
                        // own messages.
                        if(user.id != TerenApp.getApp().getCurrentUser().id) {
                            ((BaseActionBarActivity)getActivity()).showUserInfoDialog(user);
                        }
                    }
                });
            }
            
            // The listener is handed this fragment and uses the static accessors above.
            chatList.setOnScrollListener(new PublicChatScrollListener(this));
            
            loadMessages();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(getActivity()).set("&cd", "Chat Public");
        EasyTracker.getInstance(getActivity()).send(MapBuilder.createAppView().build());
    }

    @Override
    public void onRefreshStarted(View view) {
        // Without a match there is no chat to reload, so the pull just ends.
        if(match != null)
            resetAndReload();
        else
            refreshLayout.setRefreshComplete();
    }

    /**
     * Clears the list, resets the paging flags and fades back to the loading view, so the reload
     * starts from the first page again.
     */
    private void resetAndReload() {
        adapter.clearList();
        firstLoad = true;
        hasMore = true;
        showContent(false);

        loadMessages();
    }

    private String getLastMessageId() {
        return firstLoad ? null : adapter.getLastId();
    }

    /**
     * Needs a non-null match for its token. The only callers are reached after a match check:
     * onActivityCreated, resetAndReload, and the scroll listener, which is only set when there is
     * a match.
     */
    private void loadMessages() {
        loading = true;
        footerProgress.setVisibility(View.VISIBLE);

        Api.getInstance().getPublicChatMessages(match.token, getLastMessageId(), new RequestListener() {
            @Override
            public void onRequestSuccess(Object data) {
                handleResponse((ChatResponse) data);
            }

            @Override
            public void onRequestFailure(TerenError error) {
                // The response can arrive after the fragment is detached, when getActivity would
                // be null.
                if(isAdded()) {
                    if(error.getStatusCode() == 401)
                        ((BaseActionBarActivity)getActivity()).forceLogout();

                    loading = false;
                    if(refreshLayout != null)
                        refreshLayout.setRefreshComplete();
                    // A first load that fails still reveals the content so the user can pull to
                    // retry. firstLoad stays true, so the retry again asks for the first page.
                    if(firstLoad)
                        showContent(true);

                    hideLoadingFooter();
                }
            }

            public void handleResponse(ChatResponse response) {
                if(isAdded()) {
                    loading = false;
                    if(refreshLayout != null)
                        refreshLayout.setRefreshComplete();
                    
                    if(response != null) {
                        adapter.addList(response);
                        // A page of 20 is treated as full: the spinner stays and hasMore stays
                        // true. A page of 13 ends paging. A last page of exactly 20 therefore
                        // costs one more request.
                        if(response.size() < 20)
                            hideLoadingFooter();
                    } else {
                        hideLoadingFooter(); // No more to load
                    }
                    
                    if(firstLoad) {
                        showContent(true);
                        firstLoad = false;
                    }
                }
            }
        });
    }

    /**
     * Only the spinner is hidden; the footer view stays attached to the list.
     */
    final void hideLoadingFooter() {
        footerProgress.setVisibility(View.GONE);
        hasMore = false;
    }

    /**
     * The null check covers calls made before onViewCreated. The outgoing view is set GONE at
     * once, so only the incoming view's fade is seen.
     */
    private void switchViews(boolean showContent, boolean animated) {
        if(loadingView != null && contentView != null) {
            if(showContent) {
                contentView.setVisibility(View.VISIBLE);
                                            
                if(animated) {
                    ObjectAnimator.ofFloat(contentView, "alpha", 0, 1).start();
                    ObjectAnimator.ofFloat(loadingView, "alpha", 1, 0).start();
                }
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);

                if(animated) {
                    ObjectAnimator.ofFloat(loadingView, "alpha", 0, 1).start();
                    ObjectAnimator.ofFloat(contentView, "alpha", 1, 0).start();
                }

                contentView.setVisibility(View.GONE);
            }
        }
    }
    
    private void showContent(boolean show) {
        switchViews(show, true);
    }

    /**
     * Reads the "position" argument, so the arguments bundle must be non-null. A missing key gives
     * 0.
     */
    private void handleAction(int action) {
        // Reports the scroll offset to MatchActivity, as the sibling tabs do.
        if(getActivity() instanceof MatchActivity){
            ((MatchActivity)getActivity()).onNewScroll(getArguments().getInt("position"), action);
        }
    }

    private boolean validateInput() {
        boolean valid;

        // Accepts only text longer than one character: "a" is rejected and "ab" is accepted.
        if(messageInput.getText() == null || messageInput.getText().length() <= 1) {
            Toast.makeText(getActivity(), String.format(getString(R.string.message_short), "1"), Toast.LENGTH_SHORT).show();
            valid = false;
        } else valid = true;

        return valid;
    }

    final void sendMessage() {
        // messageInput is null until onViewCreated has run, and without a match there is no chat
        // to post to.
        if(messageInput == null || match == null)
            return;

        if(!validateInput())
            return;

        // Line breaks are removed only after validation, so they count toward the length check:
        // "a\n" passes and is sent as "a".
        final String content = messageInput.getText().toString().replaceAll("[\n\r]", "");
        
        // The input is cleared and the keyboard hidden before the request returns. A failure other
        // than a logout or a ban puts the text back in front of anything typed since.
        messageInput.setText("");
        // Hides the soft keyboard as soon as the text is taken.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        
        Api.getInstance().publishPublicChatMessage(match.token, content, new RequestListener() {
            @Override
            public void onRequestSuccess(Object data) {
                handleSent((ChatMessage) data);
            }

            @Override
            public void onRequestFailure(TerenError error) {
                if(isAdded()) {
                    if(error.getStatusCode() == 401)
                        ((BaseActionBarActivity) getActivity()).forceLogout();
                    else if(error.getStatusCode() == 403) {
                        ((BaseActionBarActivity)getActivity()).showAlertDialog(PublicChatFragment.this.getString(R.string.chat_banned), null, "BAN_USER_DIALOG");
                    } else {
                        messageInput.getText().insert(0, content);
                        Toast.makeText(getActivity(), getString(R.string.send_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            public void handleSent(ChatMessage message) {
                if(isAdded()) {
                    if(message != null) {
                    }
                }
            }
        });
    }

}
