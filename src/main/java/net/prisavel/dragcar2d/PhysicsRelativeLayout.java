/*
 * Lets a RelativeLayout's children be moved by a physics world. Layout passes give the children
 * bodies at their laid-out places, removing a child destroys its body, and touches on the layout
 * go to dragging and flinging.
 */
package net.prisavel.dragcar2d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children are moved by {@link Physics}.
 */
public class PhysicsRelativeLayout extends RelativeLayout {
    /**
     * Built in a field initializer, after the View constructor, so Physics can already read the
     * display density.
     */
    private final Physics physics = new Physics(this);

    public PhysicsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Physics getPhysics() {
        return physics;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after super, so every child has its final position when its body is made.
        physics.onLayout();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        physics.onViewRemoved(child);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false unless fling is enabled and the touch starts on a child.
        return physics.onTouchEvent(event);
    }
}
