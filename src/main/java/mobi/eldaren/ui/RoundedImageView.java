/*
 * Volley image view that shows every image through a StreamDrawable built from a corner radius,
 * margin, scaling flag and scale type, and can stroke a circular border. Resource ids, bitmaps,
 * BitmapDrawables, ColorDrawables and other drawables all end up in setImageBitmap, which wraps
 * the bitmap. setImageDrawable lets StreamDrawable and null pass through, which ends the loop. The
 * XML constructors read corner_radius, image_margin, scaled, circular, stroked and stroke_color. A
 * circular image turns scaling off and takes half the larger side as its radius.
 */
package mobi.eldaren.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

import mobi.eldaren.R;

public class RoundedImageView extends NetworkImageView {

  /**
   * Defaults of 4 px radius and no margin, which the one-argument constructor keeps.
   */
  private int radius = 4;
  private int margin = 0;
  private boolean circular = false;
  private boolean scaled = false;

  /**
   * The border is drawn only when circular is also set. See onDraw.
   */
  private boolean border = false;
  private Paint borderPaint;

  private int borderColor = Color.WHITE;

  public RoundedImageView(Context context) {
    super(context);

    // Makes sure onDraw runs, so the border can be painted over the image.
    setWillNotDraw(false);

    borderPaint = new Paint();
    borderPaint.setStrokeWidth(4f);
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(borderColor);
    borderPaint.setStyle(Paint.Style.STROKE);

    if (circular) {
      scaled = false;
    }

  }

  public RoundedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
    radius = styledAttributes.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, 4);
    margin = styledAttributes.getDimensionPixelSize(R.styleable.RoundedImageView_image_margin, 0);
    scaled = styledAttributes.getBoolean(R.styleable.RoundedImageView_scaled, false);
    circular = styledAttributes.getBoolean(R.styleable.RoundedImageView_circular, false);

    border = styledAttributes.getBoolean(R.styleable.RoundedImageView_stroked, false);
    borderColor = styledAttributes.getColor(R.styleable.RoundedImageView_stroke_color, Color.WHITE);

    // android:src is read by hand and routed through setImageResource, so an XML image gets
    // wrapped like any other.
    int resource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
    if (resource != 0) {
      setImageResource(resource);
    }
    styledAttributes.recycle();

    // A circular image is never scaled, whatever the XML says.
    if (circular) {
      scaled = false;
    }

    setWillNotDraw(false);

    borderPaint = new Paint();
    borderPaint.setStrokeWidth(4f);
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(borderColor);
    borderPaint.setStyle(Paint.Style.STROKE);
  }

  public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
    radius = styledAttributes.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, 4);
    margin = styledAttributes.getDimensionPixelSize(R.styleable.RoundedImageView_image_margin, 0);
    circular = styledAttributes.getBoolean(R.styleable.RoundedImageView_circular, false);
    scaled = styledAttributes.getBoolean(R.styleable.RoundedImageView_scaled, false);

    border = styledAttributes.getBoolean(R.styleable.RoundedImageView_stroked, false);
    borderColor = styledAttributes.getColor(R.styleable.RoundedImageView_stroke_color, Color.WHITE);

    int resource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
    if (resource != 0) {
      setImageResource(resource);
    }
    styledAttributes.recycle();

    setWillNotDraw(false);

    borderPaint = new Paint();
    borderPaint.setStrokeWidth(4f);
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(borderColor);
    borderPaint.setStyle(Paint.Style.STROKE);

    if (circular) {
      scaled = false;
    }
  }

  /**
   * The current wrapper, or null when there is no image.
   */
  private StreamDrawable streamDrawable;

  /**
   * Radius, circular and margin changes take effect only when the next image is set.
   */
  public void setRadius(int radius) {
    this.radius = radius;
  }

  public void setCircular(boolean circular) {
    this.circular = circular;
  }

  public int getRadius() {
    return radius;
  }

  public boolean isCircular() {
    return circular;
  }

  public int getMargin() {
    return margin;
  }

  public void setMargin(int applyingMargin) {
    this.margin = applyingMargin;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // draw border
    if (circular && border) {
      // The circle is centred in the view with a radius of half the height minus 1.8 px. For
      // example, 100x100 gives a centre of (50, 50) and a radius of 48.2. Only the height sets the
      // size.
      canvas.drawCircle(getWidth() * 1f / 2, getHeight() * 1f / 2, getHeight() * 1f / 2 - 1.8f, borderPaint);
    }
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    if (bitmap != null) {
      if (circular) {
        // A 120x80 view gives max(60, 40) = 60. Before layout both sizes are 0, so the radius is
        // 0.
        radius = Math.max(getWidth() / 2, getHeight() / 2);
      }
      streamDrawable = new StreamDrawable(bitmap, radius, margin, scaled, getScaleType());
    }else {
      streamDrawable = null;
    }
    // Calls the base method directly, bypassing this class's setImageDrawable and its conversions.
    super.setImageDrawable(streamDrawable);
  }

  @Override
  public void setImageResource(int resId) {
    // decodeResource gives null for a resource it can't decode, which clears the image.
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
    setImageBitmap(bitmap);
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    // Every drawable is turned into a bitmap except a StreamDrawable. A StreamDrawable passes
    // straight through, which is also how setImageBitmap installs its result without looping, and
    // so does null, which clears the image.
    if (drawable instanceof BitmapDrawable) {
      setImageBitmap(((BitmapDrawable) drawable).getBitmap());
    } else if (drawable == null || drawable instanceof StreamDrawable) {
      super.setImageDrawable(drawable);
    } else if (drawable instanceof ColorDrawable) {
      Bitmap.Config config = Bitmap.Config.ARGB_8888;
      // Drawn at the view's current size, since a ColorDrawable has no intrinsic size of its own.
      Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), config);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);

      setImageBitmap(bitmap);
    } else {
      Bitmap.Config config = Bitmap.Config.ARGB_8888;
      // Other drawables are turned into a bitmap at their intrinsic size.
      Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);

      setImageBitmap(bitmap);
    }
  }
}
