package mobi.eldaren.models;

import java.util.ArrayList;

/**
 * A list of ChatMessage items: an ArrayList with a pinned serialVersionUID.
 */
public class ChatResponse extends ArrayList<ChatMessage> {
    private static final long serialVersionUID = 8846767522077060702L;
}
