/*
 * Swaps the noise suppression bar's thumb for the level_button bitmap, scaled to a square as tall
 * as the bar. Both branches remove the listener, so it acts on the first pre-draw pass only, and a
 * bar with zero height keeps its default thumb.
 */
package maven.recorder.tab;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;

import maven.recorder.paid.R;

class NsThumbListener implements ViewTreeObserver.OnPreDrawListener {

	final PlayControlFragment fragment;

	NsThumbListener(PlayControlFragment frg) {

		fragment = frg;
	}

	@Override
	public boolean onPreDraw() {

		Drawable myDrawable = fragment.resources.getDrawable(R.drawable.level_button);
		int size = fragment.nsSeekBar.getMeasuredHeight();

		if (size <= 0) {
			fragment.nsSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
		} else {
			Bitmap myBitMap = ((BitmapDrawable) myDrawable).getBitmap();
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(myBitMap, size,size, true);
			Drawable drawable = new BitmapDrawable(fragment.resources,
					scaledBitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			fragment.nsSeekBar.setThumb(drawable);
			int width=fragment.nsSeekBar.getWidth();
			// With a width of 400 the padding is (int)11.6 = 11 left and (int)7.2 = 7 right.
			fragment.nsSeekBar.setPadding((int)(width*0.029), 0, (int)(width*0.018), 0);
			fragment.nsSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
		}

		return true;
	}
}
