/*
 * Full-screen browser for one URL from the intent, with JavaScript on. onCreate picks the title
 * from the action extra, then loads the page; the progress view hides when a page finishes. Back
 * walks the page history first, while Up closes the screen at once.
 */
package mobi.eldaren.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.eldaren.R;

/**
 * Shows the page of the "url" extra. The "action" extra only picks the title: 1 about, 2 prize,
 * 3 competition terms.
 */
public class WebviewActivity extends BaseActionBarActivity {

	private WebView webView;
	private View progressView;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		switch (getIntent().getIntExtra("action", 0)) {
		case 1:
			getSupportActionBar().setTitle(getString(R.string.navigation_about));
			break;
		case 2:
			getSupportActionBar().setTitle(getString(R.string.prize));
			break;
		case 3:
			getSupportActionBar().setTitle(getString(R.string.competition_terms));
			break;
		// Any other value, including a missing extra (0), uses the generic title.
		default:
			getSupportActionBar().setTitle(getString(R.string.title_activity_webview));
			break;
		}

		progressView = findViewById(R.id.webview_progress);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// links open inside this screen
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hidden after the first finished page; nothing shows it again for later pages
				// loaded in the view.
				progressView.setVisibility(View.GONE);
			}
		});

		// The url extra is loaded exactly as given.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up leaves the screen directly, without going back through the pages visited.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the pages visited in the view first; the screen closes only when no
		// history remains.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
