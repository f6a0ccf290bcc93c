/*
 * Callbacks, one per outcome of a user action. Each hands back the User the request concerned, and
 * a single failure callback covers every kind of request.
 */
package mobi.eldaren.util;

import mobi.eldaren.models.User;

/**
 * Results of the follow, block and mute requests that BaseActionBarActivity sends for a user.
 */
public interface UserListener {

    void OnUserFollow(User user);

    void OnUserUnfollow(User user);

    void OnUserRequestFailed(User user);

    void OnUserFollowPending(User user);

    void OnUserBlocked(User user);

    void OnUserUnblocked(User user);

    void OnUserMuted(User user);

    void OnUserUnmuted(User user);
}
