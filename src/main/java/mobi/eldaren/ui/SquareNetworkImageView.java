/*
 * Fade-in network image view measured as a square. After the normal measure pass the height is
 * overwritten with the measured width, so a view 200 px wide is also 200 px tall.
 */
package mobi.eldaren.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SquareNetworkImageView extends FadeInNetworkImageView {
	public SquareNetworkImageView(Context context) {
		super(context);
	}

	public SquareNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
