package mobi.eldaren.models;

import java.util.ArrayList;

/**
 * An ArrayList of DirectMessage items under its own type.
 */
public class DirectMessageList extends ArrayList<DirectMessage> {
}
