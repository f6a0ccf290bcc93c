package mobi.eldaren.models;

import java.util.ArrayList;

/**
 * An ArrayList of Event items with a fixed serialVersionUID.
 */
public class EventList extends ArrayList<Event> {
    private static final long serialVersionUID = 5410201343733578363L;
}
