/*
 * Lets a touch anywhere on the view jump levelSeekBar: the width is split into 22 slots and the
 * slot under the finger becomes the progress, clamped to 0..20.
 */
package maven.recorder.tab;

import android.view.MotionEvent;
import android.view.View;

class LevelTouchListener implements View.OnTouchListener {
    final PlayControlFragment fragment;

    LevelTouchListener(PlayControlFragment playControlFragment) {
        this.fragment = playControlFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Returning false on lift leaves the progress where the last move put it and lets the
            // view see the up event.
            return false;
        }
        // Example: width 440 gives 20 px slots, so x = 105 sets 5, while x = 430 gives 21, which
        // is clamped to 20.
        int seekBarSize = v.getWidth() / 22;
        int index = ((int) event.getX()) / seekBarSize;
        if (index < 0) {
            index = 0;
        }
        if (index <= 20) {
            this.fragment.levelSeekBar.setProgress(index);
        } else {
            this.fragment.levelSeekBar.setProgress(20);
        }
        return true;
    }
}
