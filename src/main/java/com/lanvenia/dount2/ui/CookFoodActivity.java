/*
 * Runs the dish-building screen. Tapping a category in the horizontal list fills a grid that
 * slides into view, and tapping a grid cell does one of three things: it sets the scene background
 * (category 0), swaps the plate image (category 6), or adds a draggable TouchView to the item
 * layer. Exactly one item at a time is current and glowing, and the toolbar buttons scale, mirror,
 * delete or duplicate that item. Next captures the item and plate layers through ViewUtil and
 * opens EatFoodActivity. Background music and the click sound follow the flag shared through
 * CupcakeApp.
 */
package com.lanvenia.dount2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.lanvenia.dount2.CupcakeApp;
import com.lanvenia.dount2.adapter.GridViewAdapter;
import com.lanvenia.dount2.adapter.ListViewAdapter;
import com.lanvenia.dount2.util.DataEncapsulation;
import com.lanvenia.dount2.util.HorizontalListView;
import com.lanvenia.dount2.util.TouchItemInterface;
import com.lanvenia.dount2.util.TouchView;
import com.lanvenia.dount2.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import cooking.games.dount.R;
import cooking.games.promote.Unlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Serves as TouchView's callback target through TouchItemInterface, and as the click and touch
 * listener for its own buttons, the item layer and the category list.
 */
public class CookFoodActivity extends Activity implements TouchItemInterface,
		OnClickListener, OnTouchListener {

	private ViewUtil viewUtil;
	/**
	 * Holds the toolbar buttons, which init finds directly by id.
	 */
	private RelativeLayout btsParentRl;
	private AbsoluteLayout plateItemsAb;
	private HorizontalListView horizontalListView;
	private AbsoluteLayout itemParentAl;
	private AbsoluteLayout plateParentAl;
	private RelativeLayout gridViewBkRl;
	private RelativeLayout popupRl;
	private ImageButton copyViewBt;
	private Button deleteBt;
	private Button resetBt;
	private Button backBt;
	private Button zoominBt;
	private Button zoomoutBt;
	private Button reverseBt;
	private Button nextBt;
	private Button soundBt;

	private ImageView preIndicator;
	private ImageView nextIndicator;
	private ImageView plateIv;
	private GridView gridView;

	private Animation leftAnim;
	private Animation rightAnim;
	private Animation topAnim;
	private Animation bottomAnim;

	private AlphaAnimation alphaAnim2 = null;
	private Animation bottomoutAnimation;

	private ListViewAdapter listViewAdapter;
	private GridViewAdapter gridViewAdapter;
	private List<Map<String, Object>> categoryList;
	private List<Map<String, Object>> itemsForCategory;

	private DataEncapsulation dataEncapsulation = null;

	private int screenW = 320;
	private int screenH = 480;

	/**
	 * Maps every placed item by its counter tag, written as a string, to its view. Entries are
	 * added on grid clicks and on copies, removed when a trash animation ends, and all dropped on
	 * reset.
	 */
	private Map<String, TouchView> allItemMap = new HashMap<String, TouchView>();
	/**
	 * Holds the selected item that the toolbar acts on and that touches on the item layer are
	 * forwarded to. It is null when nothing is selected.
	 */
	private TouchView currentItemView;
	/**
	 * Counts placed items and only ever increases, so each new item gets a unique key even after
	 * deletions.
	 */
	private int itemViewCur = 0;

	/**
	 * Hold the delete button's right and bottom edges and the list's bottom edge, read fresh on
	 * each trashAnim call to aim the fly-to-trash move.
	 */
	private int trashX;
	private int trashY;
	private int listHeight;

	private MediaPlayer mediaPlayer = null;

	private boolean hasSound = true;// default sound is open

	/**
	 * Set by the category listener to route grid clicks: background mode for category 0, plate
	 * mode for category 6, otherwise an item is added.
	 */
	private boolean isBackgroundRes = false;
	private boolean isPlate = false;

	/**
	 * Records the last chosen background resource, passed on to EatFoodActivity when Next is
	 * pressed.
	 */
	private int backgroundResId = 0;

	/**
	 * Name the four item entry animations picked at random by randomAnim.
	 */
	private final int LEFT_SLIDE = 0;
	private final int RIGHT_SLIDE = 1;
	private final int TOP_SLIDE = 2;
	private final int BOTTOM_SLIDE = 3;
	private AlphaAnimation alphaAnim = null;
	private Animation topInAnimation = null;
	private SoundPool soundPool;
	private CupcakeApp cupcakeApp;
	private int clickBtSound;
	private Unlock unlock = null;
	private WebView revMobView = null;

	public final Handler cwjHandler = new Handler();
	private final Runnable refreshLockStatus = new Runnable() {
		@Override
		public void run() {
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view must be set before init looks views up by id. getDataFromDb must run
		// before init, because init builds the adapters over its lists. init also measures the
		// screen, and setDefaultPlateSrc then uses those sizes.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cookfood);
		setupAd();
		getDataFromDb();
		init();
		setDefaultBackgound();
		setDefaultPlateSrc();

		Unlock.getSharedUnlock(this).showAd();
	}

	
	private void setupAd(){
		
	}
	private void setBackgroundMusic() {
		try {
			// Can leave mediaPlayer null if creation throws. Callers that start playback test for
			// null first or call this method again.
			mediaPlayer = MediaPlayer.create(this, R.raw.bgmusic);
			mediaPlayer.setLooping(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDefaultPlateSrc() {

		// Reuses the shared item list, which setDefaultBackgound also refills, to fetch category
		// 6. The first image in that category becomes the starting plate.
		itemsForCategory.clear();
		dataEncapsulation.getItemsForCategory(itemsForCategory, 6);

		if (itemsForCategory.size() != 0) {
			int resId = (Integer) itemsForCategory.get(0).get("imageName");
			setPlateIv(resId);
		}

	}

	private void setPlateIv(int resId) {
		// Creates the plate view once. Later plate-category grid clicks change only its image.
		plateIv = new ImageView(getApplicationContext());
		plateIv.setImageResource(resId);
		plateIv.setScaleType(ScaleType.FIT_CENTER);
		// Sizes the plate as a square 85% of the shorter screen side, centred on the screen. For
		// example, at 480x800 the side is 408 and the offset is (36, 196).
		int minWidth = 0;
		if (screenW <= screenH) {
			minWidth = screenW;
		} else {
			minWidth = screenH;
		}
		minWidth = (int) (minWidth * 0.85);
		Log.i("minWidth", minWidth + " " + (screenH - minWidth) / 2);

		AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(
				minWidth, minWidth, (screenW - minWidth) / 2,
				(screenH - minWidth) / 2);
		plateParentAl.addView(plateIv, p);
	}

	private boolean getDataFromDb() {
		// Any exception is swallowed and reported only through the returned flag, which onCreate
		// ignores.
		boolean success = false;
		try {
			dataEncapsulation = new DataEncapsulation(this);
			categoryList = new ArrayList<Map<String, Object>>();
			itemsForCategory = new ArrayList<Map<String, Object>>();

			dataEncapsulation.getDataForCategory(categoryList);
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	private boolean getItemsForCategory(int position) {
		boolean success = false;
		try {
			// Clears and refills the same list instance gridViewAdapter was built on, so notifying
			// the adapter shows the new category without making a new adapter.
			itemsForCategory.clear();
			dataEncapsulation.getItemsForCategory(itemsForCategory, position);
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	private void init() {
		cupcakeApp = (CupcakeApp) getApplication();
		viewUtil = ViewUtil.getViewUtil(this);
		revMobView = new WebView(this);
		unlock = Unlock.getSharedUnlock(this);
		plateItemsAb = (AbsoluteLayout) this.findViewById(R.id.plate_items_ab);
		horizontalListView = (HorizontalListView) this
				.findViewById(R.id.category_lv);
		itemParentAl = (AbsoluteLayout) this.findViewById(R.id.itemOn_layout);
		plateParentAl = (AbsoluteLayout) this
				.findViewById(R.id.plateOn_layout);
		gridViewBkRl = (RelativeLayout) this.findViewById(R.id.gridviewBk_rl);
		btsParentRl = (RelativeLayout) this
				.findViewById(R.id.cookfood_rlLayout);
		popupRl = (RelativeLayout) this.findViewById(R.id.popup_rl);
		gridView = (GridView) this.findViewById(R.id.res_items_gv);
		copyViewBt = (ImageButton) this.findViewById(R.id.blank_bt);
		deleteBt = (Button) this.findViewById(R.id.delete_bt);
		resetBt = (Button) this.findViewById(R.id.reset_bt);
		backBt = (Button) this.findViewById(R.id.back_bt);
		zoominBt = (Button) this.findViewById(R.id.zoomin_bt);
		zoomoutBt = (Button) this.findViewById(R.id.zoomout_bt);
		reverseBt = (Button) this.findViewById(R.id.reverse_bt);
		nextBt = (Button) this.findViewById(R.id.next_bt);
		soundBt = (Button) this.findViewById(R.id.sound_bt);
		nextIndicator = (ImageView) this.findViewById(R.id.nextindicator_iv);
		preIndicator = (ImageView) this.findViewById(R.id.preindicator_iv);

		listViewAdapter = new ListViewAdapter(getApplicationContext(),
				categoryList);
		Log.i("listView", "" + categoryList);
		horizontalListView.setAdapter(listViewAdapter);
		gridViewAdapter = new GridViewAdapter(this, itemsForCategory);

		horizontalListView.setOnItemClickListener(horizonListClickListener);
		horizontalListView.setOnTouchListener(this);

		gridView.setOnItemClickListener(gridViewClickListener);

		copyViewBt.setOnClickListener(this);
		// A copy button tag of 0 means there is nothing to duplicate. Otherwise the tag holds the
		// resource id of the selected item.
		copyViewBt.setTag(0);

		deleteBt.setOnClickListener(this);
		resetBt.setOnClickListener(this);
		backBt.setOnClickListener(this);
		zoominBt.setOnClickListener(this);
		zoomoutBt.setOnClickListener(this);
		reverseBt.setOnClickListener(this);
		nextBt.setOnClickListener(this);
		soundBt.setOnClickListener(this);

		plateItemsAb.setOnTouchListener(this);

		// Replaces the 320x480 defaults with the real display size, which is used for plate layout
		// and for each new TouchView.
		screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		screenH = this.getWindowManager().getDefaultDisplay().getHeight();

		alphaAnim2 = new AlphaAnimation(0.0f, 1.0f);
		alphaAnim2.setDuration(250);
		bottomoutAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_bottom_out);
		topInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_top_in);

		leftAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_left_slide);
		rightAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_right_slide);
		topAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_top_slide);
		bottomAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_bottom_slide);
		// Only hides the grid panel once its slide-out ends, so the panel stays visible while it
		// animates away.
		bottomoutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gridViewBkRl.setVisibility(View.GONE);
			}
		});

		// Makes the scroll hint arrows pulse forever between 10% and full opacity, one second each
		// way.
		alphaAnim = new AlphaAnimation(0.1f, 1.00f);
		alphaAnim.setRepeatMode(AlphaAnimation.REVERSE);
		alphaAnim.setRepeatCount(AlphaAnimation.INFINITE);
		alphaAnim.setDuration(1000);
		nextIndicator.startAnimation(alphaAnim);

		preIndicator.setVisibility(View.INVISIBLE);

		setBackgroundMusic();
		
		// Up to 10 streams on the music stream. load returns immediately with an id that play uses
		// later.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
 		clickBtSound     =soundPool.load(getApplicationContext(),R.raw.btappear,0);
 		
 		// Shows the icon that matches the app-wide sound flag, which may have been changed on
 		// another screen.
 		if(cupcakeApp.hasSound)
 		{
 			soundBt.setBackgroundResource(R.drawable.volume_icon);
 		}
 		else
 		{
 			soundBt.setBackgroundResource(R.drawable.muteicon);
 		}
	}

	private void setDefaultBackgound() {
		// Category 0 holds backgrounds. Its first entry becomes the starting backdrop and the
		// recorded backgroundResId.
		itemsForCategory.clear();
		dataEncapsulation.getItemsForCategory(itemsForCategory, 0);

		if (itemsForCategory.size() != 0) {
			int resId = (Integer) itemsForCategory.get(0).get("imageName");
			plateParentAl.setBackgroundResource(resId);
			backgroundResId = resId;
		}
	}

	/**
	 * Fades the item popup out over half a second and hides it when the fade ends. It does nothing
	 * if the popup is already gone.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			if (popupRl.getVisibility() == View.VISIBLE) {
				AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
				alphaAnim.setDuration(500);
				alphaAnim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						popupRl.setVisibility(View.GONE);
					}
				});
				popupRl.startAnimation(alphaAnim);

			}

		}
	};

	@SuppressWarnings("deprecation")
	private void pausePoprlGone() {
		// Removing the pending hide first means repeated calls never stack timers, so the popup
		// stays until 3 s after the last action.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 3000);
	}

	private Bitmap PadBitmap(Bitmap bitmap) {
		// Adds a transparent 8-pixel border on every side. For example, a 100x60 bitmap becomes
		// 116x76 with the original drawn at (8, 8), and a mutable copy is returned.
		Bitmap newItemBitmap = Bitmap.createBitmap(bitmap.getWidth() + 16,
				bitmap.getHeight() + 16, Config.ARGB_8888);
		Canvas cv = new Canvas(newItemBitmap);
		cv.drawBitmap(bitmap, 8, 8, null);
		return newItemBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	private Bitmap getBitmapById(int resId) {
		return BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), resId);
	}

	private Bitmap padBitmap(int resId) {
		return PadBitmap(getBitmapById(resId));
	}

	private OnItemClickListener gridViewClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Plays the click at 15% volume on both channels, with no loop and at normal rate.
			if(cupcakeApp.hasSound)
			{
				soundPool.play(clickBtSound, 0.15f, 0.15f, 0, 0, 1);
			}
			// The grid stays disabled until a category is tapped again, since the category
			// listener re-enables it, so one tap places at most one thing.
			gridView.setEnabled(false);

			if (gridViewBkRl.getVisibility() == View.VISIBLE) {
				gridViewBkRl.startAnimation(bottomoutAnimation);
			}

			// locked items
			if (!unlock.hasUnlocked() && position > 6) {
				unlock.showUnlockPoster();
				return;
			}

			if (gridViewBkRl.getVisibility() == View.VISIBLE) {
				gridViewBkRl.startAnimation(bottomoutAnimation);
			}

			int resId = (Integer) itemsForCategory.get(position).get(
					"imageName");

			// In background mode only the backdrop changes, and the new id is remembered for Next.
			if (isBackgroundRes) {
				plateParentAl.setBackgroundResource(resId);
				backgroundResId = resId;
			}  else {
				TouchView itemView = new TouchView(getApplicationContext(),
						itemParentAl, screenW, screenH, 0);

				if (isPlate) {
					plateIv.setImageResource(resId);
				} else {
					// New items go on the item layer with plate flag 0. Their entry slide is
					// chosen at random from four.
					itemParentAl.addView(itemView);

					itemView.setBitmap(getBitmapById(resId));
					itemView.setInterfacePoint(CookFoodActivity.this);

					randomAnim(itemView);

					itemViewCur++;

					// The plain tag is the counter used as the map key. The RES_ID tag keeps the
					// image id, which selection and copying read back.
					itemView.setTag(itemViewCur);
					itemView.setTag(R.id.RES_ID, resId);
					allItemMap.put(String.valueOf(itemViewCur), itemView);

					// Moves the glow from the old selection to the new item, and loads the copy
					// button with the new item's image.
					if (currentItemView != null) {
						currentItemView.trimGlowedEdge();
					}

					currentItemView = itemView;
					currentItemView.addGlowedEdge();

					copyViewBt.setImageResource(resId);
					copyViewBt.setScaleType(ScaleType.CENTER_INSIDE);
					copyViewBt.setTag(resId);

				}
			} 

		}
	};

	private OnItemClickListener horizonListClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			gridView.setEnabled(true);

			// Positions 0 and 6 match the categories that setDefaultBackgound and
			// setDefaultPlateSrc load, so list taps switch the grid into the same modes.
			if (position == 0) {
				isBackgroundRes = true;
				isPlate = false;
			} else if (position == 6) {
				isPlate = true;
				isBackgroundRes = false;
			} else {
				isBackgroundRes = false;
				isPlate = false;
			}

			getItemsForCategory(position);
			Log.i("position", position + "");
			gridViewAdapter.notifyDataSetChanged();
			// Setting the adapter again after notifying rebinds the grid to the refilled list.
			gridView.setAdapter(gridViewAdapter);

			// A hidden grid slides in from the top. An already visible one only fades its new
			// contents in.
			if (gridViewBkRl.getVisibility() == View.GONE) {
				gridViewBkRl.setVisibility(View.VISIBLE);
				gridViewBkRl.startAnimation(topInAnimation);
			} else if (gridViewBkRl.getVisibility() == View.VISIBLE) {
				// alphaAnim2 is shared with setControllPoint, which sets it to 500 ms. So this
				// fade lasts 250 ms only until an item is first selected.
				gridViewBkRl.startAnimation(alphaAnim2);
			}
		}
	};

	@Override
	public void setControllPoint(TouchView tv) {
		try {
			if (currentItemView != null) {
				currentItemView.trimGlowedEdge();
			}
			currentItemView = tv;
			currentItemView.addGlowedEdge();

			copyViewBt.setImageResource((Integer) tv.getTag(R.id.RES_ID));
			copyViewBt.setScaleType(ScaleType.CENTER_INSIDE);
			copyViewBt.setTag(tv.getTag(R.id.RES_ID));

			if (popupRl.getVisibility() == View.GONE) {
				popupRl.setVisibility(View.VISIBLE);

				alphaAnim2.setDuration(500);
				popupRl.startAnimation(alphaAnim2);
				handler.postDelayed(runnable, 3000);
			} else {
				pausePoprlGone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int getIntRandom(int n) {
		Random random = new Random();
		// nextInt(n) is already below n, so the modulo leaves the value unchanged. A new Random is
		// made on each call.
		int i = random.nextInt(n) % (n + 1);// i is in [0, n)
		return i;
	}

	private void displayItemAnim(View imageView, int kind) {
		// Values other than the four slide constants start no animation.
		switch (kind) {
		case LEFT_SLIDE:
			imageView.startAnimation(leftAnim);
			break;
		case RIGHT_SLIDE:
			imageView.startAnimation(rightAnim);
			break;
		case TOP_SLIDE:
			imageView.startAnimation(topAnim);
			break;
		case BOTTOM_SLIDE:
			imageView.startAnimation(bottomAnim);
			break;
		}
	}

	private void randomAnim(View imageView) {
		int n = 4;

		int randomAnimInt = getIntRandom(n);

		displayItemAnim(imageView, randomAnimInt);
	}

	/**
	 * Spins the item once, shrinks it to a tenth from its top-left corner and moves it toward the
	 * delete button, all over 500 ms. The removed flag stops a second delete of the same item
	 * while it animates.
	 */
	public void trashAnim(TouchView imageView) {
		if (!imageView.isRemoved()) {
			imageView.setRemoveFlag(true);

			int ivX = imageView.getLeft();
			int ivY = imageView.getTop();

			trashX = deleteBt.getRight();
			trashY = deleteBt.getBottom();
			listHeight = horizontalListView.getBottom();

			AnimationSet animationSet = new AnimationSet(true);
			RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(500);
			animationSet.addAnimation(rotateAnimation);

			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.1f,
					1.0f, 0.1f);
			scaleAnimation.setDuration(500);
			animationSet.addAnimation(scaleAnimation);

			// The x move equals trashX minus ivX minus half the button width, which puts the
			// item's left edge at the button's centre. For example, with ivX 200, button right
			// edge 80 and width 60, the move is -150 and ends at x 50. The y move adds the list's
			// bottom edge to the button's bottom edge.
			TranslateAnimation translateAnimation = new TranslateAnimation(
					0f, -((ivX - trashX) + (deleteBt.getWidth() / 2)),
					0f, (trashY + listHeight) - ivY
							- deleteBt.getHeight() / 2);
			translateAnimation.setDuration(500);
			animationSet.addAnimation(translateAnimation);

			// Keeps the final shrunken pose instead of snapping back once the set ends.
			animationSet.setFillAfter(true);

			animationSet.setAnimationListener(new TrashAnimListener(imageView));
			imageView.startAnimation(animationSet);
		}
	}

	/**
	 * Ends a delete: the map entry is dropped and, unless another item was selected meanwhile, the
	 * selection and copy button are cleared once the shrink-and-spin finishes.
	 */
	private class TrashAnimListener implements AnimationListener {

		private TouchView tv;

		public TrashAnimListener(TouchView touchView) {
			tv = touchView;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The plain tag is the counter, so it rebuilds the same string key that was used when
			// the item was put in the map.
			int id = (Integer) tv.getTag();
			allItemMap.remove(String.valueOf(id));
			if (currentItemView == tv) {
				currentItemView = null;
				copyViewBt.setImageResource(R.drawable.blank);
				copyViewBt.setTag(0);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Detaching from both layers covers items on either parent. Android keeps drawing a
			// child removed during its own running animation, so the spin still plays.
			itemParentAl.removeView(tv);
			plateParentAl.removeView(tv);
		}
	}

	private void clear() {
		// Called before Next takes new captures and before leaving the screen.
		viewUtil.clearBitmap();
	}

	@Override
	public void onClick(View view) {
		
		if(cupcakeApp.hasSound)
		{
			soundPool.play(clickBtSound, 0.15f, 0.15f, 0, 0, 1);
		}
		switch (view.getId()) {
		case R.id.zoomin_bt:

			if (currentItemView != null) {
				// Each edit restarts the popup's hide timer so the popup stays open while the user
				// works on the item.
				pausePoprlGone();
				currentItemView.setScale(3);
			}

			break;
		case R.id.zoomout_bt:

			if (currentItemView != null) {
				pausePoprlGone();
				currentItemView.setScale(4);
			}
			break;
		case R.id.reverse_bt:

			if (currentItemView != null) {
				pausePoprlGone();
				currentItemView.reverse();
			}
			break;
		case R.id.sound_bt:

			// Flips the app-wide flag, so the click sound and the music on this and other screens
			// follow it. Turning sound on recreates the player if none exists.
			if ( cupcakeApp.hasSound ) {

				cupcakeApp.hasSound = false;
				soundBt.setBackgroundResource(R.drawable.muteicon);
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
			} else {
				cupcakeApp.hasSound = true;
				soundBt.setBackgroundResource(R.drawable.volume_icon);
				if (mediaPlayer != null) {
					mediaPlayer.start();
				} else {
					setBackgroundMusic();
					mediaPlayer.start();
				}
			}

			break;
		case R.id.delete_bt:
			if (currentItemView != null) {
				trashAnim(currentItemView);
			}
			break;
		case R.id.back_bt:

				// Back first dismisses an open grid. The listener hides the panel when the slide
				// ends. With no grid open, Back asks before leaving.
				if (gridViewBkRl.getVisibility() == View.VISIBLE) {
					gridViewBkRl
							.startAnimation(bottomoutAnimation);
				} else {
					exitAffirm();
				}

			break;
		case R.id.blank_bt:
			// Duplicates the selected image, or the last selected one. The copy is placed on the
			// same layer as the current item's plate flag: flag 1 goes on plateParentAl, anything
			// else on the item layer.
			if ((Integer) copyViewBt.getTag() != 0) {
				int plateFlag = currentItemView.getPlateFlag();

				int resId = (Integer) copyViewBt.getTag();

				TouchView itemView;
				if (plateFlag == 1) {
					itemView = new TouchView(this, plateParentAl, screenW,
							screenH, plateFlag);
				} else {
					itemView = new TouchView(this, itemParentAl, screenW,
							screenH, plateFlag);
					
				}
				itemView.setBitmap(getBitmapById(resId));
				itemView.setInterfacePoint(CookFoodActivity.this);

				if (plateFlag == 1) {
					plateParentAl.addView(itemView);
				} else {
					itemParentAl.addView(itemView);
				}
				randomAnim(itemView);

				// Copies get the next counter value and their own map entry, and then become the
				// glowing selection just like grid-placed items.
				itemViewCur++;

				itemView.setTag(itemViewCur);
				itemView.setTag(R.id.RES_ID, resId);
				allItemMap.put(String.valueOf(itemViewCur), itemView);

				if (currentItemView != null) {
					currentItemView.trimGlowedEdge();
				}

				currentItemView = itemView;
				currentItemView.addGlowedEdge();

				copyViewBt.setImageResource(resId);
				copyViewBt.setScaleType(ScaleType.CENTER_INSIDE);
			}
			break;
		case R.id.reset_bt:


			new AlertDialog.Builder(this)
					.setTitle("Start over")
					.setIcon(null)
					.setMessage(R.string.start_over_tip)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the item layer is emptied. The plate layer keeps its
									// plate image, and the background keeps its resource.
									itemParentAl.removeAllViews();
									allItemMap.clear();
									currentItemView = null;
									copyViewBt.setImageResource(R.drawable.blank);
									copyViewBt.setTag(0);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();


			break;
		case R.id.next_bt:

			// Blocks a second tap from launching twice until onResume makes it clickable again.
			nextBt.setClickable(false);
			if (currentItemView != null) {
				// Removes the glow first so that it is not part of the captured layer image.
				currentItemView.trimGlowedEdge();
			}

			clear();

			try {

				// Captures the item layer with index 0 and the plate layer with index 1 through
				// ViewUtil before the next screen starts.
				viewUtil.getViewBitmap(itemParentAl, 0);
				viewUtil.getViewBitmap(plateParentAl, 1);
				Intent intent = new Intent(this, EatFoodActivity.class);
				Bundle bundle = new Bundle();
				// from 0 and backgroundResId let the next screen rebuild the scene behind the
				// captures.
				bundle.putInt("from", 0);
				bundle.putInt("backgroundResId", backgroundResId);
				bundle.putBoolean("sound", hasSound);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {

		// Fetches the unlock state again, since it may have changed while this screen was hidden.
		unlock = Unlock.getSharedUnlock(this);
		
		// Resumes or recreates the music when sound is on, so returning from another screen brings
		// back the music that onPause stopped.
		if(cupcakeApp.hasSound)
		{
			soundBt.setBackgroundResource(R.drawable.volume_icon);
			if (mediaPlayer != null) {
				mediaPlayer.start();
			} else {
				setBackgroundMusic();
				mediaPlayer.start();
			}
		}
		else
		{
			soundBt.setBackgroundResource(R.drawable.muteicon);
		}
		
		nextBt.setClickable(true);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {

		try {
			// Pauses only a player that is playing, and any player error is caught so the pause
			// still reaches the analytics call and super.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {

		// Releases the audio resources, which cannot be used after this point.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (soundPool != null) {
			soundPool.release();
		}

		super.onDestroy();
	}

	/** Recursively detaches background drawables and removes child views. */
	@SuppressWarnings("unused")
	private void unbindDrawables(View view) {
		// Clearing the drawable's callback stops it from holding a reference back to the view.
		// Children are visited before removeAllViews detaches them.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = true;
		switch (v.getId()) {

		// Touches anywhere on the item layer are passed to the current item, so it can be dragged
		// without being hit directly. With no selection the event is left unconsumed.
		case R.id.plate_items_ab:

			try {
				if (currentItemView != null) {
					currentItemView.setFocusable(true);
					currentItemView.dispatchTouchEvent(event);

				} else {
					consumed = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.category_lv:
			// Waits half a second for the list to settle before reading its leftmost index and
			// updating the scroll hint arrows.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					switch (horizontalListView.mLeftViewIndex) {
					// An index of -1 is treated as the start of the list: the previous arrow is
					// hidden and the next arrow pulses.
					case -1:
						if (preIndicator.getVisibility() == View.VISIBLE) {
							preIndicator.setVisibility(View.INVISIBLE);
							preIndicator.clearAnimation();
						}
						if (nextIndicator.getVisibility() != View.VISIBLE) {
							nextIndicator.setVisibility(View.VISIBLE);
							nextIndicator.startAnimation(alphaAnim);
						}
						break;
					// An index of 2 is treated as the scrolled-to-end state: the previous arrow is
					// shown and the next arrow is hidden.
					case 2:
						if (preIndicator.getVisibility() != View.VISIBLE) {
							preIndicator.setVisibility(View.VISIBLE);
							preIndicator.startAnimation(alphaAnim);
						}
						if (nextIndicator.getVisibility() == View.VISIBLE) {
							nextIndicator.setVisibility(View.INVISIBLE);
							nextIndicator.clearAnimation();
						}
						break;
					default:
						if (nextIndicator.getVisibility() == View.INVISIBLE) {
							nextIndicator.setVisibility(View.VISIBLE);
							nextIndicator.startAnimation(alphaAnim);
						}
						if (preIndicator.getVisibility() == View.INVISIBLE) {
							preIndicator.setVisibility(View.VISIBLE);
							preIndicator.startAnimation(alphaAnim);
						}

						break;
					}

				}
			}, 500);
			break;

		}
		return consumed;
	}

	private void exitAffirm() {
		// Confirming clears ViewUtil's bitmaps and closes this screen. No leaves everything as it
		// was.
		new AlertDialog.Builder(this)
				.setTitle("Warning")
				.setMessage(R.string.return_home)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								clear();
								finish();
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
	/**
	 * The main-thread handler that runs the popup hide timer and the delayed arrow update. It is
	 * created with the activity, before any callback can use it.
	 */
	private Handler handler = new Handler();


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back is always consumed here, working like the on-screen back button. Other keys go to
		// the default handling.
		case KeyEvent.KEYCODE_BACK:
			if (gridViewBkRl.getVisibility() == View.VISIBLE) {
				gridViewBkRl
						.startAnimation(bottomoutAnimation);
			} else {
				exitAffirm();
			}
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;

		}
		return flag;
	}
}
