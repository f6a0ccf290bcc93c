/*
 * Splits a topic post's text at its first line break: the part before it becomes a plain-text
 * title, and the rest stays as the HTML body. Both methods run the same regex on their own, so
 * they always agree on where the split falls.
 */
package mobi.eldaren.util;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.eldaren.models.Post;

/**
 * A topic post's text holds its title on the first line (ended by a new line or a &lt;br&gt;) and
 * its HTML body after it.
 */
public class TopicsHelper {

    /**
     * Matches a newline, a carriage return plus newline, or a br tag with or without spaces and a
     * slash, in any letter case. Only the first match counts.
     */
    private static final Pattern LINE_BREAK = Pattern.compile("\\r?\\n|<br\\s*/?>", Pattern.CASE_INSENSITIVE);

    /**
     * The first line as plain text, or null when the text has no second line or the first is
     * empty.
     */
    public static String getTopicTitle(Post post) {
        if (post.text == null) {
            return null;
        }
        Matcher matcher = LINE_BREAK.matcher(post.text);
        if (!matcher.find()) {
            return null;
        }
        // fromHtml strips tags and decodes entities, so "<b>Derbi</b>" followed by a newline and
        // "Text" gives the title "Derbi".
        String title = Html.fromHtml(post.text.substring(0, matcher.start())).toString().trim();
        return title.length() > 0 ? title : null;
    }

    /**
     * The HTML after the first line (the whole text when it has one line), or null when empty.
     */
    public static String getTopicText(Post post) {
        if (post.text == null) {
            return null;
        }
        Matcher matcher = LINE_BREAK.matcher(post.text);
        // For that same text the body is "Text", and for a text without any break the whole
        // trimmed text is returned.
        String text = matcher.find() ? post.text.substring(matcher.end()).trim() : post.text.trim();
        return text.length() > 0 ? text : null;
    }
}
