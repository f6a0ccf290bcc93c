package mobi.eldaren.models;

import java.util.ArrayList;

/**
 * An ArrayList of Comment items with its own fixed serialVersionUID.
 */
public class CommentsList extends ArrayList<Comment> {
    private static final long serialVersionUID = -7501528558339253820L;
}
