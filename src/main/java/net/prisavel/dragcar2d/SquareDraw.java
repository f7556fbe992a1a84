package net.prisavel.dragcar2d;

import android.content.Context;

/**
 * A falling block. It is drawn like the player's car, and the collision listener tells it from the
 * car by this class.
 */
public class SquareDraw extends MyCarDraw {

    public SquareDraw(Context context, int color) {
        super(context, color);
    }
}
