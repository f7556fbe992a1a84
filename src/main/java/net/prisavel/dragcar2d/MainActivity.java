/*
 * Runs a falling-block car game. Blocks are spawned on a timer into a physics layout, and
 * collision exits with the player's car or the bottom body change health, score, level and
 * gravity. Those values are kept in one SharedPreferences file, so every handler reads the current
 * values back instead of keeping fields. Order matters at start-up: onCreate builds the views and
 * the listener, then onResume shows a start dialog whose confirm begins the spawning chain.
 * Game-over and level-end dialogs stop spawning, and their confirm buttons restart it.
 */
package net.prisavel.dragcar2d;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Random;

/**
 * Single screen of the game; views, animations and the spawn timer live here, while persisted
 * progress lives in the preferences.
 */
public class MainActivity extends Activity {
	
	/**
	 * Period of the two falling-line animations: 1000f / 3 is about 333.33, and rounding gives 333
	 * ms per pass.
	 */
	public static final long TRANS_T = Math.round(1000f / 3);
	
	/**
	 * Main-thread handler that drives the createBox chain; it is created in onCreate, so onPause
	 * and the dialogs rely on onCreate having run.
	 */
	Handler handler;
	public static final float GG = 30;
	Animation _translateAnimation1, _translateAnimation2;
	PhysicsRelativeLayout physicsRelativeLayout;
	/**
	 * Delay in milliseconds before the first block after a confirm, and between later blocks.
	 */
	public static final long TIME_BETWEEN_BLOCKS = 2000;
	TextView textViewScore;
	TextView textViewLevel;
	/**
	 * Filled in onCreate in a fixed order; createBox indexes it with its random pick, so the order
	 * must not change.
	 */
	ArrayList<Integer> colorList = new ArrayList<Integer>();
	ProgressBar progressBarHealthLevel;
	/**
	 * Counts spawned blocks so their view ids stay distinct; it is never reset while the activity
	 * lives.
	 */
	int blockCount;
	
	/**
	 * Runnable which creates another fodder
	 */
	Runnable createBox = new Runnable() {
		// Each run builds one block, places it in one of three top positions and re-applies the
		// stored gravity before queuing the next run.
		public void run() {

			Random rnd = new Random();
			// nextInt(9) yields 0 to 8, and that one value picks the counter, the colour and the
			// drawable.
			int randSelection = rnd.nextInt(9);
			if (randSelection == 0)
				Blocks2DColors.redList++;
			if (randSelection == 1)
				Blocks2DColors.pinkList++;
			if (randSelection == 2)
				Blocks2DColors.deeppurpleList++;
			if (randSelection == 3)
				Blocks2DColors.blueList++;
			if (randSelection == 4)
				Blocks2DColors.greenList++;
			if (randSelection == 5)
				Blocks2DColors.limeList++;
			if (randSelection == 6)
				Blocks2DColors.yellowList++;
			if (randSelection == 7)
				Blocks2DColors.orangeList++;
			if (randSelection == 8)
				Blocks2DColors.brownList++;
			if (randSelection == 9)
				Blocks2DColors.blackList++;
			// The colour is passed to the block and also set as its background, though the
			// drawable set below then replaces that background.
			final SquareDraw squareDraw = new SquareDraw(MainActivity.this, colorList.get(randSelection));
			squareDraw.setBackgroundColor(colorList.get(randSelection));
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			// Blocks match the car's size: on a 1080-pixel-wide display each is 270 by 360 pixels.
			RelativeLayout.LayoutParams carParams = new RelativeLayout.LayoutParams(width / 4, width / 3);
			Random rndPlace = new Random();
			// A second random draw picks the horizontal placement, apart from the colour choice.
			int randPlaceInt = rndPlace.nextInt(3);
			if (randPlaceInt == 0) {
				carParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				carParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else if (randPlaceInt == 1) {
				carParams.addRule(RelativeLayout.ALIGN_LEFT);
				carParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else if (randPlaceInt == 2) {
				carParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			squareDraw.setLayoutParams(carParams);
			// The collision listener finds this view by its id, so each block gets its own, apart
			// from the car's 1 and the 6000 and 9000 markers.
			squareDraw.setId(10000 + blockCount);
			squareDraw.setBackgroundDrawable(getAppropriateDrawable(randSelection));
			physicsRelativeLayout.addView(squareDraw);
			// Gravity is read back from the preferences on every spawn, so a raise stored at level
			// end applies from the next block on; with nothing stored it is 9.8.
			SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0);
			float currentGravity = sharedPreferences.getFloat("CURRENT_GRAVITY_DRAGCAR2D", 9.8f);
			physicsRelativeLayout.getPhysics().setGravityY(currentGravity);
			blockCount++;
			// Reschedules itself every TIME_BETWEEN_BLOCKS ms, dropping any other pending run, so
			// that confirming two open dialogs leaves one chain. It is stopped in onPause and at
			// game over or level end, and the confirm of each dialog starts it again.
			handler.removeCallbacks(this);
			handler.postDelayed(this, TIME_BETWEEN_BLOCKS);
		}
	};

	/**
	 * Returns the width and height of the device display in pixels.
	 */
	public static Point getScreenDimensions(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		return new Point(width, height);
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @return An int value to represent Pixels equivalent to dp according to
	 *         device
	 */
	private int dpToPx(int dp) {
		// Scales dp by the display density and rounds: 16 dp at density 2.0 gives 32 px.
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0);
		// Each launch starts at score 0 and full health, while level and gravity are read back from
		// earlier runs.
		sharedPreferences.edit().putInt("MAIN_SCORE_DRAGCAR2D", 0).putInt("CAR_HEALTH_DRAGCAR2D", 10).apply();

		// The road view must cover the screen plus one extra tile, so that sliding it by half a
		// tile never shows a gap.
		final int screenHeight = getScreenDimensions(MainActivity.this).y;
		final int roadTileHeight = getResources().getDrawable(R.drawable.asphalt_road).getIntrinsicHeight();
		int animatedViewHeight;
		// Empty-bodied loop that rounds the screen height up to a whole number of tiles: with a
		// 1920 px screen and 500 px tiles it stops at 2000, and the next line adds one tile to
		// make 2500.
		for (animatedViewHeight = 0; animatedViewHeight < screenHeight; animatedViewHeight += roadTileHeight);
		animatedViewHeight += roadTileHeight;
		progressBarHealthLevel = findViewById(R.id.progressBarHealthLevel);
		// Progress is set before the max; the default max is 100, so 10 fits either way, and the
		// bar then reads full at 10 of 10.
		progressBarHealthLevel.setProgress(10);
		progressBarHealthLevel.setMax(10);
		Drawable draw = getResources().getDrawable(R.drawable.custom_progressbar);
		progressBarHealthLevel.setProgressDrawable(draw);
		ImageView animatedView = findViewById(R.id.imageview_r_1);
		ImageView animatedView2 = findViewById(R.id.imageview_r_2);
		textViewScore = findViewById(R.id.textViewScore);
		textViewScore.setTextColor(Color.YELLOW);
		textViewLevel = findViewById(R.id.textViewLevel);
		textViewLevel.setTextColor(Color.CYAN);
		// Only the first road view gets the computed height; the second keeps the height from its
		// layout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) animatedView.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) animatedView2.getLayoutParams();
		layoutParams.height = animatedViewHeight;
		animatedView.setLayoutParams(layoutParams);
		animatedView2.setLayoutParams(layoutParams2);

		// The two road views slide by half a tile in opposite ranges, so together they repeat
		// seamlessly while looping.
		Animation animation = new TranslateAnimation(0, 0, -roadTileHeight / 2, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		final float gravity = sharedPreferences.getFloat("CURRENT_GRAVITY_DRAGCAR2D", 9.8f);
		// Speed follows the stored gravity: 10000 / 9.8 gives a 1020 ms cycle, and higher gravity
		// gives shorter cycles. It is read once here, so a gravity raise changes the road speed
		// only when the activity is next created.
		animation.setDuration(getRoadAnimationConstant(gravity));
		animatedView.startAnimation(animation);
		Animation animation1 = new TranslateAnimation(0, 0, 0, roadTileHeight / 2);
		animation1.setInterpolator(new LinearInterpolator());
		animation1.setRepeatCount(Animation.INFINITE);
		animation1.setDuration(getRoadAnimationConstant(gravity));
		animatedView2.startAnimation(animation1);

		// These sizes come from the default display; the height sets how far the two line images
		// fall below.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		physicsRelativeLayout = findViewById(R.id.physics_layout);
		// Physics and fling are enabled on the layout before any body is added, so the car and the
		// blocks take part in the simulation.
		physicsRelativeLayout.getPhysics().enablePhysics();
		physicsRelativeLayout.getPhysics().enableFling();

		ImageView _image = findViewById(R.id.imageview1);
		// Moves the image from y 0 down to y = display height in absolute pixels, repeating
		// without end at a constant speed.
		_translateAnimation1 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, height);
		_translateAnimation1.setDuration(TRANS_T);
		_translateAnimation1.setRepeatCount(Animation.INFINITE);
		_translateAnimation1.setRepeatMode(0);
		_translateAnimation1.setInterpolator(new LinearInterpolator());
		_image.setAnimation(_translateAnimation1);
		ImageView _image2 = findViewById(R.id.imageview2);
		_translateAnimation2 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, height);
		_translateAnimation2.setDuration(TRANS_T);
		_translateAnimation2.setRepeatCount(Animation.INFINITE);
		_translateAnimation2.setRepeatMode(0);
		_translateAnimation2.setInterpolator(new LinearInterpolator());
		_image2.setAnimation(_translateAnimation2);
		int color1 = Color.parseColor("#B71C1C"); // Red
		int color2 = Color.parseColor("#880E4F"); // Pink
		int color3 = Color.parseColor("#311B92"); // DeepPurple
		int color4 = Color.parseColor("#0D47A1"); // blue
		int color5 = Color.parseColor("#1B5E20"); // green
		int color6 = Color.parseColor("#827717"); // lime
		int color7 = Color.parseColor("#FFEB3B"); // yellow
		int color8 = Color.parseColor("#E65100"); // orange
		int color9 = Color.parseColor("#3E2723"); // brown
		int color10 = Color.parseColor("#212121"); // black
		// List index 0 is red, through index 9 black, matching the 0 to 9 checks in createBox.
		colorList.add(color1);
		colorList.add(color2);
		colorList.add(color3);
		colorList.add(color4);
		colorList.add(color5);
		colorList.add(color6);
		colorList.add(color7);
		colorList.add(color8);
		colorList.add(color9);
		colorList.add(color10);
		
		
		handler = new Handler();

		// Ids used by the listener: 1 is the car, 10000 and up are fresh blocks, 6000 marks a
		// block that has hit the car and 9000 one that reached the bottom. Renaming a handled
		// block keeps a later exit of that same pair from counting twice.
		physicsRelativeLayout.getPhysics().setOnCollisionListener(new Physics.OnCollisionListener() {

			// Nothing happens when contact begins; damage and scoring run only when contact ends.
			@Override
			public void onCollisionEntered(final int viewIdA, final int viewIdB) {
				
			}

			@Override
			public void onCollisionExited(final int viewIdA, final int viewIdB) {
				// A pair can arrive in either order, so there are two branches for the car and two
				// for the bottom body, each searching the children for the block with the other
				// id.
				if (viewIdA == 1) {
					for (int i = 0; i < physicsRelativeLayout.getChildCount(); i++) {
						View nextChild = physicsRelativeLayout.getChildAt(i);
						if (nextChild instanceof SquareDraw && nextChild.getId() == viewIdB) {
							// Re-tagging to 6000 means this block no longer matches viewIdB in
							// later exits, so one block costs one health point.
							nextChild.setId(6000);
							// Shows a red "-1" at the right edge for 500 ms; the runnable also
							// refreshes the score text from the stored score.
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							TextView tv = new TextView(MainActivity.this);
							tv.setText("-1");
							tv.setTextColor(Color.RED);
							final TextView tvf = tv;
							physicsRelativeLayout.addView(tvf, layoutParams);
							physicsRelativeLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									physicsRelativeLayout.removeView(tvf);
									int currentScore = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0).getInt("MAIN_SCORE_DRAGCAR2D", 0);
									textViewScore.setText(Integer.toString(currentScore));
								}
							}, 500);
							// Health is read, and the value minus one is stored before the check.
							// Starting from 10, ten hits bring the stored value to 0, and the next
							// hit reads 0 and ends the game.
							SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0);
							int currentHealth = sharedPreferences.getInt("CAR_HEALTH_DRAGCAR2D", 10);
							sharedPreferences.edit().putInt("CAR_HEALTH_DRAGCAR2D", currentHealth - 1).apply();
							if (currentHealth == 0) {
								// Walks the children from the end so that removing a block does
								// not shift the indexes still to be visited.
								for (int j = physicsRelativeLayout.getChildCount() - 1; j >= 0; j--) {
									View nextChildToRemove = physicsRelativeLayout.getChildAt(j);
									if (nextChildToRemove instanceof SquareDraw) {
										physicsRelativeLayout.removeView(nextChildToRemove);
									}
								}
								// Stops the spawn chain before the dialog opens; the Replay button
								// is what starts it again.
								handler.removeCallbacks(createBox);
								new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE).setTitleText("Game Over!")
										.setContentText("Vehicle damaged!").setConfirmText("Replay")
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sDialog) {
												// Replay resets score to 0 and health to 10, writes
												// the level back unchanged and restarts spawning
												// after TIME_BETWEEN_BLOCKS.
												SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0);
												sharedPreferences.edit().putInt("MAIN_SCORE_DRAGCAR2D", 0).apply();
												int currentLevel = sharedPreferences.getInt("CURRENT_LEVEL_DRAGCAR2D", 0);
												sharedPreferences.edit().putInt("CURRENT_LEVEL_DRAGCAR2D", currentLevel).apply();
												sharedPreferences.edit().putInt("CAR_HEALTH_DRAGCAR2D", 10).apply();
												progressBarHealthLevel.setProgress(10);
												sDialog.dismissWithAnimation();
												handler.postDelayed(createBox, TIME_BETWEEN_BLOCKS);
											}
										}).show();
							}
							// The bar shows the new health, currentHealth - 1, which is the value
							// stored above.
							progressBarHealthLevel.setProgress(currentHealth - 1);
						}
					}
				}
				// Same handling as the branch above with the ids swapped, except that game over
				// here does not remove the blocks on screen.
				if (viewIdB == 1) {
					for (int i = 0; i < physicsRelativeLayout.getChildCount(); i++) {
						View nextChild = physicsRelativeLayout.getChildAt(i);
						if (nextChild instanceof SquareDraw && nextChild.getId() == viewIdA) {
							nextChild.setId(6000);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							TextView tv = new TextView(MainActivity.this);
							tv.setText("-1");
							tv.setTextColor(Color.RED);
							final TextView tvf = tv;
							physicsRelativeLayout.addView(tvf, layoutParams);
							physicsRelativeLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									physicsRelativeLayout.removeView(tvf);
									int currentScore = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0).getInt("MAIN_SCORE_DRAGCAR2D", 0);
									textViewScore.setText(Integer.toString(currentScore));
								}
							}, 500);
							SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0);
							int currentHealth = sharedPreferences.getInt("CAR_HEALTH_DRAGCAR2D", 10);
							sharedPreferences.edit().putInt("CAR_HEALTH_DRAGCAR2D", currentHealth - 1).apply();
							if (currentHealth == 0) {
								handler.removeCallbacks(createBox);
								new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE).setTitleText("Game Over!")
										.setContentText("Vehicle damaged!").setConfirmText("Replay")
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sDialog) {
												SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0);
												sharedPreferences.edit().putInt("MAIN_SCORE_DRAGCAR2D", 0).apply();
												int currentLevel = sharedPreferences.getInt("CURRENT_LEVEL_DRAGCAR2D", 0);
												sharedPreferences.edit().putInt("CURRENT_LEVEL_DRAGCAR2D", currentLevel).apply();
												sharedPreferences.edit().putInt("CAR_HEALTH_DRAGCAR2D", 10).apply();
												progressBarHealthLevel.setProgress(10);
												sDialog.dismissWithAnimation();
												handler.postDelayed(createBox, TIME_BETWEEN_BLOCKS);
											}

										}).show();
							}
							progressBarHealthLevel.setProgress(currentHealth - 1);
						}
					}
				}
				// A block leaving contact with the bottom body scores one point and is re-tagged
				// 9000 so it scores only once.
				if (viewIdA == R.id.physics_layout_body_bottom) {

					for (int i = 0; i < physicsRelativeLayout.getChildCount(); i++) {
						View nextChild = physicsRelativeLayout.getChildAt(i);
						if (nextChild instanceof SquareDraw && nextChild.getId() == viewIdB) {
							nextChild.setId(9000);
							final SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0);
							// The stored score goes up by one; currentScore keeps the old value,
							// and the level check below uses currentScore + 1.
							int currentScore = sharedPreferences.getInt("MAIN_SCORE_DRAGCAR2D", 0);
							sharedPreferences.edit().putInt("MAIN_SCORE_DRAGCAR2D", currentScore + 1).apply();
							int currentLevel = sharedPreferences.getInt("CURRENT_LEVEL_DRAGCAR2D", 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							TextView tv = new TextView(MainActivity.this);
							tv.setText("+1");
							tv.setTextColor(Color.YELLOW);
							final TextView tvf = tv;
							physicsRelativeLayout.addView(tvf, layoutParams);
							physicsRelativeLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									physicsRelativeLayout.removeView(tvf);
									int currentScore = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0).getInt("MAIN_SCORE_DRAGCAR2D", 0);
									textViewScore.setText(Integer.toString(currentScore));
								}
							}, 500);

							// The level ends only when the new score equals exactly 25, as when
							// the 25th block since the last reset scores.
							if (currentScore + 1 == 25) {
								float currentGravity = sharedPreferences.getFloat("CURRENT_GRAVITY_DRAGCAR2D", 9.8f);
								// Gravity goes up by 5 each level: from 9.8 to 14.8, then 19.8.
								// The new value is stored, applied to the physics at once and used
								// to shorten the falling-line period, which is 10000 / 14.8, or
								// 676 ms, after the first level.
								sharedPreferences.edit().putFloat("CURRENT_GRAVITY_DRAGCAR2D", 5.0f + currentGravity).apply();
								if (_translateAnimation1 != null) {
									_translateAnimation1.setDuration(getRoadAnimationConstant(5.0f + currentGravity));
								}
								if (_translateAnimation2 != null) {
									_translateAnimation2.setDuration(getRoadAnimationConstant(5.0f + currentGravity));
								}
								physicsRelativeLayout.getPhysics().setGravityY((5.0f + currentGravity));
								// The level is raised before the dialog opens, so the dialog shows
								// the old level as done and old + 1 as next.
								sharedPreferences.edit().putInt("CURRENT_LEVEL_DRAGCAR2D", currentLevel + 1).apply();
								
								handler.removeCallbacks(createBox);
								new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE).setTitleText("Level completed!")
										.setContentText("Successfully completed level " + Integer.toString(currentLevel) + "!")
										.setConfirmText("Play level " + Integer.toString(currentLevel + 1))
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sDialog) {
												// Confirm resets score and health, shows the level
												// that was just stored, and restarts the spawn
												// chain.
												SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0);
												sharedPreferences.edit().putInt("MAIN_SCORE_DRAGCAR2D", 0).apply();
												int currentLevel = sharedPreferences.getInt("CURRENT_LEVEL_DRAGCAR2D", 0);
												textViewLevel.setText(Integer.toString(currentLevel));
												sharedPreferences.edit().putInt("CURRENT_LEVEL_DRAGCAR2D", currentLevel).apply();
												sharedPreferences.edit().putInt("CAR_HEALTH_DRAGCAR2D", 10).apply();
												progressBarHealthLevel.setProgress(10);
												sDialog.dismissWithAnimation();
												handler.postDelayed(createBox, TIME_BETWEEN_BLOCKS);
											}
										}).show();
							}
						}
					}
				}
				// Mirror of the branch above for pairs that report the block as viewIdA.
				if (viewIdB == R.id.physics_layout_body_bottom) {

					for (int i = 0; i < physicsRelativeLayout.getChildCount(); i++) {
						View nextChild = physicsRelativeLayout.getChildAt(i);
						if (nextChild instanceof SquareDraw && nextChild.getId() == viewIdA) {
							nextChild.setId(9000);
							SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0);
							int currentScore = sharedPreferences.getInt("MAIN_SCORE_DRAGCAR2D", 0);
							sharedPreferences.edit().putInt("MAIN_SCORE_DRAGCAR2D", currentScore + 1).apply();
							int currentLevel = sharedPreferences.getInt("CURRENT_LEVEL_DRAGCAR2D", 0);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							TextView tv = new TextView(MainActivity.this);
							tv.setText("+1");
							tv.setTextColor(Color.YELLOW);
							final TextView tvf = tv;
							physicsRelativeLayout.addView(tvf, layoutParams);
							physicsRelativeLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									physicsRelativeLayout.removeView(tvf);
									int currentScore = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0).getInt("MAIN_SCORE_DRAGCAR2D", 0);
									textViewScore.setText(Integer.toString(currentScore));
								}
							}, 500);

							if (currentScore + 1 == 25) {
								float currentGravity = sharedPreferences.getFloat("CURRENT_GRAVITY_DRAGCAR2D", 9.8f);
								sharedPreferences.edit().putFloat("CURRENT_GRAVITY_DRAGCAR2D", 5.0f + currentGravity).apply();
								if (_translateAnimation1 != null) {
									_translateAnimation1.setDuration(getRoadAnimationConstant(5.0f + currentGravity));
								}
								if (_translateAnimation2 != null) {
									_translateAnimation2.setDuration(getRoadAnimationConstant(5.0f + currentGravity));
								}
								physicsRelativeLayout.getPhysics().setGravityY((5.0f + currentGravity));
								sharedPreferences.edit().putInt("CURRENT_LEVEL_DRAGCAR2D", currentLevel + 1).apply();
								
								handler.removeCallbacks(createBox);
								new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE).setTitleText("Level completed!")
										.setContentText("Successfully completed level " + Integer.toString(currentLevel) + "!")
										.setConfirmText("Play level " + Integer.toString(currentLevel + 1))
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sDialog) {
												SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0);
												sharedPreferences.edit().putInt("MAIN_SCORE_DRAGCAR2D", 0).apply();
												int currentLevel = sharedPreferences.getInt("CURRENT_LEVEL_DRAGCAR2D", 0);
												textViewLevel.setText(Integer.toString(currentLevel));
												sharedPreferences.edit().putInt("CURRENT_LEVEL_DRAGCAR2D", currentLevel).apply();
												sharedPreferences.edit().putInt("CAR_HEALTH_DRAGCAR2D", 10).apply();
												progressBarHealthLevel.setProgress(10);
												sDialog.dismissWithAnimation();
												handler.postDelayed(createBox, TIME_BETWEEN_BLOCKS);
											}

										}).show();
							}
						}
					}
				}
			}
		});
		// The player's car is built last, with the same size rule as the blocks, centred at the
		// bottom.
		final MyCarDraw squareDraw = new MyCarDraw(MainActivity.this, colorList.get(1));
		squareDraw.setBackgroundColor(colorList.get(1));
		RelativeLayout.LayoutParams carParams = new RelativeLayout.LayoutParams(width / 4, width / 3);
		carParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		carParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		squareDraw.setLayoutParams(carParams);
		// Id 1 is the value the collision listener checks to tell a hit on the car.
		squareDraw.setId(1);
		// This drawable replaces the colour background set above.
		squareDraw.setBackgroundDrawable(getResources().getDrawable(R.drawable.car1_r));
		physicsRelativeLayout.addView(squareDraw);
	}

	/**
	 * Unregisters the runnable so that we will not create another fodder,
	 * because we are leaving the activity.
	 */
	@Override
	protected void onPause() {
		// Spawning stops whenever the activity leaves the foreground; onResume asks the player to
		// confirm again before it restarts.
		super.onPause();
		handler.removeCallbacks(createBox);
	}

	/**
	 * Shows the level dialog, which registers {@link #createBox} runnable when
	 * confirmed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A stored level of 0 (nothing saved yet) is shown as level 1 in the title only.
		int currentLevel = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0).getInt("CURRENT_LEVEL_DRAGCAR2D", 0);
		if (currentLevel == 0) {
			currentLevel = 1;
		}
		new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE).setTitleText("Level " + currentLevel)
				.setContentText("Score 25 to move to next level!").setConfirmText("Start")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						// Confirm clears the score, shows the stored level as it is (which can be
						// 0), and starts the first block after TIME_BETWEEN_BLOCKS.
						SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_DRAGCAR2D", 0);
						sharedPreferences.edit().putInt("MAIN_SCORE_DRAGCAR2D", 0).apply();
						int currentLevel = sharedPreferences.getInt("CURRENT_LEVEL_DRAGCAR2D", 0);
						textViewLevel.setText(Integer.toString(currentLevel));
						sharedPreferences.edit().putInt("CURRENT_LEVEL_DRAGCAR2D", currentLevel).apply();
						sDialog.dismissWithAnimation();
						handler.postDelayed(createBox, TIME_BETWEEN_BLOCKS);
					}
				}).show();
	}

	/**
	 * Turns gravity into an animation period in ms as 10000 / gravity, so stronger gravity gives a
	 * faster animation: 9.8 gives 1020 and 19.8 gives 505.
	 */
	private long getRoadAnimationConstant(float gravity) {

		return Math.round(10000 / gravity);
	}

	/**
	 * Called by createBox with its colour pick, so the block's image tracks the same index as its
	 * colour.
	 */
	private Drawable getAppropriateDrawable(final int selectedColor) {
		// Colours 1 to 9 map to car1 to car9. Any other value, including 0, falls back to car1.
		return selectedColor == 1
				? getResources().getDrawable(R.drawable.car1)
				: selectedColor == 2
						? getResources().getDrawable(R.drawable.car2)
						: selectedColor == 3
								? getResources().getDrawable(R.drawable.car3)
								: selectedColor == 4
										? getResources().getDrawable(R.drawable.car4)
										: selectedColor == 5
												? getResources().getDrawable(R.drawable.car5)
												: selectedColor == 6
														? getResources().getDrawable(R.drawable.car6)
														: selectedColor == 7
																? getResources().getDrawable(R.drawable.car7)
																: selectedColor == 8
																		? getResources().getDrawable(R.drawable.car8)
																		: selectedColor == 9
																				? getResources().getDrawable(R.drawable.car9)
																				: getResources().getDrawable(R.drawable.car1);
	}
}
