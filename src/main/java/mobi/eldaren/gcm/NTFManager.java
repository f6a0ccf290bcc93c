/*
 * Turns a push notification's target string and action payload into an Intent that opens the
 * matching screen. getIntent handles APP_UPDATE by viewing the action as a URI. For other targets
 * it asks resolveTargetClass for an activity class, then stores the action under an extra whose
 * key depends on the target. The shared instance, created on the first call to getNTFManager, also
 * carries a target and action pair through plain setters and getters, which getIntent does not
 * read.
 */
package mobi.eldaren.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import mobi.eldaren.activities.DirectMessageSingleActivity;
import mobi.eldaren.activities.MatchActivity;
import mobi.eldaren.activities.PostSingleActivity;
import mobi.eldaren.activities.ProfileActivity;

public class NTFManager {
    public static final String TARGET = "target_teren";
    public static final String ACTION = "action_teren";

    private static NTFManager instance = null;
    private String target = null;
    private String action = null;

    public static NTFManager getNTFManager() {
        if (null == instance) instance = new NTFManager();
        return instance;
    }


    private Class<?> resolveTargetClass(String target) {
        Class<?> targetClass = null;
        // The first two groups compare case-sensitively and the rest ignore case, so "follow"
        // yields null while "direct_message" maps to DirectMessageSingleActivity; an unknown
        // target also yields null.
        if ("UP".equals(target) || "COMMENT".equals(target) || "POST".equals(target) || "MENTION".equals(target)) {
            targetClass = PostSingleActivity.class;
        } else if ("FOLLOW".equals(target) || "FOLLOW_REQUEST".equals(target) || "FRIEND_JOINED".equals(target)) {
            targetClass = ProfileActivity.class;
        } else if ("EVENT_WINNER".equalsIgnoreCase(target) || "EVENT_START".equalsIgnoreCase(target) ||
                "CHAT_ROOM_JOINED".equalsIgnoreCase(target)) {
            targetClass = MatchActivity.class;
        } else if ("DIRECT_MESSAGE".equalsIgnoreCase(target)) {
            targetClass = DirectMessageSingleActivity.class;
        }
        return targetClass;
    }

    /**
     * Returns null for targets that resolveTargetClass does not know; the branches below repeat
     * its groups, so a new target has to be added in both places.
     */
    public Intent getIntent(String target, String action, Context context) {
        Intent intent = null;
        if ("APP_UPDATE".equals(target)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        } else {
            Class<?> clazz = resolveTargetClass(target);
            if (null != clazz) {
                intent = new Intent(context, clazz);
                if ("UP".equals(target) || "COMMENT".equals(target) || "POST".equals(target) || "MENTION".equals(target)) {
                    intent.putExtra("post_token", action);
                } else if ("FOLLOW".equals(target) || "FOLLOW_REQUEST".equals(target) || "FRIEND_JOINED".equals(target)) {
                    intent.putExtra("id", action);
                } else if ("EVENT_WINNER".equalsIgnoreCase(target)) {
                    // Event targets need a decimal action, since Long.parseLong throws
                    // NumberFormatException otherwise.
                    intent.putExtra("matchId", Long.parseLong(action));
                    intent.putExtra("show_winner", true);
                } else if ("EVENT_START".equalsIgnoreCase(target) || "CHAT_ROOM_JOINED".equalsIgnoreCase(target)) {
                    intent.putExtra("matchId", Long.parseLong(action));
                } else if ("DIRECT_MESSAGE".equalsIgnoreCase(target)) {
                    intent.putExtra("action", DirectMessageSingleActivity.ACTION_LOAD_DM);
                    intent.putExtra("token", action);
                }
                // Intent equality (filterEquals) compares the action, so e.g. target POST with
                // action abc gives POSTabc, and intents for different payloads stay distinct.
                intent.setAction(target + action);
            }
        }
        return intent;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
