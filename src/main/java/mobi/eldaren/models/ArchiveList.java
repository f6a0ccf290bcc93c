/*
 * An ArrayList of Archive objects under its own named type.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class ArchiveList extends ArrayList<Archive> {
}
