package mobi.eldaren.models;

/**
 * A plain holder for three strings, room, from and txt, without logic.
 */
public class ChatRequest {
    public String room;
    public String from;
    public String txt;
}
