package net.prisavel.dragcar2d;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class Square extends Drawable {
    private final Paint mPaint;
    private final RectF mRect;

    int paintInt;

    /**
     * The color is kept as an ARGB int and applied to the Paint each time the shape is drawn.
     */
    public Square(int color) {
        paintInt = color;
        mPaint = new Paint();
        mRect = new RectF();
    }

    /**
     * Paints one solid, filled rectangle in paintInt, and ignores alpha and color-filter requests.
     */
    @Override
    public void draw(Canvas canvas) {
        mPaint.setColor(paintInt);
        mPaint.setStrokeWidth(2f);
        mPaint.setStyle(Paint.Style.FILL);
        mRect.left = 15f;
        mRect.top = 50f;
        mRect.right = 55f;
        mRect.bottom = 75f;
        // Only getBounds() decides what is filled. If the caller never set bounds they are empty,
        // and nothing appears.
        canvas.drawRect(getBounds(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) { }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
