/*
 * Shows one user, taken from the "user" argument, with name, bio and photos, then fetches the
 * relationship so the follow button can show Following, Pending or Follow. Tapping the button
 * marks a request pending, disables the button with "..." and hands the follow or unfollow to the
 * host BaseActionBarActivity. The new state only comes back through a "userChanged" broadcast for
 * the same user id, which replaces the relationship and redraws the button. The receiver lives
 * from onCreate to onDestroy, and the profile button acts only inside MatchActivity.
 */
package mobi.eldaren.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.R;
import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.models.Relationship;
import mobi.eldaren.models.User;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.util.ImageHelper;
import mobi.eldaren.util.UserHepler;

/**
 * Dialog with a user's cover and profile photos, name, bio and a follow button. The follow state
 * arrives in two ways: a relationship request made when the dialog is built, and
 * "mobi.eldaren.userChanged" broadcasts.
 */
public class UserInfoDialog extends DialogFragment {

    /**
     * Set from the arguments in onCreate; the relationship request and the broadcast receiver both
     * overwrite its relationship field.
     */
    User user;

    private NetworkImageView coverImage;
    private NetworkImageView profileImage;
    private TextView nameView;
    private TextView bioView;
    /**
     * Package-private and null-checked in callbacks, because it only exists once onCreateDialog
     * has run.
     */
    Button followButton;
    private TextView profileButton;

    /**
     * The extras must carry a parcelable "user"; keeping them as fragment arguments lets them be
     * restored when the fragment is recreated.
     */
    public static UserInfoDialog newInstance(Bundle extras){
        UserInfoDialog dialog = new UserInfoDialog();
        dialog.setArguments(extras);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getArguments().getParcelable("user");
        // Registered this early so a broadcast that arrives while the dialog is being built still
        // updates the user; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userChangedReceiver, new IntentFilter("mobi.eldaren.userChanged"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onCreateDialog because getDialog() returns the dialog built
        // there, which exists by this point.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.UserInfoDialogAnimation;
    }

    @Override
    public void onDestroy() {
        // An unregister failure is only printed, so super.onDestroy still runs.
        try{
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userChangedReceiver);
        }
        catch ( Exception e ) { e.printStackTrace(); }
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(new ContextThemeWrapper(getActivity(), R.style.UserInfoDialogTheme));
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_user_info, null);
        coverImage = (NetworkImageView) view.findViewById(R.id.coverImage);
        profileImage = (NetworkImageView) view.findViewById(R.id.profileImage);
        nameView = (TextView) view.findViewById(R.id.nameView);
        bioView = (TextView) view.findViewById(R.id.biographyView);

        followButton = (Button) view.findViewById(R.id.followCheckBox);
        // Only hides the button; the click listener below is still attached.
        if( user.unfollowable ){
            followButton.setVisibility(View.GONE);
        }
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });

        profileButton = (TextView) view.findViewById(R.id.profileButton);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside MatchActivity a tap on the profile button does nothing.
                if( getActivity() instanceof MatchActivity ){
                    ((MatchActivity)getActivity()).loadUserProfile(user);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        if( user != null ) {
            UserHepler.formatUsername(nameView, user);
            // Covers both null and "": the bio view is hidden rather than left blank.
            if( !TextUtils.isEmpty(user.bio) ){
                bioView.setText(user.bio); bioView.setVisibility(View.VISIBLE);
            }else{
                bioView.setVisibility(View.GONE);
            }

            if( !TextUtils.isEmpty(user.profilePhotoUrl) ){
                ImageHelper.loadImage(user.profilePhotoUrl, R.drawable.profile_bg, profileImage);
            }
            if( !TextUtils.isEmpty(user.coverPhotoUrl) ){
                ImageHelper.loadImage(user.coverPhotoUrl, 0, coverImage);
            }
            // Runs after the views are found, so the "..." placeholder can be shown on the button.
            loadRelationship();
        }
        return dialog;
    }

    /**
     * Disables the button with "..." until the answer arrives; a non-null result is stored on user
     * and drawn with updateFollowButton.
     */
    private void loadRelationship() {

        if (followButton != null) {
            followButton.setEnabled(false);
            followButton.setText("...");
        }

        Api.getInstance().getUserRelationship(Long.toString(user.id), new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                onRelationshipLoaded((Relationship)result);
            }

            public void onRelationshipLoaded(Relationship relationship) {
                // The response can arrive after the dialog is dismissed; the isAdded check keeps
                // getString and the activity cast from running then.
                if (isAdded() && relationship != null && followButton != null) {
                    user.relationship = relationship;
                    updateFollowButton();
                    followButton.setEnabled(true);
                }
            }

            @Override
            public void onRequestFailure(TerenError error) {
                // A 401 logs the user out while the dialog is still added. Other failures leave
                // the button disabled with "...".
                if (isAdded() && error.getStatusCode() == 401) {
                    ((BaseActionBarActivity) getActivity()).forceLogout();
                }
            }
        });
    }

    /**
     * Does nothing while followedPending is set, so tapping Pending has no effect.
     * user.relationship must already be loaded; loadRelationship keeps the button disabled until
     * then. requestPending stays true until the broadcast clears it.
     */
    final void toggleFollow() {
        if (!user.relationship.followedPending) {
            user.relationship.requestPending = true;
            if (followButton != null) {
                followButton.setEnabled(false);
                followButton.setText("...");
            }

            // The current state picks the opposite action: following leads to an unfollow,
            // anything else to a follow.
            if (user.relationship.following) {
                ((BaseActionBarActivity) getActivity()).unfollowUser(user);
            } else {
                ((BaseActionBarActivity) getActivity()).followUser(user);
            }
        }
    }

    /**
     * Returns before anything is loaded. following is checked before followedPending, so a
     * relationship with both set shows Following. Every branch re-enables the button that
     * toggleFollow disabled.
     */
    final void updateFollowButton() {
        if(user == null || user.relationship == null) return;
        if (user.relationship.following) {
            followButton.setText(getString(R.string.following));
            followButton.setBackgroundResource(R.drawable.follow_button_followed);
            followButton.setEnabled(true);
        } else if (user.relationship.followedPending) {
            followButton.setText(getString(R.string.pending));
            followButton.setBackgroundResource(R.drawable.follow_button_pending);
            followButton.setEnabled(true);
        } else {
            followButton.setText(getString(R.string.follow));
            followButton.setBackgroundResource(R.drawable.follow_button);
            followButton.setEnabled(true);
        }
    }

    /**
     * Intents without extras or without a parcelable user are ignored. For a matching id the whole
     * relationship object is replaced and requestPending cleared, which ends the state set by
     * toggleFollow.
     */
    private BroadcastReceiver userChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                User userChanged = intent.getParcelableExtra("user");

                if (userChanged == null || user == null) return;

                if (userChanged.id == user.id) {
                    user.relationship = userChanged.relationship;
                    user.relationship.requestPending = false;
                    updateFollowButton();
                }
            }
        }
    };

}
