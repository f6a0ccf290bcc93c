/*
 * An ArrayList of Category items, adding nothing of its own.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class CategoryList extends ArrayList<Category> {
}
