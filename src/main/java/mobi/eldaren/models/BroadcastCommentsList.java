/*
 * A serializable ArrayList of BroadcastComment items with a fixed serialVersionUID.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class BroadcastCommentsList extends ArrayList<BroadcastComment> {
    private static final long serialVersionUID = -5223921973864077391L;
}
