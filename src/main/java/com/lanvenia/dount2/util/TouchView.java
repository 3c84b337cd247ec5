/*
 * A movable item placed by AbsoluteLayout params. setBitmap sizes and centres it, touch moves
 * shift x and y, setScale resizes it about its centre, and reverse swaps in a mirrored bitmap.
 * onDraw stretches the bitmap to the current size, so scaling needs no new bitmap. The glow and
 * removed flags are only stored here; the owner decides when to set them.
 */
package com.lanvenia.dount2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * An item on the play area: it draws its bitmap, reports a touch down to its TouchItemInterface
 * and follows the finger. Raw coordinates are used, so events passed on by the play area's
 * listener move it the same way as its own.
 */
@SuppressWarnings("deprecation")
public class TouchView extends View {
	private static final float ZOOM_STEP = 1.2f;

	/**
	 * Screen size is used only to centre a newly set bitmap.
	 */
	private final int screenW;
	private final int screenH;
	/**
	 * Stored and returned unchanged; nothing here reads it.
	 */
	private final int plateFlag;
	private final Paint edgePaint = new Paint();
	private final Rect bounds = new Rect();
	private Bitmap bitmap;
	private TouchItemInterface interfacePoint;
	private boolean glowed = false;
	private boolean removed = false;
	private float lastX;
	private float lastY;

	public TouchView(Context context, AbsoluteLayout parent, int screenW, int screenH, int plateFlag) {
		super(context);
		this.screenW = screenW;
		this.screenH = screenH;
		this.plateFlag = plateFlag;
		edgePaint.setStyle(Paint.Style.STROKE);
		edgePaint.setStrokeWidth(4);
		edgePaint.setColor(Color.YELLOW);
	}

	/** Sizes the view to the bitmap and centres it on the screen. */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Example: on a 480×800 screen a 40×40 bitmap goes to x 220, y 380; a bitmap larger than
		// the screen gets a negative offset.
		setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, (screenW - w) / 2, (screenH - h) / 2));
	}

	public void setInterfacePoint(TouchItemInterface interfacePoint) {
		this.interfacePoint = interfacePoint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			// Drawing into the view's bounds scales the bitmap to whatever size setScale has left
			// in the params.
			bounds.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(bitmap, null, bounds, null);
		}
		if (glowed) {
			// The 2 px inset keeps the 4 px stroke, which is centred on its path, wholly inside
			// the view.
			canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, edgePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Raw coordinates stay put as the view moves, unlike view-relative ones, which would
			// shift with every step.
			lastX = event.getRawX();
			lastY = event.getRawY();
			if (interfacePoint != null) {
				// This fires on every touch down, so touching the selected item again reports it
				// again.
				interfacePoint.setControllPoint(this);
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Only whole pixels are moved; the rest is kept for the next move.
			int dx = Math.round(event.getRawX() - lastX);
			int dy = Math.round(event.getRawY() - lastY);
			// The params are changed in place and set again, so the parent lays the item out anew.
			AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) getLayoutParams();
			p.x += dx;
			p.y += dy;
			setLayoutParams(p);
			// Example: a move of 10.6 px gives dx 11 and lastX goes up by 11, so the next step is
			// 0.4 px short.
			lastX += dx;
			lastY += dy;
		}
		// Returning true for every action keeps the gesture's later events coming to this view.
		return true;
	}

	/** 3 makes the item a step bigger, 4 a step smaller, about its centre. */
	public void setScale(int kind) {
		// Any kind other than 3 shrinks the item.
		float factor = kind == 3 ? ZOOM_STEP : 1 / ZOOM_STEP;
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) getLayoutParams();
		int w = Math.round(p.width * factor);
		int h = Math.round(p.height * factor);
		// Example: 40 px wide, zoom in gives w 48 and x moves left by 4; zoom out from 48 gives
		// round(40.0) = 40 and x moves back by 4.
		p.x -= (w - p.width) / 2;
		p.y -= (h - p.height) / 2;
		p.width = w;
		p.height = h;
		setLayoutParams(p);
	}

	/** Mirrors the item left to right. */
	public void reverse() {
		Matrix mirror = new Matrix();
		mirror.preScale(-1, 1);
		// Each call makes a new mirrored bitmap of the same size, so layout is untouched and two
		// calls restore the picture.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, false);
		invalidate();
	}

	public void addGlowedEdge() {
		glowed = true;
		// invalidate redraws at once so the edge appears or goes without waiting for another
		// change.
		invalidate();
	}

	public void trimGlowedEdge() {
		glowed = false;
		invalidate();
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoveFlag(boolean removed) {
		this.removed = removed;
	}

	public int getPlateFlag() {
		return plateFlag;
	}
}
