/*
 * Gives a concrete, named list type for UpWishResponse entries.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class UpList extends ArrayList<UpWishResponse> {
    private static final long serialVersionUID = -6301495563287373531L;
}
