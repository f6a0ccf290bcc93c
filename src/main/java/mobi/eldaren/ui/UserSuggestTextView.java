/*
 * Token field of suggested users separated by commas, built on TokenCompleteTextView. Each User
 * becomes a chip showing just the name, repeated objects are refused, and tapping selects a chip.
 * addUser adds a user from code through the base addObject, with the name as the token text.
 */
package mobi.eldaren.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import mobi.eldaren.R;
import mobi.eldaren.models.User;

public class UserSuggestTextView extends TokenCompleteTextView {
  public UserSuggestTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public UserSuggestTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public UserSuggestTextView(Context context) {
    super(context);
    init();
  }

  @SuppressLint("NewApi")
  @Override
  public void init() {
    // The tokenizer is set before super.init. The no-duplicates rule and the click style are
    // applied after it, so they are the values in force once setup ends.
    setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
    super.init();
    allowDuplicates(false);
    setTokenClickStyle(TokenClickStyle.Select);
  }

  @Override
  protected View getViewForObject(Object user) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Every object must be a User, or the cast throws.
    User suggestedUser = (User) user;
    View view = inflater.inflate(R.layout.suggested_user_token_layout, (ViewGroup) getParent(), false);
    ((TextView) view.findViewById(R.id.token_layout_text)).setText(suggestedUser.name);
    return view;
  }

  @Override
  protected Object defaultObject(String completionText) {
    // The completion text is ignored and an empty User is returned.
    return new User();
  }

  public void addUser(User user) {
    addObject(user, user.name);
  }
}
