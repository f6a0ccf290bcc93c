/*
 * Paints a bitmap through a BitmapShader into a rounded rectangle. Each bounds change insets the
 * area by margin and recomputes both the shader matrix and drawRect, the part actually drawn. draw
 * only fills drawRect. Alpha and colour filter go onto the one Paint, so they apply to the whole
 * shape.
 */
package mobi.eldaren.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Draws a bitmap clipped to a rounded rectangle, inset by margin on every side. A corner radius
 * of half the size or more gives a circle (or a pill). The drawable has no intrinsic size, so an
 * ImageView gives it its whole area and does no scaling of its own: with scaled set the bitmap is
 * fitted by scaleType (FIT_XY stretches, CENTER keeps the size, FIT_* and CENTER_INSIDE show it
 * whole, CENTER_CROP and the rest cover the area); otherwise it covers the area, centred, like
 * CENTER_CROP, so a round avatar is always filled.
 */
public class StreamDrawable extends Drawable {

    private final Bitmap bitmap;
    private final float cornerRadius;
    private final int margin;
    private final boolean scaled;
    private final ImageView.ScaleType scaleType;
    private final Paint paint;
    private final BitmapShader shader;
    private final RectF rect = new RectF();
    private final RectF drawRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    public StreamDrawable(Bitmap bitmap, float cornerRadius, int margin, boolean scaled, ImageView.ScaleType scaleType) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        this.margin = margin;
        this.scaled = scaled;
        this.scaleType = scaleType;

        // CLAMP repeats the bitmap's edge pixels outside it; drawRect keeps the drawn area to
        // where the bitmap lands, so that repetition is never shown.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // rect is the inset area; a margin over half the bounds gives a negative size, which
        // updateShaderMatrix meets with the identity matrix.
        rect.set(bounds.left + margin, bounds.top + margin, bounds.right - margin, bounds.bottom - margin);
        updateShaderMatrix();
    }

    private void updateShaderMatrix() {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float w = rect.width();
        float h = rect.height();
        shaderMatrix.reset();
        drawRect.set(rect);
        // An empty bitmap or area keeps the identity matrix and drawRect equal to rect; the ratios
        // below would otherwise divide by zero.
        if (bw <= 0 || bh <= 0 || w <= 0 || h <= 0) {
            shader.setLocalMatrix(shaderMatrix);
            return;
        }
        ImageView.ScaleType type = scaled ? scaleType : ImageView.ScaleType.CENTER_CROP;
        float sx;
        float sy;
        if (type == ImageView.ScaleType.FIT_XY) {
            sx = w / bw;
            sy = h / bh;
        } else if (type == ImageView.ScaleType.CENTER) {
            sx = 1f;
            sy = 1f;
        } else if (type == ImageView.ScaleType.FIT_CENTER || type == ImageView.ScaleType.FIT_START
                || type == ImageView.ScaleType.FIT_END || type == ImageView.ScaleType.CENTER_INSIDE) {
            sx = Math.min(w / bw, h / bh);
            if (type == ImageView.ScaleType.CENTER_INSIDE) {
                sx = Math.min(sx, 1f);
            }
            sy = sx;
        } else {
            // Cover: the larger ratio fills both sides and the overflow is centred and clipped.
            // E.g. a 200x100 bitmap in a 100x100 area: sx = max(0.5, 1) = 1 and dx = left - 50.
            sx = Math.max(w / bw, h / bh);
            sy = sx;
        }
        // Centres the scaled bitmap in rect by default; a negative offset means it overhangs on
        // that side.
        float dx = rect.left + (w - bw * sx) / 2f;
        float dy = rect.top + (h - bh * sy) / 2f;
        if (type == ImageView.ScaleType.FIT_START) {
            dx = rect.left;
            dy = rect.top;
        } else if (type == ImageView.ScaleType.FIT_END) {
            dx = rect.right - bw * sx;
            dy = rect.bottom - bh * sy;
        }
        shaderMatrix.setScale(sx, sy);
        // Scale first, then translate, so the offset is in screen pixels; rounding puts the bitmap
        // on whole pixels.
        shaderMatrix.postTranslate(Math.round(dx), Math.round(dy));
        shader.setLocalMatrix(shaderMatrix);
        // Only where the bitmap lands is drawn, so a bitmap smaller than the area is not smeared
        // by the shader's edge pixels.
        drawRect.set(Math.round(dx), Math.round(dy), Math.round(dx) + bw * sx, Math.round(dy) + bh * sy);
        // intersect clips drawRect to rect in place; when they do not meet it is emptied and
        // nothing is drawn.
        if (!drawRect.intersect(rect)) {
            drawRect.setEmpty();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The rounding follows drawRect, not rect, so a bitmap smaller than the area gets its own
        // rounded corners.
        float radius = Math.min(cornerRadius, Math.min(drawRect.width(), drawRect.height()) / 2f);
        canvas.drawRoundRect(drawRect, radius, radius, paint);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners and any uncovered part of the bounds stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }
}
