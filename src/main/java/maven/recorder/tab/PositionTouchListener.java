/*
 * Lets a touch anywhere on the view set playSeekBar directly and marks the fragment as dragging
 * while the finger is down; the width is split into 100 slots and the slot under the finger
 * becomes the progress, clamped to 0..100.
 */
package maven.recorder.tab;

import android.view.MotionEvent;
import android.view.View;

class PositionTouchListener implements View.OnTouchListener {
    final PlayControlFragment fragment;

    PositionTouchListener(PlayControlFragment playControlFragment) {
        this.fragment = playControlFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting clears dragging and returns false so the up event continues to the view.
            this.fragment.dragging = false;
            return false;
        }
        int index;
        this.fragment.dragging = true;
        // Example: width 500 gives 5 px slots; x = 250 sets 50, and x = -7 divides to -1, which
        // becomes 0.
        int seekBarSize = v.getWidth() / 100;
        if (((int) event.getX()) / seekBarSize < 0) {
            index = 0;
        } else {
            index = ((int) event.getX()) / seekBarSize;
        }
        if (index <= 100) {
            this.fragment.playSeekBar.setProgress(index);
        } else {
            this.fragment.playSeekBar.setProgress(100);
        }
        return true;
    }
}
