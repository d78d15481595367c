/*
 * Wraps another drawable and clips its drawing to a circle whose diameter is fixed at
 * construction. Alpha, color filter and opacity pass straight to the wrapped drawable.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class CircleClipDrawable extends Drawable {
    public final Drawable wrapped;
    public final Path clipPath;
    private float centerX;
    private float centerY;

    public CircleClipDrawable(Drawable wrapped, float diameter) {
        super();
        this.wrapped = wrapped;
        Path path = new Path();
        // The circle is built around the origin and only reaches the drawable's center when bounds
        // are set.
        path.addCircle(0.0F, 0.0F, diameter / 2.0F, Path.Direction.CW);
        this.clipPath = path;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.wrapped.setAlpha(alpha);
    }

    @Override
    public final void draw(Canvas canvas) {
        // Clipping before delegating confines the wrapped drawing to the circle.
        int saveCount = canvas.save();
        canvas.clipPath(this.clipPath);
        this.wrapped.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public final int getOpacity() {
        return this.wrapped.getOpacity();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.wrapped.setColorFilter(colorFilter);
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.wrapped.setBounds(bounds);
        // Bounds of 0,0,40,40 with a diameter of 40 center the radius-20 circle at 20,20.
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        this.clipPath.offset(centerX - this.centerX, centerY - this.centerY);
        this.centerX = centerX;
        this.centerY = centerY;
    }
}
