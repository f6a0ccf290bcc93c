/*
 * Draws a round countdown indicator on top of a determinate ProgressBar. The base class keeps
 * progress and max, while onDraw paints the track, the arc and the title with this class's own
 * Paints. Callers set the progress, the title and optionally the arc colour, and every setter
 * invalidates so the next frame shows the change. Without a size from the layout, the view
 * measures 48dp plus its horizontal padding.
 */
package mobi.eldaren.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import mobi.eldaren.R;

/**
 * Countdown ring: a full track circle, an arc for the progress (0 to max, from the top,
 * clockwise) and a title centred inside, such as "45s". Drawn here instead of by the progress
 * drawables.
 */
public class CircularProgressBar extends ProgressBar {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Three dp in pixels, shared by the track and the arc. onDraw pulls the radius in by half of
     * it so the stroke stays inside the view.
     */
    private final float strokeWidth;
    private final int defaultSize;
    /**
     * Empty by default, so no visible text is drawn until setTitle is called; a null title skips
     * drawText entirely.
     */
    private String title = "";

    public CircularProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is a determinate bar, so setProgress is not ignored.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);

        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(getResources().getColor(R.color.circular_progress_track));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.circular_progress));

        // the layout's android:textColor where the ring sits on a dark background
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textColor});
        // Falls back to the circular_progress_title colour when the layout gives no textColor.
        // recycle must come after this read, because it returns the array to a shared pool.
        titlePaint.setColor(styledAttributes.getColor(0, getResources().getColor(R.color.circular_progress_title)));
        styledAttributes.recycle();
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    /**
     * Only the arc changes colour; the track keeps its resource colour.
     */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The base class stores the value; the invalidate is needed because the ring is painted in
        // onDraw, not by a progress drawable.
        super.setProgress(progress);
        invalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The same size is offered for both axes, so the view asks to be square, and resolveSize
        // lets an exact or smaller parent spec override it.
        int size = defaultSize + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // For example, a 96 px view with no padding and a 6 px stroke gets a radius of 48 - 3 =
        // 45, so the stroke spans 42 to 48 px from the centre and just meets the edge.
        float radius = Math.min(width, height) / 2f - strokeWidth / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // The track is drawn first so that the progress arc paints over it.
        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        int max = getMax();
        // The sweep is a fraction of a full turn: progress 15 of max 60 sweeps 90 degrees. A max
        // of 0 would divide by zero, so no arc is drawn in that case.
        float sweep = max > 0 ? 360f * getProgress() / max : 0;
        // -90 starts the arc at twelve o'clock, because Canvas angles run clockwise from three
        // o'clock.
        canvas.drawArc(arcBounds, -90, sweep, false, progressPaint);

        if (title != null) {
            // Centred vertically on the text's ascent and descent.
            float baseline = cy - (titlePaint.descent() + titlePaint.ascent()) / 2f;
            canvas.drawText(title, cx, baseline, titlePaint);
        }
    }
}
