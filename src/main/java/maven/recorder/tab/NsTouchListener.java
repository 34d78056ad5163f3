/*
 * Lets a touch anywhere on the view set nsSeekBar directly: the width is split into 15 slots and
 * the slot under the finger becomes the progress, clamped to 0..15.
 */
package maven.recorder.tab;

import android.view.MotionEvent;
import android.view.View;

class NsTouchListener implements View.OnTouchListener {
    final PlayControlFragment fragment;

    NsTouchListener(PlayControlFragment playControlFragment) {
        this.fragment = playControlFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            return false;
        }
        // Example: width 300 gives 20 px slots; x = 150 sets 7, and a drag past the right edge at
        // x = 320 gives 16, clamped to 15.
        int seekBarSize = v.getWidth() / 15;
        int index = ((int) event.getX()) / seekBarSize;
        if (index < 0) {
            index = 0;
        }
        if (index <= 15) {
            this.fragment.nsSeekBar.setProgress(index);
        } else {
            this.fragment.nsSeekBar.setProgress(15);
        }
        return true;
    }
}
