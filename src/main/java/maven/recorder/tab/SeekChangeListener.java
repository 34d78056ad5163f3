/*
 * Turns bar changes on the playback screen into service calls and label updates, with one case per
 * bar id. Position and noise gain act on every change. Level and speed are sent while the bar
 * moves and again on release, so the service also receives the final value with true.
 */
package maven.recorder.tab;

import android.os.RemoteException;
import android.widget.SeekBar;

import maven.recorder.paid.R;
import maven.recorder.util.FormatUtil;

class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

	final PlayControlFragment fragment;

	SeekChangeListener(PlayControlFragment frg) {

		fragment = frg;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {

		case R.id.seek_play:

			// Only a user move or an active drag seeks, so progress set from code while dragging
			// is false does not seek.
			if (PlayControlFragment.playerService != null && (fromUser || fragment.dragging)) {

				// The division runs first and truncates: a duration of 90000 with max 1000 gives
				// 90 per step, so progress 500 seeks to 45000.
				int positionMs = (int) (fragment.duration / seekBar.getMax() * progress);
				try {
					PlayControlFragment.playerService.seekTo(positionMs);
					fragment.currentTimeText.setText(FormatUtil.formatDuration(0,
									positionMs, false));

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			fragment.playSeekBar.setProgress(progress);
			break;

		case R.id.seek_level:
			if (PlayControlFragment.playerService != null) {
				try {
					PlayControlFragment.playerService.setLevel(seekBar.getProgress(), false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// The service gets this value twice, here and in the direct call above.
			fragment.setLevel(seekBar.getProgress(),false, false);
			break;

		case R.id.seek_speed:
			// Step 0 is 50% and each step adds 10, so step 5 gives 100%.
			int percent = (seekBar.getProgress() * 10 + 50);
			if (PlayControlFragment.playerService != null) {
				try {
					PlayControlFragment.playerService.setSpeed(percent,true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			fragment.playSpeedText.setText(percent +  "%");
			break;

		case R.id.seek_NS:

			// Same mapping as setNsLevel: step 10 sends 15.
			int level = (int)(progress*1.5);	
			if (PlayControlFragment.playerService != null) {
				try {
					PlayControlFragment.playerService.setNoiseGain(level);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			fragment.nsText.setText(progress+"");
			break;

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		fragment.trackingTouch = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {

		// Release resends the level with true, where moves sent false.
		case R.id.seek_level:
			if (PlayControlFragment.playerService != null) {
				try {
					PlayControlFragment.playerService.setLevel(seekBar.getProgress(),true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.seek_speed:
			int percent = (seekBar.getProgress() * 10 + 50);
			if (PlayControlFragment.playerService != null) {
				try {
					PlayControlFragment.playerService.setSpeed(percent,true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			break;

		}
	}
}
