/* Stand-in for the cropimage library (com.droid4you.util.cropimage), which is not served: crops the
 * centred region of the image at extra "image-path" with the ratio "aspectX":"aspectY", scales it
 * to "outputX" x "outputY" (when given; enlarging only with "scale"), saves it as JPEG beside the
 * source ("cropped_" + name) and returns RESULT_OK with the saved path as the intent's action;
 * RESULT_CANCELED when that fails. No cropping UI: the user does not pick the region. */
package com.droid4you.util.cropimage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends MonitoredActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getString("image-path") == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Handler handler = new Handler();
        final ValueHolder<String> saved = new ValueHolder<String>();
        final DecodeState decode = new DecodeState();
        // Leaving the screen stops the decode and drops the result.
        addLifeCycleListener(new LifeCycleAdapter() {
            @Override
            public void onActivityDestroyed(MonitoredActivity activity) {
                decode.state = DecodeAction.CANCEL;
                if (decode.options != null) {
                    decode.options.requestCancelDecode();
                }
            }
        });
        final Runnable done = new Runnable() {
            @Override
            public void run() {
                if (saved.value != null) {
                    setResult(RESULT_OK, new Intent(saved.value));
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        };
        Runnable job = new Runnable() {
            @Override
            public void run() {
                saved.value = crop(extras, decode);
                handler.post(done);
            }
        };
        ProgressDialog dialog = ProgressDialog.show(this, null, "Sačekaj…", true, false);
        new Thread(new ProgressTask(this, job, dialog, handler)).start();
    }

    /** Returns the path of the saved crop, or null when it could not be made. */
    private static String crop(Bundle extras, DecodeState decode) {
        // Of the extras the cropimage library reads, only these six are used here; others such as
        // circleCrop, return-data or an output URI have no effect, and the result is always
        // written beside the source.
        File source = new File(extras.getString("image-path"));
        int aspectX = extras.getInt("aspectX");
        int aspectY = extras.getInt("aspectY");
        int outputX = extras.getInt("outputX");
        int outputY = extras.getInt("outputY");

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // Halves the decode size while the crop stays at least as large as the output.
        Rect region = centred(bounds.outWidth, bounds.outHeight, aspectX, aspectY);
        int sample = 1;
        while (outputX > 0 && outputY > 0 && region.width() / (sample * 2) >= outputX
                && region.height() / (sample * 2) >= outputY) {
            sample *= 2;
        }
        decode.options = new BitmapFactory.Options();
        decode.options.inSampleSize = sample;
        if (decode.state == DecodeAction.CANCEL) {
            return null;
        }
        Bitmap bitmap = decode(source, decode.options);
        if (bitmap == null || decode.state == DecodeAction.CANCEL) {
            return null;
        }
        region = centred(bitmap.getWidth(), bitmap.getHeight(), aspectX, aspectY);
        int width = region.width();
        int height = region.height();
        if (outputX > 0 && outputY > 0
                && (extras.getBoolean("scale") || (outputX <= width && outputY <= height))) {
            width = outputX;
            height = outputY;
        }
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(bitmap, region, new Rect(0, 0, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmap.recycle();

        File target = new File(source.getParentFile(), "cropped_" + source.getName());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            cropped.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the file was written or compress already failed
                }
            }
        }
        return target.getPath();
    }

    /** Decodes the file through a stream (the host cannot run BitmapFactory.decodeFile off the main thread). */
    private static Bitmap decode(File file, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The largest centred region of a width x height image with the ratio aspectX:aspectY. */
    private static Rect centred(int width, int height, int aspectX, int aspectY) {
        int w = width;
        int h = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                w = (int) ((long) height * aspectX / aspectY);
            } else {
                h = (int) ((long) width * aspectY / aspectX);
            }
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
