/*
 * Adapts Android's TextWatcher to a one-method listener, which receives the watched EditText and
 * its new text as a String on every change; the before and after callbacks do nothing.
 */
package mobi.eldaren.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextWatcherAdapter implements TextWatcher {

	private final TextWatcherListener listener;
	private final EditText editText;

	public TextWatcherAdapter(EditText editText,
			final TextWatcherListener listener) {
		this.editText = editText;
		this.listener = listener;
	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before,
			int count) {
		// The listener is called without a check, so it must not be null.
		listener.onTextChanged(editText, s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	public interface TextWatcherListener {
		public void onTextChanged(EditText editText, String newText);
	}

}
