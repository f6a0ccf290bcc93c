package mobi.eldaren.fragments;

import android.view.KeyEvent;
import android.widget.TextView;

public class DirectMessageFragment$1 implements TextView.OnEditorActionListener {

	DirectMessageFragment$1(DirectMessageFragment owner) {
		fragment = owner;
	}

	final DirectMessageFragment fragment;

	@Override
	public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
		// Only editor action code 4 sends. Other actions return false and fall through to default
		// handling.
		if (i == 4) {
			fragment.sendMessage();
			return true;
		} else {
			return false;
		}
	}
}
