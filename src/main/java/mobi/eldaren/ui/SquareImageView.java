/*
 * Image view whose height always equals its measured width, so a view measured 300 wide becomes
 * 300 by 300, whatever height the parent allowed.
 */
package mobi.eldaren.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The base pass runs first, so the width honours the parent's spec. The height is then
		// replaced with it.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
