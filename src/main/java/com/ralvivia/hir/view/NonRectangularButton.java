/*
 * A Button that ignores presses and releases landing on fully transparent pixels of its bitmap
 * background, so only the drawn shape responds. For a state-list background it tests the first
 * bitmap child whose bounds contain the touch. Touches outside the bitmap, other actions and other
 * drawable kinds go to the normal Button handling.
 */
package com.ralvivia.hir.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class NonRectangularButton extends Button {
	
	public NonRectangularButton(Context context) {
		super(context);
	}

	public NonRectangularButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonRectangularButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean touchStatus = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			Drawable buttonDrawable = getBackground();
			Bitmap bitmap = null;
			int x = 0;
			int y = 0;
			if (buttonDrawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) buttonDrawable).getBitmap();
				x = (int) event.getX();
				// Touch coordinates are used as bitmap pixel indices with no scaling. With a
				// 100x50 bitmap, a touch at (120, 10) is out of bounds and falls through to the
				// default handling.
				y = (int) event.getY();
				// touches on transparent pixels inside the bitmap are ignored
				if ((x >= 0) && (y >= 0) && (x < bitmap.getWidth()) && (y < bitmap.getHeight())) {
					// Zero means every ARGB channel is zero; for such a pixel, false is returned
					// without calling the superclass, so the button doesn't see the press.
					if (bitmap.getPixel(x, y) != 0x00000000) {
						touchStatus = super.onTouchEvent(event);
					}
					return touchStatus;
				}
			} else if (buttonDrawable instanceof StateListDrawable) {
				StateListDrawable stateDrawable = (StateListDrawable) buttonDrawable;
				Drawable.ConstantState constantState = stateDrawable.getConstantState();
				if (constantState instanceof DrawableContainer.DrawableContainerState) {
					DrawableContainer.DrawableContainerState drwblContainerState = (DrawableContainer.DrawableContainerState) constantState;
					Drawable[] drawables = drwblContainerState.getChildren();
					// Children that are null or not bitmaps are skipped.
					for (Drawable drwbl : drawables) {
						if (drwbl instanceof BitmapDrawable) {
							bitmap = ((BitmapDrawable) drwbl).getBitmap();
							x = (int) event.getX();
							y = (int) event.getY();
							if ((x >= 0) && (y >= 0) && (x < bitmap.getWidth()) && (y < bitmap.getHeight())) {
								if (bitmap.getPixel(x, y) != 0x00000000) {
									touchStatus = super.onTouchEvent(event);
								}
								return touchStatus;
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}

		touchStatus = super.onTouchEvent(event);
		return touchStatus;
	}
}
