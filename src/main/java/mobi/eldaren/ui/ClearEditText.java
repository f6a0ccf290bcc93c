/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and holds text; releasing a touch on that icon empties the field and notifies a Listener. init
 * registers the view itself as touch and focus listener through super, and the public setters are
 * overridden so callers' listeners are stored and called from those handlers instead of replacing
 * them. Text edits arrive through a TextWatcherAdapter and drive both icon visibility and the
 * QueryTextListener callback.
 */
package mobi.eldaren.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import mobi.eldaren.R;
import mobi.eldaren.adapters.TextWatcherAdapter;

public class ClearEditText extends EditText
        implements View.OnFocusChangeListener, View.OnTouchListener, TextWatcherAdapter.TextWatcherListener {

    private Listener clearListener;

    private QueryTextListener queryTextListener;

    public static interface Listener {
        public void didClearText();
    }
    public static interface QueryTextListener {
        public void onQueryTextChange(String newText);
    }
    public void setListener(Listener listener) {
        this.clearListener = listener;
    }
    public void setQueryTextListener(QueryTextListener listener) {
        this.queryTextListener = listener;
    }

    private Drawable clearIcon;
    private View.OnTouchListener userTouchListener;
    private View.OnFocusChangeListener userFocusListener;

    private int iconInset;

    private int leftPadding;

    public ClearEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Stored, not installed, so the view keeps its own touch handler (set in init) and forwards
     * non-icon touches here.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        this.userTouchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        this.userFocusListener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The hit zone is everything right of width minus right padding minus icon width, e.g.
        // width 400, padding 16, a 48 px icon gives x > 336. Every action in that zone is
        // consumed, but only ACTION_UP clears. setText("") then runs onTextChanged, so the icon
        // hides and the query listener receives an empty string.
        boolean consumed = true;
        // Touches on the visible clear icon are consumed and clear the text on release
        if (getCompoundDrawables()[2] != null &&
                event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (clearListener != null) {
                    clearListener.didClearText();
                }
            }
        } else {
            // With no caller listener this returns false, so the default EditText touch handling
            // still runs.
            consumed = userTouchListener != null ? userTouchListener.onTouch(v, event) : false;
        }
        return consumed;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the icon only when there is text, and losing focus always hides it;
        // the caller's listener runs after either case.
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }
        if (userFocusListener != null) {
            userFocusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText editText, String text) {
        // The icon follows text only while focused, so text set on an unfocused field leaves it
        // hidden.
        if (isFocused()) {
            setClearIconVisible(!TextUtils.isEmpty(text));
        }

        if (queryTextListener != null) {
            queryTextListener.onQueryTextChange(text);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        Drawable clearDrawable = getResources().getDrawable(R.drawable.delete_btn);
        leftPadding = 0;
        if (attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
            // A clear drawable given in XML replaces the delete_btn default.
            if (styledAttributes.getDrawable(R.styleable.ClearEditText_clear) != null) {
                clearDrawable = styledAttributes.getDrawable(R.styleable.ClearEditText_clear);
            }
            leftPadding = styledAttributes.getDimensionPixelSize(R.styleable.ClearEditText_left_padding, 0);
            styledAttributes.recycle();
        }
        // Always overrides the left padding, so any left padding from XML or a style is replaced
        // by left_padding, or 0 when it is absent.
        setPadding(leftPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        iconInset = getResources().getDimensionPixelSize(R.dimen.clear_edittext_icon_inset);
        // A right drawable set in XML takes precedence over both the clear attribute and the
        // default.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = clearDrawable;
        }
        // Shrinks the drawn size by the inset in both dimensions, e.g. a 48 px icon with an 8 px
        // inset is drawn 40 by 40; the hit test in onTouch still uses the intrinsic width.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth() - iconInset, clearIcon.getIntrinsicHeight() - iconInset);
        setClearIconVisible(false);
        // Must go through super, because the overridden setters would only store this view as the
        // caller's listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcherAdapter(this, this));
    }

    /**
     * Only the right slot changes; the other three drawables are read back from the current state.
     */
    protected void setClearIconVisible(boolean visible) {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                visible ? clearIcon : null, getCompoundDrawables()[3]);
    }

}
