/*
 * A process-wide singleton that snapshots views into bitmaps by index, so that a later activity
 * can show them.
 */
package com.lanvenia.dount2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;

/** Keeps the captured layers of the dish for the eat screen: 0 the items, 1 the plate. */
public class ViewUtil {
	private static ViewUtil viewUtil;
	private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

	/**
	 * The context is not used; synchronized stops two threads from making two instances.
	 */
	public static synchronized ViewUtil getViewUtil(Context context) {
		if (viewUtil == null) {
			viewUtil = new ViewUtil();
		}
		return viewUtil;
	}

	public Bitmap getViewBitmap(View view, int index) {
		// The view must be laid out, since createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Putting to an index replaces any bitmap stored there; only clearBitmap recycles.
		bitmaps.put(index, bitmap);
		return bitmap;
	}

	public Bitmap getBitmap(int index) {
		return bitmaps.get(index);
	}

	public void clearBitmap() {
		for (int i = 0; i < bitmaps.size(); i++) {
			// A recycled bitmap can't be drawn, so no view may still be showing one when this
			// runs.
			bitmaps.valueAt(i).recycle();
		}
		bitmaps.clear();
	}
}
