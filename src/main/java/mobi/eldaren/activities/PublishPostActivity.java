/*
 * Builds a post from the form, hands it to UploadService and closes without waiting. The photo
 * path can come from three places: the shared uri copied in onCreate, the crop result in
 * onImageCropped, or the remove button. All three go through setImage, which alone writes
 * imagePath and swaps the preview with the picker buttons. publish reads the text and imagePath at
 * send time, so whatever setImage stored last is what goes out.
 */
package mobi.eldaren.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.eldaren.R;
import mobi.eldaren.network.UploadService;

/**
 * Post composer: text, an optional photo (camera or gallery, cropped, or the image shared from
 * another app) and a "share" choice. Publishing hands the post to UploadService (action 1); the
 * timeline learns the result from its broadcast.
 *
 * Extras (all optional): "extra_text" String, "extra_uri" Uri, "notify" boolean (a toast when the
 * upload is done, for posts shared from other apps).
 */
public class PublishPostActivity extends BaseActionBarActivity {

	private EditText textInput;
	private View previewView;
	private ImageView previewImage;
	private View imageForm;
	private CheckBox shareInput;

	/**
	 * Path of the photo to upload. UploadService deletes it after a successful upload, so it is
	 * always a file of this app (a crop result or a copy of the shared image).
	 */
	private String imagePath;
	/**
	 * Passed on unchanged to UploadService.
	 */
	private boolean notify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_post);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.title_activity_publish_post));

		textInput = (EditText) findViewById(R.id.post_text_input);
		previewView = findViewById(R.id.post_img_preview);
		previewImage = (ImageView) findViewById(R.id.preview_post_img);
		imageForm = findViewById(R.id.post_img_form);
		shareInput = (CheckBox) findViewById(R.id.share_post_input);

		findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// any action other than the avatar crops to a 1024x1024 picture
				CURR_PHOTO_ACTION = 0;
				pickImageFromCamera();
			}
		});
		findViewById(R.id.select_gallery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CURR_PHOTO_ACTION = 0;
				openGallery();
			}
		});
		findViewById(R.id.remove_post_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This clears the path and preview only. A cropped or copied file stays on disk.
				setImage(null);
			}
		});
		findViewById(R.id.publish_post_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publish();
			}
		});

		// Read on every create, because this value is not part of the form.
		notify = getIntent().getBooleanExtra("notify", false);
		// Extras are applied only on a fresh start, so recreation neither overwrites the typed
		// text nor copies the shared image again.
		if (savedInstanceState == null) {
			String text = getIntent().getStringExtra("extra_text");
			if (text != null) {
				textInput.setText(text);
			}
			Uri uri = getIntent().getParcelableExtra("extra_uri");
			if (uri != null) {
				// A failed copy returns null, which keeps the picker buttons showing.
				setImage(copySharedImage(uri));
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).set(Fields.SCREEN_NAME, "Publish Post");
		EasyTracker.getInstance(this).send(MapBuilder.createAppView().build());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onImageCropped(String path) {
		setImage(path);
	}

	/**
	 * Copies the shared image into a file of this app, so the upload can read it by path and
	 * delete it afterwards without touching the original. Returns null when it cannot be read.
	 */
	private String copySharedImage(Uri uri) {
		try {
			// The millisecond timestamp keeps successive copies from overwriting one another.
			File file = new File(getFilesDir(), "post_" + System.currentTimeMillis() + ".jpg");
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			// Copies with a buffer until the input stream ends.
			IOUtils.copy(in, out);
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.image_load_error),
					Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	/**
	 * Shows the photo (scaled down to about 512 px) in place of the camera and gallery buttons; a
	 * null path removes it.
	 */
	private void setImage(String path) {
		imagePath = path;
		if (path == null) {
			previewImage.setImageDrawable(null);
			previewView.setVisibility(View.GONE);
			imageForm.setVisibility(View.VISIBLE);
			return;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// This first pass reads only the image size and allocates no pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// The factory doubles while both halved sides stay at least 512. For example, a 2000x1500
		// photo passes at factor 2 (1000x750) and fails at 4 (500x375), so the preview decodes at
		// 1000x750.
		while (bounds.outWidth / (options.inSampleSize * 2) >= 512
				&& bounds.outHeight / (options.inSampleSize * 2) >= 512) {
			options.inSampleSize *= 2;
		}
		previewImage.setImageBitmap(BitmapFactory.decodeFile(path, options));
		previewView.setVisibility(View.VISIBLE);
		imageForm.setVisibility(View.GONE);
	}

	private void publish() {
		String text = textInput.getText().toString().trim();
		// A post needs text or a photo, and either one alone is enough.
		if (TextUtils.isEmpty(text) && imagePath == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.empty_post_text),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Intent uploadIntent = new Intent(this, UploadService.class);
		// 1: post
		uploadIntent.putExtra("action", 1);
		// Empty text is left out rather than sent as an empty string.
		if (!TextUtils.isEmpty(text)) {
			uploadIntent.putExtra("text", text);
		}
		if (imagePath != null) {
			uploadIntent.putExtra("path", imagePath);
		}
		// share and notify are always sent, so the service receives an explicit false as well as
		// true.
		uploadIntent.putExtra("share", shareInput.isChecked());
		uploadIntent.putExtra("notify", notify);
		startService(uploadIntent);
		// The screen closes at once, and the upload goes on in the service after it is gone.
		finish();
	}
}
