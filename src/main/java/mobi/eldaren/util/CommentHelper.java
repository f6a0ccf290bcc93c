/*
 * Turns stored comment texts with mention markup into what is shown: plainTextComment strips the
 * markup to "@Name", and parseComment builds the same text with spans that style each name and
 * make it open a profile. Both use one regex whose group 1 is the numeric id and group 2 the shown
 * name.
 */
package mobi.eldaren.util;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.eldaren.activities.BaseActionBarActivity;
import mobi.eldaren.activities.ProfileActivity;
import mobi.eldaren.ui.RoundedBackgroundSpan;

/**
 * Comment texts. A mention is stored as [user id="ID"]@Name[/user] (User.getMentionUser()).
 */
public class CommentHelper {

    /**
     * The reluctant (.*?) stops at the first closing tag, so two mentions in one comment match
     * apart; \\d+ accepts digit ids only.
     */
    private static final Pattern MENTION = Pattern.compile("\\[user id=\"(\\d+)\"\\](.*?)\\[/user\\]");

    /**
     * The comment as the user reads it: every mention becomes its "@Name".
     */
    public static String plainTextComment(String comment) {
        // Markup the pattern does not match stays in the text unchanged.
        return MENTION.matcher(comment).replaceAll("$2");
    }

    /**
     * The plain text with each "@Name" drawn on the mention background; a tap on it opens that
     * user's profile. The TextView needs a LinkMovementMethod for the taps.
     */
    public static CharSequence parseComment(String comment) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = MENTION.matcher(comment);
        int last = 0;
        while (matcher.find()) {
            // Copies the text between the previous match and this one; last always marks the end
            // of what has been consumed.
            builder.append(comment, last, matcher.start());
            int start = builder.length();
            builder.append(matcher.group(2));
            int end = builder.length();
            builder.setSpan(new RoundedBackgroundSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Both spans cover the same name range; an id beyond the range of long makes parseLong
            // throw NumberFormatException.
            builder.setSpan(new MentionSpan(Long.parseLong(matcher.group(1))), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        // Appends the tail after the last mention, or the whole comment when there is none.
        builder.append(comment, last, comment.length());
        return builder;
    }

    /**
     * Opens the mentioned user's profile, through BaseActionBarActivity.loadProfile when the
     * comment is shown in one (it sends guests to registration), else straight to ProfileActivity.
     */
    static class MentionSpan extends ClickableSpan {

        private final long userId;

        MentionSpan(long userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View widget) {
            Context context = widget.getContext();
            if (context instanceof BaseActionBarActivity) {
                ((BaseActionBarActivity) context).loadProfile(userId);
            } else {
                Intent intent = new Intent(context, ProfileActivity.class);
                // The id is sent as a string extra under "id".
                intent.putExtra("id", Long.toString(userId));
                context.startActivity(intent);
            }
        }

        /**
         * Link colour, no underline: the rounded background already marks the mention.
         */
        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setUnderlineText(false);
        }
    }
}
