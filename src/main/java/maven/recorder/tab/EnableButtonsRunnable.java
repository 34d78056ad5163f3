/*
 * Posted by RecorderFragment.resetTimer after delayMs, it enables only the record button and
 * leaves pause and stop disabled.
 */
package maven.recorder.tab;

class EnableButtonsRunnable implements Runnable {
    final RecorderFragment fragment;

    EnableButtonsRunnable(RecorderFragment recorderFragment) {
        this.fragment = recorderFragment;
    }

    @Override
    public void run() {
        this.fragment.setButtonsEnabled(true, false, false);
    }
}
