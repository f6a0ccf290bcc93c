/*
 * Finds the "@" mention around the cursor for a MultiAutoCompleteTextView: findTokenStart walks
 * left to the "@", findTokenEnd walks right to whitespace, and terminateToken adds the separator
 * after a chosen completion.
 */
package mobi.eldaren.ui;

import android.widget.MultiAutoCompleteTextView;

/**
 * Tokenizer of "@" mentions. A token is the run of non-space characters after an "@" that starts
 * a word; findTokenStart returns the index just after that "@", and the cursor itself when the
 * cursor is not inside such a token (nothing to complete).
 */
public class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        // Walks left one character at a time; whitespace met before any "@" means the cursor is in
        // a plain word. E.g. "hi @ann" with the cursor at 7 stops at i = 4, and the space at 2
        // lets 4 be returned.
        while (i > 0 && text.charAt(i - 1) != '@') {
            if (Character.isWhitespace(text.charAt(i - 1))) {
                return cursor;
            }
            i--;
        }
        // No "@" before the cursor, or one inside a word such as an e-mail address.
        if (i == 0 || (i > 1 && !Character.isWhitespace(text.charAt(i - 2)))) {
            return cursor;
        }
        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();
        // Stops at the first whitespace at or after the cursor, so the end is exclusive; with none
        // it runs to the text's end.
        while (i < len) {
            if (Character.isWhitespace(text.charAt(i))) {
                return i;
            }
            i++;
        }
        return len;
    }

    /**
     * Always appends one space; the caller keeps that last character outside the token span.
     */
    @Override
    public CharSequence terminateToken(CharSequence text) {
        return text + " ";
    }
}
