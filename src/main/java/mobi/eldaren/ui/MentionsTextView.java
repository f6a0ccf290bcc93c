/*
 * Token field for @-mentions of users, built on TokenCompleteTextView. A MentionTokenizer finds
 * the typed fragment, and a completion replaces it, with the character before it, by "@"-prefixed
 * text carrying a TokenImageSpan drawn from an inflated chip layout. addObject appends such a
 * token on a later UI pass. The overrides keep the cursor out of token spans, choose a text
 * watcher by API level, and delete one character past a span when it is removed. getOriginalText
 * turns the tokens back into plain text through each span's toString.
 */
package mobi.eldaren.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.QwertyKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.eldaren.R;
import mobi.eldaren.models.User;

public class MentionsTextView extends TokenCompleteTextView {

  public MentionsTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public MentionsTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MentionsTextView(Context context) {
    super(context);
    init();
  }

  @SuppressLint("NewApi")
  @Override
  public void init() {
    // The tokenizer and click style are set before super.init, so the base setup runs with them in
    // place.
    setTokenizer(new MentionTokenizer());
    setTokenClickStyle(TokenClickStyle.SelectDeselect);
    super.init();
  }

  @Override
  protected void resetListeners() {
    Editable text = getText();
    if (text != null) {
      // The watcher spans the whole text, inclusive at both ends, so text typed at either edge
      // stays inside it.
      text.setSpan(spanWatcher, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      // Below Ice Cream Sandwich a different watcher is used. From that level on, the watcher is
      // given '@' as its character.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        addTextChangedListener(new TokenTextWatcherAPI8());
      } else {
        addTextChangedListener(new TokenTextWatcher(Character.valueOf('@')));
      }
    }
  }

  @Override
  protected void onSelectionChanged(int selectionStart, int selectionEnd) {
    // In Select style, any cursor move first clears the selected chips.
    if (tokenClickStyle == TokenClickStyle.Select) {
      if (getText() != null) {
        deselectAll();
      }
    }

    Editable text = getText();
    if (text != null) {
      // If a token covers 5 to 12 and the cursor lands at 8, then 5 < 8 and 8 <= 12, so the cursor
      // jumps to 13, but only while 13 is below the length. The return skips super, because
      // setSelection fires this method again with the new position.
      for (TokenImageSpan token : text.getSpans(selectionStart, selectionStart, TokenImageSpan.class)) {
        int end = text.getSpanEnd(token);
        //If overlapping the span, move the cursor to the end of the span
        if (selectionStart <= end && text.getSpanStart(token) < selectionStart) {
          if (end + 1 < text.length()) {
            try {
              setSelection(end + 1);
            } catch (Exception e) {
              e.printStackTrace();
            }
            return;
          }
        }
      }
    }
    // selectionStart is passed twice, so the base class always sees a collapsed selection.
    super.onSelectionChanged(selectionStart, selectionStart);
  }

  @Override
  protected SpannableStringBuilder buildSpannableForText(CharSequence text) {
    return new SpannableStringBuilder("@" + tokenizer.terminateToken(text));
  }

  @Override
  protected void replaceText(CharSequence text) {
    clearComposingText();

    //Add the text that will replace the input text
    SpannableStringBuilder ssb = buildSpannableForText(text);
    TokenImageSpan tokenSpan = buildSpanForObject(selectedObject);

    Editable editable = getText();
    int end = getSelectionEnd();
    // Minus one, so the replaced range also covers the character just before the token start.
    int start = tokenizer.findTokenStart(editable, end) - 1;

    //Keep the input string until we know we want to replace it
    String original = TextUtils.substring(editable, start, end);

    if (editable != null) {
      // Records the typed text over this range so the key listener can revert the replacement.
      QwertyKeyListener.markAsReplaced(editable, start, end, original);
      editable.replace(start, end, ssb);
      // The span ends one short of the inserted text, leaving its last character outside the chip.
      // removeSpan deletes that character together with the chip.
      editable.setSpan(tokenSpan, start, start + ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

  @Override
  public void addObject(final Object object, final CharSequence text) {
    // Posted to the view's queue, so the append happens after the current call returns, using the
    // captured object and text.
    this.post(new Runnable() {
      @Override
      public void run() {
        SpannableStringBuilder ssb = buildSpannableForText(text);
        TokenImageSpan tokenSpan = buildSpanForObject(object);
        Editable editable = getText();
        if (editable != null) {
          int offset = editable.length();
          editable.append(ssb);
          // As in replaceText, the span stops one character before the end of the appended text.
          editable.setSpan(tokenSpan, offset, ssb.length() + offset - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          // The watcher is told only about an object not yet in objects, so a repeated object is
          // not reported again.
          if (!objects.contains(object)) {
            spanWatcher.onSpanAdded(editable, tokenSpan, offset, ssb.length() + offset - 1);
          }
          setSelection(editable.length());
        }
      }
    });
  }

  @Override
  protected void removeSpan(TokenImageSpan token) {
    Editable text = getText();
    if (text != null) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        // Below Ice Cream Sandwich, the watcher is told of the removal directly, but only when a
        // single object is left.
        if (objects.size() == 1) {
          spanWatcher.onSpanRemoved(text, token, text.getSpanStart(token), text.getSpanEnd(token));
        }
      }
      // The + 1 also deletes the character just after the span, the one that replaceText and
      // addObject left outside it.
      text.delete(text.getSpanStart(token), text.getSpanEnd(token) + 1);
    }
  }

  private void deselectAll() {
    if (tokenClickStyle == TokenClickStyle.Select) {
      Editable text = getText();
      if (text != null) {
        TokenImageSpan[] spans = text.getSpans(0, text.length(), TokenImageSpan.class);
        for (TokenImageSpan token : spans) {
          token.view.setSelected(false);
        }
        // Redraws so that the chips' cleared selection shows.
        this.invalidate();
      }
    }
  }

  @Override
  protected View getViewForObject(Object user) {
    // Every object must be a User, or the cast throws. The chip label is "@" followed by the
    // user's name.
    User mentionedUser = (User) user;
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with the parent for layout parameters but not attached to it.
    View view = inflater.inflate(R.layout.gen_mention_token_layout, (ViewGroup) getParent(), false);
    ((TextView) view.findViewById(R.id.token_layout_text)).setText("@" + mentionedUser.name);
    return view;
  }

  @Override
  protected Object defaultObject(String completionText) {
    // The completion text is ignored and a fresh User is returned.
    return new User();
  }

  public String getOriginalText() {
    // Works on a copy, so the text on screen keeps its chips.
    Editable ssb = new Editable.Factory().newEditable(getText());
    TokenImageSpan[] spans = ssb.getSpans(0, ssb.length(), TokenImageSpan.class);
    for (TokenImageSpan token : spans) {
      int start = ssb.getSpanStart(token);
      int end = ssb.getSpanEnd(token);
      // Span positions are read again on each pass because the Editable moves the spans as earlier
      // tokens change length.
      ssb.replace(start, end, token.toString());
    }
    return ssb.toString();
  }

  public interface MentionListener {
    void onTokenAdded();

    void onTokenRemoved();
  }
}
