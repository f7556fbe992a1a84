package net.prisavel.dragcar2d;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * The player's car: draws a {@link Square} of its colour over the middle of the car image that is
 * set as its background.
 */
public class MyCarDraw extends View {
    private final Square square;

    public MyCarDraw(Context context, int color) {
        super(context);
        square = new Square(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        square.setBounds(getWidth() / 4, getHeight() / 4, getWidth() * 3 / 4, getHeight() * 3 / 4);
        square.draw(canvas);
    }
}
