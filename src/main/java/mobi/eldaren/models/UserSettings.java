/*
 * Holds a user's preference flags: which push notification types to receive and whether to
 * auto-follow.
 */
package mobi.eldaren.models;

public class UserSettings {
    public boolean pushNotificationPost;
    public boolean pushNotificationFollow;
    public boolean pushNotificationEventStart;
    public boolean pushNotificationComment;
    public boolean pushNotificationCommentReply;
    public boolean pushNotificationUp;
    public boolean autoFollow;
    public boolean pushNotificationFriendJoin;
    public boolean pushNotificationMention;
}
