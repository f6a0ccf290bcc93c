/*
 * Holds one up or wish entry: its id, the author User and a date string.
 */
package mobi.eldaren.models;

public class UpWishResponse {
    public long id;
    public User author;
    public String date;
}
