/*
 * Drives MainActivity under Robolectric and checks the game through what the player sees and what
 * is stored. This covers the level dialog, the health bar, the score and level labels, the blocks
 * in the physics layout and the game's shared preferences. Blocks come either from the activity's
 * own spawning after Start or straight from PhysicsTest.drop. The main looper is idled until the
 * physics steps bring about a hit, a score or a dialog.
 */
package net.prisavel.dragcar2d;

import static net.prisavel.dragcar2d.PhysicsTest.drop;
import static net.prisavel.dragcar2d.PhysicsTest.fallIn500ms;
import static net.prisavel.dragcar2d.PhysicsTest.idle;
import static net.prisavel.dragcar2d.PhysicsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.R.id;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is the same preferences file the game writes. Tests read it back and also seed it with
     * the state they need before acting.
     */
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences(SharedPreferencesApp.PREFERENCES_DRAGCAR2D, 0);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ProgressBar healthBar;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so the level dialog is
        // already open when each test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        healthBar = activity.findViewById(R.id.progressBarHealthLevel);
    }

    private static String dialogText(int viewId) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(viewId)).getText().toString();
    }

    /**
     * The button id comes from the SweetAlert library's resources, not the app's.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(id.confirm_button).performClick();
    }

    private int blocks() {
        int blocks = 0;
        for (int i = 0; i < activity.physicsRelativeLayout.getChildCount(); i++) {
            // Counts only blocks: the car is a MyCarDraw, which is not a SquareDraw, and the +1
            // and -1 labels are TextViews.
            blocks += activity.physicsRelativeLayout.getChildAt(i) instanceof SquareDraw ? 1 : 0;
        }
        return blocks;
    }

    private boolean labelShows(String text) {
        for (int i = 0; i < activity.physicsRelativeLayout.getChildCount(); i++) {
            View child = activity.physicsRelativeLayout.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    private int stored(String key) {
        // A default of -100 tells a missing key apart from a stored 0.
        return preferences.getInt(key, -100);
    }

    @Test
    public void launchOpensTheGameAtLevelOne() {
        assertEquals("Level 1", dialogText(id.title_text));
        assertEquals("Score 25 to move to next level!", dialogText(id.content_text));
        assertEquals(10, healthBar.getProgress());
        assertEquals(10, healthBar.getMax());
        View car = activity.physicsRelativeLayout.findViewById(1);
        assertTrue(car instanceof MyCarDraw);
        assertEquals(activity.physicsRelativeLayout, car.getParent());
        assertEquals(Color.YELLOW, activity.textViewScore.getCurrentTextColor());
        assertEquals(1020, activity.findViewById(R.id.imageview_r_1).getAnimation().getDuration());
        assertEquals(0, stored(SharedPreferencesApp.MAIN_SCORE_DRAGCAR2D));
    }

    private static int spawnedByColour() {
        // The per-colour counters are static and can carry over between tests, so the test
        // compares the sum before and after spawning rather than its value.
        return Blocks2DColors.redList + Blocks2DColors.pinkList + Blocks2DColors.deeppurpleList
                + Blocks2DColors.blueList + Blocks2DColors.greenList + Blocks2DColors.limeList
                + Blocks2DColors.yellowList + Blocks2DColors.orangeList + Blocks2DColors.brownList;
    }

    @Test
    public void startSpawnsABlockEveryTimeBetweenBlocks() {
        int spawned = spawnedByColour();
        confirm();
        // The level label reads 0 here, while the dialog said Level 1.
        assertEquals("0", activity.textViewLevel.getText().toString());
        idle(MainActivity.TIME_BETWEEN_BLOCKS);
        assertEquals(1, blocks());
        idle(MainActivity.TIME_BETWEEN_BLOCKS);
        assertEquals(2, blocks());
        assertEquals(spawned + 2, spawnedByColour());
        // A block of colour 1 does not take the car's id 1.
        for (int pink = Blocks2DColors.pinkList; Blocks2DColors.pinkList == pink; ) {
            // Idles one spawn interval at a time until the pink counter moves.
            idle(MainActivity.TIME_BETWEEN_BLOCKS);
        }
        int withCarId = 0;
        for (int i = 0; i < activity.physicsRelativeLayout.getChildCount(); i++) {
            withCarId += activity.physicsRelativeLayout.getChildAt(i).getId() == 1 ? 1 : 0;
        }
        assertEquals(1, withCarId);
    }

    @Test
    public void blockOnTheCarCostsOneHealth() {
        // Centred so it lands on the car, without pressing Start; only the hit matters here.
        SquareDraw block = drop(activity, 3, RelativeLayout.CENTER_HORIZONTAL);
        idleUntil(() -> stored(SharedPreferencesApp.CAR_HEALTH_DRAGCAR2D) == 9);
        assertEquals(9, healthBar.getProgress());
        // The game gives a block id 6000 once it has hit the car.
        assertEquals(6000, block.getId());
        assertTrue(labelShows("-1"));
        idle(500);
        assertFalse(labelShows("-1"));
    }

    @Test
    public void hitAtNoHealthEndsTheGameAndReplayStartsAgain() {
        confirm();
        preferences.edit().putInt(SharedPreferencesApp.CAR_HEALTH_DRAGCAR2D, 0).apply();
        // The two side blocks miss the car, so the zero count after Game Over shows that every
        // block is cleared, not just the one that hit.
        drop(activity, 4, RelativeLayout.ALIGN_PARENT_LEFT);
        drop(activity, 5, RelativeLayout.ALIGN_PARENT_RIGHT);
        drop(activity, 3, RelativeLayout.CENTER_HORIZONTAL);
        idleUntil(() -> dialogText(id.title_text).equals("Game Over!"));
        assertEquals("Vehicle damaged!", dialogText(id.content_text));
        assertEquals(0, blocks());
        // Two full intervals with the Game Over dialog open bring no new block.
        idle(2 * MainActivity.TIME_BETWEEN_BLOCKS);
        assertEquals(0, blocks());
        confirm();
        // Replay restores full health, 10, both in preferences and on the bar.
        assertEquals(10, stored(SharedPreferencesApp.CAR_HEALTH_DRAGCAR2D));
        assertEquals(10, healthBar.getProgress());
        idle(MainActivity.TIME_BETWEEN_BLOCKS);
        assertEquals(1, blocks());
    }

    @Test
    public void blockPastTheCarScores() {
        SquareDraw block = drop(activity, 3, RelativeLayout.ALIGN_PARENT_LEFT);
        idleUntil(() -> stored(SharedPreferencesApp.MAIN_SCORE_DRAGCAR2D) == 1);
        // The game gives a block that reaches the bottom id 9000.
        assertEquals(9000, block.getId());
        assertTrue(labelShows("+1"));
        idle(500);
        assertEquals("1", activity.textViewScore.getText().toString());
    }

    @Test
    public void twentyFifthPointCompletesTheLevel() {
        // Seeded at 24, so the block that fallIn500ms drops scores the 25th point while it
        // measures the fall at the default gravity.
        preferences.edit().putInt(SharedPreferencesApp.MAIN_SCORE_DRAGCAR2D, 24).apply();
        float fallAtDefault = fallIn500ms(activity);
        idleUntil(() -> dialogText(id.title_text).equals("Level completed!"));
        assertEquals("Successfully completed level 0!", dialogText(id.content_text));
        assertEquals("Play level 1", dialogText(id.confirm_button));
        // Completing the level stores a gravity of 14.8, up from 9.8.
        assertEquals(14.8f, preferences.getFloat(SharedPreferencesApp.CURRENT_GRAVITY_DRAGCAR2D, 0), 0.001);
        assertEquals(1, stored(SharedPreferencesApp.CURRENT_LEVEL_DRAGCAR2D));
        assertEquals(676, activity.findViewById(R.id.imageview1).getAnimation().getDuration());
        // Distance fallen from rest grows with gravity, so at 14.8 a block should fall about 14.8
        // / 9.8 ≈ 1.51 times as far in 500 ms, within 10%.
        assertEquals(fallAtDefault * 14.8f / 9.8f, fallIn500ms(activity), 0.1 * fallAtDefault);
        confirm();
        // The level label, health and score change only once the dialog is confirmed.
        assertEquals("1", activity.textViewLevel.getText().toString());
        assertEquals(10, stored(SharedPreferencesApp.CAR_HEALTH_DRAGCAR2D));
        assertEquals(0, stored(SharedPreferencesApp.MAIN_SCORE_DRAGCAR2D));
    }

    @Test
    public void pauseStopsSpawningAndResumeShowsTheLevelDialog() {
        Dialog first = ShadowDialog.getLatestDialog();
        confirm();
        controller.pause();
        idle(2 * MainActivity.TIME_BETWEEN_BLOCKS);
        assertEquals(0, blocks());
        controller.resume();
        Dialog second = ShadowDialog.getLatestDialog();
        // Resuming opens a new level dialog rather than showing the first one again.
        assertNotSame(first, second);
        assertEquals("Level 1", dialogText(id.title_text));
        // Resumed again while that dialog is open: confirming both starts spawning once.
        controller.pause();
        controller.resume();
        // confirm() clicks the dialog opened by the latest resume; the next line clicks the
        // earlier one.
        confirm();
        second.findViewById(id.confirm_button).performClick();
        idle(MainActivity.TIME_BETWEEN_BLOCKS);
        // Only one block after one interval, so the two confirms did not start two spawn timers.
        assertEquals(1, blocks());
    }

    @Test
    public void newLaunchCarriesLevelAndGravityOver() {
        preferences.edit().putInt(SharedPreferencesApp.CURRENT_LEVEL_DRAGCAR2D, 2)
                .putFloat(SharedPreferencesApp.CURRENT_GRAVITY_DRAGCAR2D, 14.8f)
                .putInt(SharedPreferencesApp.MAIN_SCORE_DRAGCAR2D, 7)
                .putInt(SharedPreferencesApp.CAR_HEALTH_DRAGCAR2D, 3).apply();
        // A fresh launch over the seeded preferences keeps the level and gravity but starts score
        // and health over.
        launch();
        assertEquals("Level 2", dialogText(id.title_text));
        assertEquals(0, stored(SharedPreferencesApp.MAIN_SCORE_DRAGCAR2D));
        assertEquals(10, stored(SharedPreferencesApp.CAR_HEALTH_DRAGCAR2D));
        // 676 ms, the same as after the level-up in twentyFifthPointCompletesTheLevel, so the
        // duration follows the stored gravity.
        assertEquals(676, activity.findViewById(R.id.imageview_r_1).getAnimation().getDuration());
    }
}
