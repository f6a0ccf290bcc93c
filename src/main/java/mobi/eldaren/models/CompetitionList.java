package mobi.eldaren.models;

import java.util.ArrayList;

/**
 * An ArrayList of Competition items with a fixed serialVersionUID.
 */
public class CompetitionList extends ArrayList<Competition> {
    private static final long serialVersionUID = -5351418485617533250L;
}
