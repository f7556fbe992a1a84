package net.prisavel.dragcar2d;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The jbox2d world behind a {@link PhysicsRelativeLayout}. Each child of the layout becomes a box
 * body of its size where the layout placed it, and the view follows its body. A child aligned to
 * the parent's bottom is anchored: it does not fall and moves only when dragged. A sensor along the
 * layout's bottom edge carries the id {@code R.id.physics_layout_body_bottom}.
 */
public class Physics {

    public interface OnCollisionListener {
        void onCollisionEntered(int viewIdA, int viewIdB);

        void onCollisionExited(int viewIdA, int viewIdB);
    }

    private static final int FRAME_MS = 16;

    private final ViewGroup viewGroup;
    private final World world = new World(new Vec2(0, 9.8f));
    private final float pixelsPerMeter;
    private final Map<View, Body> bodies = new HashMap<View, Body>();
    // Contacts that began (1) or ended (0) in the step in progress, as {began, idA, idB}. They are
    // reported after the step, so that the listener may add and remove views.
    private final ArrayList<int[]> contacts = new ArrayList<int[]>();
    private OnCollisionListener onCollisionListener;
    private boolean flingEnabled;
    private Body bottom;
    private Body dragged;
    private final Vec2 dragTarget = new Vec2();
    private final Vec2 grabOffset = new Vec2();
    private final VelocityTracker velocityTracker = VelocityTracker.obtain();
    private long lastStep;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Steps the world in fixed steps through the time that has passed, so that a late frame
            // does not slow the fall; a frame makes up at most three steps.
            long now = SystemClock.uptimeMillis();
            for (lastStep = Math.max(lastStep, now - 3 * FRAME_MS); lastStep + FRAME_MS <= now; lastStep += FRAME_MS) {
                if (dragged != null) {
                    dragged.setLinearVelocity(dragTarget.sub(dragged.getPosition()).mulLocal(1000f / FRAME_MS));
                }
                world.step(FRAME_MS / 1000f, 8, 3);
            }
            for (Map.Entry<View, Body> entry : bodies.entrySet()) {
                View view = entry.getKey();
                Vec2 position = entry.getValue().getPosition();
                view.setTranslationX(position.x * pixelsPerMeter - view.getLeft() - view.getWidth() / 2f);
                view.setTranslationY(position.y * pixelsPerMeter - view.getTop() - view.getHeight() / 2f);
                view.setRotation((float) Math.toDegrees(entry.getValue().getAngle()));
            }
            ArrayList<int[]> stepContacts = new ArrayList<int[]>(contacts);
            contacts.clear();
            for (int i = 0; onCollisionListener != null && i < stepContacts.size(); i++) {
                int[] contact = stepContacts.get(i);
                if (contact[0] == 1) {
                    onCollisionListener.onCollisionEntered(contact[1], contact[2]);
                } else {
                    onCollisionListener.onCollisionExited(contact[1], contact[2]);
                }
            }
            viewGroup.postDelayed(this, FRAME_MS);
        }
    };

    public Physics(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        pixelsPerMeter = 50 * viewGroup.getResources().getDisplayMetrics().density;
        world.setAllowSleep(false);
        world.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {
                report(contact, true);
            }

            @Override
            public void endContact(Contact contact) {
                report(contact, false);
            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) { }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) { }
        });
    }

    private void report(Contact contact, boolean began) {
        // Contacts dropped when a removed view's body is destroyed, outside a step, are not told.
        if (world.isLocked()) {
            contacts.add(new int[]{began ? 1 : 0, (Integer) contact.getFixtureA().getUserData(),
                    (Integer) contact.getFixtureB().getUserData()});
        }
    }

    public void enablePhysics() {
        lastStep = SystemClock.uptimeMillis();
        viewGroup.postDelayed(step, FRAME_MS);
    }

    public void enableFling() {
        flingEnabled = true;
    }

    public void setGravityY(float gravityY) {
        world.setGravity(new Vec2(0, gravityY));
    }

    public void setOnCollisionListener(OnCollisionListener onCollisionListener) {
        this.onCollisionListener = onCollisionListener;
    }

    /**
     * Gives each laid-out child that has none a body, and the layout its bottom sensor.
     */
    void onLayout() {
        if (bottom == null && viewGroup.getWidth() > 0) {
            bottom = createBody(BodyType.STATIC, viewGroup.getWidth() / 2f, viewGroup.getHeight(),
                    viewGroup.getWidth(), 2, R.id.physics_layout_body_bottom);
            bottom.getFixtureList().setSensor(true);
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (!bodies.containsKey(child) && child.getWidth() > 0 && child.getHeight() > 0) {
                boolean anchored = ((RelativeLayout.LayoutParams) child.getLayoutParams())
                        .getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0;
                bodies.put(child, createBody(anchored ? BodyType.KINEMATIC : BodyType.DYNAMIC,
                        child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f,
                        child.getWidth(), child.getHeight(), child.getId()));
            }
        }
    }

    private Body createBody(BodyType type, float centerX, float centerY, float width, float height, int id) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = type;
        bodyDef.position.set(centerX / pixelsPerMeter, centerY / pixelsPerMeter);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(width / 2 / pixelsPerMeter, height / 2 / pixelsPerMeter);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1;
        fixtureDef.friction = 0.3f;
        // Blocks bounce, so one that lands on the car leaves it again.
        fixtureDef.restitution = 0.5f;
        fixtureDef.userData = id;
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef);
        return body;
    }

    void onViewRemoved(View child) {
        Body body = bodies.remove(child);
        if (body != null) {
            if (body == dragged) {
                dragged = null;
            }
            world.destroyBody(body);
        }
    }

    /**
     * A finger that goes down on a child drags its body; on release a falling one keeps the
     * finger's velocity and an anchored one stops.
     */
    boolean onTouchEvent(MotionEvent event) {
        if (!flingEnabled) {
            return false;
        }
        Vec2 finger = new Vec2(event.getX() / pixelsPerMeter, event.getY() / pixelsPerMeter);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect hit = new Rect();
            for (int i = viewGroup.getChildCount() - 1; i >= 0 && dragged == null; i--) {
                viewGroup.getChildAt(i).getHitRect(hit);
                if (hit.contains((int) event.getX(), (int) event.getY())) {
                    dragged = bodies.get(viewGroup.getChildAt(i));
                }
            }
            if (dragged == null) {
                return false;
            }
            grabOffset.set(finger.sub(dragged.getPosition()));
            velocityTracker.clear();
        } else if (dragged == null) {
            return false;
        }
        velocityTracker.addMovement(event);
        dragTarget.set(finger.sub(grabOffset));
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            velocityTracker.computeCurrentVelocity(1000);
            dragged.setLinearVelocity(dragged.getType() == BodyType.DYNAMIC
                    ? new Vec2(velocityTracker.getXVelocity() / pixelsPerMeter,
                            velocityTracker.getYVelocity() / pixelsPerMeter)
                    : new Vec2());
            dragged = null;
        }
        return true;
    }
}
