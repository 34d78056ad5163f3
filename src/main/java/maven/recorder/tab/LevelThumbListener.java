/*
 * Swaps the level bar's thumb for the level_button bitmap, scaled to a square as tall as the bar.
 * It runs on a single pre-draw pass: both branches remove the listener, so a bar that still has
 * zero height then keeps its default thumb.
 */
package maven.recorder.tab;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;

import maven.recorder.paid.R;

class LevelThumbListener implements ViewTreeObserver.OnPreDrawListener {

	final PlayControlFragment fragment;

	LevelThumbListener(PlayControlFragment frg) {

		fragment = frg;
	}

	@Override
	public boolean onPreDraw() {

		Drawable myDrawable = fragment.resources.getDrawable(R.drawable.level_button);

		int size = fragment.levelSeekBar.getMeasuredHeight();

		if (size <= 0) {
			fragment.levelSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
		} else {
			Bitmap myBitMap = ((BitmapDrawable) myDrawable).getBitmap();
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(myBitMap, size,size, true);
			Drawable drawable = new BitmapDrawable(fragment.resources,
					scaledBitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			fragment.levelSeekBar.setThumb(drawable);
			int width=fragment.levelSeekBar.getWidth();
			// Padding scales with the bar width: a width of 400 gives 10 pixels left and 8 right.
			fragment.levelSeekBar.setPadding((int)(width*0.027), 0, (int)(width*0.02), 0);
			fragment.levelSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
		}

		return true;
	}
}
