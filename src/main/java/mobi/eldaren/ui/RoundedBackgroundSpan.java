/*
 * Replacement span that draws its text over a rounded rectangle in the app's mention background
 * color. It reserves exactly the text's measured width, so the text keeps its place in the line.
 */
package mobi.eldaren.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;

public class RoundedBackgroundSpan extends ReplacementSpan {

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end,
                     Paint.FontMetricsInt fm) {

    // The measured width is rounded to whole pixels. fm is left untouched, so the line height
    // stays that of the font.
    return Math.round(measureText(paint, text, start,
            end));
  }

  @Override
  public void draw(Canvas canvas, CharSequence text,
                   int start, int end,
                   float x, int top, int y, int bottom, Paint paint) {

    // The background spans the measured width and the full line height from top to bottom.
    final RectF rect = new RectF(x, top, x +
            measureText(paint, text, start, end),
            bottom);

    Paint bPaint = new Paint();
    bPaint.setColor(TerenApp.getAppContext().
            getResources().
            getColor(R.color.gen_mentions_bgcolor));
    // Corners use a 3 px radius. A new Paint is made on every draw.
    canvas.drawRoundRect(rect, 3, 3, bPaint);

    canvas.drawText(text, start, end,
            x, y, paint);
  }

  private float measureText(Paint paint,
                            CharSequence text,
                            int start, int end) {

    return paint.measureText(text,
            start, end);
  }
}
