/*
 * Shows a private chat room inside a MatchActivity: a header row of participant avatars, a paged
 * message list with pull-to-refresh and a load-more footer, and an input for sending text. The
 * room comes from the fragment arguments or from saved state. With no room, the fragment shows an
 * empty or progress view until a user list arrives by local broadcast. That list leads to a
 * room-name dialog, a create-room request and one add-participant request per user. Once a room
 * exists, updateRoomView joins it, loads participants and wires the adapter and scroll listener,
 * while the receiver registered in onCreate feeds live messages and join or leave events into the
 * adapter and the avatar row.
 */
package mobi.eldaren.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.adapters.ChatAdapter;
import mobi.eldaren.models.ChatMessage;
import mobi.eldaren.models.ChatResponse;
import mobi.eldaren.models.Event;
import mobi.eldaren.models.Room;
import mobi.eldaren.models.User;
import mobi.eldaren.models.UserList;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.ui.RoundedImageView;
import mobi.eldaren.util.ActionBarHelper;
import mobi.eldaren.util.ImageHelper;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Implements OnRefreshListener so the pull-to-refresh layout set up in updateRoomView calls back
 * into onRefreshStarted, which clears the list and restarts paging.
 */
public class PrivateChatFragment extends Fragment implements OnRefreshListener {

    PullToRefreshLayout pullToRefreshLayout;
    /**
     * Values of the "action" int extra in broadcasts. The receiver acts on ACTION_MESSAGE_ADD for
     * messages, and on ACTION_USER_LEAVE and ACTION_USER_ADD for participant changes.
     */
    public final static int ACTION_MESSAGE_ADD = 1;
    public final static int ACTION_USER_LEAVE = 3;
    public final static int ACTION_USER_ADD = 4;
    public final static int ACTION_USERS_ADD = 40;
    private ProgressBar progressBar;
    private EditText messageInput;
    private ListView listView;
    private View contentView;
    private View headerView;
    private ImageView sendImage;
    Room room;
    private Event event;
    private Button inviteButton;
    /**
     * Turned false once a page fails, comes back null or holds fewer than 20 messages. Reset to
     * true by onActivityCreated and reloadChat, and exposed through canLoadMore.
     */
    private boolean hasMore;
    /**
     * True while a getPrivateChatMessages request is in flight, and exposed through isLoading.
     * Either callback clears it, but only while the fragment is still attached.
     */
    boolean loading;
    ChatAdapter chatAdapter;
    int invitedCount;
    /**
     * Size of the list handed to the last addUsers call. onAddFinished compares invitedCount
     * against it.
     */
    int inviteTotal;
    private ImageButton addUserButton;
    ImageButton leaveButton;
    private View loadingView;
    /**
     * Participants shown in the avatar row. addAvatar and removeAvatar use a user's index in this
     * list as the child index of its view in avatarContainer.
     */
    UserList selectedUsers;
    /**
     * Kept across state saves. When there is no room, it decides whether updateRoomView shows the
     * progress bar or the empty view.
     */
    private boolean inviting;
    private int avatarSize;
    private int avatarSpacing;
    RelativeLayout avatarContainer;
    /**
     * An add-user tap made when exactly this many users are selected shows a limit toast instead
     * of the invite dialog.
     */
    private final int maxParticipants = 20;
    private View emptyView;
    private View footerView;
    EasyTracker tracker;
    /**
     * Set true for the first page and on each reload, and cleared after the first successful
     * response.
     */
    boolean initialLoad;

    // Accessors used by the scroll listener and the request callbacks
    public static Room getRoom(PrivateChatFragment fragment) {
        return fragment.room;
    }

    public static boolean canLoadMore(PrivateChatFragment fragment) {
        return fragment.hasMore;
    }

    public static boolean isLoading(PrivateChatFragment fragment) {
        return fragment.loading;
    }

    /**
     * Fetches the next page, keyed by the adapter's last message id through getLastMessageId.
     */
    public static void loadMore(PrivateChatFragment fragment) {
        fragment.fetchMessages();
    }

    /**
     * The extras carry an "event" parcelable and may carry a "room". onCreate reads both.
     */
    public static PrivateChatFragment newInstance(Bundle extras) {
        PrivateChatFragment privateChatFragment = new PrivateChatFragment();
        privateChatFragment.setArguments(extras);
        return privateChatFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedUsers = new UserList();
        // The event is read without a null check, and its token is later used when creating a
        // room. A room passed in the arguments takes precedence over a saved one, and inviting is
        // only restored when the arguments hold no room.
        event = (Event) getArguments().getParcelable("event");
        room = getArguments().getParcelable("room");
        if (room == null && savedInstanceState != null) {
            room = savedInstanceState.getParcelable("room");
            inviting = savedInstanceState.getBoolean("inviting");
        }

        avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size);
        avatarSpacing = getResources().getDimensionPixelSize(R.dimen.avatar_spacing);

        IntentFilter filter;
        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the fragment rather than the view. Broadcasts can therefore arrive while views are still
        // null. The receiver catches and prints any exception it hits.
        filter = new IntentFilter("PRIVATE_MESSAGE");
        // Message receiver
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(messageReceiver, filter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // room stays null until one is loaded or created, so only the inviting flag is written in
        // every case.
        if (room != null) {
            outState.putParcelable("room", room);
        }
        outState.putBoolean("inviting", inviting);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {

        // Unregister messageReceiver
        if (messageReceiver != null) {
            // Unregistering is wrapped in a try block so that a failure here cannot keep
            // super.onDestroy from running.
            try {
                LocalBroadcastManager.getInstance(getActivity())
                        .unregisterReceiver(messageReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.private_room_chat_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = getView().findViewById(R.id.empty_view);

        listView = (ListView) getView().findViewById(R.id.chat_list);

        // Header view
        headerView = getActivity().getLayoutInflater()
                .inflate(R.layout.private_chat_header_layout, null);
        avatarContainer = (RelativeLayout) headerView.findViewById(R.id.avatar_container);
        // The header and footer are added here, before updateRoomView calls setAdapter, as older
        // ListView versions require. Passing false keeps both rows from being selectable.
        listView.addHeaderView(headerView, null, false);

        // Footer view
        footerView = getActivity().getLayoutInflater()
                .inflate(R.layout.footer_chat_more_layout, null);
        // The spinner sits in the footer. fetchMessages shows it, and onNoMoreMessages or
        // updateRoomView's no-room branch hides it.
        loadingView = footerView.findViewById(R.id.loading_view);
        listView.addFooterView(footerView, null, false);

        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        contentView = getView().findViewById(R.id.content_view);
        // Stays hidden until updateRoomView finds a room.
        contentView.setVisibility(View.GONE);
        messageInput = (EditText) getView().findViewById(R.id.message_input);
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done IME action sends. Returning false for other actions leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendMessage();
                    handled = true;
                }
                return handled;
            }
        });

        sendImage = (ImageView) getView().findViewById(R.id.send_button);
        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // Opens the same invite dialog as the add-user button, but without the participant-limit
        // check.
        inviteButton = (Button) getView().findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInviteDialog();
                // Google Analytics
                if (tracker != null)
                    tracker.send(MapBuilder.createEvent("ui_action", "button_press",
                            "invite_users", null)
                            .build());
            }
        });

        // Add user button
        addUserButton = (ImageButton) getView().findViewById(R.id.add_chat_user);
        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The check is an equality, so the toast shows only at exactly 20 selected users.
                // With a different count the dialog opens.
                if (selectedUsers != null && selectedUsers.size() == maxParticipants) {
                    Toast.makeText(getActivity(), getString(R.string.match_addmmax),
                            Toast.LENGTH_LONG)
                            .show();
                } else {
                    showInviteDialog();
                    // Google Analytics
                    if (tracker != null)
                        tracker.send(MapBuilder.createEvent("ui_action", "button_press",
                                "add_user", null)
                                .build());
                }
            }
        });

        // Leave button
        leaveButton = (ImageButton) getView().findViewById(R.id.chat_leave_button);
        // Unlike the instanceof-guarded calls elsewhere in this class, this cast requires the host
        // to be a MatchActivity.
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MatchActivity) getActivity())
                        .showConfirmDialog(getString(R.string.match_chat_leave_title),
                                new ConfirmDialogFragment.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Google Analytics
                                        if (tracker != null)
                                            tracker.send(MapBuilder.createEvent("ui_action",
                                                    "button_press", "confirm_leave_room", null)
                                                    .build());
                                        // leaveRoom disables the leave button until its request
                                        // answers.
                                        leaveRoom();
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Google Analytics
                                        if (tracker != null)
                                            tracker.send(MapBuilder.createEvent("ui_action",
                                                    "button_press", "cancel_leave_room", null)
                                                    .build());
                                    }
                                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tracker is first assigned here. Every analytics call checks it for null because
        // click handlers are wired earlier, in onViewCreated.
        tracker = EasyTracker.getInstance(getActivity());
        initialLoad = true;
        // Paging flags are reset before updateRoomView builds a fresh adapter, so the first load
        // starts from an empty list.
        hasMore = true;

        // Runs after onViewCreated, so every view that updateRoomView touches is already bound.
        updateRoomView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull gesture reloads from scratch instead of appending.
        reloadChat();
    }

    void showInviteDialog() {

        // The dialog receives the current room, which may be null, and selectedUsers. Outside a
        // MatchActivity nothing happens.
        if (getActivity() instanceof MatchActivity)
            ((MatchActivity) getActivity()).showInviteDialog(room, selectedUsers);
    }

    /**
     * Update room view
     */
    private void updateRoomView() {

        if (room == null) {
            // With no room, the progress bar shows while an invite is pending and the empty view
            // shows otherwise. The list and the footer spinner are hidden in both cases.
            if (inviting) {
                progressBar.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);

        } else {

            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Only the room creator sees the add-user button. Everyone else sees it removed from
            // the layout.
            if (room.creator.id == TerenApp.getApp().getCurrentUser().id) {
                addUserButton.setVisibility(View.VISIBLE);
            } else {
                addUserButton.setVisibility(View.GONE);
            }

            // This setup runs on every call with a room, including the refresh that follows a
            // finished invite batch in onAddFinished.
            pullToRefreshLayout = (PullToRefreshLayout) getView()
                    .findViewById(R.id.ptr_layout);
            ActionBarPullToRefresh.from(getActivity())
                    .options(Options.create().headerLayout(R.layout.pull_to_refresh_header)
                            .scrollDistance(Const.PTR_SIZE).build())
                    .allChildrenArePullable().listener(this)
                    .setup(pullToRefreshLayout);

            ActionBarHelper.setupSmooth(getActivity(), pullToRefreshLayout);

            // Tells the hosting activity which room token is now open.
            if (getActivity() instanceof MatchActivity)
                ((MatchActivity) getActivity()).joinRoom(room.token);

            // loadParticipants clears selectedUsers and the avatar row before it refetches, so
            // repeated calls rebuild the row rather than duplicate avatars.
            loadParticipants();
            contentView.setVisibility(View.VISIBLE);

            // Each call installs a new, empty adapter and discards messages loaded earlier. No
            // fetch is started here.
            chatAdapter = new ChatAdapter(getActivity());
            listView.setAdapter(chatAdapter);

            if (getActivity() instanceof MatchActivity)
                chatAdapter.setUserListener(new ChatAdapter.UserListener() {
                    @Override
                    public void onUserClicked(User user) {
                        // Tapping one's own user opens nothing. Any other user gets the info
                        // dialog.
                        if (user.id != TerenApp.getApp().getCurrentUser().id) {
                            ((BaseActionBarActivity) getActivity()).showUserInfoDialog(user);
                        }
                    }
                });

            listView.setDivider(new ColorDrawable(android.R.color.transparent));
            listView.setDividerHeight(0);
            // The scroll listener receives this fragment. The public static canLoadMore, isLoading
            // and loadMore methods take a fragment as their argument for such callers.
            listView.setOnScrollListener(new PrivateChatScrollListener(this));
        }
    }

    /**
     * Adds an avatar view into the avatar container
     */
    private void addAvatar(User user) {

        // chatSelected marks the user as already in the room, so createRoom skips that user when
        // inviting into an existing room.
        user.chatSelected = true;
        selectedUsers.add(user);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(avatarSize,
                avatarSize);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        RoundedImageView avatar = new RoundedImageView(getActivity());
        avatar.setRadius(getResources().getDimensionPixelSize(R.dimen.rounded_user_avatar_round));
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setLayoutParams(params);
        // The view is inserted at the user's index in selectedUsers, keeping the child order equal
        // to the list order. Because the user was just appended, this is normally the last
        // position.
        avatarContainer.addView(avatar, selectedUsers.indexOf(user));

        ViewHelper.setAlpha(avatar, 0.0f);
        AnimatorSet animationSet = new AnimatorSet();
        // The avatar fades in and slides right to size times avatarSpacing. With avatarSpacing at
        // 30 px, the third avatar ends at translationX 90. This matches repositionAvatars, which
        // puts child i at (i + 1) times avatarSpacing, here 2 + 1 = 3, giving 90.
        animationSet.playTogether(ObjectAnimator.ofFloat(avatar, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(avatar, "translationX", selectedUsers.size()
                        * avatarSpacing));
        animationSet.start();

        // The remote photo is used when a URL exists, with remote_logo passed to the loader.
        // Otherwise the local placeholder is shown.
        if (!TextUtils.isEmpty(user.profilePhotoUrl)) {
            // Load image
            ImageHelper.loadImage(user.profilePhotoUrl, R.drawable.remote_logo, avatar);
        } else {
            avatar.setImageResource(R.drawable.profile_placeholder);
        }
    }

    /**
     * Removes an avatar view from the avatar container
     */
    final void removeAvatar(final User user) {

        // The index and child view are taken before the fade starts, so the view removed at the
        // end is the one that held that index when the leave event arrived.
        final int index = selectedUsers.indexOf(user);
        final View childAt = avatarContainer.getChildAt(index);
        final AnimatorSet animationSet = new AnimatorSet();
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Removal from both the container and selectedUsers waits until the fade ends.
                    // The remaining avatars then slide to close the gap. Exceptions here are
                    // caught and printed.
                    avatarContainer.removeView(childAt);
                    selectedUsers.remove(user);
                    repositionAvatars();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animationSet.play(ObjectAnimator.ofFloat(childAt, "alpha", 1.0f, 0.0f));
        animationSet.start();
    }

    /**
     * Repositions avatar views after one of them is removed
     */
    final void repositionAvatars() {
        // Each remaining child gets translationX (i + 1) times avatarSpacing. For example, after
        // the middle of three avatars is removed with a spacing of 30, the two left slide to 30
        // and 60.
        for (int i = 0; i < avatarContainer.getChildCount(); i++) {
            ObjectAnimator
                    .ofFloat(avatarContainer.getChildAt(i), "translationX", i * avatarSpacing
                            + avatarSpacing)
            .start();
        }
    }

    /**
     * Creates a room with the participants that were selected
     */
    public void createRoom(final UserList userList) {

        // Reached from the receiver with a broadcast user list. An empty list only shows a toast.
        if (userList.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.dialog_invite_toast), Toast.LENGTH_SHORT)
                    .show();
        } else if (room != null) {
            // When a room is already open, each user not yet marked chatSelected is invited with
            // invite set to false. A success then adds that user's avatar directly instead of
            // counting toward a batch.
            for (User user : userList) {
                if (!user.chatSelected) {
                    inviteUser(user, false);
                }
            }
        } else {
            // Without a room, the progress bar replaces the empty view while the name dialog is
            // open. Creation only goes ahead when a name is submitted.
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            if (getActivity() instanceof MatchActivity)
                ((MatchActivity) getActivity())
                        .showRoomNameDialog(new RoomNameFragmentDialog.RoomNameListener() {
                            @Override
                            public void onSubmit(String roomName) {
                                createRoomNamed(roomName, userList);
                            }
                        });
        }
    }

    /**
     * Creates a room with the given name
     */
    private void createRoomNamed(String roomName, final UserList userList) {

        // Google Analytics
        if (tracker != null)
            tracker.send(MapBuilder.createEvent("ui_action", "button_press", "create_room",
                    null)
                    .build());

        // Creates the room under the event token from the arguments. The room-name path is the
        // only caller.
        Api.getInstance().createRoom(event.token, roomName, new RequestListener() {
            @Override
            public void onRequestSuccess(Object data) {
                handleRoom((Room) data);
            }

            @Override
            public void onRequestFailure(TerenError errorMsg) {
                if (isAdded()) {
                    // For room creation, 401 is reported as the participant limit rather than a
                    // logout. 403 means the user is banned from chat; any other failure is shown
                    // as a toast. The empty view then comes back in place of the progress bar.
                    if (errorMsg.getStatusCode() == 401) {
                        ((BaseActionBarActivity) getActivity())
                                .showAlertDialog(getString(R.string.match_chat_maxparts), null,
                                        "MAX_PARTICIPANTS");
                    } else if (errorMsg.getStatusCode() == 403) {
                        ((BaseActionBarActivity) getActivity())
                                .showAlertDialog(getString(R.string.baned_from_chat), null,
                                        "BAN_USER_DIALOG");
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.generic_error),
                                Toast.LENGTH_SHORT).show();
                    }
                    updateRoomView();
                }
            }

            public void handleRoom(Room roomResponse) {
                if (isAdded()) {
                    if (roomResponse != null) {
                        // room must be set before addUsers, because inviteUser reads room.token.
                        room = roomResponse;

                        // The title update and the app-view hit happen only when the server
                        // returned a room name.
                        if (getRoom(PrivateChatFragment.this).name != null) {
                            ((MatchActivity) getActivity()).updateRoomName("PrivatnoPage",
                                    getRoom(PrivateChatFragment.this).name);
                            // Google Analytics
                            if (tracker != null) {
                                tracker.set("&cd", "Chat Private");
                                tracker.send(MapBuilder.createAppView().build());
                            }
                        }
                        // Invites the chosen users as a batch. onAddFinished later switches the
                        // view over to the new room.
                        addUsers(userList);
                    }
                }
            }
        });
    }

    /**
     * Get all participants in the room
     */
    private void loadParticipants() {

        selectedUsers.clear();
        avatarContainer.removeAllViews();

        // The request uses room.token, so this only runs from updateRoomView's branch where a room
        // exists.
        Api.getInstance().getParticipants(room.token, new RequestListener() {
            @Override
            public void onRequestSuccess(Object data) {
                handleParticipants((UserList) data);
            }

            @Override
            public void onRequestFailure(TerenError errorMsg) {
                // Only a 401 is handled, by forcing a logout. Any other failure leaves the avatar
                // row empty.
                if (isAdded() && errorMsg.getStatusCode() == 401) {
                    ((BaseActionBarActivity) getActivity()).forceLogout();
                }
            }

            public void handleParticipants(UserList participants) {
                if (isAdded()) {
                    if (participants != null) {
                        for (User user : participants) {
                            // Users already present, by UserList.contains, are skipped. This way a
                            // participant added by a broadcast while the request ran is not shown
                            // twice.
                            if (selectedUsers != null && !selectedUsers.contains(user)) {
                                addAvatar(user);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Add users to the room
     */
    private void addUsers(UserList userList) {
        // invitedCount starts at 0 and grows by one per finished invite, whether it succeeded or
        // failed. onAddFinished refreshes the view once every invite sent here has finished.
        invitedCount = 0;
        // The target count for the batch. For example, three users give an inviteTotal of 3, and
        // the view refreshes only when the third callback finishes.
        inviteTotal = userList.size();
        for (int i = 0; i < userList.size(); i++) {
            inviteUser(userList.get(i), true);
        }
    }

    /**
     * Invite user to the room
     */
    private void inviteUser(final User user, final boolean invite) {
        // invite set to true means the call is part of an addUsers batch, where a success only
        // records the user and counts it. invite set to false adds the avatar at once.
        Api.getInstance().addParticipant(room.token, user.id, new RequestListener() {
            @Override
            public void onRequestSuccess(Object data) {
                handleAdded((Integer) data);
            }

            @Override
            public void onRequestFailure(TerenError errorMsg) {
                if (isAdded()) {
                    // For add-participant, a 401 shows the participant-limit dialog rather than
                    // logging out.
                    if (errorMsg.getStatusCode() == 401) {
                        ((BaseActionBarActivity) getActivity())
                                .showAlertDialog(
                                        getString(R.string.match_addmmax), null,
                                        "MAX_PARTICIPANTS");
                    }
                    // Failed batch invites count as well, so a batch with failures still reaches
                    // inviteTotal and triggers the refresh.
                    if (invite) {
                        invitedCount++;
                        onAddFinished();
                    }
                }
            }

            public void handleAdded(Integer response) {
                if (isAdded()) {
                    if (invite) {
                        // The user enters selectedUsers without an avatar. The refresh in
                        // onAddFinished then rebuilds both the list and the avatar row from the
                        // server.
                        selectedUsers.add(user);
                        invitedCount++;
                        onAddFinished();
                    } else {
                        addAvatar(user);
                    }
                }
            }
        });
    }

    /**
     * Once the count reaches the total, the leave button is re-enabled and updateRoomView runs. It
     * now takes the room branch, since room was set before the batch began.
     */
    final void onAddFinished() {
        if (invitedCount >= inviteTotal) {
            leaveButton.setEnabled(true);
            updateRoomView();
        }
    }

    /**
     * Leave the current participant from the room
     */
    final void leaveRoom() {
        // The button stays disabled while the request runs, blocking repeat taps. Each outcome
        // re-enables it if the fragment is still attached.
        leaveButton.setEnabled(false);
        Api.getInstance().leaveRoom(room.token, new RequestListener() {
            @Override
            public void onRequestSuccess(Object data) {
                handleLeft((Integer) data);
            }

            @Override
            public void onRequestFailure(TerenError errorMsg) {
                if (isAdded()) {
                    if (errorMsg.getStatusCode() == 401) {
                        ((BaseActionBarActivity) getActivity()).forceLogout();
                    }
                    leaveButton.setEnabled(true);
                }
            }

            public void handleLeft(Integer response) {
                if (isAdded()) {
                    leaveButton.setEnabled(true);
                    // The activity's leaveRoom receives the token of the room being left.
                    if (getActivity() instanceof MatchActivity)
                        ((MatchActivity) getActivity())
                                .leaveRoom(getRoom(PrivateChatFragment.this).token);
                }
            }
        });
    }

    private void reloadChat() {
        // The adapter is cleared first, then the paging flags are reset, so fetchMessages builds
        // its cursor from the now-empty adapter.
        chatAdapter.clearList();
        initialLoad = true;
        hasMore = true;
        fetchMessages();
    }

    private String getLastMessageId() {
        // Returns null before any adapter exists. After that, the adapter's last id serves as the
        // paging cursor.
        return chatAdapter == null ? null : chatAdapter.getLastId();
    }

    private void fetchMessages() {
        // Sets loading and shows the footer spinner before the request goes out. Both are cleared
        // in either callback, but only while the fragment is attached.
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        Api.getInstance().getPrivateChatMessages(room.token, getLastMessageId(),
                new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object data) {
                        handleMessages((ChatResponse) data);
                    }

                    @Override
                    public void onRequestFailure(TerenError errorMsg) {
                        if (isAdded()) {
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.setRefreshComplete();
                            }
                            loading = false;
                            // A failed page ends paging until the next reload.
                            onNoMoreMessages();
                        }
                    }

                    public void handleMessages(ChatResponse chatResponse) {
                        if (isAdded()) {
                            loading = false;
                            if (pullToRefreshLayout != null) {
                                pullToRefreshLayout.setRefreshComplete();
                            }
                            if (chatResponse != null) {
                                chatAdapter.addList(chatResponse);
                                // A page with fewer than 20 messages counts as the last one. A
                                // page of 20 keeps hasMore true, while a page of 19 sets it false
                                // and hides the footer.
                                if (chatResponse.size() < 20) {
                                    onNoMoreMessages();
                                }
                            } else {
                                onNoMoreMessages();
                            }
                            if (initialLoad) {
                                initialLoad = false;
                            }
                        }
                    }
                });
    }

    /**
     * Stops further loadMore calls through canLoadMore and removes the footer spinner. Only
     * reloadChat or onActivityCreated turn paging back on.
     */
    final void onNoMoreMessages() {
        hasMore = false;
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Message receiver
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Three broadcast shapes are checked in order: a chat_message, then a room_user
                // with a room_token, then a user_list with a room_token.
                if (intent.getParcelableExtra("chat_message") != null) {
                    ChatMessage message = intent.getParcelableExtra("chat_message");
                    // Filter different rooms messages
                    if (getRoom(PrivateChatFragment.this) != null
                            && getRoom(PrivateChatFragment.this).token.equals(message.roomToken)
                            && intent.getIntExtra("action", 0) == ACTION_MESSAGE_ADD) {
                        // A message is added only when it belongs to the open room and the action
                        // is ACTION_MESSAGE_ADD. With no room yet, messages are dropped.
                        if (chatAdapter != null) {
                            chatAdapter.addItem((ChatMessage) intent
                                    .getParcelableExtra("chat_message"));
                        }
                    }
                } else if (intent.getParcelableExtra("room_user") != null
                        && intent.getStringExtra("room_token") != null) {
                    // Participant events are applied only when room_token equals the open room's
                    // token. Leave and join actions are tested separately against the same user.
                    User user = intent.getParcelableExtra("room_user");
                    String roomToken = intent.getStringExtra("room_token");
                    // Filter room participants under the same room
                    if (getRoom(PrivateChatFragment.this) != null
                            && getRoom(PrivateChatFragment.this).token.equals(roomToken)) {
                        // Remove user
                        if (intent.getIntExtra("action", 0) == ACTION_USER_LEAVE && selectedUsers != null) {
                            removeAvatar(user);
                        }
                        // User joined room
                        if (intent.getIntExtra("action", 0) == ACTION_USER_ADD && user != null && selectedUsers != null
                                && !selectedUsers.contains(user)) {
                            // A join for a user already shown is ignored.
                            addAvatar(user);
                        }
                    }
                } else if (intent.getParcelableExtra("user_list") != null
                        && intent.getStringExtra("room_token") != null
                        && (room == null ? "private" : room.token).equalsIgnoreCase(intent
                        .getStringExtra("room_token"))) {
                    // The list is accepted when its room_token matches the open room, or, with no
                    // room, equals "private" ignoring case. It is then passed to createRoom.
                    UserList userList = intent.getParcelableExtra("user_list");
                    createRoom(userList);
                }
            } catch (Exception e) {
                // Any exception during handling is printed, and that broadcast is dropped.
                e.printStackTrace();
            }
        }
    };

    private boolean isMessageValid() {
        boolean valid = true;
        // Text of length 0 or 1 is rejected with a toast, so "a" fails and "ab" passes. Newlines
        // still count here, because sendMessage strips them only after this check.
        if (messageInput.getText() == null || messageInput.getText().length() <= 1) {
            Toast.makeText(getActivity(), getString(R.string.send_error), Toast.LENGTH_SHORT)
                    .show();
            valid = false;
        }
        return valid;
    }

    final void sendMessage() {
        if (messageInput != null && isMessageValid()) {

            // Carriage returns and line feeds are removed, so "hi\nthere" is sent as "hithere".
            final String text = messageInput.getText().toString().replaceAll("[\n\r]", "");
            // The input is cleared before the request is made. A failure other than a logout or a
            // ban puts the text back in front of anything typed since.
            messageInput.setText("");
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

            // The request uses the open room's token. A success needs no further action because
            // handleMessageSent is empty.
            Api.getInstance().publishPrivateChatMessage(room.token, text, new RequestListener() {
                @Override
                public void onRequestSuccess(Object data) {
                    handleMessageSent((ChatMessage) data);
                }

                @Override
                public void onRequestFailure(TerenError errorMsg) {
                    if (isAdded()) {
                        // A 401 forces a logout and a 403 shows the ban dialog. Neither one
                        // restores the cleared text.
                        if (errorMsg.getStatusCode() == 401) {
                            ((BaseActionBarActivity) getActivity()).forceLogout();
                        } else if (errorMsg.getStatusCode() == 403) {
                            ((BaseActionBarActivity) getActivity())
                                    .showAlertDialog(getString(R.string.baned_from_chat),
                                            null, "BAN_USER_DIALOG");
                        } else {
                            messageInput.getText().insert(0, text);
                            Toast.makeText(getActivity(), getString(R.string.send_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                public void handleMessageSent(ChatMessage response) {
                }
            });
        }
    }
}
