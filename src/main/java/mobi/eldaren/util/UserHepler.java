/*
 * Reads flags and the role from User and Post to classify authors and posts, and applies user
 * state to views. VIP names get a bold span, and a follow button gets its label, background and
 * enabled state from a Relationship. The post checks hand off to the user checks, so a post with a
 * null user is never special or a topic.
 */
package mobi.eldaren.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.widget.Button;
import android.widget.TextView;

import mobi.eldaren.Const;
import mobi.eldaren.R;
import mobi.eldaren.models.Post;
import mobi.eldaren.models.Relationship;
import mobi.eldaren.models.User;

/**
 * User helpers: kinds of authors, how names show, the follow button.
 */
public class UserHepler {

    /**
     * Promoted users (partner accounts) get the special post layout, with the copyright line.
     */
    public static boolean specialUser(User user) {
        return user != null && user.promoted;
    }

    /**
     * A special user's post with a photo, as PostsAdapter picks its special rows.
     */
    public static boolean specialPost(Post post) {
        // Both conditions are needed: a promoted user's post with an empty or null photo url is
        // not special.
        return specialUser(post.user) && !TextUtils.isEmpty(post.photoUrl);
    }

    /**
     * Topics are written by the editors: users with the ADMIN or SUPERADMIN role.
     */
    public static boolean topicUser(User user) {
        // Case is ignored, and a null role never matches because equalsIgnoreCase returns false
        // for null.
        return user != null && (Const.ROLE_ADMIN.equalsIgnoreCase(user.role) || Const.ROLE_SUPERADMIN.equalsIgnoreCase(user.role));
    }

    public static boolean topicPost(Post post) {
        return topicUser(post.user);
    }

    /**
     * The user's name, in bold for VIP users.
     */
    public static void formatUsername(TextView view, User user) {
        // A null name skips the span, since a SpannableString cannot wrap null, and setText(null)
        // leaves the view empty.
        if (user.vip && user.name != null) {
            SpannableString name = new SpannableString(user.name);
            name.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(name);
        } else {
            view.setText(user.name);
        }
    }

    public static boolean isEmailValid(String email) {
        // matches() needs the whole string to be one address, so text with spaces around the
        // address fails.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * As UserInfoDialog.updateFollowButton: following, else a pending request, else follow. The
     * button stays disabled while a follow/unfollow request for the user is in flight.
     */
    public static void setRelationshipButton(Button button, Relationship relationship) {
        // The flags are checked in this order, so a relationship that is both following and
        // followedPending shows following.
        if (relationship.following) {
            button.setText(button.getContext().getString(R.string.following));
            button.setBackgroundResource(R.drawable.follow_button_followed);
        } else if (relationship.followedPending) {
            button.setText(button.getContext().getString(R.string.pending));
            button.setBackgroundResource(R.drawable.follow_button_pending);
        } else {
            button.setText(button.getContext().getString(R.string.follow));
            button.setBackgroundResource(R.drawable.follow_button);
        }
        // The enabled state is set apart from the label, so a button can show follow and still be
        // disabled until the request answers.
        button.setEnabled(!relationship.requestPending);
    }
}
