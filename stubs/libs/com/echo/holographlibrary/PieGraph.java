/* Stand-in for HoloGraphLibrary (com.echo.holographlibrary), which is not served: draws its slices
 * as a ring, clockwise from the top, each taking a share of the circle equal to its share of the
 * sum of values; animates values to their goal values; reports taps on a slice. */
package com.echo.holographlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class PieGraph extends View {

    public interface OnSliceClickedListener {
        void onClick(int index);
    }

    /** Ring width as a fraction of the radius. */
    private static final float THICKNESS = 0.25f;

    private final ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Interpolator interpolator;
    private int duration = 300;
    private ValueAnimator animator;
    private OnSliceClickedListener listener;
    private float centerX;
    private float centerY;
    private float radius;

    public PieGraph(Context context) {
        super(context);
    }

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArrayList<PieSlice> getSlices() {
        return slices;
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    public void removeSlices() {
        if (animator != null) {
            animator.cancel();
        }
        slices.clear();
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOnSliceClickedListener(OnSliceClickedListener listener) {
        this.listener = listener;
    }

    /** Moves every slice from its value to its goal value over the duration. */
    public void animateToGoalValues() {
        if (animator != null) {
            animator.cancel();
        }
        final PieSlice[] animated = slices.toArray(new PieSlice[slices.size()]);
        final float[] from = new float[animated.length];
        final float[] to = new float[animated.length];
        for (int i = 0; i < animated.length; i++) {
            from[i] = animated[i].getValue();
            to[i] = animated[i].getGoalValue();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                for (int i = 0; i < animated.length; i++) {
                    animated[i].setValue(from[i] + (to[i] - from[i]) * f);
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        radius = Math.min(width, height) / 2f;
        centerX = getPaddingLeft() + width / 2f;
        centerY = getPaddingTop() + height / 2f;
    }

    private float total() {
        float total = 0;
        for (PieSlice slice : slices) {
            total += Math.max(0, slice.getValue());
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = total();
        if (total <= 0) {
            return;
        }
        float stroke = radius * THICKNESS;
        float r = radius - stroke / 2;
        oval.set(centerX - r, centerY - r, centerX + r, centerY + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        float start = -90;
        for (PieSlice slice : slices) {
            float sweep = 360 * Math.max(0, slice.getValue()) / total;
            // Arcs are drawn end to end in each slice's plain color, with no gap between
            // neighbours and no highlight for a tapped slice, unlike HoloGraphLibrary, which
            // leaves a small gap between slices and draws a touched slice in its selected color.
            paint.setColor(slice.getColor());
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = sliceAt(event.getX(), event.getY());
            if (index >= 0) {
                listener.onClick(index);
            }
        }
        return true;
    }

    /** Index of the slice under the point, or -1 when the point is off the ring. */
    private int sliceAt(float x, float y) {
        float total = total();
        float dx = x - centerX;
        float dy = y - centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (total <= 0 || distance > radius || distance < radius * (1 - THICKNESS)) {
            return -1;
        }
        // Degrees clockwise from the top, as the slices are drawn.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        float end = 0;
        for (int i = 0; i < slices.size(); i++) {
            end += 360 * Math.max(0, slices.get(i).getValue()) / total;
            if (angle < end) {
                return i;
            }
        }
        return -1;
    }
}
