package mobi.eldaren.models;

import java.util.ArrayList;

/**
 * An ArrayList of Country items with a fixed serialVersionUID.
 */
public class CountryList extends ArrayList<Country> {
    private static final long serialVersionUID = -2303644575616442557L;
}
