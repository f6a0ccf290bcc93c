/*
 * Collects feedback, checks that the text is not blank, and sends it through Api.sendFeedback
 * together with the trimmed e-mail and subject while a loading dialog is shown. Both callbacks of
 * the request close the dialog. Success then shows a toast and closes the screen, and failure
 * passes the error to handleError with a generic send-error message.
 */
package mobi.eldaren.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import mobi.eldaren.R;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;

/**
 * Sends the user's feedback (optional e-mail and subject, and the text) to the server. Opened from
 * the drawer.
 */
public class FeedbackActivity extends BaseActionBarActivity {

	private EditText emailInput;
	private EditText subjectInput;
	private EditText feedbackInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.title_activity_feedback));

		emailInput = (EditText) findViewById(R.id.email_input);
		subjectInput = (EditText) findViewById(R.id.subject_input);
		feedbackInput = (EditText) findViewById(R.id.feedback_input);
		findViewById(R.id.send_feedback_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
	}

	private void sendFeedback() {
		// Only the text is required. The e-mail and subject are sent trimmed even when they are
		// empty.
		String text = feedbackInput.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			// The error shows on the field itself and no request is made, so a blank or
			// spaces-only text never reaches the server.
			feedbackInput.setError(getString(R.string.feedback_empty));
			return;
		}
		// The dialog is shown before the request starts because both callbacks dismiss it.
		showLoadingDialog();
		Api.getInstance().sendFeedback(emailInput.getText().toString().trim(),
				subjectInput.getText().toString().trim(), text, new RequestListener<Integer>() {

					@Override
					public void onRequestSuccess(Integer status) {
						dismissLoadingDialog();
						Toast.makeText(getApplicationContext(), R.string.feedback_sent,
								Toast.LENGTH_SHORT).show();
						// Closing the screen drops the form, so a second message means opening the
						// screen again.
						finish();
					}

					@Override
					public void onRequestFailure(TerenError error) {
						dismissLoadingDialog();
						// The form stays filled in on failure, so the user can retry with the same
						// button.
						handleError(error, getString(R.string.send_error));
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow only closes this screen and does not start its parent again.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
