/*
 * Swaps the position bar's thumb for the progressbar_button bitmap, scaled to a square 1.06 times
 * the bar's height, so a 50-pixel bar gets a 53-pixel thumb. Both branches remove the listener, so
 * it acts on the first pre-draw pass only; unlike the other bars, its padding is left unchanged.
 */
package maven.recorder.tab;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;

import maven.recorder.paid.R;

class PlayThumbListener implements ViewTreeObserver.OnPreDrawListener{

	final PlayControlFragment fragment;
	
	PlayThumbListener(PlayControlFragment frg){
		
		fragment=frg;
		
	}
	@Override
	public boolean onPreDraw() {
		
		Drawable myDrawable =  fragment.resources.getDrawable(R.drawable.progressbar_button);
		int size = (int) (fragment.playSeekBar.getMeasuredHeight() * 1.06f);

		if (size <= 0) {
			fragment.playSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
		} else {
			Bitmap myBitMap = ((BitmapDrawable) myDrawable).getBitmap();
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(myBitMap, size, size, true);
			Drawable drawable = new BitmapDrawable(fragment.resources, scaledBitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			fragment.playSeekBar.setThumb(drawable);
			fragment.playSeekBar.getViewTreeObserver().removeOnPreDrawListener(this);
		}

		return true;
	}
}
