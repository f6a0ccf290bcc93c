/*
 * Turns completions in a MultiAutoCompleteTextView into tokens that stay in the text as characters
 * but are drawn as views. A completion goes through convertSelectionToString, which remembers the
 * chosen object, then replaceText, which inserts the terminated text and covers all but its
 * separator with a TokenImageSpan. TokenSpanWatcher, a span over the whole Editable, adds and
 * removes objects as those spans come and go, while a TextWatcher deletes the rest of a token when
 * part of it is edited. Taps and the delete key act on tokens according to tokenClickStyle.
 */
package mobi.eldaren.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.NoCopySpan;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import mobi.eldaren.models.User;

/**
 * Auto-complete field whose chosen completions become tokens: the token's text stays in the
 * Editable, covered by a TokenImageSpan that draws the view from getViewForObject in its place.
 * objects follows the token spans present in the text (through spanWatcher), and the
 * TokenListener hears of every token added or removed.
 * Subclasses set a tokenizer and then call init() from their constructors; the constructors here
 * do not call it.
 */
public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView {

    /**
     * What a tap on a token does. Select: the first tap selects it, a second tap removes it.
     * SelectDeselect: taps select and deselect it. Delete: a tap removes it. A selected token is
     * also removed by the delete key.
     */
    public enum TokenClickStyle {
        None, Delete, Select, SelectDeselect
    }

    public interface TokenListener {
        void onTokenAdded(Object token);

        void onTokenRemoved(Object token);
    }

    /**
     * Kept beside the superclass's copy because replaceText, currentCompletionText and
     * buildSpannableForText use it; it must be set before any completion.
     */
    protected Tokenizer tokenizer;
    /**
     * Set by convertSelectionToString and read by replaceText for the new span's object, so the
     * two must run in that order.
     */
    protected Object selectedObject;
    /**
     * Token objects in the order their spans were added; null until init(). With duplicates
     * allowed the same object can be listed more than once.
     */
    protected List<Object> objects;
    protected TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    /**
     * Null until init(); setText checks it to tell whether init has run.
     */
    protected TokenSpanWatcher spanWatcher;

    private TokenListener listener;
    private boolean allowDuplicates = true;

    public TokenCompleteTextView(Context context) {
        super(context);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs the Editable to exist; each call adds one more TextWatcher through resetListeners, so
     * it is called once.
     */
    public void init() {
        objects = new ArrayList<Object>();
        spanWatcher = new TokenSpanWatcher();
        resetListeners();
    }

    /**
     * Puts the span watcher over the whole text and adds the watcher that removes a token whose
     * text is being deleted.
     */
    protected void resetListeners() {
        Editable text = getText();
        if (text != null) {
            // INCLUSIVE_INCLUSIVE lets the watcher's range grow with text typed at either end, so
            // it keeps covering the whole Editable.
            text.setSpan(spanWatcher, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                addTextChangedListener(new TokenTextWatcherAPI8());
            } else {
                addTextChangedListener(new TokenTextWatcher(null));
            }
        }
    }

    @Override
    public void setTokenizer(Tokenizer t) {
        super.setTokenizer(t);
        tokenizer = t;
    }

    public void setTokenClickStyle(TokenClickStyle cStyle) {
        tokenClickStyle = cStyle;
    }

    public void allowDuplicates(boolean allow) {
        allowDuplicates = allow;
    }

    public void setTokenListener(TokenListener l) {
        listener = l;
    }

    protected abstract View getViewForObject(Object object);

    protected abstract Object defaultObject(String completionText);

    /**
     * setText installs a new Editable: the span watcher is put on it again and objects is rebuilt
     * from the token spans it carries.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The base TextView constructor already calls setText, before init has made objects; a
        // null spanWatcher marks that case.
        if (spanWatcher != null) {
            Editable editable = getText();
            // Rebuilt from scratch: the new Editable's spans were never reported, as the watcher
            // is only put on it below.
            objects.clear();
            for (TokenImageSpan token : editable.getSpans(0, editable.length(), TokenImageSpan.class)) {
                objects.add(token.getToken());
            }
            editable.setSpan(spanWatcher, 0, editable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * The chosen completion is remembered for replaceText, which turns it into a token.
     */
    @Override
    protected CharSequence convertSelectionToString(Object object) {
        selectedObject = object;
        return super.convertSelectionToString(object);
    }

    /**
     * Without a picked row the first suggestion is taken, or defaultObject when there is none.
     */
    @Override
    public void performCompletion() {
        // Below the filter threshold, or with a row picked, the superclass does the completion.
        if (getListSelection() == ListView.INVALID_POSITION && enoughToFilter()) {
            Object bestGuess;
            ListAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                bestGuess = adapter.getItem(0);
            } else {
                bestGuess = defaultObject(currentCompletionText());
            }
            // Going through convertSelectionToString sets selectedObject, which replaceText needs.
            replaceText(convertSelectionToString(bestGuess));
            dismissDropDown();
        } else {
            super.performCompletion();
        }
    }

    private String currentCompletionText() {
        Editable editable = getText();
        int end = getSelectionEnd();
        // With the cursor outside a mention the tokenizer returns the cursor itself, so the text
        // is empty.
        int start = tokenizer.findTokenStart(editable, end);
        return TextUtils.substring(editable, start, end);
    }

    /**
     * The token's text: the completion terminated by the tokenizer. Its last character (the
     * separator) stays outside the token span.
     */
    protected SpannableStringBuilder buildSpannableForText(CharSequence text) {
        return new SpannableStringBuilder(tokenizer.terminateToken(text));
    }

    protected TokenImageSpan buildSpanForObject(Object obj) {
        View tokenView = getViewForObject(obj);
        return new TokenImageSpan(tokenView, obj);
    }

    /**
     * Replaces the text being completed with a token for selectedObject. Without duplicates, a
     * second token for the same object is not made and the typed text is dropped.
     */
    @Override
    protected void replaceText(CharSequence text) {
        // Ends any composing region before the text under it is replaced.
        clearComposingText();

        Editable editable = getText();
        int end = getSelectionEnd();
        // The replaced range runs from the token start to the cursor; text after the cursor stays.
        int start = tokenizer.findTokenStart(editable, end);

        if (editable != null) {
            if (!allowDuplicates && objects.contains(selectedObject)) {
                editable.replace(start, end, "");
                return;
            }
            SpannableStringBuilder ssb = buildSpannableForText(text);
            TokenImageSpan tokenSpan = buildSpanForObject(selectedObject);
            String original = TextUtils.substring(editable, start, end);
            // Records the typed text so that the key listener can undo the replacement when delete
            // is pressed right after it.
            QwertyKeyListener.markAsReplaced(editable, start, end, original);
            editable.replace(start, end, ssb);
            // Setting the span is what reports the token: the span watcher adds selectedObject to
            // objects and tells the listener. E.g. "hi @an" with the cursor at 6 and text "Ann":
            // start 4, ssb "Ann " of length 4, span 4..7 covers "Ann".
            editable.setSpan(tokenSpan, start, start + ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Appends a token for object, shown with text, at the end of the field.
     */
    public void addObject(Object object, CharSequence text) {
        // contains relies on the token objects' equals.
        if (!allowDuplicates && objects.contains(object)) {
            return;
        }
        SpannableStringBuilder ssb = buildSpannableForText(text);
        TokenImageSpan tokenSpan = buildSpanForObject(object);
        Editable editable = getText();
        if (editable != null) {
            int offset = editable.length();
            editable.append(ssb);
            editable.setSpan(tokenSpan, offset, offset + ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Puts the cursor after the new token's separator.
            setSelection(editable.length());
        }
    }

    /**
     * Deletes the token's text and the separator after it; the span goes with its text.
     */
    protected void removeSpan(TokenImageSpan token) {
        Editable text = getText();
        if (text != null) {
            // Before API 14 the span watcher is not told when the last token goes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && objects.size() == 1) {
                spanWatcher.onSpanRemoved(text, token, text.getSpanStart(token), text.getSpanEnd(token));
            }
            // The span goes with its text and the watcher reports it; the +1 takes the separator,
            // capped for a token that ends the text.
            text.delete(text.getSpanStart(token), Math.min(text.getSpanEnd(token) + 1, text.length()));
        }
    }

    private void clearSelections() {
        Editable text = getText();
        if (text != null) {
            for (TokenImageSpan token : text.getSpans(0, text.length(), TokenImageSpan.class)) {
                // The views' selected state is what onClick and onKeyDown read, so clearing it
                // here leaves no token selected.
                token.view.setSelected(false);
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Editable text = getText();
        if (tokenClickStyle != TokenClickStyle.None && event.getActionMasked() == MotionEvent.ACTION_UP
                && text != null) {
            // A tap is consumed only when it lands on a token; anywhere else the normal cursor
            // handling goes on.
            int offset = getOffsetForPosition(event.getX(), event.getY());
            if (offset != -1) {
                TokenImageSpan[] tokens = text.getSpans(offset, offset, TokenImageSpan.class);
                if (tokens.length > 0) {
                    // When several spans match, only the first is clicked.
                    tokens[0].onClick();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Editable text = getText();
        // A selected token takes the delete key whole; without one the key edits text as usual and
        // the TextWatcher removes any token it cuts into.
        if (keyCode == KeyEvent.KEYCODE_DEL && text != null) {
            for (TokenImageSpan token : text.getSpans(0, text.length(), TokenImageSpan.class)) {
                if (token.view.isSelected()) {
                    removeSpan(token);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Draws the token's view in place of the token's text, centred on the line, at most as wide
     * as the field.
     */
    protected class TokenImageSpan extends ReplacementSpan {
        protected View view;
        private final Object token;

        public TokenImageSpan(View view, Object token) {
            this.view = view;
            this.token = token;
        }

        public Object getToken() {
            return token;
        }

        /**
         * Measured and laid out on every getSize and draw, so changes to the view or the field's
         * width are picked up.
         */
        private void prepView() {
            int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            // Before the field is laid out its width is 0; the view then takes the width it wants.
            int widthSpec = maxWidth > 0 ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Height is left unconstrained; getSize then makes the line room for whatever the view
            // takes.
            view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            prepView();
            if (fm != null) {
                // The line is made tall enough for the view, split evenly above and below.
                int need = view.getMeasuredHeight() - (fm.descent - fm.ascent);
                if (need > 0) {
                    // E.g. a 60px view on a 40px line: need = 20, ascent and descent each grow by
                    // 10; an odd need puts the extra pixel below.
                    int ascent = need / 2;
                    fm.descent += need - ascent;
                    fm.ascent -= ascent;
                    fm.bottom += need - ascent;
                    fm.top -= ascent;
                }
            }
            // The width the layout gives these characters: the view's measured width, as it is
            // laid out at 0,0.
            return view.getRight();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                int bottom, Paint paint) {
            prepView();
            canvas.save();
            // Centres the view between the line's top and bottom: bottom - getBottom() - padding
            // comes to top + padding.
            int padding = (bottom - top - view.getBottom()) / 2;
            canvas.translate(x, bottom - view.getBottom() - padding);
            view.draw(canvas);
            canvas.restore();
        }

        /**
         * Ends with invalidate, since selecting changes only the view and not the text.
         */
        final void onClick() {
            Editable text = getText();
            if (text == null) {
                return;
            }
            switch (tokenClickStyle) {
                case Select:
                case SelectDeselect:
                    if (!view.isSelected()) {
                        clearSelections();
                        view.setSelected(true);
                    } else if (tokenClickStyle == TokenClickStyle.SelectDeselect) {
                        view.setSelected(false);
                    } else {
                        // Select style: a tap on the token already selected removes it.
                        removeSpan(this);
                    }
                    break;
                case Delete:
                    removeSpan(this);
                    break;
                default:
                    break;
            }
            invalidate();
        }

        /**
         * The token's markup, as the comment is sent: [user id="ID"]@Name[/user].
         */
        @Override
        public String toString() {
            return ((User) token).getMentionUser();
        }
    }

    /**
     * Keeps objects in step with the token spans in the text and tells the listener. It is not
     * copied with the text, so copies of the text (e.g. getOriginalText) do not report here.
     */
    protected class TokenSpanWatcher implements SpanWatcher, NoCopySpan {
        @Override
        public void onSpanAdded(Spannable text, Object what, int start, int end) {
            if (what instanceof TokenImageSpan) {
                Object token = ((TokenImageSpan) what).getToken();
                objects.add(token);
                if (listener != null) {
                    listener.onTokenAdded(token);
                }
            }
        }

        @Override
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            if (what instanceof TokenImageSpan) {
                Object token = ((TokenImageSpan) what).getToken();
                // remove drops the first equal object, so with duplicates one copy goes per
                // removed span.
                objects.remove(token);
                if (listener != null) {
                    listener.onTokenRemoved(token);
                }
            }
        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
        }
    }

    /**
     * When an edit deletes part of a token's text, the token goes and the rest of its text with
     * it, so no broken "@Na" stays behind. trigger, when given, is the character that opens a
     * token: one left just before the removed token is deleted too.
     */
    protected class TokenTextWatcher implements TextWatcher {
        /**
         * Null, as resetListeners passes, turns off the extra deletion of the opening character.
         */
        private final Character trigger;
        /**
         * Filled in beforeTextChanged while the old spans are still in place, emptied in
         * afterTextChanged.
         */
        private ArrayList<TokenImageSpan> spansToRemove = new ArrayList<TokenImageSpan>();

        public TokenTextWatcher(Character trigger) {
            this.trigger = trigger;
        }

        protected void removeToken(TokenImageSpan token, Editable text) {
            text.removeSpan(token);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (count > 0 && getText() != null) {
                Editable text = getText();
                int end = start + count;
                // getSpans also returns spans that only touch the range; the check keeps those the
                // edit overlaps. E.g. deleting the separator (7..8) after a token at 4..7 leaves
                // the token.
                for (TokenImageSpan token : text.getSpans(start, end, TokenImageSpan.class)) {
                    if (text.getSpanStart(token) < end && start < text.getSpanEnd(token)) {
                        spansToRemove.add(token);
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Copied and cleared before any edit, because the deletes below run this watcher
            // again.
            ArrayList<TokenImageSpan> spans = new ArrayList<TokenImageSpan>(spansToRemove);
            spansToRemove.clear();
            for (TokenImageSpan token : spans) {
                int spanStart = text.getSpanStart(token);
                int spanEnd = text.getSpanEnd(token);
                // -1: the span went with its text (or the text was replaced by setText).
                if (spanStart < 0) {
                    continue;
                }
                // The span is removed first so the watcher reports it, then the rest of its text
                // goes. E.g. deleting the last character of a token at 4..7 leaves it at 4..6, and
                // 4..6 is deleted.
                removeToken(token, text);
                text.delete(spanStart, spanEnd);
                if (trigger != null && spanStart > 0 && text.charAt(spanStart - 1) == trigger.charValue()) {
                    text.delete(spanStart - 1, spanStart);
                }
            }
        }
    }

    /**
     * Before API 14 the span watcher is not told when the last token's span is removed, so that
     * is reported here.
     */
    protected class TokenTextWatcherAPI8 extends TokenTextWatcher {
        public TokenTextWatcherAPI8() {
            super(null);
        }

        @Override
        protected void removeToken(TokenImageSpan token, Editable text) {
            if (objects.size() == 1) {
                spanWatcher.onSpanRemoved(text, token, text.getSpanStart(token), text.getSpanEnd(token));
            }
            super.removeToken(token, text);
        }
    }
}
