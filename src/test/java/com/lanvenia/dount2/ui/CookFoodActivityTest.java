package com.lanvenia.dount2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageView;


import com.ironsource.mobilcore.MobileCore;
import com.lanvenia.dount2.util.HorizontalListView;
import com.lanvenia.dount2.util.TouchView;

import cooking.games.dount.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CookFoodActivityTest {
	protected final Context context = RuntimeEnvironment.getApplication();
	protected ActivityController<CookFoodActivity> controller;
	protected CookFoodActivity activity;
	private int interstitialsBefore;

	@Before
	public void start() {
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		interstitialsBefore = MobileCore.interstitialsAsked;
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(CookFoodActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(CookFoodActivity.class, launch).setup();
		activity = controller.get();
		idle(0);
	}

	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	protected MediaPlayer music() throws Exception {
		java.lang.reflect.Field field = CookFoodActivity.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(activity);
	}

	protected int drawable(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	@Test
	public void startShowsCategoriesBackgroundPlateMusicAndAd() throws Exception {
		HorizontalListView list = view(R.id.category_lv);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals(7, list.getChildCount());
		AbsoluteLayout plate = view(R.id.plateOn_layout);
		assertEquals(drawable("bg_pink"),
				shadowOf(plate.getBackground()).getCreatedFromResId());
		ImageView plateIv = (ImageView) plate.getChildAt(0);
		assertEquals(drawable("plate_white"), shadowOf(plateIv.getDrawable()).getCreatedFromResId());
		assertEquals(interstitialsBefore + 1, MobileCore.interstitialsAsked);
		assertTrue(music().isPlaying());
		controller.pause();
		assertFalse(music().isPlaying());
	}
}
