package mobi.eldaren.models;

/**
 * A plain holder for a long id, string date, User author and text.
 */
public class Comment {
    public long id;
    public String date;
    public User author;
    public String text;
}
