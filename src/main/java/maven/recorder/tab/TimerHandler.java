/*
 * Applies recorder messages from RecorderServiceCallback to RecorderFragment on this handler's
 * thread: what 0 shows the elapsed time, and what 2 reacts to a change of record state, where only
 * state 4 resets the timer. Other codes are ignored.
 */
package maven.recorder.tab;

import android.os.Handler;
import android.os.Message;

class TimerHandler extends Handler {
    final RecorderFragment fragment;

    TimerHandler(RecorderFragment recorderFragment) {
        this.fragment = recorderFragment;
    }

    /**
     * Example: 3725000 ms is 3725 s, so seconds 5, minutes 62 % 60 = 2 and hours 1 give
     * "01:02:05".
     */
    private String formatDuration(long millis) {
        String seconds = padTwoDigits(millis / 1000 % 60);
        String minutes = padTwoDigits(millis / 1000 / 60 % 60);
        String hours = padTwoDigits(millis / 1000 / 60 / 60 % 60);
        return new StringBuilder(String.valueOf(hours)).append(":").append(minutes).append(":").append(seconds).toString();
    }

    /**
     * 7 becomes "07"; values of 10 and above are left as they are.
     */
    private String padTwoDigits(long value) {
        return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.fragment.durationText.setText(formatDuration(msg.getData().getLong("duration")));
                return;
            case 2:
                int recorderState = msg.arg1;
                // A state equal to lastState is dropped, so a repeated 4 does not reset the timer
                // twice; any new state is stored even when it needs no action.
                if (this.fragment.lastState != recorderState) {
                    switch (recorderState) {
                        case 4:
                            this.fragment.resetTimer();
                            break;
                    }
                    this.fragment.lastState = recorderState;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
