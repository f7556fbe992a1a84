/*
 * Tests the physics layout under Robolectric by moving the main looper's fake clock. Each idle
 * runs the posted physics steps, which read that clock through SystemClock.uptimeMillis, so views
 * move as simulated time passes. Blocks are added as children and get bodies on the next layout
 * pass. They are observed through their translation and through contacts recorded by a test
 * listener. The static helpers are shared with MainActivityTest.
 */
package net.prisavel.dragcar2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhysicsTest {
    private MainActivity activity;
    private PhysicsRelativeLayout layout;
    private View car;
    private final List<String> contacts = new ArrayList<String>();

    /**
     * Advances the fake clock by millis and runs every message due in that time, including each 16
     * ms physics step.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void idleUntil(BooleanSupplier condition) {
        // Polls every 16 ms, one physics frame, for at most 300 frames (4.8 s), then asserts, so a
        // condition that is never met fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(16);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Adds a block at the top of the physics layout, as createBox does. */
    static SquareDraw drop(MainActivity activity, int id, int horizontalRule) {
        int width = activity.physicsRelativeLayout.getWidth();
        SquareDraw block = new SquareDraw(activity, Color.RED);
        // The block is a quarter of the layout width wide and a third of it high. Not being
        // bottom-aligned, it gets a dynamic body that falls.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 4, width / 3);
        params.addRule(horizontalRule);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        block.setId(id);
        // The body and its contact id come from the layout pass this addView requests, once the
        // block has a size.
        activity.physicsRelativeLayout.addView(block, params);
        return block;
    }

    static float fallIn500ms(MainActivity activity) {
        SquareDraw block = drop(activity, 5, RelativeLayout.ALIGN_PARENT_LEFT);
        idle(500);
        // Translation is the body's offset from the laid-out place, so this is the distance
        // fallen.
        return block.getTranslationY();
    }

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        layout = activity.findViewById(R.id.physics_layout);
        car = layout.findViewById(1);
        // Replaces any listener the layout's Physics had, so here contacts are only recorded as
        // strings.
        layout.getPhysics().setOnCollisionListener(new Physics.OnCollisionListener() {
            @Override
            public void onCollisionEntered(int viewIdA, int viewIdB) {
                // The ids are sorted because their order follows the contact's fixtures, so
                // "entered 1 5" matches either order.
                contacts.add("entered " + Math.min(viewIdA, viewIdB) + " " + Math.max(viewIdA, viewIdB));
            }

            @Override
            public void onCollisionExited(int viewIdA, int viewIdB) {
                contacts.add("exited " + Math.min(viewIdA, viewIdB) + " " + Math.max(viewIdA, viewIdB));
            }
        });
    }

    private void touch(int action, float x, float y, long eventTime) {
        layout.dispatchTouchEvent(MotionEvent.obtain(eventTime, eventTime, action, x, y, 0));
    }

    @Test
    public void blockFallsUnderTheGravitySet() {
        float fallAtDefault = fallIn500ms(activity);
        assertTrue(fallAtDefault > 50);
        layout.getPhysics().setGravityY(2 * 9.8f);
        // Distance from rest scales with gravity, so doubling it should double the fall, within
        // 20%.
        assertEquals(2 * fallAtDefault, fallIn500ms(activity), 0.2 * fallAtDefault);
    }

    @Test
    public void blockOnTheCarTouchesItAndLeavesIt() {
        drop(activity, 5, RelativeLayout.CENTER_HORIZONTAL);
        // A restitution of 0.5 makes the block bounce off the car, so an exit report follows the
        // entry.
        idleUntil(() -> contacts.contains("exited 1 5"));
        assertTrue(contacts.contains("entered 1 5"));
    }

    @Test
    public void blockThatMissesTheCarPassesTheBottomBody() {
        drop(activity, 5, RelativeLayout.ALIGN_PARENT_LEFT);
        idleUntil(() -> contacts.contains("exited 5 " + R.id.physics_layout_body_bottom));
        assertTrue(contacts.contains("entered 5 " + R.id.physics_layout_body_bottom));
        assertFalse(contacts.contains("entered 1 5"));
    }

    @Test
    public void carStaysPutAndFollowsTheFinger() {
        idle(1000);
        // The car is bottom-aligned, so its body is kinematic and gravity leaves it in place.
        assertEquals(0, car.getTranslationY(), 0.5);
        float x = car.getLeft() + car.getWidth() / 2f;
        float y = car.getTop() + car.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, time);
        touch(MotionEvent.ACTION_MOVE, x - 50, y, time + 50);
        // Each step sets the velocity that closes the gap to the finger in one 16 ms step. For
        // example, a 2 m gap gives 125 m/s.
        idle(100);
        touch(MotionEvent.ACTION_MOVE, x - 100, y, time + 100);
        idle(100);
        touch(MotionEvent.ACTION_UP, x - 100, y, time + 200);
        idle(500);
        // On release a kinematic body's velocity is set to zero, so the car stays where the finger
        // left it.
        assertEquals(-100, car.getTranslationX(), 2);
        assertEquals(0, car.getTranslationY(), 0.5);
    }

    @Test
    public void flungBlockKeepsTheFingersVelocity() {
        SquareDraw block = drop(activity, 5, RelativeLayout.ALIGN_PARENT_LEFT);
        idle(16);
        float x = block.getLeft() + block.getWidth() / 2f;
        // Adding the fall so far puts the touch on the block where it is now.
        float y = block.getTop() + block.getTranslationY() + block.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, time);
        touch(MotionEvent.ACTION_MOVE, x + 10, y, time + 10);
        touch(MotionEvent.ACTION_MOVE, x + 20, y, time + 20);
        // 10 px per 10 ms across the two moves.
        touch(MotionEvent.ACTION_UP, x + 20, y, time + 20);
        idle(100);
        // 1000 px a second to the right, kept after the release.
        assertEquals(100, block.getTranslationX(), 30);
    }
}
