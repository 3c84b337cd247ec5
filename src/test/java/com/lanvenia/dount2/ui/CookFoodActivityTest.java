/*
 * Drives the cook screen through Robolectric as a user would: it launches the app's launcher
 * activity, taps categories and grid cells, sends raw touches to the window, and reads back layout
 * params, tags, drawable resource ids and drawn pixels. Native graphics mode makes view.draw
 * produce real pixels, which the glow, flip and snapshot checks rely on. After every action the
 * main looper is idled for a set time, so posted layouts, animations and delayed hides run before
 * anything is asserted. Music sources are faked with a 2000 ms duration, and the ad stub's counter
 * is read around the launch.
 */
package com.lanvenia.dount2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.ironsource.mobilcore.MobileCore;
import com.lanvenia.dount2.CupcakeApp;
import com.lanvenia.dount2.util.HorizontalListView;
import com.lanvenia.dount2.util.TouchView;
import com.lanvenia.dount2.util.ViewUtil;

import cooking.games.dount.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CookFoodActivityTest {
	/**
	 * The application context resolves drawable names and the launcher intent.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<CookFoodActivity> controller;
	private CookFoodActivity activity;
	/**
	 * MobileCore's counter is static and carries over between tests, so each test compares with
	 * its value before launch.
	 */
	private int interstitialsBefore;
	/**
	 * All events of one gesture share this down time, so the window sees them as one stream.
	 */
	private long downTime;

	@Before
	public void start() {
		// Every MediaPlayer data source reports 2000 ms and no preparation delay, so the music can
		// be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		interstitialsBefore = MobileCore.interstitialsAsked;
		controller = launch();
		activity = controller.get();
	}

	private ActivityController<CookFoodActivity> launch() {
		// The assertion also checks that CookFoodActivity is the launcher entry.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(CookFoodActivity.class.getName(), launch.getComponent().getClassName());
		// setup runs the activity through create, start and resume and makes it visible; idle(0)
		// then runs whatever start-up posted.
		ActivityController<CookFoodActivity> started = Robolectric.buildActivity(CookFoodActivity.class, launch).setup();
		idle(0);
		return started;
	}

	private void idle(long millis) {
		// Advances the paused main looper's clock, running every task that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		idle(0);
	}

	private Object field(String name) throws Exception {
		// Reflection reaches private fields such as the music player and the sound pool.
		java.lang.reflect.Field field = CookFoodActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}

	private static int drawable(String name) {
		Context context = RuntimeEnvironment.getApplication();
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	private static int resId(Drawable drawable) {
		// The shadow records which resource a drawable came from, so images can be compared by id.
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** Sends one touch to the window at screen coordinates, as a finger would. */
	private void touch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) {
			// Only a down starts a new gesture time; moves and ups reuse it.
			downTime = SystemClock.uptimeMillis();
		}
		// Dispatching at the decor view goes through the whole hierarchy, so the screen's own hit
		// testing and listeners decide who gets the event.
		activity.getWindow().getDecorView().dispatchTouchEvent(
				MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
		// 20 ms lets posted layouts, such as a fling's, run between events.
		idle(20);
	}

	private void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int step = 1; step <= 4; step++) {
			// Example: from (100,100) to (120,160) the moves go to (105,115), (110,130), (115,145)
			// and (120,160).
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
		}
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	private void chooseCategory(int position) {
		HorizontalListView list = view(R.id.category_lv);
		// Calls the click listener directly with the position as id, skipping hit testing.
		list.performItemClick(list.getChildAt(position), position, position);
		// Lets any animation and posted work from opening the grid finish.
		idle(500);
	}

	private void choose(int position) {
		// The shadow clicks through the grid's own adapter and listener at that position.
		shadowOf((GridView) view(R.id.res_items_gv)).performItemClick(position);
		// 1000 ms lets an added item's entry animation end.
		idle(1000);
	}

	private TouchView addItem(int category, int position) {
		chooseCategory(category);
		choose(position);
		AbsoluteLayout items = view(R.id.itemOn_layout);
		// New items are appended, so the last child is the one just added.
		return (TouchView) items.getChildAt(items.getChildCount() - 1);
	}

	private static int pixel(View view, int x, int y) {
		// Draws the view at its current size into a new bitmap, so the view must be laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	private static boolean glows(TouchView item) {
		// x 1 at mid-height lies inside the 4 px edge stroke, so it is yellow when the item is
		// glowed.
		return pixel(item, 1, item.getHeight() / 2) == Color.YELLOW;
	}

	private static AbsoluteLayout.LayoutParams place(View item) {
		return (AbsoluteLayout.LayoutParams) item.getLayoutParams();
	}

	private static int gridImage(GridView grid, int position) {
		// Reads the map behind a grid cell, as filled by DataEncapsulation.
		return (Integer) ((java.util.Map<?, ?>) grid.getAdapter().getItem(position)).get("imageName");
	}

	private AlertDialog dialog() {
		// Only the latest dialog is checked, and it must be on screen.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void answer(int button) {
		dialog().getButton(button).performClick();
		idle(0);
	}

	@Test
	public void startShowsCategoriesBackgroundPlateMusicAndAd() throws Exception {
		HorizontalListView list = view(R.id.category_lv);
		// All seven category icons are children, because the strip builds every cell at once.
		assertEquals(7, list.getChildCount());
		assertEquals(drawable("icon_category6"), resId(((ImageView) list.getChildAt(6)).getDrawable()));
		AbsoluteLayout plate = view(R.id.plateOn_layout);
		assertEquals(drawable("bg_pink"), resId(plate.getBackground()));
		assertEquals(drawable("plate_white"), resId(((ImageView) plate.getChildAt(0)).getDrawable()));
		// Start-up asks for exactly one interstitial.
		assertEquals(interstitialsBefore + 1, MobileCore.interstitialsAsked);
		assertTrue(((MediaPlayer) field("mediaPlayer")).isPlaying());
		// Pausing the activity must stop the music.
		controller.pause();
		assertFalse(((MediaPlayer) field("mediaPlayer")).isPlaying());
		SoundPool sounds = (SoundPool) field("soundPool");
		controller.destroy();
		// SoundPool keeps mState in its superclass, so reflection reads it there after destroy.
		java.lang.reflect.Field state = SoundPool.class.getSuperclass().getDeclaredField("mState");
		state.setAccessible(true);
		assertEquals(0, state.get(sounds)); // released
	}

	@Test
	public void tappingCategoriesOpensGridThenSwapsItsItems() {
		View grid = view(R.id.gridviewBk_rl);
		// Cells are a quarter of the list's width, so 1.5 cells is the middle of cell 1 and 2.5
		// the middle of cell 2.
		int cell = view(R.id.category_lv).getWidth() / 4;
		// A real down and up through the window reach the strip's single-tap hit test.
		touch(MotionEvent.ACTION_DOWN, cell * 1.5f, 30);
		touch(MotionEvent.ACTION_UP, cell * 1.5f, 30);
		idle(500);
		assertEquals(View.VISIBLE, grid.getVisibility());
		GridView items = view(R.id.res_items_gv);
		assertEquals(3, items.getAdapter().getCount());
		assertEquals(drawable("donut_plain"), gridImage(items, 0));
		// Picking a second category while the grid is open keeps it open and swaps its items.
		touch(MotionEvent.ACTION_DOWN, cell * 2.5f, 30);
		touch(MotionEvent.ACTION_UP, cell * 2.5f, 30);
		idle(500);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(drawable("icing_vanilla"), gridImage(items, 0));
	}

	@Test
	public void choosingBackgroundChangesPlayAreaAndClosesGrid() {
		chooseCategory(0);
		// Position 2 of category 0 is the third background, bg_mint.
		choose(2);
		assertEquals(drawable("bg_mint"), resId(view(R.id.plateOn_layout).getBackground()));
		assertEquals(View.GONE, view(R.id.gridviewBk_rl).getVisibility());
	}

	@Test
	public void choosingPlateSwapsPlateImage() {
		chooseCategory(6);
		choose(1);
		AbsoluteLayout plate = view(R.id.plateOn_layout);
		// The plate is replaced, not stacked, so there is still one child.
		assertEquals(1, plate.getChildCount());
		assertEquals(drawable("plate_blue"), resId(((ImageView) plate.getChildAt(0)).getDrawable()));
	}

	@Test
	public void addedItemSlidesInSelectedOnCopyButton() {
		chooseCategory(1);
		// Clicked without the idle that choose adds, so the animation can be seen while it runs.
		shadowOf((GridView) view(R.id.res_items_gv)).performItemClick(0);
		AbsoluteLayout items = view(R.id.itemOn_layout);
		assertEquals(1, items.getChildCount());
		TouchView item = (TouchView) items.getChildAt(0);
		assertNotNull(item.getAnimation());
		idle(1000);
		assertTrue(glows(item));
		// The copy button's tag holds the selected item's drawable id.
		assertEquals(drawable("donut_plain"), view(R.id.blank_bt).getTag());
	}

	@Test
	public void touchingItemSelectsItAndPopupFadesThreeSecondsAfterLastUse() {
		TouchView donut = addItem(1, 0);
		TouchView sprinkle = addItem(3, 0);
		View popup = view(R.id.popup_rl);
		assertEquals(View.GONE, popup.getVisibility());
		// A touch inside the donut selects it and takes the glow off the sprinkle.
		touch(MotionEvent.ACTION_DOWN, donut.getLeft() + 48, donut.getTop() + 10);
		touch(MotionEvent.ACTION_UP, donut.getLeft() + 48, donut.getTop() + 10);
		assertTrue(glows(donut));
		assertFalse(glows(sprinkle));
		assertEquals(View.VISIBLE, popup.getVisibility());
		// Each button use restarts the 3 s wait: 2000 ms after reverse the popup still shows, and
		// 3600 ms after it, it is gone.
		idle(2000);
		click(R.id.reverse_bt);
		idle(2000);
		assertEquals(View.VISIBLE, popup.getVisibility());
		idle(1600);
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	public void draggingItemOrEmptyPlayAreaMovesSelectedItem() {
		TouchView donut = addItem(1, 0);
		int x = place(donut).x;
		int y = place(donut).y;
		// Dragging from inside by (20, 30) moves the params by exactly that, because moves come in
		// whole pixels.
		drag(donut.getLeft() + 48, donut.getTop() + 48, donut.getLeft() + 68, donut.getTop() + 78);
		assertEquals(x + 20, place(donut).x);
		assertEquals(y + 30, place(donut).y);
		// This drag starts on the empty play area, and its move of (-10, -40) goes to the selected
		// donut.
		drag(20, 380, 10, 340);
		assertEquals(x + 10, place(donut).x);
		assertEquals(y - 10, place(donut).y);
	}

	@Test
	public void zoomAndFlipChangeSelectedItem() {
		TouchView candy = addItem(5, 0);
		// The candy here is 40 px wide: zoom in gives round(48.0) = 48, and zoom out gives
		// round(40.0) = 40.
		assertEquals(40, candy.getWidth());
		click(R.id.zoomin_bt);
		assertEquals(48, candy.getWidth());
		click(R.id.zoomout_bt);
		assertEquals(40, candy.getWidth());
		// The pixel at (10, 20) is opaque before the flip and transparent after it, which shows
		// the image was mirrored.
		assertNotEquals(0, Color.alpha(pixel(candy, 10, 20)));
		click(R.id.reverse_bt);
		assertEquals(0, Color.alpha(pixel(candy, 10, 20)));
	}

	@Test
	public void copyAddsSameImageOnSameLayerAndSelectsIt() {
		TouchView fruit = addItem(4, 1);
		click(R.id.blank_bt);
		AbsoluteLayout items = view(R.id.itemOn_layout);
		assertEquals(2, items.getChildCount());
		TouchView copy = (TouchView) items.getChildAt(1);
		// The copy carries its drawable id as a tag under R.id.RES_ID.
		assertEquals(drawable("fruit_blueberry"), copy.getTag(R.id.RES_ID));
		// The copy becomes the selection and takes the glow from the original.
		assertTrue(glows(copy));
		assertFalse(glows(fruit));
	}

	@Test
	public void deleteSpinsItemAwayAndBlanksCopyButton() {
		TouchView donut = addItem(1, 0);
		addItem(2, 0);
		// performClick without idling starts deleting the selected icing but leaves its animation
		// running.
		view(R.id.delete_bt).performClick();
		// The donut is touched while the icing still spins away.
		donut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 48, 10, 0));
		AbsoluteLayout items = view(R.id.itemOn_layout);
		// 600 ms lets the spin end and the icing leave the layout.
		idle(600);
		assertEquals(1, items.getChildCount());
		assertTrue(glows(donut));
		assertEquals(drawable("donut_plain"), view(R.id.blank_bt).getTag());
		click(R.id.delete_bt);
		idle(600);
		assertEquals(0, items.getChildCount());
		// With nothing selected, the copy button's tag is 0 and its image is blank.
		assertEquals(0, view(R.id.blank_bt).getTag());
		assertEquals(drawable("blank"), resId(((ImageView) view(R.id.blank_bt)).getDrawable()));
	}

	@Test
	public void withNothingSelectedControlsDoNothing() {
		// With no selection, each control must add nothing and throw nothing.
		for (int id : new int[] { R.id.blank_bt, R.id.zoomin_bt, R.id.zoomout_bt, R.id.reverse_bt, R.id.delete_bt }) {
			click(id);
		}
		idle(600);
		assertEquals(0, ((AbsoluteLayout) view(R.id.itemOn_layout)).getChildCount());
		assertEquals(0, view(R.id.blank_bt).getTag());
	}

	@Test
	public void startOverAsksFirstYesClearsNoKeeps() {
		addItem(1, 1);
		addItem(3, 2);
		AbsoluteLayout items = view(R.id.itemOn_layout);
		click(R.id.reset_bt);
		// No keeps both items; Yes removes them all and resets the copy tag.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, items.getChildCount());
		click(R.id.reset_bt);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, items.getChildCount());
		assertEquals(0, view(R.id.blank_bt).getTag());
	}

	@Test
	public void soundButtonSwitchesSharedFlagMusicIconAndClickSound() throws Exception {
		CupcakeApp app = (CupcakeApp) activity.getApplication();
		MediaPlayer music = (MediaPlayer) field("mediaPlayer");
		SoundPool sounds = (SoundPool) field("soundPool");
		// Sound off stops the music, swaps the icon and silences button clicks.
		click(R.id.sound_bt);
		assertFalse(app.hasSound);
		assertFalse(music.isPlaying());
		assertEquals(drawable("muteicon"), resId(view(R.id.sound_bt).getBackground()));
		// Clears the record of played sounds, so that only the next click counts.
		shadowOf(sounds).clearPlayed();
		click(R.id.zoomin_bt);
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.btappear));
		// The new activity reads the flag from the Application, which outlives it, so it starts
		// muted.
		activity = launch().get();
		assertEquals(drawable("muteicon"), resId(view(R.id.sound_bt).getBackground()));
		assertFalse(((MediaPlayer) field("mediaPlayer")).isPlaying());
		click(R.id.sound_bt);
		assertTrue(app.hasSound);
		assertTrue(((MediaPlayer) field("mediaPlayer")).isPlaying());
		assertEquals(drawable("volume_icon"), resId(view(R.id.sound_bt).getBackground()));
		click(R.id.zoomin_bt);
		assertTrue(shadowOf((SoundPool) field("soundPool")).wasResourcePlayed(R.raw.btappear));
	}

	@Test
	public void backClosesOpenGridElseAsksBeforeLeaving() {
		chooseCategory(1);
		// The on-screen back button first closes an open grid and only then asks before leaving;
		// the hardware back key does the same.
		click(R.id.back_bt);
		idle(500);
		assertEquals(View.GONE, view(R.id.gridviewBk_rl).getVisibility());
		click(R.id.back_bt);
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Answering No keeps the activity running.
		assertFalse(activity.isFinishing());
		chooseCategory(2);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(500);
		assertEquals(View.GONE, view(R.id.gridviewBk_rl).getVisibility());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nextShowsDishAsMadeOnChosenBackground() {
		chooseCategory(0);
		// Position 1 of category 0 is bg_sky.
		choose(1);
		TouchView donut = addItem(1, 1);
		// Both items are centred when added; moving the donut 100 px up keeps the cherry off the
		// donut pixel sampled below.
		drag(donut.getLeft() + 48, donut.getTop() + 48, donut.getLeft() + 48, donut.getTop() - 52);
		TouchView cherry = addItem(4, 0);
		// Colours sampled before Next must reappear in the captured layer at the same layout
		// coordinates.
		int donutColor = pixel(donut, 48, 48);
		int cherryColor = pixel(cherry, 18, 18);
		click(R.id.next_bt);
		// Next stays unclickable until the screen resumes, as the end of this test checks.
		assertFalse(view(R.id.next_bt).isClickable());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EatFoodActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(drawable("bg_sky"), next.getIntExtra("backgroundResId", 0));
		Bitmap items = ViewUtil.getViewUtil(context).getBitmap(0);
		assertEquals(donutColor, items.getPixel(donut.getLeft() + 48, donut.getTop() + 48));
		assertEquals(cherryColor, items.getPixel(cherry.getLeft() + 18, cherry.getTop() + 18));
		View plate = view(R.id.plateOn_layout);
		// 100 px below the plate's centre, layer 1 must hold the plate image's #eeeeee.
		assertEquals(Color.parseColor("#eeeeee"), ViewUtil.getViewUtil(context).getBitmap(1)
				.getPixel(plate.getWidth() / 2, plate.getHeight() / 2 + 100));

		// The eat screen, built from the same intent, must show the very bitmaps stored in
		// ViewUtil.
		EatFoodActivity eat = Robolectric.buildActivity(EatFoodActivity.class, next).setup().get();
		assertEquals(drawable("bg_sky"), resId(eat.findViewById(R.id.eatfood_fl).getBackground()));
		assertEquals(items, ((BitmapDrawable) ((ImageView) eat.findViewById(R.id.item_iv)).getDrawable()).getBitmap());
		assertEquals(ViewUtil.getViewUtil(context).getBitmap(1),
				((BitmapDrawable) ((ImageView) eat.findViewById(R.id.plate_iv)).getDrawable()).getBitmap());
		controller.pause().resume();
		assertTrue(view(R.id.next_bt).isClickable());
	}

	@Test
	public void scrollingCategoryListMovesArrows() {
		HorizontalListView list = view(R.id.category_lv);
		View pre = view(R.id.preindicator_iv);
		View next = view(R.id.nextindicator_iv);
		// -1 means the strip is at offset 0.
		assertEquals(-1, list.mLeftViewIndex);
		// Two 290 px drags to the left push the offset to mMaxX, which is 3 cells for 7 cells, so
		// the index is 3 - 1 = 2.
		drag(300, 30, 10, 30);
		drag(300, 30, 10, 30);
		// 600 ms lets any fling started by the drags settle.
		idle(600);
		assertEquals(2, list.mLeftViewIndex);
		// At the far end the previous arrow shows and the next arrow hides.
		assertEquals(View.VISIBLE, pre.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());
		drag(10, 30, 300, 30);
		drag(10, 30, 300, 30);
		idle(600);
		assertEquals(-1, list.mLeftViewIndex);
		assertEquals(View.INVISIBLE, pre.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
	}
}
