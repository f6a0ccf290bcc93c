package mobi.eldaren.models;

import java.util.ArrayList;

/**
 * An ArrayList of DirectConversation items under its own type.
 */
public class DirectConversationList extends ArrayList<DirectConversation> {
}
