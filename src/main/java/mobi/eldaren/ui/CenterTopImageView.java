package mobi.eldaren.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CenterTopImageView extends ImageView {

    public CenterTopImageView(Context context) {
        super(context);
        init();
    }

    public CenterTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenterTopImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // MATRIX scale type is required, otherwise the matrix set in setFrame is ignored.
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Without an image there is nothing to scale.
        if (this.getDrawable() == null) {
            return super.setFrame(l, t, r, b);
        }
        // Scale the image to the view's width, anchored at the top-left corner
        Matrix matrix = this.getImageMatrix();
        // Fits the image to the new frame's width (getWidth() is still the old one here), e.g. a
        // 540 px drawable in a 1080 px view gives scale 2.0.
        float scale = (float) (r - l) / (float) this.getDrawable().getIntrinsicWidth();
        // Pivot (0, 0) keeps the top-left corner fixed, so any extra height runs off the bottom.
        matrix.setScale(scale, scale, 0, 0);
        this.setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }

}
