/*
 * Picks the other person in a direct conversation by comparing each participant's id with the
 * current user's.
 */
package mobi.eldaren.util;

import mobi.eldaren.TerenApp;
import mobi.eldaren.models.DirectConversation;
import mobi.eldaren.models.User;

/**
 * Direct message helpers.
 */
public class DMHelper {

    /**
     * The first participant of the conversation who is not the current user, i.e. the person the
     * conversation is with. When every participant is the current user, the creator is returned.
     */
    public static User getFirstParticipant(DirectConversation conversation) {
        User me = TerenApp.getApp().getCurrentUser();
        if (conversation.participants != null) {
            for (User participant : conversation.participants) {
                // Participants are checked in list order, so with several others the first wins; a
                // null list falls through to the creator.
                if (participant.id != me.id) {
                    return participant;
                }
            }
        }
        return conversation.creator;
    }
}
