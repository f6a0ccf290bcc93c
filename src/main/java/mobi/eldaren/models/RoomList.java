/*
 * Gives an ArrayList of Room its own named type, adding nothing.
 */
package mobi.eldaren.models;

import java.util.ArrayList;

public class RoomList extends ArrayList<Room> {

}
