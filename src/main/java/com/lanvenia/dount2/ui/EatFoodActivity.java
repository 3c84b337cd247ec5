/*
 * Rebuilds the finished dish from the background id in the intent and the two bitmaps that the
 * cook screen left in the shared ViewUtil.
 */
package com.lanvenia.dount2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanvenia.dount2.util.ViewUtil;

import cooking.games.dount.R;

/** Shows the finished dish: the chosen background, the plate layer and the item layer on top. */
public class EatFoodActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eatfood);
		// The singleton must already hold layers 0 and 1; a missing layer gives null, which leaves
		// that image view empty.
		ViewUtil viewUtil = ViewUtil.getViewUtil(this);
		// Without the extra the id is 0, and the frame gets no background.
		findViewById(R.id.eatfood_fl).setBackgroundResource(
				getIntent().getIntExtra("backgroundResId", 0));
		((ImageView) findViewById(R.id.plate_iv)).setImageBitmap(viewUtil.getBitmap(1));
		((ImageView) findViewById(R.id.item_iv)).setImageBitmap(viewUtil.getBitmap(0));
	}
}
