/*
 * Applies player messages to the play control fragment on the thread whose looper this handler is
 * bound to. Code 100 carries position and duration in a Bundle under "now" and "max", as
 * ProgressCallback.onPlaybackProgress packs them; the handler stores both on the fragment,
 * rewrites the two time texts, may move the seek bar and refreshes the play icon. Code 321 carries
 * a play state in arg1 and switches the play button image or resets the display. Other codes are
 * ignored.
 */
package maven.recorder.tab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import maven.recorder.paid.R;
import maven.recorder.util.FormatUtil;

class PlaybackHandler extends Handler {
    final PlayControlFragment fragment;

    PlaybackHandler(PlayControlFragment playControlFragment) {
        this.fragment = playControlFragment;
    }

    /**
     * Position and duration are kept on the fragment so later work, such as the state 3 reset,
     * reads the latest values; the total text is formatted from the position and duration pair.
     */
    private void updateTimeDisplay(Message msg) {
        Bundle bundle = msg.getData();
        this.fragment.lastPosition = bundle.getLong("now");
        this.fragment.duration = bundle.getLong("max");
        this.fragment.currentTimeText.setText(FormatUtil.formatDuration(0L, this.fragment.lastPosition, false));
        this.fragment.totalTimeText.setText(FormatUtil.formatDuration(this.fragment.lastPosition, this.fragment.duration, false));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                updateTimeDisplay(msg);
                // The max is widened to long before multiplying so the product cannot overflow
                // int; for example max 100, position 30000 ms and duration 120000 ms give 25.
                int progress = (int) ((((long) this.fragment.playSeekBar.getMax()) * this.fragment.lastPosition) / this.fragment.duration);
                // The seek bar is moved only while trackingTouch is true; the time texts and icon
                // are updated either way.
                if (this.fragment.trackingTouch) {
                    this.fragment.playSeekBar.setProgress(progress);
                }
                this.fragment.updatePlayIcon();
                return;
            case 321:
                // arg1 is the state passed to ProgressCallback.onPlayStateChanged. 0 and 2 show
                // the play icon, 1 toggles, and 3 also resets the seek bar and both time texts.
                switch (msg.arg1) {
                    case 0:
                    case 2:
                        this.fragment.playPauseButton.setImageDrawable(this.fragment.resources.getDrawable(R.drawable.play_play_selector));
                        return;
                    case 1:
                        this.fragment.togglePlayPause(false);
                        return;
                    case 3:
                        this.fragment.playPauseButton.setImageDrawable(this.fragment.resources.getDrawable(R.drawable.play_play_selector));
                        this.fragment.playSeekBar.setProgress(0);
                        this.fragment.currentTimeText.setText(FormatUtil.formatDuration(0L, 0L, false));
                        this.fragment.totalTimeText.setText(FormatUtil.formatDuration(0L, this.fragment.duration, false));
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
